package com.example.sx_traffic_police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import apiserver.ApiServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs each job against the API stand-in, which starts once and is reset before every test. */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {
	/** Keeps one ApiServer for the JVM: its classes stay outside every Robolectric sandbox. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("apiserver").build();
		}
	}

	/** The device's geocoder answer: the address list a test sets here. */
	@Implements(Geocoder.class)
	public static class GeoShadow {
		static List<Address> addresses = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	static final String DEMO_MOBILE = "13800000000";
	static final String DEMO_PASSWORD = "abc123";
	static final String DEMO_UID = "1";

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

	/** Waits for a shown AlertDialog, not the progress one, with this message. */
	static AlertDialog dialog(String msg) {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing()
					&& msg.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void waitForText(Activity a, int id, String text) {
		waitFor(() -> text(a, id).equals(text));
	}

	/** Logs the demo user in the way LoginAsyncTask leaves it: its uid in SharedPreferences userID. */
	static void loginDemo() {
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences("userID", 0).edit().putString("userID", DEMO_UID).commit();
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

	/** Mounted storage in a fresh folder: PhotoUploadActivity splits photo paths on "_", and Robolectric's folders hold one. */
	static void mountSdcard() throws IOException {
		ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("sdcard"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The camera's answer to the intent just started: a picture at its EXTRA_OUTPUT, then RESULT_OK. */
	static String answerCamera(Activity a) throws IOException {
		Intent camera = started(a);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		String path = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		return path;
	}
}
