/*
 * Robolectric tests of the main screen after logging in. They cover the banner gallery and its row
 * of dots, a banner's link page, the side menu's entries and call button, the tiles that open
 * bundled HTML pages with the user's credentials, the JavaScript bridge those pages call, and the
 * list of applied services with deletion. Each test logs in first, and the tests that show
 * MainActivity also register Message_Service and wait for the banners to load.
 */
package com.syvivo.zhihuiyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.syvivo.zhihuiyuan.customhomegallery.CustomHomeGallery;
import com.syvivo.zhihuiyuan.home.HomeActivity;
import com.syvivo.zhihuiyuan.main.JSAndroidActivity;
import com.syvivo.zhihuiyuan.main.MainActivity;
import com.syvivo.zhihuiyuan.my.Bind_employee;
import com.syvivo.zhihuiyuan.my.Booking_activity;
import com.syvivo.zhihuiyuan.my.Change_password;
import com.syvivo.zhihuiyuan.my.Check_and_update;
import com.syvivo.zhihuiyuan.my.Enterprise_demands;
import com.syvivo.zhihuiyuan.my.Enterprise_integral;
import com.syvivo.zhihuiyuan.my.My_Message;
import com.syvivo.zhihuiyuan.my.Pre_booking_service;

import java.lang.reflect.Method;

import org.junit.Test;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.MD5;

public class HomeTest extends AppTest {

	private MainActivity home() throws Exception {
		login("qiye01", "123456");
		registerMessageService();
		MainActivity main = start(MainActivity.class, new Intent());
		CustomHomeGallery gallery = (CustomHomeGallery) main.findViewById(R.id.home_gallery);
		// The banners arrive from a worker thread, so the gallery has no adapter until that reply
		// has been handled on the main looper.
		idleUntil(() -> gallery.getAdapter() != null);
		return main;
	}

