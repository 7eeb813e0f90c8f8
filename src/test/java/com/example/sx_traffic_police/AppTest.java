package com.example.sx_traffic_police;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import apiserver.ApiServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs each job against the API stand-in, which starts once and is reset before every test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String DEMO_MOBILE = "13800000000";
	static final String DEMO_PASSWORD = "abc123";

	@Before
	public void startServer() {
		ApiServer.start();
		ApiServer.reset();
	}

	/** Runs the main looper until the condition holds; replies arrive from real background threads. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!condition.getAsBoolean()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void waitForText(Activity a, int id, String text) {
		waitFor(() -> text(a, id).equals(text));
	}

	/** Logs the demo user in the way LoginAsyncTask leaves it: its uid in SharedPreferences userID. */
	static String loginDemo() {
		String uid = ApiServer.uidOf(DEMO_MOBILE);
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences("userID", 0).edit().putString("userID", uid).commit();
		return uid;
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue(v.performClick());
	}

	static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
