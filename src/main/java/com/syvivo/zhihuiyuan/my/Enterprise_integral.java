/*
 * Shows the enterprise's points by chaining two requests. run_score fetches the activity and
 * service scores, and only when that reply has status 0 does handler_score start run_option, whose
 * reply fills the total. Each Runnable stores its reply in jsonOut_integral and posts message 1 to
 * its own handler on the main thread.
 */
package com.syvivo.zhihuiyuan.my;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvivo.zhihuiyuan.R;

import org.json.JSONArray;
import org.json.JSONObject;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.NetWork;

/**
 * 
 * 此页面是企业积分排行
 * 
 */
public class Enterprise_integral extends Activity implements View.OnClickListener {
	private ImageView left_iv;
	private TextView title_tv;
	private TextView Integral;
	private TextView activity_integral;
	private TextView service_integral;
	/**
	 * Both requests share this field. run_option starts only after the score response has been
	 * read, so the option response overwrites it without losing anything.
	 */
	private JSONObject jsonOut_integral;
	private String scode;
	private String scode1;
	private String scode2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterprise_integral);
		init();
	}

	private void init() {
		left_iv = (ImageView) findViewById(R.id.left_iv);
		Integral = (TextView) findViewById(R.id.Integral);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.enterprise_integral);
		activity_integral = (TextView) findViewById(R.id.activity_integral);
		service_integral = (TextView) findViewById(R.id.service_integral);
		new Thread(run_score).start();
		left_iv.setOnClickListener(this);
	}

	Runnable run_score = new Runnable() {
		@Override
		public void run() {
			NetWork netWork = new NetWork();
			jsonOut_integral = netWork.SubmitGetScore(Constants.GetScore_url);
			handler_score.sendEmptyMessage(1);
		}
	};
	Handler handler_score = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// A null reply or a missing key throws here and is only printed. The screen
					// then keeps its initial text, and the second request is never made.
					int status = jsonOut_integral.getInt("status");
					if (status == 0) {
						JSONObject json = jsonOut_integral.getJSONObject("detail");
						activity_integral.setText(json.getString("score1"));
						service_integral.setText(json.getString("score2"));
						new Thread(run_option).start();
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

	Runnable run_option = new Runnable() {
		@Override
		public void run() {
			NetWork netWork = new NetWork();
			jsonOut_integral = netWork.SubmitGetOption(Constants.GetOption_url);
			handler_option.sendEmptyMessage(1);
		}
	};
	Handler handler_option = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					int status = jsonOut_integral.getInt("status");
					if (status == 0) {
						// Here detail is an array of options. Each entry must carry all six keys,
						// or getString throws and ends the loop. Only entries whose type is
						// integral set the total, so the last such entry wins: entries of type
						// other, integral with value 5 and integral with value 8 leave the total
						// showing 8. With no such entry the total keeps its initial text.
						JSONArray ja = jsonOut_integral.getJSONArray("detail");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject json = ja.getJSONObject(i);
							String id = json.getString("id");
							String name = json.getString("name");
							String value = json.getString("value");
							String type = json.getString("type");
							String orders = json.getString("orders");
							String note = json.getString("note");
							if (type.equals("integral")) {
								Integral.setText(value);
							}
						}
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

		default:
			break;
		}
	}
}
