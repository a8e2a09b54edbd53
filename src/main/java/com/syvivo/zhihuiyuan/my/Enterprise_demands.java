/*
 * Collects an enterprise request (user, contact, company name and content) and posts it to the
 * server from a worker thread. A tap on submit disables the button and starts runnable, which
 * stores the reply in jsonOut and signals handler. handler re-enables the button, then closes the
 * page or reports failure.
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
 * 此页面是企业诉求
 * 
 */
public class Enterprise_demands extends Activity implements View.OnClickListener {
	private ImageView left_iv;
	private TextView title_tv;
	private EditText enterprise_user;
	private EditText contact_party;
	private EditText company_name;
	private EditText content;
	private Button submit;
	/**
	 * Starts as an empty object and is replaced by each reply; the handler reads whatever the
	 * latest request stored.
	 */
	private JSONObject jsonOut = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterprise_demands);
		init();
	}

	private void init() {
		left_iv = (ImageView) findViewById(R.id.left_iv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.enterprise_demands);
		enterprise_user = (EditText) findViewById(R.id.enterprise_user);
		contact_party = (EditText) findViewById(R.id.contact_party);
		company_name = (EditText) findViewById(R.id.company_name);
		content = (EditText) findViewById(R.id.content);
		submit = (Button) findViewById(R.id.submit);
		left_iv.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			NetWork netWork = new NetWork();
			// The four fields are read on this worker thread when the request runs, not at the
			// moment submit was tapped.
			jsonOut = netWork.SubmitPostAppeal(Constants.PostAppeal_url, enterprise_user.getText().toString(),
					contact_party.getText().toString(), company_name.getText().toString(), content.getText()
							.toString());
			// Message 1 is sent whatever SubmitPostAppeal returned, so the button is re-enabled
			// even after a null reply.
			handler.sendEmptyMessage(1);
		}
	};
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// Status 0 closes the page. Any other status or a null response leaves the form
					// filled so it can be sent again. A missing status is caught and only printed.
					submit.setClickable(true);
					if (jsonOut != null && jsonOut.getInt("status") == 0) {
						Toast.makeText(Enterprise_demands.this, "提交成功", 1000).show();
						finish();
					} else {
						Toast.makeText(Enterprise_demands.this, "提交失败", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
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
			// Each tap starts a new request thread; the button waits for its reply.
			submit.setClickable(false);
			new Thread(runnable).start();
			break;
		default:
			break;
		}
	}
}
