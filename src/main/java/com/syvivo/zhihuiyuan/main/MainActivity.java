/*
 * Hosts the home, plan, message and my tabs as fragments inside R.id.content, plus a share button
 * that opens ShareActivity. setTabSelection resets every icon and hides each created fragment. In
 * the same transaction it then adds the chosen fragment on first use or shows it, so fragments are
 * kept rather than rebuilt. Each onResume starts MyMessageThread, whose reply handler_message
 * turns into the unread-count badge, and applies a one-time "back" extra from the launching intent
 * to choose a tab. A second back press within two seconds sends a logout request on a worker
 * thread and then ends the process.
 */
package com.syvivo.zhihuiyuan.main;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvivo.zhihuiyuan.R;
import com.syvivo.zhihuiyuan.home.HomeFragment;
import com.syvivo.zhihuiyuan.message.MessageFragment;
import com.syvivo.zhihuiyuan.message.Message_Model;
import com.syvivo.zhihuiyuan.my.MyFragment;
import com.syvivo.zhihuiyuan.plans.PlanFragment;
import com.syvivo.zhihuiyuan.share.ShareActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.NetWork;
import lantavia.fame.famecommunity.Utils.Util;

/** ***主View 四大Fragment 首页，活动，消息，我的 ***************** ***/
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	// 首页
	private LinearLayout home_layout;
	// 活动
	private LinearLayout plan_layout;
	// 消息
	private LinearLayout message_layout;
	// 我的
	private LinearLayout my_layout;

	// fragment显示分享
	private LinearLayout share_layout;

	// Fragment 对象与四个Fragment
	private FragmentManager fragmentManager;
	// 首页
	private HomeFragment home_fragment;
	// 活动
	private PlanFragment plan_fragment;
	// 消息
	private MessageFragment message_fragment;
	// 我的
	private MyFragment my_fragment;

	/**
	 * Hidden when no unread messages are counted; otherwise it shows the count as text.
	 */
	private TextView message_num;// 消息提醒小红点

	// Fragment 事务
	private FragmentTransaction transaction;

	// 初始化底部四个按钮图标
	private ImageView home_iv;

	private ImageView share_iv;
	private ImageView plan_iv;
	private ImageView message_iv;
	private ImageView my_iv;

	private final String mPageName = "MainActivity";

	private JSONObject jsonOut;// 退出返回
	private long mExitTime;

	private IWXAPI api;
	private JSONObject json_message;
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Points to the most recently started fetch; starting a new one replaces the reference without
	 * stopping the earlier thread.
	 */
	private MyMessageThread mmt;
	private int Jump = 0;
	/**
	 * Rebuilt from scratch on each successful reply and holds only entries whose is_read is "0".
	 */
	private ArrayList<Message_Model> message_list = new ArrayList<Message_Model>();

	// 更新消息
	public void updateMessage() {
		mmt = new MyMessageThread();
		mmt.start();
	}

	/**
	 * what 1 carries the reply JSONObject in msg.obj. what 2, a failed request, leaves the badge
	 * as it was.
	 */
	Handler handler_message = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					json_message = (JSONObject) msg.obj;// 本次请求的返回
					int status = json_message.getInt("status");
					if (status == 0) {
						// 检查信息成功
						message_list.clear();
						JSONArray detail = json_message.getJSONArray("detail");
						for (int i = 0; i < detail.length(); i++) {
							JSONObject json = detail.getJSONObject(i);
							int id = json.getInt("id");// 信息ID
							String is_read = json.getString("is_read");
							String to_uid = json.getString("to_uid");
							String content_id = json.getString("content_id");
							String from_uid = json.getString("from_uid");
							String last_toast = json.getString("last_toast");
							// optJSONObject gives null when the key is missing, so such entries
							// are never counted.
							JSONObject Message_content = json.optJSONObject("Message_content");
							if (Message_content != null) {
								String content = Message_content.getString("content");
								String title = Message_content.getString("title");
								String from_id = Message_content.getString("from_id");
								String create_time = Message_content.getString("create_time");
								String args = Message_content.getString("args");
								Message_Model mm = new Message_Model(id, is_read, to_uid, content_id, from_uid,
										create_time, last_toast, content, title, from_id, args);
								// Example: three entries with content and is_read "0", "1", "0"
								// give a badge of "2".
								if (is_read.equals("0")) {
									message_list.add(mm);
								}
							}

						}

						if (message_list.size() == 0) {
							message_num.setVisibility(View.GONE);
						} else {
							message_num.setVisibility(View.VISIBLE);

							message_num.setText(String.valueOf(message_list.size()));
						}
					} else {
						Toast.makeText(MainActivity.this, "请求服务器失败", 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				break;
			}
		}
	};

	class MyMessageThread extends Thread {
		@Override
		public void run() {
			// 在这里写上你耗时的代码

			NetWork net = new NetWork();
			JSONObject json = net.SubmitMsg(Constants.Msg_url);
			if (json != null) {
				// The reply travels to the main thread inside the Message, because the badge view
				// is touched only there.
				handler_message.obtainMessage(1, json).sendToTarget();// 执行耗时的方法之后发送消给handler
			} else {
				handler_message.sendEmptyMessage(2);// 失败
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		init();

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Every return to this screen fetches the unread count again.
		mmt = new MyMessageThread();
		mmt.start();
		Intent intent = getIntent();// 跳页
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Bundle.getInt gives 0 when "back" is absent, which selects home. Values 1, 3 and 4
			// pick their tabs. Any other value, such as 2, changes nothing.
			Jump = bundle.getInt("back");// 返回值 0 首页 1 活动页 3 消息页 4 我的页
			if (Jump == 0) {
				setTabSelection(0);
			} else if (Jump == 1) {
				setTabSelection(1);
				Jump = 0;
			} else if (Jump == 3) {
				setTabSelection(3);
				Jump = 0;
			} else if (Jump == 4) {
				setTabSelection(4);
				Jump = 0;
			}
			setIntent(new Intent());// 跳页只做一次，再回到本页时保留用户选的标签

		}
	}

	/**
	 * 不保存实例状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/** ****初始化 创建底部按钮视图*************** */
	@SuppressLint("NewApi")
	private void init() {
		// Uses the framework FragmentManager to match the android.app fragment types, not the
		// support manager FragmentActivity also offers.
		fragmentManager = getFragmentManager();
		home_iv = (ImageView) findViewById(R.id.home_iv);
		message_iv = (ImageView) findViewById(R.id.message_iv);
		plan_iv = (ImageView) findViewById(R.id.plan_iv);
		my_iv = (ImageView) findViewById(R.id.my_iv);
		share_iv = (ImageView) findViewById(R.id.share_iv);
		share_iv.setOnClickListener(this);

		share_layout = (LinearLayout) findViewById(R.id.share_layout);
		home_layout = (LinearLayout) findViewById(R.id.home_layout);
		plan_layout = (LinearLayout) findViewById(R.id.plan_layout);
		message_layout = (LinearLayout) findViewById(R.id.message_layout);
		my_layout = (LinearLayout) findViewById(R.id.my_layout);

		message_num = (TextView) findViewById(R.id.message_num);

		home_layout.setOnClickListener(this);
		plan_layout.setOnClickListener(this);
		message_layout.setOnClickListener(this);
		my_layout.setOnClickListener(this);
		// Home is selected before any click can arrive, so one fragment is always present after
		// init.
		setTabSelection(0);
		// Creates the WeChat API object bound to Constants.APP_ID.
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
	}

	/***************** 切换底部标签对应的Fragment **********************/
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void setTabSelection(int index) {

		// 重置底部四个按钮的图片
		clearSelection();
		// A new transaction per call: all created fragments are hidden, then one is added or
		// shown. An index with no case, such as 2, commits only the hides and leaves nothing
		// visible.
		transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			// 首页
			Bitmap homeBitmap = Util.readBitMap(MainActivity.this, R.drawable.home_page_press);
			home_iv.setImageBitmap(homeBitmap);
			// Fragments are created on first selection only; later selections reuse the same
			// instance with show.
			if (home_fragment == null) {

				home_fragment = new HomeFragment();
				transaction.add(R.id.content, home_fragment);

			} else {

				transaction.show(home_fragment);

			}

			break;
		case 1:
			// 活动
			Bitmap planBitmap = Util.readBitMap(MainActivity.this, R.drawable.activity_press);
			plan_iv.setImageBitmap(planBitmap);
			if (plan_fragment == null) {
				plan_fragment = new PlanFragment();

				transaction.add(R.id.content, plan_fragment);

			} else {

				transaction.show(plan_fragment);

			}

			break;
		case 3:
			// 消息
			Bitmap messageBitmap = Util.readBitMap(MainActivity.this, R.drawable.message_press);
			message_iv.setImageBitmap(messageBitmap);
			if (message_fragment == null) {

				message_fragment = new MessageFragment();
				transaction.add(R.id.content, message_fragment);

			} else {

				transaction.show(message_fragment);

			}

			break;
		case 4:
			// 我
			Bitmap myBitmap = Util.readBitMap(MainActivity.this, R.drawable.my_press);
			my_iv.setImageBitmap(myBitmap);
			if (my_fragment == null) {

				my_fragment = new MyFragment();
				transaction.add(R.id.content, my_fragment);

			} else {

				transaction.show(my_fragment);

			}

			break;
		}
		transaction.commit();
	}

	/*********** 隐藏所有已创建的Fragment **********************************/
	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		// Null checks are needed because only tabs visited so far have fragments.
		if (home_fragment != null) {
			transaction.hide(home_fragment);
		}

		if (plan_fragment != null) {
			transaction.hide(plan_fragment);
		}

		if (message_fragment != null) {
			transaction.hide(message_fragment);
		}

		if (my_fragment != null) {
			transaction.hide(my_fragment);
		}
	}

	/*********** 重置底部四个按钮图标 **********************************/
	@SuppressLint("ResourceAsColor")
	private void clearSelection() {
		// 首页 消息 活动 我
		Bitmap homeBitmap = Util.readBitMap(MainActivity.this, R.drawable.home_page);
		home_iv.setImageBitmap(homeBitmap);

		Bitmap messageBitmap = Util.readBitMap(MainActivity.this, R.drawable.message);
		message_iv.setImageBitmap(messageBitmap);

		Bitmap planBitmap = Util.readBitMap(MainActivity.this, R.drawable.activity);
		plan_iv.setImageBitmap(planBitmap);

		Bitmap myBitmap = Util.readBitMap(MainActivity.this, R.drawable.my);
		my_iv.setImageBitmap(myBitmap);
	}

	/** ********** 按钮点击效果 ************** */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 判断点击事件是哪个按钮触发的
		case R.id.share_iv:
			startActivity(new Intent(this, ShareActivity.class));// 分享
			break;
		case R.id.home_layout:
			setTabSelection(0);// 首页
			break;
		case R.id.plan_layout:
			setTabSelection(1);// 活动
			break;

		case R.id.message_layout:
			setTabSelection(3);// 消息
			break;

		case R.id.my_layout:
			setTabSelection(4);// 我
			break;

		}
	}

	/* 将图片转化成byte数组 */
	public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling happens after compress has written every byte, so the returned array is
		// complete; the caller must not use bmp afterwards.
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to type, e.g. "img" plus the millis; a null
		// type gives the millis alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
	}

	/**
	 * 退出程序的统计
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same two-second double-press rule as the login screen, but the second press logs out on
		// a worker thread instead of finishing at once.
		boolean isFinish = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();

			} else {
				new Thread(run_out).start();// 启动子线程，退出登录返回后再结束程序
			}
			isFinish = true;
		} else {
			isFinish = super.onKeyDown(keyCode, event);
		}

		return isFinish;
	}

	Runnable run_out = new Runnable() {
		@Override
		public void run() {
			// 在这里写上你耗时的代码
			NetWork net = new NetWork();
			// The reply is stored but not inspected; the finish message is sent whatever the
			// result.
			jsonOut = net.SubmitOut(Constants.LogOut_url);
			handler.sendEmptyMessage(1);// 执行耗时的方法之后发送消给handler

		}
	};
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				// Ends the whole process right after finishing, not just this activity.
				System.exit(0);
				break;
			}
		}
	};
}
