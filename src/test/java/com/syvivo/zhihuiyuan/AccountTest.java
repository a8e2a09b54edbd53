/*
 * Robolectric tests of the account screens against the local back end. They cover logging in by
 * name or by phone, a failed login, registering with a texted code, refusing a number already
 * taken, resetting a forgotten password, and the two ways to leave the app, both of which must end
 * the session on the server. The tests drive the screens through AppTest's helpers and read the
 * back end's records, such as the code sent to a number, to check what reached the server.
 */
package com.syvivo.zhihuiyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.syvivo.zhihuiyuan.main.ForgetPassActivity;
import com.syvivo.zhihuiyuan.main.LoginActivity;
import com.syvivo.zhihuiyuan.main.MainActivity;
import com.syvivo.zhihuiyuan.main.RegisteredActivity;
import com.syvivo.zhihuiyuan.main.RegisteredtwoActivity;

import java.security.Permission;
import java.util.concurrent.Callable;

import backend.BackEnd;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import lantavia.fame.famecommunity.Utils.Constants;

public class AccountTest extends AppTest {

	@Test
	public void loginByNameStoresSessionAndRemembersCredentials() throws Exception {
		Intent next = login("qiye01", "123456");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The session id the app stored after login must be one that the back end issued.
		assertTrue(backEnd.hasSession(Constants.SESSION_ID));
		assertEquals("username", Constants.LOGIN_TYPE);
		assertEquals("浦江智能科技有限公司", Constants.COMNAME);
		// A fresh login screen opened after a successful login must show the saved name and
		// password.
		LoginActivity again = start(LoginActivity.class, new Intent());
		assertEquals("qiye01", ((EditText) again.findViewById(R.id.user)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.pass)).getText().toString());
	}

	@Test
	public void loginByPhoneIsMobileType() throws Exception {
		// An 11-digit user name takes the mobile login path.
		assertEquals(MainActivity.class.getName(), login("13800000001", "123456").getComponent().getClassName());
		assertEquals("mobile", Constants.LOGIN_TYPE);
	}

	@Test
	public void wrongPasswordShowsServerInfo() throws Exception {
		// login returns null because a failed login starts no activity and ends instead on the
		// server's toast.
		assertNull(login("qiye01", "wrong"));
		assertTrue(ShadowToast.showedToast("密码错误"));
	}

	@Test
	public void registerWithCodeThenLogIn() throws Exception {
		RegisteredActivity reg = start(RegisteredActivity.class, new Intent());
		type(reg, R.id.phone_num, "13900000009");
		clickAndWaitForToast(reg, R.id.get_code, "获取验证码成功");
		// After a code is sent, the button shows a countdown ending in the seconds character and
		// stops taking clicks.
		idleUntil(() -> ((TextView) reg.findViewById(R.id.get_code)).getText().toString().endsWith("秒"));
		assertFalse(reg.findViewById(R.id.get_code).isClickable());

		// Picks a code sure to differ from the one sent: 111111 if the sent code is 000000, and
		// 000000 otherwise.
		type(reg, R.id.code, "000000".equals(backEnd.codeSentTo("13900000009")) ? "111111" : "000000");
		clickAndWaitForToast(reg, R.id.register, "验证码错误");

		type(reg, R.id.code, backEnd.codeSentTo("13900000009"));
		reg.findViewById(R.id.register).performClick();
		idleUntil(reg::isFinishing);
		Intent step2 = shadowOf(reg).getNextStartedActivity();
		assertEquals("13900000009", step2.getStringExtra("mobile"));

		RegisteredtwoActivity two = start(RegisteredtwoActivity.class, step2);
		type(two, R.id.pass, "abc123");
		type(two, R.id.confirm_password, "abc124");
		two.findViewById(R.id.register).performClick();
		assertTrue(ShadowToast.showedToast("两次输入的密码不一致"));
		type(two, R.id.confirm_password, "abc123");
		two.findViewById(R.id.register).performClick();
		idleUntil(two::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(two).getNextStartedActivity().getComponent().getClassName());

		assertEquals(MainActivity.class.getName(), login("13900000009", "abc123").getComponent().getClassName());

		// With the back end stopped, the code request fails, and the screen must report that with
		// the failure toast.
		BackEnd.stop();
		RegisteredActivity offline = start(RegisteredActivity.class, new Intent());
		clickAndWaitForToast(offline, R.id.get_code, "获取验证码失败");
	}

	@Test
	public void takenPhoneNumberIsRefused() throws Exception {
		RegisteredActivity reg = start(RegisteredActivity.class, new Intent());
		type(reg, R.id.phone_num, "13800000002");
		clickAndWaitForToast(reg, R.id.get_code, "获取验证码成功");
		// Step two is started directly with the number and its valid code, so only the number
		// being taken can cause the refusal.
		Intent step2 = new Intent().putExtra("mobile", "13800000002").putExtra("verify",
				backEnd.codeSentTo("13800000002"));
		RegisteredtwoActivity two = start(RegisteredtwoActivity.class, step2);
		type(two, R.id.pass, "x1");
		type(two, R.id.confirm_password, "x1");
		clickAndWaitForToast(two, R.id.register, "该手机号已注册");
		assertFalse(two.isFinishing());
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		ForgetPassActivity forget = start(ForgetPassActivity.class, new Intent());
		type(forget, R.id.phone_num, "13800000003");
		clickAndWaitForToast(forget, R.id.get_code, "获取验证码成功");
		type(forget, R.id.code, backEnd.codeSentTo("13800000003"));
		type(forget, R.id.pass, "newpass");
		type(forget, R.id.confirm_password, "newpass");
		clickAndWaitForToast(forget, R.id.Modify, "修改成功");
		// The old password must stop working once the reset succeeds.
		assertNull(login("13800000003", "123456"));
		assertEquals(MainActivity.class.getName(), login("13800000003", "newpass").getComponent().getClassName());

		BackEnd.stop();
		ForgetPassActivity offline = start(ForgetPassActivity.class, new Intent());
		clickAndWaitForToast(offline, R.id.get_code, "获取验证码失败");
	}

	/** Turns System.exit into an exception, so that the test goes on after the app leaves. */
	private static void trapExit(Callable<?> leave) throws Exception {
		SecurityManager before = System.getSecurityManager();
		// checkPermission allows everything else, so installing this manager does not block the
		// test's own work; only exit throws.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			leave.call();
			// Runs the looper until the app calls System.exit, which throws here; if 15 s pass
			// first, idleUntil fails instead.
			idleUntil(() -> false);
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Putting the earlier manager back keeps the trap from affecting later tests.
			System.setSecurityManager(before);
		}
	}

	@Test
	public void outInMeTabEndsSession() throws Exception {
		login("qiye01", "123456");
		String sid = Constants.SESSION_ID;
		// MainActivity binds to Message_Service, and Robolectric can only complete that binding
		// once the service's binder is registered.
		registerMessageService();
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.my_layout).performClick();
		idleUntil(() -> main.findViewById(R.id.Out) != null);
		trapExit(() -> main.findViewById(R.id.Out).performClick());
		// the app ends only once the logout has reached the server
		assertFalse(backEnd.hasSession(sid));
	}

	@Test
	public void backTwiceInMainEndsSession() throws Exception {
		login("qiye01", "123456");
		String sid = Constants.SESSION_ID;
		registerMessageService();
		MainActivity main = start(MainActivity.class, new Intent());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows a warning; the second, made inside trapExit, must exit
		// with status 0.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ShadowToast.showedToast("再按一次退出程序"));
		trapExit(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(backEnd.hasSession(sid));
	}
}
