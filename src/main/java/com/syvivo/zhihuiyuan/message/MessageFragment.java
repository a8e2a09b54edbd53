/*
 * Shows the user's messages in a pull-to-refresh list and opens a detail screen for the one
 * tapped. init wires up the list, registers a broadcast receiver and binds Message_Service, whose
 * connection starts the service's polling; onDestroy undoes the receiver and the binding. The list
 * is fetched on a worker thread at init, on each onResume and on each pull, and handler turns the
 * response into message_list on the main thread and rebuilds the adapter. A tap sends a
 * mark-as-read request, then handler_set starts MessageDetail with the tapped message's title,
 * content and create_time.
 */
package com.syvivo.zhihuiyuan.message;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.syvivo.zhihuiyuan.R;
import com.syvivo.zhihuiyuan.main.MainActivity;
import com.syvivo.zhihuiyuan.my.My_Message;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.NetWork;

/**
 *    @description:  消息
 */
@SuppressLint("NewApi")
public class MessageFragment extends Fragment implements AdapterView.OnItemClickListener{
	/**
	 * Network calls run on plain threads and store their results in fields (the list request hands
	 * its result in the message). Each thread then posts code 1 (got a response) or 2 (null) to a
	 * main-thread handler, which reads that result.
	 */
	private ListView lv;
	private  View message_view;
	private PullToRefreshListView mListView;
	private ArrayList<Message_Model> message_list;
	private Message_Model mm;
	private ImageView right_iv;
	/**
	 * onItemClick sets it before starting the thread that reads it.
	 */
	private int message_id;
	private JSONObject jsonOut;
	private Button test;
	private JSONObject jsonOutTwo=new JSONObject();
	//获取消息标题
	private String title;
	private String content;
	private String create_time;
	
	private NotificationManager notificationManager; 
	
	private JSONObject jsontest=new JSONObject();//测试短信息
	private PendingIntent pendingIntent;
	
