/*
 * Lists the user's booked activities. At creation it fetches them on a background thread, and the
 * handler parses the JSON into Book_activity_model objects and attaches a new adapter to the
 * pull-to-refresh list. A null response sends message 2, which the handler has no case for, so the
 * screen stays unchanged.
 */
package com.syvivo.zhihuiyuan.my;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvivo.zhihuiyuan.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.NetWork;

public class Booking_activity extends Activity {

	private ImageView left_iv;
	private TextView title_tv;
	private JSONObject jsonOut;
	private PullToRefreshListView mListView;

	/**
	 * The same list object is handed to the adapter, so clearing or refilling it changes what the
	 * adapter shows.
	 */
	private ArrayList<Book_activity_model> list = new ArrayList<Book_activity_model>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_activity);
		init();
	}

	private void init() {
		mListView = (PullToRefreshListView) findViewById(R.id.list_view);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.book_activity);
		left_iv = (ImageView) findViewById(R.id.left_iv);
		left_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Booking_activity.this.finish();

			}
		});

		// 开启线程获取数据
		new Thread(run).start();
	}

	Runnable run = new Runnable() {
		public void run() {
			NetWork net = new NetWork();// 新建一个网络连接
			jsonOut = net
					.SubmitAttentedEvent(Constants.SubmitAttentedEvent_url);// 获取关注活动或者服务的信息

			// The null check happens here on the worker thread, so case 1 in the handler only runs
			// with a response present.
			if (jsonOut != null)
				handler.sendEmptyMessage(1);// 发消息
			else
				handler.sendEmptyMessage(2);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// Ends the pull indicator before parsing, so it stops even if parsing then
					// throws.
					mListView.onRefreshComplete();
					// Cleared first so a reload does not append duplicates.
					list.clear();
					int status = jsonOut.getInt("status");
					if (status == 0) {
						JSONArray detail = jsonOut.getJSONArray("detail");
						Log.i("ceshi", "detail长度" + detail.length());
						for (int i = 0; i < detail.length(); i++) {
							JSONObject json = detail.getJSONObject(i);

							// These reads run before the Event check. A missing key throws, which
							// ends the loop, and the adapter is then not set.
							String comname = json.getString("comname");//公司姓名
							String mobile = json.getString("mobile");
							int act_id = json.getInt("id");
							String qrcode = json.getString("qrcode");
							String create_time = json
									.getString("create_time");
							String attentioncount = json.getString("num");
							// Entries without an "Event" object are skipped, so the list can be
							// shorter than detail.
							if (null == json.optJSONObject("Event")) {
								continue;
							} else {
								JSONObject event_json = json
										.getJSONObject("Event");
								String title = event_json.getString("title");
								String address = event_json
										.getString("address");
								// Argument order matters: qrcode becomes code_image, num becomes
								// people_num, and create_time becomes time.
								Book_activity_model bam = new Book_activity_model(
										qrcode, comname, act_id, title,attentioncount,address,create_time,mobile);
								list.add(bam);
							}
						}
						
						// A new adapter is built on each load. This activity is passed both as the
						// Context and as the activity the adapter restarts after a delete.
						Bookint_activity_Adapter baa = new Bookint_activity_Adapter(
								Booking_activity.this, list, Booking_activity.this);
						mListView.setAdapter(baa);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};
}
