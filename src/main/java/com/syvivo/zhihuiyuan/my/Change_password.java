/*
 * Lets the user change the password. The submit button checks that the new password and its
 * confirmation match, then a worker thread posts the old password, the new one and the
 * confirmation to the reset-password URL and stores the reply in jsonOut. The worker then signals
 * the handler, which reads jsonOut on the main thread and either finishes the screen or shows the
 * server's message. jsonOut is the only state passed between the two threads, and the handler must
 * run only after the worker has assigned it.
 */
package com.syvivo.zhihuiyuan.my;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvivo.zhihuiyuan.R;

import org.json.JSONObject;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.NetWork;

/**
 * 
 * 此页面是修改密码
 * 
 */
public class Change_password extends Activity implements View.OnClickListener {
	private ImageView left_iv;
	private TextView title_tv;
	private EditText old_pass;
	private EditText pass;
	private EditText confirm_password;
	private Button submit;
	private JSONObject jsonOut = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		left_iv = (ImageView) findViewById(R.id.left_iv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.change_password);
		old_pass = (EditText) findViewById(R.id.old_pass);
		pass = (EditText) findViewById(R.id.pass);
		confirm_password = (EditText) findViewById(R.id.confirm_password);
		submit = (Button) findViewById(R.id.submit);
		left_iv.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			NetWork net = new NetWork();
			jsonOut = net.SubmitResetPassword(Constants.ResetPassword_url, old_pass.getText().toString(),
					pass.getText().toString(), confirm_password.getText().toString());
			handler.sendEmptyMessage(1);
		}
	};
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there, where toasts and finish are allowed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// A status of 0 counts as success; any other status shows the server's info
					// text and keeps the screen open for another try.
					if (jsonOut.getInt("status") == 0) {
						Toast.makeText(Change_password.this, "修改成功", 1000).show();
						finish();
					} else {
						Toast.makeText(Change_password.this, jsonOut.getString("info"), 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_iv:
			finish();
			break;
		case R.id.submit:
			// 两次密码在本地比较，不一致不提交
			if (pass.getText().toString().equals(confirm_password.getText().toString())) {
				new Thread(runnable).start();
			} else {
				Toast.makeText(Change_password.this, "两次输入的密码不一致", 1000).show();
			}
			break;
		}
	}
}
