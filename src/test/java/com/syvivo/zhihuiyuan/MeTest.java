/*
 * Robolectric tests drive the account screens against a local stub back end: points, demand
 * submission, password change, employee binding, version checking and the share screen. Each test
 * logs in with the inherited login helper, starts an activity, types and clicks, and then waits
 * with idleUntil so that background replies reach the main looper before it checks views, toasts,
 * dialogs or started intents. Several tests stop BackEnd to check the offline path.
 * noNewerVersionOrNoServer also restarts it with a rewritten seed and stops it again in its
 * finally block.
 */
package com.syvivo.zhihuiyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.syvivo.zhihuiyuan.main.LoginActivity;
import com.syvivo.zhihuiyuan.main.MainActivity;
import com.syvivo.zhihuiyuan.my.Bind_employee;
import com.syvivo.zhihuiyuan.my.Change_password;
import com.syvivo.zhihuiyuan.my.Check_and_update;
import com.syvivo.zhihuiyuan.my.Enterprise_demands;
import com.syvivo.zhihuiyuan.my.Enterprise_integral;
import com.syvivo.zhihuiyuan.share.ShareActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.BackEnd;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MeTest extends AppTest {

	@Test
	public void pointsShowScoresThenIntegral() throws Exception {
		// A company account; its three points fields are filled from its record on the stub
		// server.
		login("qiye01", "123456");
		Enterprise_integral points = start(Enterprise_integral.class, new Intent());
		// Only the total is waited for, so the asserts below assume the two part scores are set no
		// later than the total.
		idleUntil(() -> text(points, R.id.Integral).length() > 0);
		assertEquals("120", text(points, R.id.activity_integral));
		assertEquals("80", text(points, R.id.service_integral));
		assertEquals("2000", text(points, R.id.Integral));
	}

	@Test
	public void demandsSubmitOrKeepTheForm() throws Exception {
		login("qiye01", "123456");
		Enterprise_demands demands = start(Enterprise_demands.class, new Intent());
		type(demands, R.id.enterprise_user, "qiye01");
		type(demands, R.id.contact_party, "13800000001");
		type(demands, R.id.company_name, "浦江智能");
		// Content is still empty, so the first submit must fail and leave the page open; once
		// content is filled, the same form succeeds and the page closes.
		clickAndWaitForToast(demands, R.id.submit, "提交失败");
		assertFalse(demands.isFinishing());
		type(demands, R.id.content, "希望增加停车位");
		clickAndWaitForToast(demands, R.id.submit, "提交成功");
		assertTrue(demands.isFinishing());
	}

	@Test
	public void changePassword() throws Exception {
		login("13800000004", "123456");
		Change_password change = start(Change_password.class, new Intent());
		type(change, R.id.old_pass, "123456");
		type(change, R.id.pass, "654321");
		// The confirmation differs by one digit, so the mismatch is caught before any request: the
		// toast is checked straight after the click, with no waiting, unlike the server errors
		// below.
		type(change, R.id.confirm_password, "654320");
		change.findViewById(R.id.submit).performClick();
		assertTrue(ShadowToast.showedToast("两次输入的密码不一致"));
		// The new passwords now match but the old one is wrong, so the request reaches the server
		// and is refused there.
		type(change, R.id.old_pass, "111111");
		type(change, R.id.confirm_password, "654321");
		clickAndWaitForToast(change, R.id.submit, "原密码错误");
		type(change, R.id.old_pass, "123456");
		clickAndWaitForToast(change, R.id.submit, "修改成功");
		assertTrue(change.isFinishing());
		// login yields null when the credentials fail and otherwise the intent it started, so this
		// proves the old password stopped working.
		assertNull(login("13800000004", "123456"));
		assertEquals(MainActivity.class.getName(), login("13800000004", "654321").getComponent().getClassName());
	}

	/**
	 * Waits until at least one phone field has text, meaning the saved bindings have arrived;
	 * callers then read or overwrite those fields.
	 */
	private static Bind_employee employees() throws Exception {
		Bind_employee bind = start(Bind_employee.class, new Intent());
		idleUntil(() -> !text(bind, R.id.employee1_phone).isEmpty() || !text(bind, R.id.employee2_phone).isEmpty());
		return bind;
	}

	@Test
	public void bindAndUnbindEmployees() throws Exception {
		login("qiye01", "123456");
		Bind_employee bind = employees();
		type(bind, R.id.employee1_phone, "13800000002");
		type(bind, R.id.employee2_phone, "13900009999");
		bind.findViewById(R.id.submit).performClick();
		// confirm answers the confirmation dialog that the submit click opens.
		confirm();
		// One unregistered number makes the whole bind fail, with a message that names it; the
		// page stays open so the number can be corrected.
		idleUntil(() -> ShadowToast.showedToast("绑定员工失败,13900009999未注册,请检查输入号码是否已经注册了双创云服！！！"));
		type(bind, R.id.employee2_phone, "13800000003");
		bind.findViewById(R.id.submit).performClick();
		confirm();
		idleUntil(bind::isFinishing);
		assertTrue(ShadowToast.showedToast("绑定员工成功"));

		// A fresh page shows the saved numbers, which proves the earlier success reached the
		// server.
		Bind_employee again = employees();
		assertEquals("13800000003", text(again, R.id.employee2_phone));
		// Unbinding slot 1 clears only that number; slot 2 keeps 13800000003, as checked on the
		// next fresh page.
		again.findViewById(R.id.unbind1).performClick();
		confirm();
		idleUntil(again::isFinishing);
		Bind_employee after = employees();
		assertEquals("", text(after, R.id.employee1_phone));
		assertEquals("13800000003", text(after, R.id.employee2_phone));
	}

	@Test
	public void mobileLoginSeesEmployeesButCannotChange() throws Exception {
		// A mobile-number login sees the page read-only: submit and unbind are not clickable.
		login("13800000001", "123456");
		Bind_employee bind = employees();
		assertFalse(bind.findViewById(R.id.submit).isClickable());
		assertFalse(bind.findViewById(R.id.unbind1).isClickable());
		// A second mobile account gets a notice written into the first phone field, and that field
		// is then disabled.
		login("13800000002", "123456");
		Bind_employee other = employees();
		assertEquals("您不是企业账号", text(other, R.id.employee1_phone));
		assertFalse(other.findViewById(R.id.employee1_phone).isEnabled());

		// no server: the page opens with empty fields
		BackEnd.stop();
		Bind_employee offline = start(Bind_employee.class, new Intent());
		// The real sleep lets the failed request end on its own thread before the looper is
		// drained once; with no reply, the field must stay enabled.
		Thread.sleep(1000);
		idleUntil(() -> true);
		assertTrue(offline.findViewById(R.id.employee1_phone).isEnabled());
	}

	/** How many dialogs shown so far carry this title or message. */
	private static int dialogs(String text) {
		// Only AlertDialogs count, and the text must match the title or the message exactly;
		// String.valueOf turns a null title or message into "null", so those never match.
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && (text.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))
					|| text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))) {
				n++;
			}
		}
		return n;
	}

	private static void waitForDialog(String text, int count) throws Exception {
		// A count of 2 waits for a new matching dialog instead of being satisfied by one shown
		// earlier in the same test.
		idleUntil(() -> dialogs(text) >= count);
	}

	@Test
	public void updateAtLoginDownloadsAndAsksToInstall() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		// The login screen checks for an update by itself, and the offer's title and release note
		// appear in the same dialog.
		waitForDialog("检测到新版本", 1);
		assertEquals(1, dialogs("1.1版：修复已知问题"));
		// Cleared so that the peek below sees only what confirming the download starts.
		shadowOf(login).clearNextStartedActivities();
		confirm();
		// Confirming brings up a progress dialog while the package downloads.
		assertEquals(1, dialogs("正在下载"));
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent install = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, which must not be empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void checkAndUpdateShowsVersionsAndOffersNewOne() throws Exception {
		Check_and_update check = start(Check_and_update.class, new Intent());
		idleUntil(() -> text(check, R.id.The_new_version).length() > 0);
		// The current version comes from the app and the newest version from the server.
		assertEquals("1.0", text(check, R.id.Current_version));
		assertEquals("1.1", text(check, R.id.The_new_version));
		check.findViewById(R.id.update).performClick();
		waitForDialog("检测到新版本", 1);

		// cancelled and left before the answer: no dialog for the closed page
		check.findViewById(R.id.update).performClick();
		// The second check is cancelled and its page finished before the answer comes; after the
		// sleep and the drain the offer count is still 1, so a late reply shows nothing.
		ShadowDialog.getLatestDialog().cancel();
		check.finish();
		Thread.sleep(1000);
		idleUntil(() -> true);
		assertEquals(1, dialogs("检测到新版本"));
	}

	@Test
	public void noNewerVersionOrNoServer() throws Exception {
		String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
		File current = File.createTempFile("seed", ".json");
		// A temporary copy of the seed has its verCode lowered so the server offers nothing newer;
		// the seed file itself is left untouched.
		Files.write(current.toPath(), seed.replace("\"verCode\": \"2\"", "\"verCode\": \"1\"").getBytes(StandardCharsets.UTF_8));
		BackEnd.stop();
		// Restarted on the same stub.port, so the URL the app uses still reaches it.
		BackEnd.start(Integer.parseInt(System.getProperty("stub.port")), current.getPath());
		try {
			start(LoginActivity.class, new Intent());
			// Waits for the latest dialog to close before counting, so a missing offer is not just
			// a slow one.
			idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(0, dialogs("检测到新版本"));
			Check_and_update check = start(Check_and_update.class, new Intent());
			check.findViewById(R.id.update).performClick();
			waitForDialog("当前版本为最新版本", 1);

			BackEnd.stop();
			start(LoginActivity.class, new Intent());
			// With the server down, the login check and the manual check each show the network
			// dialog; a count of 2 needs the second one.
			waitForDialog("请检查你的网络是否连接", 1);
			Check_and_update offline = start(Check_and_update.class, new Intent());
			offline.findViewById(R.id.update).performClick();
			waitForDialog("请检查你的网络是否连接", 2);
		} finally {
			// Runs even when an assertion fails, so the server started with the rewritten seed
			// does not keep running.
			BackEnd.stop();
		}
	}

	@Test
	public void shareScreenHandsEachPageToShareSdk() throws Exception {
		ShareActivity share = start(ShareActivity.class, new Intent());
		ViewPager pager = (ViewPager) share.findViewById(R.id.mviewpage);
		assertEquals(4, pager.getAdapter().getCount());
		// images[i] belongs to page i, and buttons lists the share button for each page in the
		// same order.
		String[] images = { "share_codeapk.jpg", "share_codeios.jpg", "share_code.jpg", "share_codepujiang.jpg" };
		int[] buttons = { R.id.share_bt3, R.id.share_bt4, R.id.share_bt1, R.id.share_bt };
		for (int i = 0; i < 4; i++) {
			// false skips the smooth scroll, so the page becomes current at once.
			pager.setCurrentItem(i, false);
			share.findViewById(buttons[i]).performClick();
			// The share request shows up as an AlertDialog whose title names the platform and
			// whose message holds the share title and the current page's image path.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("分享到 Wechat", shadowOf(dialog).getTitle());
			assertTrue(shadowOf(dialog).getMessage().toString().contains("ShareSDK--Title"));
			assertTrue(shadowOf(dialog).getMessage().toString().contains("/shareimg/" + images[i]));
		}

		login("qiye01", "123456");
		registerMessageService();
		MainActivity main = start(MainActivity.class, new Intent());
		// Both right_iv on the main screen and share_iv on the plan tab open ShareActivity.
		main.findViewById(R.id.right_iv).performClick();
		assertEquals(ShareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.plan_layout).performClick();
		idleUntil(() -> main.findViewById(R.id.list_view_plan) != null);
		main.findViewById(R.id.share_iv).performClick();
		assertEquals(ShareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		idleUntil(() -> true);
		// Going to share from the plan tab leaves the plan list showing.
		assertTrue(main.findViewById(R.id.list_view_plan).isShown());
	}
}