	private int time=10;
	private  Notification baseNF;
	//推送下角标
	private int Notification_ID_BASE=110;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in message_view and reused when the view is created again, but
		// init still runs on every call.
		if (message_view == null) {
			message_view = inflater.inflate(R.layout.message_activity, container,false);
		}
		init(message_view);
		return message_view;
	}
	//send Message Method
	Runnable send_run=new Runnable(){
		public void run() {
			NetWork net=new  NetWork();
			jsontest=net.SubmitaddNewMsgCache_url(Constants.SubmitaddNewMsgCache_url,"测试","萨达萨达");
		}
	};
	//读消息服务Binder
	private boolean flag;//判断服务绑定否
	private boolean isRunning;
	private  ServiceConnection conn=new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds because Message_Service.onBind always returns its MyBinder.
			// startPolling sets up the notification manager and pending intent that its polling thread needs.
			Message_Service.MyBinder binder=(Message_Service.MyBinder) service;
			Message_Service messageService=binder.getService();
			messageService.startPolling();
			// Also set from bindService's result, so unBind releases a binding whose connection
			// has not arrived yet.
			flag=true;
		}
	};
	Handler handler_push=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				try {
					if(jsonOutTwo.getInt("status")==0){
						Log.i("ceshi", "有新的短信息");
						JSONArray detail=jsonOutTwo.getJSONArray("detail");
						for (int i = 0; i < detail.length(); i++) {
							JSONObject Message_content_json=detail.getJSONObject(i).getJSONObject("Message_content");
							title=Message_content_json.getString("title");
							content=Message_content_json.getString("content");
							create_time=Message_content_json.getString("create_time");
						}
						baseNF=new  Notification();
						baseNF.icon = R.drawable.zhihuilogo;   
						baseNF.tickerText = "你有一条新消息";   
						baseNF.defaults |= Notification.DEFAULT_SOUND;
						baseNF.defaults |= Notification.DEFAULT_VIBRATE;
						baseNF.defaults |= Notification.DEFAULT_LIGHTS;
						baseNF.flags|=Notification.FLAG_AUTO_CANCEL;
						baseNF.flags|=Notification.FLAG_NO_CLEAR;
						baseNF.extras.putCharSequence(Notification.EXTRA_TITLE, title);
						baseNF.extras.putCharSequence(Notification.EXTRA_TEXT, content);
						baseNF.contentIntent = pendingIntent;
						notificationManager.notify(Notification_ID_BASE, baseNF);
					}else{
						Log.i("ceshi", "没有新的短信息");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case 2:
				Log.i("ceshi", "没有新的短信息111");
				break;
			default:
				break;
			}
		};
	};
	/**
	 * notificationManager and pendingIntent must be set before any response reaches handler_push.
	 * The receiver registered here is unregistered in onDestroy.
	 */
	private void  init(View view){
		// flag starts false so unBind does nothing until bindService reports success.
		flag=false;
		isRunning=true;
		right_iv=(ImageView) view.findViewById(R.id.right_iv);
		right_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mPageName = "MessageFragment";
		notificationManager=(NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);   
		Intent intent=new Intent(getActivity(), My_Message.class);
		// With request code 0 and flags 0, a matching PendingIntent the system already holds is
		// returned as it is rather than built anew.
		pendingIntent=PendingIntent.getActivity(getActivity(), 0, intent, 0);
		registerBroadcastReceiver();
		mListView=(PullToRefreshListView) view.findViewById(R.id.list_view);
		message_list=new ArrayList<Message_Model>();
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new Thread(runnable).start();
				// Assumes the host activity is MainActivity; any other host throws
				// ClassCastException here.
				MainActivity  main = (MainActivity) getActivity();
				main.updateMessage();
			}
		});
		// First load of the list. onResume, which follows, starts another request, so on first
		// display two list requests run and the response that arrives last decides the list.
		new Thread(runnable).start();
		bindService();
	}
	//绑定服务
	private void bindService(){
		Intent intent=new Intent(getActivity(), Message_Service.class);
		// BIND_AUTO_CREATE creates Message_Service if it is not running; binding alone does not
		// call onStartCommand, so polling begins here only through startPolling in
		// onServiceConnected.
		flag=getActivity().bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}
	//解绑服务
	private void unBind(){
		// Guarded by flag so a second call, or a call after a failed bind, does not unbind again;
		// unbindService throws IllegalArgumentException for a connection that is not bound.
		if(flag){
			getActivity().unbindService(conn);
			flag=false;
		}
	}
	/**销毁服务*/
	@Override
	public void onDestroy() {
		super.onDestroy();
		Intent intent=new Intent(getActivity(),Message_Service.class);
		// Pairs with registerBroadcastReceiver in init.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		unBind();
		isRunning=false;
	}
	private  String mPageName;
	@Override
	public void onPause() {
		super.onPause();
		// mPageName is set in init, which runs before the first onResume, so page start and end
		// are reported under the same name.
		MobclickAgent.onPageEnd(mPageName);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		//刷新消息列表
		new Thread(runnable).start();
	}
	//获得Message的Json数据
	Runnable runnable=new Runnable(){
		@Override
		public void run() {
			// Network I/O stays off the main thread. Each request's result travels in its own
			// message, so overlapping requests cannot overwrite one another's.
			NetWork net=new  NetWork();
			JSONObject json=net.SubmitMsg(Constants.Msg_url);
			if(json!=null){
				handler.obtainMessage(1, json).sendToTarget();
			}else{
				handler.sendEmptyMessage(2);
			}
		}
	};
	/**
	 * Built with the fragment on the main thread, so handleMessage runs there, where the list view
	 * and toasts may be touched.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// 无论成功与否都结束下拉刷新
			mListView.onRefreshComplete();
			switch (msg.what) {
			case 1:
					try {
						jsonOut=(JSONObject) msg.obj;
						// Only status 0 rebuilds the list; any other status keeps the previous
						// entries and shows a toast, and the adapter below is still rebuilt over
						// them.
						int status= jsonOut.getInt("status");
						if(status==0){
							// Cleared before refilling so a refresh replaces entries instead of
							// appending: three entries fetched twice leave three rows, not six.
							message_list.clear();
							JSONArray array=jsonOut.getJSONArray("detail");
							for (int i = 0; i < array.length(); i++) {
								JSONObject json=array.getJSONObject(i);
								int id=json.getInt("id");
								String is_read=json.getString("is_read");
								String to_uid=json.getString("to_uid");
								String content_id=json.getString("content_id");
								String from_uid=json.getString("from_uid");
								String last_toast=json.getString("last_toast");
								// optJSONObject returns null when Message_content is absent or not
								// an object, and that entry is left out, so a detail array of
								// three entries with one lacking content gives two rows. The
								// getInt and getString calls above throw instead, which ends the
								// loop at the first entry missing one of those keys.
								JSONObject Message_content=json.optJSONObject("Message_content");
								if(Message_content!=null){
									//消息内容
									String content=Message_content.getString("content");
									//标题内容
									String title=Message_content.getString("title");
									//发布人的ID
									String from_id=Message_content.getString("from_id");
									//发布时间
									String create_time=Message_content.getString("create_time");
									String args=Message_content.getString("args");
									// The adapter renders content through Html.fromHtml. This
									// turns an escaped "A&amp;B" into "A&B" first.
									content=content.replaceAll("&amp;","&");
									Message_Model mm=new  Message_Model(id, is_read, to_uid, content_id, from_uid, create_time, last_toast, content, title, from_id, args);	
									message_list.add(mm);
								}
							}
						}else{
							Toast.makeText(getActivity(), "请求服务器失败", 1000).show();
						}
						// Reached only when parsing finishes; a JSONException skips it, so the
						// list view keeps its previous adapter.
						Message_Adapter ma=new  Message_Adapter(getActivity(),message_list,getActivity());
						mListView.setAdapter(ma);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				break;
			case 2:
				Toast.makeText(getActivity(), "无数据", 1000).show();
				break;
			default:
				break;
			}
		};
	};
		//点击跳转
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position counts any header rows the pull-to-refresh list adds; getItemAtPosition
			// goes through the list's own adapter, so it maps the position to the right model.
			ListView listView = (ListView) parent;  
	        mm=(Message_Model) listView.getItemAtPosition(position);
			//取出Id
			message_id=mm.getId();
			// message_id is written on the main thread just before the worker starts and reads it.
			// mm keeps the tapped model for handler_set.
			new Thread(setRead_run).start();
		}
		//设置为已读标志
		Runnable setRead_run=new Runnable(){
			public void run() {
				NetWork net=new NetWork();
				// The response is stored but the handler does not read it, so the detail screen
				// opens whether or not marking as read succeeded.
				set_msgjsonOut=net.SubmitSetMsgIsread_url(Constants.SetMsgIsread_url,message_id);
				handler_set.sendEmptyMessage(1);
			}
			
		};
		private JSONObject set_msgjsonOut;
		Handler handler_set=new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					try {
							Intent intent=new Intent();
							Bundle bundle=new Bundle();
							// Null fields fall back to placeholder text, so MessageDetail always
							// receives all three keys.
							if(mm.getTitle()==null){
								bundle.putString("title", "这是标题");
							}else{
								bundle.putString("title", mm.getTitle());
							}
							if(mm.getContent()==null){
								bundle.putString("content", "这是内容");
							}else{
								bundle.putString("content", mm.getContent());
							}
							if(mm.getCreate_time()==null){
								bundle.putString("create_time","这是时间");
							}else{
								bundle.putString("create_time",mm.getCreate_time());
							}
							intent.putExtras(bundle);
							intent.setClass(getActivity(), MessageDetail.class);
							getActivity().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
				
			};
		};
		/******广播接收器注册*******/
		private static final String ACTION = "com.syvivo.zhihuiyuan.message.MessageActivity";
		private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction(); // 获得消息中的名字
				// Only ACTION is in the filter registered below, so this check passes for every
				// broadcast that reaches the receiver.
				if (action.equals(ACTION)) {
					Toast.makeText(getActivity(), "处理action名字相对应的广播",200).show();
				}
			}
		};
		public void registerBroadcastReceiver() {
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction(ACTION);
			getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
		Runnable run=new Runnable(){
			public void run() {
				try {
					while(true){
						Thread.sleep(6000);
						Log.i("ceshi", "循环了吗.....");
						NetWork net=new NetWork();
						jsonOutTwo=net.SubmitMsgPush_url(Constants.MsgPush_url);
						if(jsonOutTwo!=null){
							Log.i("ceshi","不为空");
							handler_push.sendEmptyMessage(1);
						}else{
							Log.i("ceshi","空空如也");
							handler_push.sendEmptyMessage(2);
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				} 
			};
		};
}
