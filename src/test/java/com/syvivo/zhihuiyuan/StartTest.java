package com.syvivo.zhihuiyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.syvivo.zhihuiyuan.main.LoginActivity;
import com.syvivo.zhihuiyuan.main.MainActivity;
import com.syvivo.zhihuiyuan.message.Message_Service;
import com.syvivo.zhihuiyuan.share.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {
	@Test
	public void launcherStartsLogin() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.syvivo.zhihuiyuan");
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertNotNull(a.findViewById(R.id.user));
	}

	@Test
	public void mainActivityOpensEachTab() {
		Message_Service service = Robolectric.setupService(Message_Service.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), Message_Service.class), service.onBind(null));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(main.findViewById(R.id.home_gallery));
		int[][] tabs = { { R.id.plan_layout, R.id.list_view_plan }, { R.id.message_layout, R.id.list_view },
				{ R.id.my_layout, R.id.Out }, { R.id.home_layout, R.id.Financing_listing } };
		for (int[] tab : tabs) {
			main.findViewById(tab[0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			View shown = main.findViewById(tab[1]);
			assertTrue(shown.isShown());
		}
		main.findViewById(R.id.share_iv).performClick();
		assertEquals(ShareActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