	private static Bitmap dotsBitmap(MainActivity main) {
		// The dots ImageView holds the bitmap that CustomHomeGallery.drawPoint made.
		return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.ponitView)).getDrawable()).getBitmap();
	}

	private static int dotSize(MainActivity main) {
		// drawPoint makes the bitmap pointSize high, so its height is the size of one dot.
		return dotsBitmap(main).getHeight();
	}

	/** What was drawn into the row of dots: each dot's drawable and place. */
	private static String dots(MainActivity main) {
		// Robolectric's shadow bitmap records each drawBitmap as text naming the drawable and
		// where it was drawn, and the tests search that text.
		return shadowOf(dotsBitmap(main)).getDescription();
	}

	@Test
	public void bannersFollowDotsAndOpenTheirLink() throws Exception {
		MainActivity main = home();
		CustomHomeGallery gallery = (CustomHomeGallery) main.findViewById(R.id.home_gallery);
		assertEquals(3, gallery.getAdapter().getCount());
		// At start the first dot is the current one, drawn with dot_gray_02.
		assertTrue(dots(main).contains("dot_gray_02 at (0,0)"));
		// Selecting position 4 with 3 banners is expected to light dot 1 (4 mod 3), which
		// drawPoint places at x = 2 × dot size, while dot 0 goes back to dot_gray_01.
		gallery.getOnItemSelectedListener().onItemSelected(gallery, null, 4, 4);
		assertTrue(dots(main).contains("dot_gray_02 at (" + 2 * dotSize(main) + ",0)"));
		assertTrue(dots(main).contains("dot_gray_01 at (0,0)"));

		// Banner 1's view comes straight from the adapter, and clicking its image must open
		// HomeActivity with that banner's link in weburl.
		View banner = ((BaseAdapter) gallery.getAdapter()).getView(1, null, gallery);
		banner.findViewById(R.id.imageView).performClick();
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), link.getComponent().getClassName());
		String url = "http://" + Constants.SERVER + "/update_json/zhihuiyuan/banner/43A047.png";
		assertEquals(url, link.getStringExtra("weburl"));
		HomeActivity page = start(HomeActivity.class, link);
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

		// the fragment's view made again: still one side menu and the same banners
		Fragment home = main.getFragmentManager().findFragmentById(R.id.content);
		// Detaching and then attaching the fragment destroys and recreates its view, which runs
		// its view setup a second time.
		main.getFragmentManager().beginTransaction().detach(home).commitNow();
		main.getFragmentManager().beginTransaction().attach(home).commitNow();
		// The pause lets the banner request started by the new view finish on its worker thread,
		// and idleUntil(() -> true) then runs the main looper once.
		Thread.sleep(500);
		idleUntil(() -> true);
		assertEquals(3, gallery.getAdapter().getCount());
		int menus = 0;
		// Walking up the parents counts SlidingMenu ancestors; exactly one shows that rebuilding
		// the view did not wrap the content in a second menu.
		for (ViewParent p = gallery.getParent(); p != null; p = p.getParent()) {
			menus += p instanceof SlidingMenu ? 1 : 0;
		}
		assertEquals(1, menus);
	}

	@Test
	public void sideMenuShowsUserAndOpensEntries() throws Exception {
		MainActivity main = home();
		// The side menu's content is hidden until the left icon opens it.
		assertFalse(main.findViewById(R.id.Enterprise_data).isShown());
		main.findViewById(R.id.left_iv).performClick();
		assertTrue(main.findViewById(R.id.Enterprise_data).isShown());
		assertEquals("浦江智能科技有限公司", ((TextView) main.findViewById(R.id.Enterprise_tv)).getText().toString());
		// The name line puts a fixed prefix before the logged-in user name.
		assertEquals("创客:qiye01", ((TextView) main.findViewById(R.id.name)).getText().toString());
		Object[][] entries = { { R.id.Pre_booking_activities, Booking_activity.class },
				{ R.id.Pre_booking_service, Pre_booking_service.class },
				{ R.id.Enterprise_integral, Enterprise_integral.class },
				{ R.id.Enterprise_demands, Enterprise_demands.class }, { R.id.Change_password, Change_password.class },
				{ R.id.My_message, My_Message.class }, { R.id.Check_and_update, Check_and_update.class },
				{ R.id.Bind_employee, Bind_employee.class } };
		// Cleared so that each getNextStartedActivity below returns the start caused by its own
		// click.
		shadowOf(main).clearNextStartedActivities();
		for (Object[] entry : entries) {
			main.findViewById((Integer) entry[0]).performClick();
			assertEquals(((Class<?>) entry[1]).getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		main.findViewById(R.id.phone_num).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		// The phone button places the call directly with ACTION_CALL instead of opening the
		// dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01000000000", call.getDataString());
	}

	@Test
	public void tilesOpenTheirPagesWithCredentials() throws Exception {
		MainActivity main = home();
		Object[][] tiles = { { R.id.Financing_listing, "Financing.html" }, { R.id.Declare_items, "Declare.html" },
				{ R.id.Help_me_recommend, "Help.html" }, { R.id.Technical_service, "Technical.html" },
				{ R.id.Talent_service, "Talent.html" } };
		shadowOf(main).clearNextStartedActivities();
		for (Object[] tile : tiles) {
			main.findViewById((Integer) tile[0]).performClick();
			JSAndroidActivity page = start(JSAndroidActivity.class, shadowOf(main).getNextStartedActivity());
			// Each tile loads its page from the app's assets, with the user name and the MD5 hex
			// of the password appended as query parameters.
			assertEquals("file:///android_asset/newApp/" + tile[1] + "?uname=qiye01&upwd=" + MD5.GetMD5Code("123456"),
					shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		}
	}

	private static Object bridge(JSAndroidActivity page, String method) throws Exception {
		// The page's JavaScript sees the bridge object under the name myObj; the test calls its
		// no-argument methods by reflection, as the page would.
		Object myObj = shadowOf((WebView) page.findViewById(R.id.web_view)).getJavascriptInterface("myObj");
		Method m = myObj.getClass().getMethod(method);
		return m.invoke(myObj);
	}

	@Test
	public void bridgeOpensScreens() throws Exception {
		login("qiye01", "123456");
		Intent intent = new Intent().putExtra("tag", "Financing.html");
		JSAndroidActivity page = start(JSAndroidActivity.class, intent);
		// getServer hands the page Constants.SERVER so the page can build server URLs from it.
		assertEquals(Constants.SERVER, bridge(page, "getServer"));
		Object[][] calls = { { "HtmlcallJavaService", Pre_booking_service.class },
				{ "HtmlcallJavaPlan", Booking_activity.class }, { "HtmlcallJavaMy", MainActivity.class } };
		for (Object[] call : calls) {
			// A fresh page is started for each call, because every bridge call finishes the page
			// that made it.
			page = start(JSAndroidActivity.class, intent);
			bridge(page, (String) call[0]);
			assertTrue(page.isFinishing());
			Intent next = shadowOf(page).getNextStartedActivity();
			assertEquals(((Class<?>) call[1]).getName(), next.getComponent().getClassName());
			if (call[1] == MainActivity.class) {
				// Returning to MainActivity passes the extra back = 3.
				assertEquals(3, next.getIntExtra("back", -1));
			}
		}
		page = start(JSAndroidActivity.class, intent);
		bridge(page, "HtmlcallJavaHome");
		// The home call only finishes the page, and no started activity is checked.
		assertTrue(page.isFinishing());
	}

	@Test
	public void appliedServicesListAndDelete() throws Exception {
		login("qiye01", "123456");
		// Two requests are posted the way the bundled pages post them, and the list is expected to
		// show them as its last two rows.
		postAsPage("/Home/Cmd/postRequest", "slug", "技术服务", "subslug", "技术服务", "content",
				"[{\"name\":\"知识产权\",\"value\":\"\"},{\"name\":\"检验检测\",\"value\":\"\"}]");
		postAsPage("/Home/Cmd/postRequest", "slug", "融资上市", "subslug", "债权融资-帮我选", "content",
				"[{\"name\":\"注册资本\",\"value\":\"300\"}]");
		Pre_booking_service list = start(Pre_booking_service.class, new Intent());
		idleUntil(() -> adapterOf(list.findViewById(R.id.list_view)) != null);
		BaseAdapter adapter = adapterOf(list.findViewById(R.id.list_view));
		int count = adapter.getCount();
		View items = adapter.getView(count - 2, null, null);
		// Names with empty values are joined with "; ", and a new request's status reads as
		// unconfirmed.
		assertEquals("知识产权; 检验检测; ", ((TextView) items.findViewById(R.id.name)).getText().toString());
		assertEquals("未确认", ((TextView) items.findViewById(R.id.status_read)).getText().toString());
		View loan = adapter.getView(count - 1, null, null);
		// A name with a value shows as name:value followed by the unit, a separator and a line
		// break.
		assertEquals("注册资本:300 万; \n", ((TextView) loan.findViewById(R.id.name)).getText().toString());

		// Deleting asks for confirmation; once the server accepts, the screen restarts itself, and
		// a fresh list must have one row fewer.
		loan.findViewById(R.id.act_deletbtn).performClick();
		confirm();
		idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals(Pre_booking_service.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		Pre_booking_service again = start(Pre_booking_service.class, new Intent());
		idleUntil(() -> adapterOf(again.findViewById(R.id.list_view)) != null);
		assertEquals(count - 1, adapterOf(again.findViewById(R.id.list_view)).getCount());
	}
}
