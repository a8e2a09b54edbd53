package com.syvivo.zhihuiyuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvivo.zhihuiyuan.main.LoginActivity;
import com.syvivo.zhihuiyuan.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the stand-in back end, then the app from its launcher activity under Robolectric,
 * printing what each screen shows. With -Dlogin=USER:PASSWORD it also logs in and shows the
 * main screen. Run: mvn -B test -Dtest=StartApp [-Dlogin=qiye01:123456]
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		registerMessageService();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		LoginActivity login = start(LoginActivity.class, launch);
		Thread.sleep(1000);
		idleUntil(() -> true);
		show(login);
		String credentials = System.getProperty("login");
		if (credentials != null) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null) {
				dialog.dismiss();
			}
			String[] parts = credentials.split(":", 2);
			Intent main = login(parts[0], parts[1]);
			if (main == null) {
				System.out.println("login refused: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
				return;
			}
			MainActivity activity = start(MainActivity.class, main);
			Thread.sleep(1000);
			idleUntil(() -> true);
			show(activity);
		}
	}

	private static void show(Activity activity) {
		System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
		print(activity.getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			System.out.println("[dialog] " + shadowOf((AlertDialog) dialog).getTitle() + ": "
					+ shadowOf((AlertDialog) dialog).getMessage());
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof EditText) {
			System.out.println(indent + "[" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view.getId() != View.NO_ID && !(view instanceof ViewGroup)) {
			System.out.println(indent + "(" + view.getResources().getResourceEntryName(view.getId()) + ")");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
