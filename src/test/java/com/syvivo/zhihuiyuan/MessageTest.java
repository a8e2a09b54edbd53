/*
 * Robolectric tests cover the messages tab, My_Message and Message_Service against the stub back
 * end. Messages are created with publish, which uses the app's own NetWork call, and are then
 * found by title with rowOf, because their position depends on what the server already holds.
 * messagesTab registers the service, keeps it in the service field for newMessageIsNotified, opens
 * MainActivity on the messages tab and waits for its adapter. Two tests hold the backEnd monitor
 * to prove that calls do not block on the server, and polls inspects live polling threads by
 * reflection.
 */
package com.syvivo.zhihuiyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvivo.zhihuiyuan.main.MainActivity;
import com.syvivo.zhihuiyuan.message.MessageDetail;
import com.syvivo.zhihuiyuan.message.Message_Model;
import com.syvivo.zhihuiyuan.message.Message_Service;
import com.syvivo.zhihuiyuan.my.My_Message;

import backend.BackEnd;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.NetWork;

public class MessageTest extends AppTest {

	/** The row of the message with this title, or -1. */
	private static int rowOf(BaseAdapter adapter, String title) {
		// A linear scan that casts every item to Message_Model, so it suits only message adapters;
		// -1 lets a test assert that a deleted title is gone.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (title.equals(((Message_Model) adapter.getItem(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Counts the detail entries whose is_read is "0", read straight from the server, so the badges
	 * can be compared with it; a missing key throws and fails the test.
	 */
	private static int unreadOnServer() throws Exception {
		JSONArray all = new NetWork().SubmitMsg(Constants.Msg_url).getJSONArray("detail");
		int unread = 0;
		for (int i = 0; i < all.length(); i++) {
			unread += all.getJSONObject(i).getString("is_read").equals("0") ? 1 : 0;
		}
		return unread;
	}

	/**
	 * Set by messagesTab and used by newMessageIsNotified to drive and stop polling.
	 */
	private Message_Service service;

	private MainActivity messagesTab() throws Exception {
		service = registerMessageService();
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.message_layout).performClick();
		// The tab's view can exist before its list is loaded, so the wait needs both the view and
		// an adapter.
		idleUntil(() -> main.findViewById(R.id.list_view) != null && adapterOf(main.findViewById(R.id.list_view)) != null);
		return main;
	}

	/** Sends a message through the app's own publish call, to every user. */
	private static void publish(String title, String content) {
		// optInt falls back to -1, so a reply that has no status also fails the test.
		assertEquals(0, new NetWork().SubmitaddNewMsgCache_url(Constants.SubmitaddNewMsgCache_url, title, content)
				.optInt("status", -1));
	}

