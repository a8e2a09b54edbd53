/*
 * Shows the user's message list. On create and again on every resume, a worker thread fetches the
 * messages and posts the JSON to handler. On the UI thread, handler rebuilds message_list from
 * every entry that has a Message_content object and sets a new Message_Adapter on the
 * pull-to-refresh list. Tapping a row stores its model in mm and its id in message_id, then a
 * second worker thread sends the mark-as-read request. After that request, handler_set opens
 * MessageDetail with the title, content and time taken from mm. The back arrow either returns to
 * MainActivity or just finishes, depending on Num.
 */
package com.syvivo.zhihuiyuan.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvivo.zhihuiyuan.R;
import com.syvivo.zhihuiyuan.main.MainActivity;
import com.syvivo.zhihuiyuan.message.MessageDetail;
import com.syvivo.zhihuiyuan.message.Message_Adapter;
import com.syvivo.zhihuiyuan.message.Message_Model;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.NetWork;

/**
 *消息中心列表
 *点击后获取消息内容，跳转
 */
public class My_Message extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * 控件
	 */
	private ImageView left_iv;
	private PullToRefreshListView mListView;
	private TextView title_tv;
	/**
	 * Defaults to "2", so back only finishes; init overwrites it whenever the launching intent
	 * carries an extras bundle, and only "1" routes back through MainActivity.
	 */
	private  String Num="2";
	/**
	 * 列表
	 */
	private ArrayList<Message_Model> message_list;
	/**
	 * Last tapped message; onItemClick sets it before starting setRead_run, and handler_set reads
	 * it afterwards to fill the detail extras.
	 */
	private Message_Model mm;
	/**
	 * 数据
	 */
	private JSONObject jsonOut;
	private JSONObject set_msgjsonOut;
	/**
	 * The clicked message's id, sent to the mark-as-read request.
	 */
	private int message_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_activity);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			Num = bundle.getString("Num");
		}
		// 控件初始化
		left_iv = (ImageView) findViewById(R.id.left_iv);
		left_iv.setOnClickListener(this);

		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.my_message);

		mListView = (PullToRefreshListView) findViewById(R.id.list_view);

		/**
		 * 数据初始化
		 */
		message_list = new ArrayList<Message_Model>();
		mListView.setOnItemClickListener(this);
		//开启线程获取数据
		new Thread(runnable).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_iv:
			if(Num.equals("1"))
			{
				Intent i=new Intent();
				i.setClass(My_Message.this, MainActivity.class);
				// With CLEAR_TOP, an existing MainActivity in the task is brought forward with the
				// activities above it cleared; the "back" value of 3 travels in its extras.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Bundle bundle = new Bundle();
				bundle.putInt("back",3);

				i.putExtras(bundle);
				startActivity(i);
				finish();
			}
			else
			{
			finish();
			}
			break;
		}
	}

	/**
	 * Runs on a worker thread and hands the response to handler in the message, leaving all view
	 * work to it: what 1 means a response came back, 2 means the response was null.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			NetWork net = new NetWork();
			JSONObject json = net.SubmitMsg(Constants.Msg_url);
			if(json!=null){
				handler.obtainMessage(1, json).sendToTarget();
			}
			else{
				handler.sendEmptyMessage(2);
			}
		}
	};

	/**
	 * Created on the UI thread as a field initializer, so handleMessage may touch views; only what
	 * 1 is handled, so a null response (what 2) leaves the list as it was.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					jsonOut = (JSONObject) msg.obj;
					int status = jsonOut.getInt("status");
					if(status==0)
					{
						// Clearing first stops repeated fetches (onCreate plus each onResume) from
						// stacking duplicate rows; it happens only for status 0.
						message_list.clear();
						JSONArray detail = jsonOut.getJSONArray("detail");
						for(int i=0;i<detail.length();i++)
						{
							JSONObject json = detail.getJSONObject(i);
							int id = json.getInt("id");
							String is_read = json.getString("is_read");
							String to_uid = json.getString("to_uid");
							String content_id = json.getString("content_id");
							String from_uid = json.getString("from_uid");
							String last_toast = json.getString("last_toast");
							// optJSONObject yields null when the key is absent or not an object,
							// so such entries are skipped; a missing field read with getString
							// throws instead, ending the loop before any adapter is set.
							JSONObject Message_content = json.optJSONObject("Message_content");
							if(Message_content!=null){
								String create_time = Message_content.getString("create_time");//时间
								String content = Message_content.getString("content");//内容
								String title = Message_content.getString("title");//标题
								String from_id = Message_content.getString("from_id");
								String args = Message_content.getString("args");//链接

								
								// Only this one entity is unescaped; for example "a&amp;b" becomes
								// "a&b", and other entities stay as they are.
								content=content.replaceAll("&amp;","&");
								Log.i("ceshi", "content设置fromHtml后:"+content);
								Message_Model mm = new Message_Model(id, is_read, to_uid, content_id, 
										from_uid, create_time, last_toast, content, title, 
										from_id, args);
								message_list.add(mm);
							}
						}
					}
					else
					{
						Log.i("ceshi","数据请求失败");
					}
					// A fresh adapter is set for every response, including non-zero status, in
					// which case it shows whatever message_list already held.
					Message_Adapter ma = new Message_Adapter(My_Message.this, message_list, My_Message.this);
					mListView.setAdapter(ma);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {
		ListView listView = (ListView) parent;
		// The model is kept for handler_set and its id for setRead_run, which reads message_id on
		// the worker thread.
		mm = (Message_Model) listView.getItemAtPosition(pos);
		message_id = mm.getId();
		//开启线程，去设置消息已读状态
		new Thread(setRead_run).start();
	}

	Runnable setRead_run = new Runnable() {
		@Override
		public void run() {
			NetWork net = new NetWork();
			set_msgjsonOut = net.SubmitSetMsgIsread_url(Constants.SetMsgIsread_url,message_id);
			// Sends what 1 whatever the request returned, so the detail screen opens even when
			// set_msgjsonOut is null.
			handler_set.sendEmptyMessage(1);
		}
	};

	Handler handler_set = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Each null field gets a fixed placeholder, so MessageDetail always receives
					// all three extras.
					if(mm.getTitle()==null)
					{
						bundle.putString("title", "这是标题");
					}
					else{
						bundle.putString("title", mm.getTitle());
					}
					if(mm.getContent()==null)
					{
						bundle.putString("content", "这是内容");
					}
					else{
						bundle.putString("content", mm.getContent());
					}
					if(mm.getCreate_time()==null)
					{
						bundle.putString("create_time", "这是时间");
					}
					else{
						bundle.putString("create_time", mm.getCreate_time());
					}
					intent.putExtras(bundle);
					intent.setClass(My_Message.this, MessageDetail.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// On first launch this runs right after onCreate's fetch; each reply comes in its own
		// message.
		new Thread(runnable).start();
	}

}
