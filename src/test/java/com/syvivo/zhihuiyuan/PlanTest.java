/*
 * Robolectric tests for the plan tab, PlanDetail, the reservation web page and Booking_activity
 * against the stub back end. The seed holds two events, one open and one ended, and the tests
 * check how each is drawn, opened and booked. postAsPage posts straight to the server's Cmd
 * endpoints, so bookings can be made or refused without the web page. One test holds the backEnd
 * monitor to show that the delete result waits for the server.
 */
package com.syvivo.zhihuiyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvivo.zhihuiyuan.main.JSAndroidActivity;
import com.syvivo.zhihuiyuan.main.MainActivity;
import com.syvivo.zhihuiyuan.my.Booking_activity;
import com.syvivo.zhihuiyuan.plans.PlanDetail;

import backend.BackEnd;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.MD5;

public class PlanTest extends AppTest {

	@Test
	public void listShowsDisplayedEventsRefreshesAndOpensDetail() throws Exception {
		login("qiye01", "123456");
		registerMessageService();
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.plan_layout).performClick();
		idleUntil(() -> main.findViewById(R.id.list_view_plan) != null);
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.list_view_plan);
		idleUntil(() -> adapterOf(list) != null);
		BaseAdapter adapter = adapterOf(list);
		// The seed gives two events: row 0 is open and row 1 has ended.
		assertEquals(2, adapter.getCount());
		View open = adapter.getView(0, null, null);
		assertEquals("创业政策宣讲会", text(open, R.id.title));
		assertEquals("预约中", text(open, R.id.status));
		assertEquals("2026-12-20 ---- 2026-12-20", text(open, R.id.time));
		// The open event uses the plan_one background and the ended one uses plan_four.
		assertEquals(R.drawable.plan_one, shadowOf(open.findViewById(R.id.image).getBackground()).getCreatedFromResId());
		View ended = adapter.getView(1, null, null);
		assertEquals("已结束", text(ended, R.id.status));
		assertEquals(R.drawable.plan_four, shadowOf(ended.findViewById(R.id.image).getBackground()).getCreatedFromResId());

		pullToRefresh(list);
		// A refresh installs a new adapter object rather than refilling the old one, so a change
		// of identity shows that it finished.
		idleUntil(() -> adapterOf(list) != adapter);
		assertNotSame(adapter, adapterOf(list));

		ListView rows = list.getRefreshableView();
		shadowOf(main).clearNextStartedActivities();
		// The position includes the header rows; the second row passes its id, type_id and status
		// as string extras, the same keys that detail() builds below.
		rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(PlanDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("id"));
		assertEquals("3", detail.getStringExtra("type_id"));
		assertEquals("0", detail.getStringExtra("status"));

		// a refresh that fails keeps the rows
		BackEnd.stop();
		pullToRefresh(list);
		// A failed refresh still ends, and the two rows stay.
		idleUntil(() -> !list.isRefreshing());
		assertEquals(2, adapterOf(list).getCount());
	}

	private static PlanDetail detail(String id, String type, String status) throws Exception {
		Intent intent = new Intent().putExtra("id", id).putExtra("type_id", type).putExtra("status", status);
		PlanDetail detail = start(PlanDetail.class, intent);
		// The address being filled shows that the detail reply has arrived.
		idleUntil(() -> text(detail, R.id.plan_address).length() > 0);
		return detail;
	}

	@Test
	public void openEventBooksThroughReservationPage() throws Exception {
		login("qiye01", "123456");
		PlanDetail detail = detail("1", "0", "1");
		assertEquals("园区一号楼报告厅", text(detail, R.id.plan_address));
		assertEquals("2026-12-20 14:00:00", text(detail, R.id.plan_create_time));
		// Loading the detail stores the event id in the shared Constants.EID.
		assertEquals("1", Constants.EID);
		assertTrue(detail.findViewById(R.id.submit).isClickable());
		detail.findViewById(R.id.submit).performClick();
		JSAndroidActivity page = start(JSAndroidActivity.class, shadowOf(detail).getNextStartedActivity());
		// The reservation URL carries the event id, the user name and the MD5 of the password, not
		// the password itself.
		assertEquals("file:///android_asset/newApp/Reservation.html?eid=1&uname=qiye01&upwd=" + MD5.GetMD5Code("123456"),
				shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void endedEventCannotBeBooked() throws Exception {
		login("qiye01", "123456");
		PlanDetail detail = detail("2", "3", "0");
		// For status "0" the submit button is not clickable and shows the disabled background.
		assertFalse(detail.findViewById(R.id.submit).isClickable());
		assertEquals(R.drawable.button_plan_click_false,
				shadowOf(detail.findViewById(R.id.submit).getBackground()).getCreatedFromResId());
		// The server also refuses a booking for the ended event, apart from what the screen
		// allows.
		assertEquals("活动已结束", postAsPage("/Home/Cmd/attentEvent", "eid", "2", "mobile", "13800000001", "num", "2")
				.getString("info"));
	}

	@Test
	public void bookedEventShowsWithQrCodeAndDeletes() throws Exception {
		login("qiye01", "123456");
		// Books 3 people for event 1; status 0 means it was accepted.
		assertEquals(0, postAsPage("/Home/Cmd/attentEvent", "eid", "1", "comname", "浦江智能", "mobile", "13800000001",
				"num", "3").getInt("status"));
		Booking_activity booked = start(Booking_activity.class, new Intent());
		idleUntil(() -> adapterOf(booked.findViewById(R.id.list_view)) != null);
		BaseAdapter adapter = adapterOf(booked.findViewById(R.id.list_view));
		int count = adapter.getCount();
		// The new booking is expected as the last row.
		View row = adapter.getView(count - 1, null, null);
		assertEquals("活动名称:创业政策宣讲会", text(row, R.id.activity_name));
		assertEquals("活动地点:园区一号楼报告厅", text(row, R.id.activity_address));
		assertEquals("预约人数:3", text(row, R.id.people_num));
		Bitmap qr = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.code_image)).getDrawable()).getBitmap();
		assertNotNull(qr);
		// The QR code for the booking is drawn 130 pixels wide.
		assertEquals(130, qr.getWidth());

		// While the server is held, confirming the delete must not start the reload yet.
		synchronized (backEnd) {
			row.findViewById(R.id.act_deletbtn).performClick();
			confirm();
			// nothing is reported or reloaded before the server has answered
			assertNull(shadowOf(booked).getNextStartedActivity());
		}
		idleUntil(() -> shadowOf(booked).peekNextStartedActivity() != null);
		// On success, a toast is shown and Booking_activity starts itself again to reload.
		assertTrue(ShadowToast.showedToast("删除成功，刷新数据..."));
		assertEquals(Booking_activity.class.getName(),
				shadowOf(booked).getNextStartedActivity().getComponent().getClassName());
		Booking_activity again = start(Booking_activity.class, new Intent());
		idleUntil(() -> adapterOf(again.findViewById(R.id.list_view)) != null);
		assertEquals(count - 1, adapterOf(again.findViewById(R.id.list_view)).getCount());

		// deleting it once more: the server refuses, and the screen says so
		row.findViewById(R.id.act_deletbtn).performClick();
		confirm();
		idleUntil(() -> ShadowToast.showedToast("删除失败"));
	}
}
