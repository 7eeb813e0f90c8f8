package com.example.sx_traffic_police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.net.Uri;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import apiserver.ApiServer;

import cn.jpush.android.api.JPushInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sidebar.view.DragLayout;

@Config(shadows = AppTest.GeoShadow.class)
public class HomeTest extends AppTest {
	/** Home shows name, notice, ad picture, weather and city; userInfo keeps lon/lat/weather. */
	@Test
	public void homeShowsNameNoticeAdWeatherAndCity() {
		locate(true);
		MainActivity a = main(null);
		waitForText(a, R.id.current_position, "太原市");
		waitForWeather(a);
		assertEquals("3℃~15℃", text(a, R.id.textView_temperature));
		assertEquals("晴  北风3级", text(a, R.id.textView_weather));
		assertEquals("雨雪天气路面湿滑，请减速慢行，保持车距。", text(a, R.id.informs));
		SharedPreferences p = a.getSharedPreferences("userInfo", 0);
		assertEquals("112.55", p.getString("lon", ""));
		assertEquals("37.87", p.getString("lat", ""));
		assertEquals("晴", p.getString("weather", ""));
		click(a, R.id.Advertisement);
		assertEquals("http://traffic.example/news.html", started(a).getDataString());
	}

	/** An ad picture the server lacks shows the placeholder, and the real one once the server has it. */
	@Test
	@SuppressWarnings("unchecked")
	public void missingAdPictureIsFetchedAgain() throws Exception {
		((Map<String, Object>) ((Map<?, ?>) ApiServer.content.get("home")).get("adlist")).put("picurl", "ad2.png");
		loginDemo();
		for (int w : new int[] {32, 64}) {
			ImageView v = open(MainActivity.class).findViewById(R.id.Advertisement);
			waitFor(() -> v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == w);
			Files.copy(ApiServer.dir.resolve("files/ad.png"), ApiServer.uploads.resolve("ad2.png"), StandardCopyOption.REPLACE_EXISTING);
		}
		Files.delete(ApiServer.uploads.resolve("ad2.png"));
	}

