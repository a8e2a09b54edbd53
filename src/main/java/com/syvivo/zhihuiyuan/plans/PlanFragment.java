/*
 * Lists events in a pull-to-refresh list. init runs on every onCreateView. It sets up the list and
 * starts a background thread that fetches the event list through NetWork into jsonOut and sends
 * message 1 to handler_Event. Pulling down starts the same thread again. On the main thread,
 * handler_Event ends the refresh animation, rebuilds list from the "detail" array and sets a fresh
 * Plan_Adapter. Tapping a row opens PlanDetail, and onResume and onPause report page start and end
 * to Umeng analytics under mPageName.
 */
package com.syvivo.zhihuiyuan.plans;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvivo.zhihuiyuan.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.NetWork;

/**
 * 活动列表界面
 */
@SuppressLint("NewApi")
public class PlanFragment extends Fragment {
	/**
	 * Kept across onCreateView calls, so the layout is inflated only once for each fragment
	 * instance.
	 */
	private View plan_view;
	/**
	 * Cleared and refilled by each successful load, and handed as the same object to every
	 * Plan_Adapter built from it.
	 */
	private ArrayList<PlanModel> list;
	private PlanModel pm;
	/**
	 * Drawable ids appended while parsing, one for each entry whose type_id is "0" to "6",
	 * whatever its display value. init creates it and loads only add to it.
	 */
	private ArrayList<Integer> Image_list;
	private JSONObject jsonOut;
	private String mPageName;
	private PullToRefreshListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (plan_view == null) {
			plan_view = inflater.inflate(R.layout.plan_activity, container,
					false);
		}

		// init runs on each onCreateView, so each new view also replaces list and Image_list and
		// starts another fetch.
		init(plan_view);
		return plan_view;
	}
	
	
	//结束下拉刷新
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mListView.onRefreshComplete();
				break;

			default:
				break;
			}
		}
	};
	
	Runnable run = new Runnable() {
		
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
			
		}
	};

	/**
	 * onPageEnd pairs with onPageStart in onResume under the same name. mPageName is set in init,
	 * which runs in onCreateView before onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		/* 友盟页面统计 */
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		/* 友盟页面统计 */
		MobclickAgent.onPageStart(mPageName);
	}

	private void init(View view) {
		mPageName = "PlanFragment";
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.list_view_plan);
		// Only a pull from the top of the list triggers a refresh.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		list = new ArrayList<PlanModel>();
		Image_list = new ArrayList<Integer>();
		new Thread(runnable).start();
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Each pull starts a new thread running the same runnable used for the
						// first load.
						new Thread(runnable).start();
					}
				});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {
			    ListView listView1 = (ListView) parent;
				// The row is looked up through the ListView given to the listener, so pos is taken
				// in that ListView's own numbering rather than as an index into list.
				pm = (PlanModel) listView1.getItemAtPosition(pos);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// These keys must match those PlanDetail reads.
				bundle.putString("id", pm.getId());
				bundle.putString("type_id", pm.getType_id());
				bundle.putString("status", pm.getStatus_two());
				intent.putExtras(bundle);
				intent.setClass(getActivity(), PlanDetail.class);
				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * Nothing here catches an exception from SubmitEvent. If one is thrown, message 1 is never
	 * sent and the refresh animation is not ended.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			NetWork net = new NetWork();
			jsonOut = net.SubmitEvent(Constants.Event_url);
			handler_Event.sendEmptyMessage(1);

		}
	};

	/*
	 * 解析活动列表数据并刷新列表
	 */
	Handler handler_Event = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				try {
					// Ending the refresh comes first, so the pull animation stops even when the
					// status is non-zero or parsing throws.
					mListView.onRefreshComplete();
				
					int status = jsonOut.getInt("status");
					if (status == 0) {
						// Clearing first makes each load replace the rows instead of appending to
						// them. A failed load keeps the rows the adapter shows.
						list.clear();
						JSONArray detail = jsonOut.getJSONArray("detail");
						for (int i = 0; i < detail.length(); i++) {
							JSONObject json = detail.getJSONObject(i);
							String signcount = json.getString("signcount");
							String stime = json.getString("stime");
							String status_two = json.getString("status");
							String display = json.getString("display");
							String type_id = json.getString("type_id");
							String limitcount = json.getString("limitcount");
							String id = json.getString("id");
							String title = json.getString("title");
							String update_time = json.getString("update_time");
							String address = json.getString("address");
							String etime = json.getString("etime");
							String create_time = json.getString("create_time");
							String attentioncount = json
									.getString("attentioncount");
							String view_count = json.getString("view_count");
							String explain = json.getString("explain");
							
							String deadline = json.getString("deadline");
							PlanModel pm = new PlanModel(signcount, stime,
									status_two, display, type_id, limitcount,
									id, title, update_time, address, etime,
									create_time, attentioncount, view_count,
									explain, deadline);
							// Only entries whose display is "1" become rows. For example, three
							// entries with display "1", "0" and "1" give two rows, though all
							// three are parsed.
							if (display.equals("1")) {
								list.add(pm);
							}
							if (type_id.equals("0")) {
								Image_list.add(R.drawable.plan_one);
							} else if (type_id.equals("1")) {
								Image_list.add(R.drawable.plan_two);
							} else if (type_id.equals("2")) {
								Image_list.add(R.drawable.plan_three);
							} else if (type_id.equals("3")) {
								Image_list.add(R.drawable.plan_four);
							} else if (type_id.equals("4")) {
								Image_list.add(R.drawable.plan_five);
							} else if (type_id.equals("5")) {
								Image_list.add(R.drawable.plan_six);
							} else if (type_id.equals("6")) {
								Image_list.add(R.drawable.plan_seven);
							}

						}
						
						// A new adapter is built on every successful load, and getActivity() must
						// still be attached to the fragment when this runs.
						Plan_Adapter pa = new Plan_Adapter(getActivity(), list,
								Image_list);
						mListView.setAdapter(pa);
					} else {
						Log.i("ceshi", "数据请求失败");
					}
				} catch (Exception e) {
					// A missing key throws out of the loop before setAdapter, which leaves list
					// holding only the entries parsed before it.
					e.printStackTrace();
				}
				break;

			}

		}
	};

}
