/*
 * Builds the personal page: it shows the company and user from Constants, links each row to its
 * own screen, keeps an unread-message badge, and logs out. The message request runs on a worker
 * thread started from both init and onResume. Its reply travels in the Message object to
 * handler_message, which rebuilds message_list and the badge on the main thread. Logging out goes
 * through run_out and handler, which end the process. mPageName, set in init, names the page for
 * the MobclickAgent start and end calls.
 */
package com.syvivo.zhihuiyuan.my;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvivo.zhihuiyuan.R;
import com.syvivo.zhihuiyuan.message.Message_Model;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.NetWork;
import lantavia.fame.famecommunity.Utils.Util;

/**
 * 此页面是我的界面
 * 
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class MyFragment extends Fragment implements View.OnClickListener {
	private View my_view;
	private LinearLayout Pre_booking_activities;
	private LinearLayout Pre_booking_service;
	private LinearLayout Enterprise_integral;
	private LinearLayout Enterprise_demands;
	private LinearLayout Change_password;
	private LinearLayout Check_and_update;
	private LinearLayout phone_num;
	private TextView Enterprise_tv;
	private LinearLayout My_message;
	private LinearLayout Bind_employee;
	private ImageView icon_iv;
	private TextView Out;
	private TextView name;
	private String mPageName;
	private JSONObject jsonOut;
	private JSONObject json_message;
	private TextView message_num;
	private ArrayList<Message_Model> message_list = new ArrayList<Message_Model>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in my_view and reused when the view is created again, but init
		// still runs each time, rebinding the listeners and starting another message request.
		if (my_view == null) {
			my_view = inflater.inflate(R.layout.my_activity, container, false);
		}
		init(my_view);
		return my_view;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		// mPageName was set by init during onCreateView, which runs before onResume, so the page
		// start is reported under that name. Together with the request started in init, the first
		// display sends two message requests.
		MobclickAgent.onPageStart(mPageName);
		new Thread(runnable).start();
	}

	private void init(View view) {
		mPageName = "MyFragment";
		message_num = (TextView) view.findViewById(R.id.message_num);
		Out = (TextView) view.findViewById(R.id.Out);
		Pre_booking_activities = (LinearLayout) view.findViewById(R.id.Pre_booking_activities);
		Enterprise_integral = (LinearLayout) view.findViewById(R.id.Enterprise_integral);
		Enterprise_demands = (LinearLayout) view.findViewById(R.id.Enterprise_demands);
		Change_password = (LinearLayout) view.findViewById(R.id.Change_password);
		My_message = (LinearLayout) view.findViewById(R.id.My_message);
		Check_and_update = (LinearLayout) view.findViewById(R.id.Check_and_update);
		Bind_employee = (LinearLayout) view.findViewById(R.id.bind_emp);
		Pre_booking_service = (LinearLayout) view.findViewById(R.id.Pre_booking_service);
		Enterprise_tv = (TextView) view.findViewById(R.id.Enterprise_tv);
		phone_num = (LinearLayout) view.findViewById(R.id.phone_num);
		phone_num.setOnClickListener(this);
		Pre_booking_activities.setOnClickListener(this);
		Enterprise_integral.setOnClickListener(this);
		Enterprise_demands.setOnClickListener(this);
		Change_password.setOnClickListener(this);
		Bind_employee.setOnClickListener(this);
		My_message.setOnClickListener(this);
		Check_and_update.setOnClickListener(this);
		Out.setOnClickListener(this);
		Pre_booking_service.setOnClickListener(this);
		name = (TextView) view.findViewById(R.id.name);
		new Thread(runnable).start();
		// When Util.isNull(Constants.COMNAME) is false, the company line reads unbound; otherwise
		// it shows COMNAME. The user line is the same in both branches.
		if (!Util.isNull(Constants.COMNAME)) {
			Enterprise_tv.setText("公司名称:  " + "未绑定");
			name.setText("创        客:  " + Constants.USER);
		} else {
			Enterprise_tv.setText("公司名称:  " + Constants.COMNAME);
			name.setText("创        客:  " + Constants.USER);

		}
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			NetWork netWork = new NetWork();
			JSONObject json = netWork.SubmitMsg(Constants.Msg_url);
			// Message 2 is sent for a null response, but the handler has no case for it, so the
			// badge keeps its last state. A response travels in its own message, so an overlapping
			// request cannot replace it.
			if (json != null) {
				handler_message.obtainMessage(1, json).sendToTarget();
			} else {
				handler_message.sendEmptyMessage(2);
			}
		}
	};
	// Runs on the main thread, so message_list and the badge are changed only here.
	Handler handler_message = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					json_message = (JSONObject) msg.obj;
					int status = json_message.getInt("status");
					if (status == 0) {
						// The list is rebuilt from scratch on each successful reply, so it holds
						// only the latest unread messages.
						message_list.clear();
						JSONArray ja1 = json_message.getJSONArray("detail");
						for (int i = 0; i < ja1.length(); i++) {
							JSONObject json = ja1.getJSONObject(i);
							int id = json.getInt("id");
							String is_read = json.getString("is_read");
							String to_uid = json.getString("to_uid");
							String content_id = json.getString("content_id");
							String from_uid = json.getString("from_uid");
							String last_toast = json.getString("last_toast");
							// optJSONObject returns null when an entry has no Message_content
							// object, and such entries are skipped even if unread. The other keys
							// are required: a missing one throws JSONException and ends the loop
							// before the badge is updated.
							JSONObject Message_content = json.optJSONObject("Message_content");
							if (Message_content != null) {
								String content = Message_content.getString("content");
								String title = Message_content.getString("title");
								String from_id = Message_content.getString("from_id");
								String create_time = Message_content.getString("create_time");
								String args = Message_content.getString("args");
								Message_Model mm = new Message_Model(id, is_read, to_uid, content_id, from_uid,
										create_time, last_toast, content, title, from_id, args);
								if (is_read.equals("0")) {
									message_list.add(mm);
								}
							}
						}
						// Only unread entries with content are counted. For example, three entries
						// with is_read 0, 0 and 1 give a badge of 2, and a count of zero hides the
						// badge.
						if (message_list.size() == 0) {
							message_num.setVisibility(View.GONE);
						} else {
							message_num.setVisibility(View.VISIBLE);
							message_num.setText(message_list.size() + "");
						}
					} else {
						// A non-zero status keeps the badge as it was and only shows a toast.
						Toast.makeText(getActivity(), "请求服务器失败", 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_num:
			// ACTION_CALL places the call at once instead of opening the dialer, and this needs
			// the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:02155550100"));
			startActivity(intent);
			break;
		// Each remaining row opens its screen through the host activity, and none of them passes
		// extras.
		case R.id.Pre_booking_activities:
			Intent intent_activities = new Intent();
			intent_activities.setClass(getActivity(), Booking_activity.class);
			getActivity().startActivity(intent_activities);
			break;
		case R.id.Pre_booking_service:
			Intent intent_service = new Intent();
			intent_service.setClass(getActivity(), Pre_booking_service.class);
			getActivity().startActivity(intent_service);
			break;
		case R.id.Enterprise_integral:
			Intent intent_integral = new Intent();
			intent_integral.setClass(getActivity(), Enterprise_integral.class);
			getActivity().startActivity(intent_integral);
			break;
		case R.id.Enterprise_demands:
			Intent intent_demands = new Intent();
			intent_demands.setClass(getActivity(), Enterprise_demands.class);
			getActivity().startActivity(intent_demands);
			break;
		case R.id.Change_password:
			Intent intent_password = new Intent();
			intent_password.setClass(getActivity(), Change_password.class);
			getActivity().startActivity(intent_password);
			break;
		case R.id.My_message:
			Intent intent_message = new Intent();
			intent_message.setClass(getActivity(), My_Message.class);
			getActivity().startActivity(intent_message);
			break;
		case R.id.Check_and_update:
			Intent intent_update = new Intent();
			intent_update.setClass(getActivity(), Check_and_update.class);
			getActivity().startActivity(intent_update);
			break;
		case R.id.Out:
			// The logout request is started first. Once it has returned, handler finishes the
			// activity and System.exit(0) ends the whole process.
			new Thread(run_out).start();
			break;
		case R.id.bind_emp:
			Intent intent_employee = new Intent();
			intent_employee.setClass(getActivity(), Bind_employee.class);
			getActivity().startActivity(intent_employee);
			break;
		default:
			break;
		}
	}

	Runnable run_out = new Runnable() {
		@Override
		public void run() {
			NetWork netWork = new NetWork();
			// handler ends the app without checking jsonOut, so logout proceeds whatever the
			// server replied.
			jsonOut = netWork.SubmitOut(Constants.LogOut_url);
			handler.sendEmptyMessage(1);
		}
	};
	// The logout reply is posted here; then the app ends.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getActivity().finish();
				System.exit(0);

				break;

			default:
				break;
			}
		};
	};
}