	/** The sidebar button opens the side menu, dragging the main view back closes it; safe exit logs out. */
	@Test
	public void sideMenuOpensDragsClosedAndSafeExitLogsOut() {
		MainActivity a = main(null);
		DragLayout dl = a.findViewById(R.id.dl);
		ViewGroup menu = dl.getVg_left(), page = dl.getVg_main();
		click(a, R.id.user_sidebar);
		assertTrue(page.getLeft() > 0);
		assertEquals(0.5f, page.getScaleX(), 0.01f);
		assertEquals(1f, menu.getAlpha(), 0.01f);
		int x = page.getLeft() + page.getWidth() / 2, y = page.getHeight() / 2;
		touch(dl, MotionEvent.ACTION_DOWN, x, y);
		touch(dl, MotionEvent.ACTION_MOVE, x - 20, y);
		touch(dl, MotionEvent.ACTION_MOVE, 10, y);
		touch(dl, MotionEvent.ACTION_UP, 10, y);
		assertEquals(0, page.getLeft());
		assertEquals(1f, page.getScaleX(), 0.01f);
		assertEquals(0f, menu.getAlpha(), 0.01f);
		click(a, R.id.safe_exit);
		assertFalse(a.getSharedPreferences("userID", 0).contains("userID"));
		assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** Photograph → crop → the avatar shows the crop and the server keeps it. */
	@Test
	public void changeAvatarByCameraCropsAndUploads() throws Exception {
		mountSdcard();
		MainActivity a = main(null);
		click(a, R.id.head_portrait);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertTrue(pop.getContentView().findViewById(R.id.photograph).performClick());
		String shot = answerCamera(a);
		Intent clip = started(a);
		assertEquals(ClipActivity.class.getName(), clip.getComponent().getClassName());
		assertEquals(shot, clip.getStringExtra("path"));
		ClipActivity c = open(ClipActivity.class, clip);
		click(c, R.id.clip_confirm);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		Intent result = shadowOf(c).getResultIntent();
		shadowOf(a).receiveResult(clip, Activity.RESULT_OK, result);
		Bitmap head = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.head_portrait)).getDrawable()).getBitmap();
		assertEquals(head.getWidth(), head.getHeight());
		waitForToast("头像上传成功");
		String pic = ApiServer.users.get(DEMO_UID).get("pic");
		assertTrue(pic.startsWith("uploads/head1"));
		assertTrue(Files.size(ApiServer.uploads.resolve(pic)) > 0);
	}

	/** An album picture from the document picker, which gives no file path, is copied for cropping. */
	@Test
	public void albumPictureWithoutPathIsCopiedForCropping() throws Exception {
		mountSdcard();
		MainActivity a = main(null);
		click(a, R.id.head_portrait);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.getContentView().findViewById(R.id.albums).performClick());
		Intent album = started(a);
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		Uri doc = Uri.parse("content://com.android.providers.media.documents/document/image%3A1");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(a.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(doc));
		Intent clip = started(a);
		assertEquals(ClipActivity.class.getName(), clip.getComponent().getClassName());
		assertTrue(new File(clip.getStringExtra("path")).length() > 0);
	}

	/** Push extras open the review result (查看 → ReviewDetailActivity) or the duty notice (→ DutyDetailActivity). */
	@Test
	public void pushExtrasOpenReviewAndDutyResults() throws Exception {
		MainActivity a = main(push("1"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("审核结果", shadowOf(d).getTitle().toString());
		assertEquals("远景照片不清晰", shadowOf(d).getMessage().toString());
		Intent i = confirm(a, d);
		assertEquals(ReviewDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("20240305002", i.getStringExtra("accNum"));
		assertEquals("审核未通过", i.getStringExtra("state"));
		a = main(push("3"));
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("认定通知", shadowOf(d).getTitle().toString());
		i = confirm(a, d);
		assertEquals(DutyDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("20240305002", i.getStringExtra("accNum"));
	}

	/** Fast processing waits for a location, then opens the map with it; a failed geocode shows map_neterr. */
	@Test
	public void fastProcessingNeedsALocation() {
		GeoShadow.addresses = new ArrayList<>();
		MainActivity a = main(null);
		click(a, R.id.fast_processing);
		assertEquals("正在定位中，请稍后再试", ShadowToast.getTextOfLatestToast());
		shadowOf(lm()).simulateLocation(fix());
		waitForWeather(a);
		waitForToast(a.getString(R.string.map_neterr));
		click(a, R.id.fast_processing);
		Intent map = started(a);
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(37.87, map.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(112.55, map.getDoubleExtra("lon", 0), 1e-9);
	}

	private static LocationManager lm() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
	}

	private static Location fix() {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(37.87);
		l.setLongitude(112.55);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	private static void locate(boolean found) {
		shadowOf(lm()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix());
		Address ad = new Address(Locale.CHINA);
		ad.setLocality("太原市");
		ad.setAddressLine(0, "太原市小店区长风街");
		GeoShadow.addresses = new ArrayList<>();
		if (found) {
			GeoShadow.addresses.add(ad);
		}
	}

	/** Opens the home screen as the demo user and lets its name and ad requests finish. */
	private static MainActivity main(Intent intent) {
		loginDemo();
		Intent i = intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		MainActivity a = open(MainActivity.class, i);
		waitForText(a, R.id.nickname, "张伟");
		waitFor(() -> loaded(a, R.id.Advertisement));
		return a;
	}

	private static void waitForWeather(Activity a) {
		waitFor(() -> loaded(a, R.id.imageView_weather));
	}

	private static boolean loaded(Activity a, int id) {
		ImageView v = a.findViewById(id);
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 64;
	}

	private static Intent push(String checkinfo) throws Exception {
		JSONObject txt = new JSONObject().put("checkinfo", checkinfo).put("accnum", "20240305002").put("content", "远景照片不清晰");
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("txt", txt.toString()).toString());
	}

	private static Intent confirm(Activity a, AlertDialog d) {
		assertTrue(d.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		return started(a);
	}

	private static void touch(View v, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