	@Test
	public void messagesTabListsReadAndUnreadAndOpensOne() throws Exception {
		login("qiye01", "123456");
		MainActivity main = messagesTab();
		BaseAdapter adapter = adapterOf(main.findViewById(R.id.list_view));
		View read = adapter.getView(rowOf(adapter, "停电通知"), null, null);
		// A read message draws its content in gray; an unread one uses black, as checked below.
		assertEquals(Color.GRAY, ((TextView) read.findViewById(R.id.content)).getCurrentTextColor());
		// The stutas view shows the message body, which for this stored message holds this time
		// text.
		assertTrue(text(read, R.id.stutas).contains("9:00&10:00"));
		publish("新的通知", "<b>请查收</b>");
		// A new message appears only after a pull refresh, so the wait polls for its title.
		pullToRefresh(main.findViewById(R.id.list_view));
		idleUntil(() -> rowOf(adapterOf(main.findViewById(R.id.list_view)), "新的通知") >= 0);
		adapter = adapterOf(main.findViewById(R.id.list_view));
		int row = rowOf(adapter, "新的通知");
		View unread = adapter.getView(row, null, null);
		assertEquals(Color.BLACK, ((TextView) unread.findViewById(R.id.content)).getCurrentTextColor());
		// The HTML tags of the body are removed in the row.
		assertEquals("请查收", text(unread, R.id.stutas).trim());

		ListView list = ((PullToRefreshListView) main.findViewById(R.id.list_view)).getRefreshableView();
		shadowOf(main).clearNextStartedActivities();
		// The position includes the header rows that the pull-to-refresh list adds, while the id
		// is the adapter row.
		list.performItemClick(null, row + list.getHeaderViewsCount(), row);
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageDetail.class.getName(), open.getComponent().getClassName());
		MessageDetail detail = start(MessageDetail.class, open);
		assertEquals("新的通知", text(detail, R.id.title));
		assertEquals("请查收", text(detail, R.id.content).trim());
		pullToRefresh(main.findViewById(R.id.list_view));
		// Opening the detail marks the message read on the server; the same row index is reused,
		// so this assumes the order has not changed.
		idleUntil(() -> ((Message_Model) adapterOf(main.findViewById(R.id.list_view)).getItem(row)).getIs_read().equals("1"));
	}

	@Test
	public void deleteAsksThenRemovesOnServerAndReloads() throws Exception {
		login("13800000002", "123456");
		publish("待删除", "内容");
		MainActivity main = messagesTab();
		BaseAdapter adapter = adapterOf(main.findViewById(R.id.list_view));
		int count = adapter.getCount();
		// getView builds a fresh row, and its delete button still acts on that message.
		adapter.getView(rowOf(adapter, "待删除"), null, null).findViewById(R.id.msg_delete).performClick();
		confirm();
		// After a confirmed delete the main screen finishes itself, so a new one is opened to see
		// the reload.
		idleUntil(main::isFinishing);
		MainActivity again = messagesTab();
		// Waits for exactly one row fewer than before.
		idleUntil(() -> adapterOf(again.findViewById(R.id.list_view)).getCount() == count - 1);
		assertEquals(-1, rowOf(adapterOf(again.findViewById(R.id.list_view)), "待删除"));
	}

	@Test
	public void myMessageFromNotificationGoesBackToMessagesTab() throws Exception {
		login("qiye01", "123456");
		// Num "1" is the extra that a notification tap carries, as newMessageIsNotified checks.
		My_Message messages = start(My_Message.class, new Intent().putExtra("Num", "1"));
		idleUntil(() -> adapterOf(messages.findViewById(R.id.list_view)) != null);
		assertTrue(rowOf(adapterOf(messages.findViewById(R.id.list_view)), "欢迎入驻园区") >= 0);
		messages.findViewById(R.id.left_iv).performClick();
		assertTrue(messages.isFinishing());
		Intent back = shadowOf(messages).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// back=3 brings MainActivity up on the messages tab.
		assertEquals(3, back.getIntExtra("back", -1));

		// the messages tab opens once; the tab the user picks then stays when the screen comes back
		registerMessageService();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, back).setup();
		MainActivity main = controller.get();
		idleUntil(() -> main.findViewById(R.id.list_view) != null && main.findViewById(R.id.list_view).isShown());
		main.findViewById(R.id.home_layout).performClick();
		// After a full stop and restart the home tab must still be showing, so the back extra is
		// applied only once.
		controller.pause().stop().restart().start().resume();
		idleUntil(() -> true);
		assertTrue(main.findViewById(R.id.home_gallery).isShown());
		assertFalse(main.findViewById(R.id.list_view).isShown());
	}

	@Test
	public void badgesCountUnreadAndDropAfterReading() throws Exception {
		login("13800000002", "123456");
		publish("角标", "一");
		int unread = unreadOnServer();
		MainActivity main = messagesTab();
		TextView badge = (TextView) main.findViewById(R.id.message_num);
		// The badge must equal the server's unread count, which includes the message just
		// published.
		idleUntil(() -> badge.getText().toString().equals(String.valueOf(unread)));
		assertEquals(View.VISIBLE, badge.getVisibility());
		main.findViewById(R.id.my_layout).performClick();
		idleUntil(() -> main.findViewById(R.id.Out) != null);
		// The My tab has its own badge inside the My_message row, reached through the parent of
		// Out.
		TextView myBadge = (TextView) ((View) main.findViewById(R.id.Out).getParent()).findViewById(R.id.My_message)
				.findViewById(R.id.message_num);
		idleUntil(() -> myBadge.getText().toString().equals(String.valueOf(unread)));

		BaseAdapter adapter = adapterOf(main.findViewById(R.id.list_view));
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every listed message is marked read straight on the server, so the next update
			// should hide the badge.
			new NetWork().SubmitSetMsgIsread_url(Constants.SetMsgIsread_url, ((Message_Model) adapter.getItem(i)).getId());
		}
		synchronized (backEnd) {
			// the server can't answer while it is held: the call must not wait for it
			long begin = System.currentTimeMillis();
			main.updateMessage();
			// Staying under 3000 ms while the server is held shows that updateMessage returns
			// without waiting; the badge hides only after the monitor is released.
			assertTrue(System.currentTimeMillis() - begin < 3000);
		}
		idleUntil(() -> badge.getVisibility() == View.GONE);
	}

	@Test
	public void failedRefreshEndsAndKeepsTheList() throws Exception {
		login("qiye01", "123456");
		MainActivity main = messagesTab();
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.list_view);
		// Row count kept so the failed refresh can be shown to leave the list as it was.
		int count = adapterOf(list).getCount();
		// a refresh answers, and its reply waits on the main thread while a later one fails
		pullToRefresh(list);
		Thread.sleep(1000);
		BackEnd.stop();
		pullToRefresh(list);
		Thread.sleep(1000);
		idleUntil(() -> ShadowToast.showedToast("无数据"));
		assertEquals(count, adapterOf(list).getCount());
		pullToRefresh(list);
		// A refresh after the failure still ends, so the list is not stuck refreshing.
		idleUntil(() -> !list.isRefreshing());
	}

	/** This service's polling threads still alive. */
	private static int polls(Message_Service service) throws Exception {
		int n = 0;
		for (Thread t : pollThreads()) {
			// this$0 is the synthetic field that holds an inner class's enclosing instance; only
			// threads whose instance is this service are counted, and a thread class without that
			// field makes the test fail.
			java.lang.reflect.Field outer = t.getClass().getDeclaredField("this$0");
			outer.setAccessible(true);
			n += outer.get(t) == service ? 1 : 0;
		}
		return n;
	}

	@Test
	public void newMessageIsNotified() throws Exception {
		login("qiye01", "123456");
		messagesTab();
		publish("推送的消息", "<p>有新活动</p>");
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts its notification under id 110.
		idleUntil(() -> shadowOf(manager).getNotification(110) != null);
		Notification n = shadowOf(manager).getNotification(110);
		assertEquals("推送的消息", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The HTML tags of the body are removed in the notification text.
		assertEquals("有新活动", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().trim());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(My_Message.class.getName(), tap.getComponent().getClassName());
		assertEquals("1", tap.getStringExtra("Num"));
		// Once notified, the push call reports no new message, so the same message is not pushed
		// twice.
		assertEquals("没有新消息", new NetWork().SubmitMsgPush_url(Constants.MsgPush_url).getString("info"));

		// binding again replaces the poll, and the service's end stops it
		service.startPolling();
		// A second startPolling still leaves exactly one thread for this service.
		idleUntil(() -> polls(service) == 1);
		service.onDestroy();
		idleUntil(() -> polls(service) == 0);
	}
}
