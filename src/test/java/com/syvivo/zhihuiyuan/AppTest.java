/*
 * Base class for the Robolectric tests. Before each test it starts a fresh local back end from a
 * seed file, and after each test it stops Message_Service's polling threads. It also supplies the
 * steps a device would otherwise perform: running the main looper while replies come back from
 * worker threads, binding the service, pulling a list, and posting forms as the bundled pages do.
 * login ties these together and is what most tests call first.
 */
package com.syvivo.zhihuiyuan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.syvivo.zhihuiyuan.main.LoginActivity;
import com.syvivo.zhihuiyuan.message.Message_Service;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackEnd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.MD5;

/** Starts the stand-in back end and gives the tests the host's part: idling, the service binder, logging in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static BackEnd backEnd;

	@Before
	public void startBackEnd() throws Exception {
		// The port comes from the stub.port system property, which must be set for the tests to
		// run; reseeding for each test keeps one test's changes out of the next.
		backEnd = BackEnd.start(Integer.parseInt(System.getProperty("stub.port")), "stubs/server/seed.json");
	}

	/** Message_Service's polling threads now alive. */
	protected static List<Thread> pollThreads() {
		List<Thread> polls = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The thread is matched by class name because its class is nested inside
			// Message_Service and is not referenced here.
			if (t.isAlive() && t.getClass().getName().endsWith("Message_Service$MessageThread")) {
				polls.add(t);
			}
		}
		return polls;
	}

	/** Message_Service's polls outlive a test: stop them, as the process they ran in would end. */
	@After
	public void stopPolls() throws Exception {
		for (Thread t : pollThreads()) {
			java.lang.reflect.Field running = t.getClass().getDeclaredField("isRunning");
			running.setAccessible(true);
			// Clearing isRunning ends the thread's loop, and interrupt wakes a thread that is
			// sleeping or waiting so it sees the flag at once.
			running.setBoolean(t, false);
			t.interrupt();
		}
	}

	/** Runs the main looper until the condition holds, as replies arrive from worker threads. */
	protected static void idleUntil(Callable<Boolean> condition) throws Exception {
		// Each pass runs everything queued on the main looper and then tests the condition; the
		// deadline is 15 s with 20 ms pauses, after which the assert fails with "timed out".
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Registers Message_Service's binder for bindService, as Android would create and bind the service. */
	protected static Message_Service registerMessageService() {
		Message_Service service = Robolectric.setupService(Message_Service.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), Message_Service.class), service.onBind(null));
		return service;
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs create, start and resume and makes the activity visible, so the views exist
		// and their listeners are set when this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks and waits for this toast; a toast that an earlier screen's timer shows again can't stand in for it. */
	protected static void clickAndWaitForToast(Activity a, int id, String toast) throws Exception {
		a.findViewById(id).performClick();
		idleUntil(() -> ShadowToast.showedToast(toast));
	}

	/** The app's own adapter behind a pull-to-refresh list, without the list's header rows. */
	protected static BaseAdapter adapterOf(View list) {
		ListAdapter adapter = ((PullToRefreshListView) list).getRefreshableView().getAdapter();
		// ListView wraps the app's adapter in a HeaderViewListAdapter when the list has header
		// rows, and the cast relies on that wrapper being there.
		return adapter == null ? null : (BaseAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
	}

	/** What the list does when the user pulls it down: it shows it is refreshing and calls its refresh listener. */
	@SuppressWarnings("unchecked")
	protected static void pullToRefresh(View list) throws Exception {
		((PullToRefreshListView) list).setRefreshing(false);
		// The listener field is private in the library, so reflection reads it and calls onRefresh
		// just as a real pull would.
		java.lang.reflect.Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		field.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) field.get(list)).onRefresh((PullToRefreshListView) list);
	}

	/** Clicks the positive button of the dialog now showing. */
	protected static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work that the button's handler posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Posts fields as the bundled pages do: a form with qiye01's name and MD5 password; hands back the reply. */
	protected static JSONObject postAsPage(String path, String... fields) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + Constants.SERVER + "/TPtest/index.php?s=" + path)
				.openConnection();
		c.setDoOutput(true);
		// Every body starts with the fixed account name, an empty uphone and the MD5 hex of the
		// password. For example, the fields slug and x give
		// uname=qiye01&uphone=&upwd=<hash>&slug=x; values are URL-encoded, but names are not.
		StringBuilder body = new StringBuilder("uname=qiye01&uphone=&upwd=" + MD5.GetMD5Code("123456"));
		for (int i = 0; i < fields.length; i += 2) {
			body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// The \A delimiter matches only at the start of the input, so next returns the whole
			// reply as one string.
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	/** Logs in through LoginActivity and hands back the intent it starts. */
	protected static Intent login(String user, String pass) throws Exception {
		// Clearing the stored session first means any session seen afterwards comes from this
		// login.
		Constants.SESSION_ID = "";
		final LoginActivity login = start(LoginActivity.class, new Intent());
		// the version check at login ends with its progress dialog closed
		idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				|| !ShadowDialog.getLatestDialog().isShowing());
		((EditText) login.findViewById(R.id.user)).setText(user);
		((EditText) login.findViewById(R.id.pass)).setText(pass);
		// Clearing earlier starts and toasts means that the intent returned and the toasts waited
		// for both belong to this click.
		shadowOf(login).clearNextStartedActivities();
		ShadowToast.reset();
		login.findViewById(R.id.login).performClick();
		// Waits until the screen finishes after a success or one of the two failure toasts
		// appears; on failure no activity starts, so null comes back.
		idleUntil(() -> login.isFinishing() || ShadowToast.showedToast("密码错误") || ShadowToast.showedToast("用户不存在"));
		return shadowOf(login).getNextStartedActivity();
	}
}
