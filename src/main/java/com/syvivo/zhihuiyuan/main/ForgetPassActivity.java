/*
 * Lets a user reset a password with an SMS code through two network round trips, each made on a
 * new background thread and reported to the UI through a Handler. Tapping get_code runs
 * get_code_run, which stores the reply in jsonOut and signals handler_Send. On status 0,
 * handler_Send saves the session id in Constants.SESSION_ID and starts a 60-second countdown that
 * run and handler_time drive together. Tapping Modify runs run_modify, which stores the reply in
 * jsonOut_modify and signals handler_Modify; on status 0 that returns to LoginActivity, as the
 * back key also does.
 */
package com.syvivo.zhihuiyuan.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvivo.zhihuiyuan.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.NetWork;

public class ForgetPassActivity extends Activity implements View.OnClickListener {
	private EditText phone_num, code, pass, confirm_password;
	private TextView get_code;
	private Button Modify;// 修改按钮

	private Context mContext;
	private final String mPageName = "ForgetPassActivity";
	private JSONObject jsonIn;
	private JSONObject jsonOut = new JSONObject();
	private JSONObject jsonOut_modify = new JSONObject();

	/**
	 * Seconds left in the code countdown: handler_Send sets it to 60, run lowers it once a second,
	 * and handler_time shows it on get_code.
	 */
	private int time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetactivity);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	private void init() {
		mContext = ForgetPassActivity.this;
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);

		phone_num = (EditText) findViewById(R.id.phone_num);
		code = (EditText) findViewById(R.id.code);
		pass = (EditText) findViewById(R.id.pass);
		confirm_password = (EditText) findViewById(R.id.confirm_password);
		get_code = (TextView) findViewById(R.id.get_code);
		Modify = (Button) findViewById(R.id.Modify);
		get_code.setOnClickListener(this);
		Modify.setOnClickListener(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key acts, so LoginActivity is not started once per
		// repeat; returning true keeps the default back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(ForgetPassActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code:
			// 收到返回前不能再点，以免启动两个倒计时
			get_code.setClickable(false);
			new Thread(get_code_run).start();
			break;
		case R.id.Modify:
			new Thread(run_modify).start();
			break;
		}
	}

	/**
	 * Reads the EditText values off the main thread and assigns jsonOut_modify before sending
	 * message 1, so handler_Modify always reads the reply from this request.
	 */
	Runnable run_modify = new Runnable() {

		@Override
		public void run() {
			NetWork net = new NetWork();
			jsonOut_modify = net.SubmitResetPosswordByCode(Constants.ResetPosswordByCode_url, phone_num.getText()
					.toString(), code.getText().toString(), pass.getText().toString(), confirm_password.getText()
					.toString());
			handler_Modify.sendEmptyMessage(1);

		}
	};
	Handler handler_Modify = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// If the reply is null or has no "status", the exception is caught and
					// printed, and the user sees no toast.
					if (jsonOut_modify.getInt("status") == 0) {
						Intent intent = new Intent();
						intent.setClass(ForgetPassActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
						Toast.makeText(ForgetPassActivity.this, "修改成功", 1000).show();
					} else {
						Toast.makeText(ForgetPassActivity.this, "修改失败", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * If anything here throws, no message reaches handler_Send, so get_code stays in the
	 * unclickable state that onClick set.
	 */
	Runnable get_code_run = new Runnable() {

		@Override
		public void run() {
			try {
				jsonIn = new JSONObject();
				jsonIn.put("mobile", phone_num.getText().toString());
				NetWork net = new NetWork();
				jsonOut = net.SubmitSendCode(Constants.SendCode_url, phone_num.getText().toString());
				handler_Send.sendEmptyMessage(1);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};
	Handler handler_Send = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Re-enables the button whatever the reply was; on success it is disabled again
				// just below until the countdown ends.
				get_code.setClickable(true);
				try {
					if (jsonOut != null && jsonOut.getInt("status") == 0) {
						time = 60;
						get_code.setClickable(false);
						new Thread(run).start();
						// The countdown and timer thread are already started here, so a reply
						// without detail.session_id still counts down but skips the success toast.
						Constants.SESSION_ID = jsonOut.getJSONObject("detail").getString("session_id");
						Toast.makeText(ForgetPassActivity.this, "获取验证码成功", 1000).show();
					} else {
						Toast.makeText(ForgetPassActivity.this, "获取验证码失败", 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止倒计时
		handler_time.removeCallbacks(run);
	}

	/**
	 * Each pass lowers time and queues itself again a second later. Starting at 60, the label
	 * shows 59秒 down to 0秒; the pass that finds 0 restores the label and re-enables the button.
	 */
	Runnable run = new Runnable() {
		public void run() {
			if (time > 0) {
				time--;
				handler_time.sendEmptyMessage(1);
				handler_time.postDelayed(this, 1000);
			} else {
				get_code.setText("获取验证码");
				get_code.setClickable(true);
			}
		}
	};
	Handler handler_time = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				get_code.setText(time + "秒");
				break;
			default:
				break;
			}
		}
	};
}
