/*
 * Shows the sign-in screen: it prefills the account and password saved under the "login"
 * preferences, checks for a newer app version while a cancelable progress dialog is up, and sends
 * the forget and register buttons to their own screens. Pressing login runs runnable on a worker
 * thread, which puts the reply in jsonOut and posts what 1 to handler. On the main thread, handler
 * reads status; 0 copies the session fields into Constants, saves the entered credentials and
 * opens MainActivity, and any other status toasts info. Back must be pressed twice within two
 * seconds to leave.
 */
package com.syvivo.zhihuiyuan.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvivo.zhihuiyuan.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import lantavia.fame.famecommunity.Utils.CheckUpdate;
import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.MD5;
import lantavia.fame.famecommunity.Utils.NetWork;
import lantavia.fame.famecommunity.Utils.Util;

/** ** 登入View ****/
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText user_et;
	private EditText pass_et;
	private Button login_bt;
	private ImageView forget_tv;
	private Button register_bt;
	private CheckUpdate checkupdate;
	private ProgressDialog progressDialog;
	private String new_vs;
	private String new_now;
	private final String mPageName = "LoginActivity";
	private Context mContext;

	/**
	 * The session fields below are filled by handler from the reply's detail object, and only when
	 * status is 0.
	 */
	private String SESSION_ID;
	private String info;
	private JSONObject detail;
	private String id;
	private String username;
	private String comname;
	private String password;
	private String last_login_time;
	private String last_login_ip;
	private String TOKEN;
	private String remember_user;
	private String remem_pass;
	private String Login_Type;
	private int status;
	private JSONObject jsonIn;
	/**
	 * Written by the login worker thread and read by handler on the main thread after the what 1
	 * message; if a submit throws, it keeps whatever it held before.
	 */
	private JSONObject jsonOut;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;

	Handler handler_check_update = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				break;
			}
		}
	};
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface arg0) {

		}
	};
	/**
	 * Receives CheckUpdate's results. progressDialog is assigned at the end of init, but these
	 * messages are handled on the main thread after init returns, so each case can dismiss it.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Skips dismissing and showing dialogs once the activity is finishing, for example
			// after a successful login has moved on to MainActivity.
			if (isFinishing()) {
				return;// 页面已关闭，不再弹框
			}
			switch (msg.what) {
			// Both 0 and 1001 carry the new version's text in msg.obj, which becomes the update
			// prompt's message.
			case 0:
			case 1001: // 弹出更新软件对话框，有新版本
				Log.i("ceshi", "1001  开始下载");
				progressDialog.dismiss();
				show_update_dialog((String) msg.obj);
				break;
			case 1002: // 在连网的情况下获取 返回无新版本
				progressDialog.dismiss();
				break;
			case 1003: // 异常处理
				progressDialog.dismiss();
				error_dialog("请检查你的网络是否连接", "确定");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		init();

	}

	private void init() {
		mContext = this;
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);

		/* 直接获取存储在Preferences 替换登入信息 *******begin*****/
		SharedPreferences share = getSharedPreferences("login", Context.MODE_PRIVATE);
		remember_user = share.getString("user", "");
		remem_pass = share.getString("pass", "");
		user_et = (EditText) findViewById(R.id.user); // 帐号
		pass_et = (EditText) findViewById(R.id.pass); // 密码
		// The stored values are put into the fields only when Util.isNull accepts both of them.
		if (Util.isNull(remember_user) && Util.isNull(remem_pass)) {
			user_et.setText(remember_user);
			pass_et.setText(remem_pass);
		}

		/*** 结束 ****/
		forget_tv = (ImageView) findViewById(R.id.forget);// 忘记密码
		login_bt = (Button) findViewById(R.id.login); // 登入
		register_bt = (Button) findViewById(R.id.register); // 注册
		forget_tv.setOnClickListener(this);
		login_bt.setOnClickListener(this);
		register_bt.setOnClickListener(this);

		// Two checks run at once: a thread stores checkupdate.getMessage() in new_vs, and
		// get_newversion_thread reports its result through updateHandler.
		checkupdate = new CheckUpdate(LoginActivity.this, updateHandler);
		// 检测软件是否有新的版本
		/*** 检测版本 **************************/
		new Thread() {
			@Override
			public void run() {
				new_vs = checkupdate.getMessage();
				if (Util.isNull(new_vs)) {
					handler_check_update.sendEmptyMessage(1);
				} else {
					Util.wffLog("ceshi", "无网");
				}
			}
		}.start();
		checkupdate.get_newversion_thread();
		/* 显示进度条读取软件最新信息 */
		progressDialog = ProgressDialog.show(LoginActivity.this, "正在获取软件最新信息", "请稍后...", true, true,
				cancelListener);

	}

	/**
	 * 错误提示对话框
	 * 
	 * @param message
	 *            提示内容
	 * @param button_text
	 *            按钮文字
	 */
	private void error_dialog(String message, String button_text) {
		// A single-button notice whose button only dismisses it; used when the update check
		// reports code 1003.
		Dialog alertDialog = new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.fame_remind)
				.setMessage(message).setPositiveButton(button_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {

			}
		});

	}

	/********** 弹出更新版本框 *************/
	private void show_update_dialog(String show) {
		/* 弹出是否更新软件dialog */
		Log.i("ceshi", "弹出来了" + show);
		Dialog alertDialog = new AlertDialog.Builder(LoginActivity.this).setTitle("检测到新版本")
				.setMessage(show).setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// Closes the prompt first, then hands the download over to checkupdate.
						checkupdate.down_progress_dialog();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
		// Shows the prompt as a system alert window, which Android allows only with the
		// SYSTEM_ALERT_WINDOW permission.
		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alertDialog.show();
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {

			}
		});
	}

	/**
	 * 统计页面
	 */
	@Override
	public void onResume() {
		super.onResume();
		// init turned off automatic activity tracking, so the page is reported by hand as
		// mPageName and paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	/**
	 * 保持onPageEnd在onPause之前调用,因为onPause中会保存信息
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.login:
			// Records the typed account with analytics before the request runs, whatever its
			// outcome.
			MobclickAgent.onProfileSignIn(user_et.getText().toString());
			new Thread(runnable).start();// 启动子线程
			break;

		case R.id.register:
			i.setClass(this, RegisteredActivity.class);
			startActivity(i);
			// Finishing removes the login screen from the back stack; the same happens for the
			// forget-password path.
			finish();
			break;
		case R.id.forget:
			i.setClass(this, ForgetPassActivity.class);
			startActivity(i);
			finish();
			break;
		}
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 在这里写上你耗时的代码
			jsonIn = new JSONObject();
			try {

				/** 设置输入内容 **********************/
				MyApplication myApplication = new MyApplication();
				// Passes a newly constructed MyApplication along with the raw typed credentials.
				Util.loginAndSaveCookie(myApplication, Constants.Login_url, user_et.getText().toString(),
						pass_et.getText().toString());
				/** 设置完毕 **************************/
				NetWork net = new NetWork();
				// An entry of exactly 11 characters goes to SubmitLoginMobile; any other length,
				// such as 10 or 12, goes to SubmitLogin.
				if (user_et.getText().toString().length() == 11) {
					jsonOut = net.SubmitLoginMobile(Constants.Login_url, user_et.getText().toString(),
							pass_et.getText().toString());
				} else {
					jsonOut = net.SubmitLogin(Constants.Login_url, user_et.getText().toString(), pass_et.getText()
							.toString());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent even after an exception, so handler runs once for every login attempt.
			handler.sendEmptyMessage(1);// 执行耗时的方法之后发送消给handler
		}
	};
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {

					status = jsonOut.getInt("status");
					info = jsonOut.getString("info");
					if (status == 0) {
						detail = jsonOut.getJSONObject("detail");
						id = detail.getString("id");
						username = detail.getString("username");
						comname = detail.getString("comname");
						password = detail.getString("password");
						last_login_time = detail.getString("last_login_time");
						last_login_ip = detail.getString("last_login_ip");
						TOKEN = detail.getString("TOKEN");
						SESSION_ID = detail.getString("session_id");
						Login_Type = detail.getString("type");
						Constants.SESSION_ID = SESSION_ID;
						Constants.TOKEN = TOKEN;
						Constants.USERNAME = username;
						Constants.COMNAME = comname;
						Constants.LOGIN_TYPE = Login_Type;

						Constants.USER = user_et.getText().toString();// 帐号
						// Constants.PASSWORD holds the MD5 of the typed password, while the
						// preferences below keep the typed text that init prefills next time.
						Constants.PASSWORD = MD5.GetMD5Code(pass_et.getText().toString());// 密码
																						// 保存到全局变量

						SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("user", user_et.getText().toString());
						editor.putString("pass", pass_et.getText().toString());
						editor.commit();

						Intent i = new Intent();
						i.setClass(LoginActivity.this, MainActivity.class);
						// CLEAR_TOP together with finish leaves MainActivity without this screen
						// behind it.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					} else {
						Toast.makeText(LoginActivity.this, info, 1000).show();
					}
				} catch (Exception e) {
					// Every getString runs before Constants or the preferences change, so a
					// missing key in detail aborts the login without saving anything.
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 退出程序的统计
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. Example: mExitTime 0, press at 10000 ms shows the toast and
		// stores 10000; a press at 11500 (gap 1500) signs off and finishes; a press at 12500
		// instead would show the toast again.
		boolean isFinish = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();

			} else {
				MobclickAgent.onProfileSignOff();
				finish();
			}
			isFinish = true;
		} else {
			isFinish = super.onKeyDown(keyCode, event);
		}

		return isFinish;
	}

}
