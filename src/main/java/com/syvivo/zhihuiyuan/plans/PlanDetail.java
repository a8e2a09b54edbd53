/*
 * Shows the details of one event picked in the event list. onCreate binds the views and starts a
 * background thread. That thread reads the extras, sets the submit button's state, fetches the
 * event by its "id" through NetWork into jsonOut and sends message 1 to handler_Event. On the main
 * thread, handler_Event copies each entry of the response's "detail" array into the text views,
 * list and Constants.EID, then picks the header image from the "type_id" extra. The submit button
 * opens JSAndroidActivity and closes this screen, and the back icon only closes it.
 */
package com.syvivo.zhihuiyuan.plans;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvivo.zhihuiyuan.R;
import com.syvivo.zhihuiyuan.main.JSAndroidActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.NetWork;

/**
 * 此类负责各个活动之间跳转时的详细介绍
 */
public class PlanDetail extends Activity implements View.OnClickListener {
	/**
	 * Extras from PlanFragment's item click: the event's "id", "type_id" and "status".
	 */
	private Bundle bundle;
	/**
	 * Gets one PlanDetailModel per entry of the "detail" array and is only ever appended to here.
	 */
	private ArrayList<PlanDetailModel> list = new ArrayList<PlanDetailModel>();
	private TextView plan_create_time, plan_end_time, plan_detail, title_tv,
			plan_address;
	/**
	 * Written by the background thread just before message 1 is sent, and read by handler_Event
	 * after that message arrives.
	 */
	private JSONObject jsonOut;
	private ImageView iv, left_iv;
	private Button submit;
	/**
	 * id and plan_detail_content end up holding the values of the last array entry parsed, and
	 * event_status holds the "status" extra.
	 */
	private String event_status, id, plan_detail_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plandetail);
		init();
	}

	/**
	 * Views are bound and listeners set before the fetch thread starts, because both the thread
	 * and handler_Event use these view fields.
	 */
	private void init() {
		plan_end_time = (TextView) findViewById(R.id.plan_end_time);
		plan_address = (TextView) findViewById(R.id.plan_address);
		plan_create_time = (TextView) findViewById(R.id.plan_create_time);
		submit = (Button) findViewById(R.id.submit);
		iv = (ImageView) findViewById(R.id.iv);
		plan_detail = (TextView) findViewById(R.id.plan_detail);
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		title_tv.setText(R.string.plan_explain);
		left_iv = (ImageView) findViewById(R.id.left_iv);
		left_iv.setOnClickListener(this);
		submit.setOnClickListener(this);
		Intent intent = getIntent();
		// getExtras returns null when the intent carries no extras, and then the background thread
		// does nothing at all.
		bundle = intent.getExtras();
		// The request runs off the main thread because Android refuses network access on the main
		// thread.
		new Thread(runnable).start();
	}

	/*
	 * 在后台线程中按活动id获取活动详情
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			// With no extras, no request is made, no message is sent and the screen keeps its
			// layout defaults.
			if (bundle != null) {
				event_status = bundle.getString("status");
				// "status" must be present, because a null value throws here before the request is
				// sent. "0" disables the submit button; every other value enables it. The button is
				// changed on the main thread.
				final boolean ended = event_status.equals("0");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (ended) {
							submit.setClickable(false);
							submit.setBackgroundResource(R.drawable.button_plan_click_false);
						} else {
							submit.setClickable(true);
						}
					}
				});
				try {

					// If SubmitGetEventById throws, the catch below only prints it and message 1
					// is never sent, so the event fields stay empty.
					NetWork net = new NetWork();
					jsonOut = net
							.SubmitGetEventById(Constants.GetEventById_url,
									bundle.getString("id"));
					handler_Event.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Created in a field initializer while the activity is built on the main thread, so this
	 * Handler uses the main looper and may touch views.
	 */
	Handler handler_Event = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					/*
					 * 解析jsonOut，并将数据绑定到界面上
					 */
					if (jsonOut.getInt("status") == 0) {

						// Only a response whose "status" is 0 is shown. A missing "status" key
						// throws JSONException, which is caught at the end.
						JSONArray ja = jsonOut.getJSONArray("detail");
						// Every pass overwrites the same four text views. For example, with two
						// entries the second entry's explain, address, stime and etime are what
						// show, and Constants.EID ends as the second entry's id.
						for (int i = 0; i < ja.length(); i++) {
							JSONObject json = ja.getJSONObject(i);
							id = json.getString("id");
							// The id is also written to the shared static Constants.EID, so it
							// stays set after this activity finishes.
							Constants.EID = id;
							// Each getString throws when its key is absent. An entry missing any
							// key ends the loop before its views are set, and earlier entries keep
							// what they set.
							String title = json.getString("title");
							plan_detail_content = json.getString("explain");
							String stime = json.getString("stime");
							String etime = json.getString("etime");
							String display = json.getString("display");
							String address = json.getString("address");
							String create_time = json
									.getString("create_time");
							String limitcount = json.getString("limitcount");
							String deadline = json.getString("deadline");
							String attentioncount = json
									.getString("attentioncount");
							String status = json.getString("status");
							String update_time = json
									.getString("update_time");

							String view_count = json.getString("view_count");
							String type_id = json.getString("type_id");

							String signcount = json.getString("signcount");
							String slug = json.getString("slug");
							String comname = json.getString("comname");
							String mobile = json.getString("mobile");
							plan_detail.setText(plan_detail_content);
							plan_address.setText(address);
							// The view named for the creation time is filled with the start time
							// "stime".
							plan_create_time.setText(stime);
							plan_end_time.setText(etime);
							list.add(new PlanDetailModel(id, title,
									plan_detail_content, stime, etime, display,
									address, create_time, limitcount, deadline,
									attentioncount, status, update_time,
									view_count, type_id, signcount, slug,
									comname, mobile));
						}
						// "type_id" values "0" to "6" pick an image; any other
						// value leaves iv unchanged.
						if (bundle.getString("type_id").equals("0")) {
							iv.setBackgroundResource(R.drawable.plan_one);
						} else if (bundle.getString("type_id").equals("1")) {
							iv.setBackgroundResource(R.drawable.plan_two);
						} else if (bundle.getString("type_id").equals("2")) {
							iv.setBackgroundResource(R.drawable.plan_three);
						} else if (bundle.getString("type_id").equals("3")) {
							iv.setBackgroundResource(R.drawable.plan_four);
						} else if (bundle.getString("type_id").equals("4")) {
							iv.setBackgroundResource(R.drawable.plan_five);
						} else if (bundle.getString("type_id").equals("5")) {
							iv.setBackgroundResource(R.drawable.plan_six);
						} else if (bundle.getString("type_id").equals("6")) {
							iv.setBackgroundResource(R.drawable.plan_seven);
						}
					}

				} catch (Exception e) {
					// A missing "type_id" extra also lands here, after the text views have already
					// been filled.
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	/*
	 * 以下是按钮点击监听器事件
	 */

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		// The local bundle shadows the field of the same name. Only "tag" and "pre" go in the
		// extras, and the event id is not among them.
		case R.id.submit:/* 点击进入预约人的界面 */
			intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("tag", "Reservation.html");
			bundle.putInt("pre", 1);
			intent.putExtras(bundle);
			intent.setClass(PlanDetail.this, JSAndroidActivity.class);
			startActivity(intent);
			// Finishing here means pressing back from the reservation page skips this detail
			// screen.
			finish();
			break;

		case R.id.left_iv:/* 点击返回上一个界面 */
			finish();
			break;

		}

	}
}
