/*
 * Polls the push endpoint every six seconds on a MessageThread and posts a status-bar notification
 * built from the last entry of each non-null response's detail array. The thread is started from
 * onStartCommand and from startPolling. Each calls stopPolling first, so only the newest thread
 * keeps polling, and onDestroy stops it. The notification manager and the pending intent that
 * opens My_Message are built only in startPolling, which bound clients reach through
 * MyBinder.getService.
 */
package com.syvivo.zhihuiyuan.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.syvivo.zhihuiyuan.R;
import com.syvivo.zhihuiyuan.my.My_Message;

import org.json.JSONArray;
import org.json.JSONObject;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.NetWork;

//获取新消息
public class Message_Service extends Service {
	/**
	 * A started service that polls for new messages. Bound clients call startPolling, which builds
	 * what the poll needs to notify.
	 */
	private  Notification baseNF;
	private static final String TAG = "BindService";
	//创建服务线程
	private MessageThread messageThread = null;
	//意图对象
	private Intent messageIntent = null;
	//显示Messageintent点击后到达某一个具体的页面。
	private  PendingIntent messagePendingIntent = null;	
	//消息推送下角标
	private int Notification_ID_BASE = 110;
	//下角标的ID
	private int messageNotificationID = 1000;
	//Notification消息。
	private Notification messageNotification = null;
	//管理Notification对象。
	private NotificationManager messageNotificationManager = null;
	//开启轮询线程
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("ceshi", "测试服务来了没？");
		// A new polling thread replaces the previous one, which is stopped first.
		stopPolling();
		messageThread = new MessageThread();
		//开始该线程
		messageThread.isRunning=true;
		messageThread.start();
		return super.onStartCommand(intent, flags, startId);
	}

	/** 调用时生效 */
	public void startPolling() {
		// 1.创建Notification对象
		this.messageNotification = new Notification();
		this.messageNotification.icon = R.drawable.zhihuilogo;
		this.messageNotification.tickerText = "新消息";
		this.messageNotification.defaults = Notification.DEFAULT_SOUND;
		//前面两步设置 Notification的图标和在Status bar 中的Title
		// 2.得到NotificationManager对象;
		this.messageNotificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		// 3.创建Intent对象
		this.messageIntent = new Intent(this, My_Message.class);
		// Num "1" travels to My_Message as an extra when the notification is tapped.
		Bundle bundle = new Bundle(); 
		bundle.putString("Num", "1");
		this.messageIntent.putExtras(bundle);
		// 4.创建PendingIntent对象
		//点击时,该PendingIntent所指向的Activity将会开启
		this.messagePendingIntent = PendingIntent.getActivity(this, 0,
				this.messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 创建服务线程，先停掉之前的
		stopPolling();
		// isRunning starts true in MessageThread, so no flag needs setting before start here.
		this.messageThread = new MessageThread();
		// 开始该线程
		this.messageThread.start();
		Log.i(TAG, "BindService-->startPolling()");
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		stopPolling();
	}

	/** 停止轮询线程 */
	private void stopPolling() {
		// interrupt wakes the thread from its sleep. The InterruptedException is caught inside the
		// loop, and the cleared isRunning then ends it. Without the interrupt, the old thread
		// would sleep out its current wait and poll once more.
		if (messageThread != null) {
			messageThread.isRunning = false;
			messageThread.interrupt();
		}
	}
	
	
	/**重写onBind方法*/
	private  MyBinder  myBinder=new MyBinder();
	@Override
	public IBinder onBind(Intent intent) {
		// The same binder goes to every client, and getService gives each the one service
		// instance.
		return  myBinder;
	}
	/**绑定服务  (获得服务对象)*/
	public class  MyBinder extends Binder{
		public  Message_Service getService(){
			return Message_Service.this;
		}
	}
	
	
	private JSONObject jsonOutTwo;
	// 内部类，服务线程。
	class MessageThread extends Thread {
		// 线程运行标志位
		public volatile boolean isRunning = true;

		@Override
		public void run() {
			// 线程循环执行体。
			while (isRunning) {
				try {
					// 每6秒轮询一次，与MessageFragment的轮询间隔相同
					Thread.sleep(6000);
					Log.i("ceshi", "启动了服务  轮训 消息111");
					NetWork net=new NetWork();
					jsonOutTwo=net.SubmitMsgPush_url(Constants.MsgPush_url);
					Log.i("ceshi", "启动了服务  轮训 消息");
					if ((jsonOutTwo==null)||"".equals(jsonOutTwo)) {
						Log.i("ceshi", "没数据");
						continue;
					}
					// Reset on each poll. The loop below leaves the last entry's values, so a
					// detail array of three entries notifies with the third.
					String title=null;
					String content=null;
					Log.i("ceshi", "有新的短信息");
					try {
						JSONArray detail=jsonOutTwo.getJSONArray("detail");
						for (int i = 0; i < detail.length(); i++) {
							JSONObject Message_content_json=detail.getJSONObject(i).getJSONObject("Message_content");
							title=Message_content_json.getString("title");
							content=Message_content_json.getString("content");
							// Turns the HTML content into plain text, which the notification text
							// below parses again as HTML.
							content=Html.fromHtml(content).toString();
							// The value is discarded, but a missing create_time throws here,
							// ending the loop with this entry's title and content already read.
							Message_content_json.getString("create_time");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					//如果有消息。
					baseNF=new  Notification();
					baseNF.icon = R.drawable.zhihuilogo;   
					baseNF.tickerText = "你有一条新消息";   
					baseNF.defaults |= Notification.DEFAULT_SOUND;
					baseNF.defaults |= Notification.DEFAULT_VIBRATE;
					baseNF.defaults |= Notification.DEFAULT_LIGHTS;
					baseNF.flags|=Notification.FLAG_AUTO_CANCEL;
					baseNF.flags|=Notification.FLAG_NO_CLEAR;
					Spanned mySpanned=Html.fromHtml(content);
					baseNF.extras.putCharSequence(Notification.EXTRA_TITLE, title);
					baseNF.extras.putCharSequence(Notification.EXTRA_TEXT, mySpanned);
					baseNF.contentIntent = messagePendingIntent;
					// The ID is fixed at 110, so each new notification replaces the one shown
					// rather than adding another. FLAG_AUTO_CANCEL removes it on tap, while
					// FLAG_NO_CLEAR keeps it through clear-all.
					messageNotificationManager.notify(Notification_ID_BASE, baseNF);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
	
}
