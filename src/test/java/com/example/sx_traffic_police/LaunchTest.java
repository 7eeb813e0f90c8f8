/*
 * Checks that the package's launch intent resolves to LoginActivity, opens that screen from the
 * intent, prints a text outline of its visible views, and asserts that the login button is
 * visible.
 */
package com.example.sx_traffic_police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The manifest's launcher is the login screen. Also the README's start command. */
public class LaunchTest extends AppTest {
	@Test
	public void appStartsOnTheLoginScreen() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.example.sx_traffic_police");
		assertNotNull(launch);
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		Activity login = open(LoginActivity.class, launch);
		// The outline starts with a header such as "=== title: LoginActivity ===".
		StringBuilder screen = new StringBuilder("\n=== " + login.getTitle() + ": LoginActivity ===\n");
		describe(login.getWindow().getDecorView(), screen);
		System.out.println(screen);
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
	}

	/**
	 * Walks depth-first and skips an invisible or gone view together with its whole subtree.
	 * EditText is tested before TextView because it is a TextView, so input fields print their
	 * hint in brackets, and empty labels are left out.
	 */
	private static void describe(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof EditText) {
			out.append("[输入框: ").append(((EditText) v).getHint()).append("]\n");
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				describe(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
