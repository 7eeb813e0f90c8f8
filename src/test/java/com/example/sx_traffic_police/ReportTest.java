package com.example.sx_traffic_police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Address;
import android.os.Looper;

import apiserver.ApiServer;

import com.zxing.activity.CaptureActivity;
import com.zxing.encoding.EncodingHandler;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test here runs with GeoShadow installed. openMap sets its static address list before the
 * map opens, so the address field can show ADDRESS.
 */
@Config(shadows = AppTest.GeoShadow.class)
public class ReportTest extends AppTest {
	/**
	 * This is the geocoded address openMap expects to see in the map's address field.
	 */
	static final String ADDRESS = "山西省太原市迎泽区迎泽大街1号";

	/** Place → accident number → five photos → upload → my QR. */
	@Test
	public void reportAnAccident() throws Exception {
		loginDemo();
		Context c = RuntimeEnvironment.getApplication();
		// These values are written before the map opens because the assertions below expect the
		// weather to reach the accident record and the name, mobile, plate and type to be copied
		// into driverinfoforQr.
		c.getSharedPreferences("userInfo", 0).edit().putString("myName", "张伟")
				.putString("mymobile", DEMO_MOBILE).putString("weather", "晴").commit();
		c.getSharedPreferences("carInfo", 0).edit().putString("mycarplate", "晋A12345")
				.putString("mycartype", "小型轿车").commit();
		MapActivity map = openMap();
		click(map, R.id.map_next);
		// The accident request answers asynchronously, so the test waits until the map finishes
		// instead of reading the started Intent at once.
		waitFor(map::isFinishing);
		Intent next = started(map);
		assertEquals(PhotoUploadActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("SelectionAccidentVehiclesActivity", next.getStringExtra("flag"));
		String accNum = next.getStringExtra("accNum");
		// acc is the live map held by the server, not a copy. That lets the asserts after the
		// upload see the new status and photo paths without fetching it again.
		Map<String, Object> acc = ApiServer.accidents.get(accNum);
		assertEquals(DEMO_UID, acc.get("uid"));
		assertEquals("晴", acc.get("accWeather"));
		Map<String, ?> qr = c.getSharedPreferences("driverinfoforQr", 0).getAll();
		assertEquals("张伟", qr.get("driverName"));
		assertEquals(DEMO_MOBILE, qr.get("driverMobile"));
		assertEquals("晋A12345", qr.get("Plate"));
		assertEquals("小型轿车", qr.get("cType"));

		PhotoUploadActivity up = openUpload(next);
		// The five required photo buttons, in the order of the server's first five picture fields,
		// which are checked again at the end.
		for (int id : new int[] {R.id.imageButton_farview, R.id.imageButton_midview, R.id.imageButton_detailview,
				R.id.imageButton_driver_license, R.id.imageButton_driving_license}) {
			photo(up, id);
		}
		click(up, R.id.photoupload);
		AlertDialog done = dialog("照片上传成功，请等待审核");
		// In the success dialog the negative button is the one that leads to the QR screen.
		press(done, AlertDialog.BUTTON_NEGATIVE);
		Intent myQr = started(up);
		assertEquals(MyQrActivity.class.getName(), myQr.getComponent().getClassName());
		assertEquals("PhotoUploadActivity", myQr.getStringExtra("flag"));
		// The upload moves the accident from 待上传照片 to 待审核.
		assertEquals("待审核", acc.get("accStatus"));
		for (String k : Arrays.asList("picyuan", "piczhong", "picjin", "jiashipic", "xingshipic")) {
			assertFalse(k, ((String) acc.get(k)).isEmpty());
		}
	}

	/** My QR → scan the other party → both parties shown → confirm. */
	@Test
	public void scanTheOtherParty() throws Exception {
		// driverinfoforQr is seeded directly so this test does not depend on the map flow. The
		// driver's name and plate checked on GetInfoActivity come from here.
		RuntimeEnvironment.getApplication().getSharedPreferences("driverinfoforQr", 0).edit()
				.putString("driverName", "张伟").putString("driverMobile", DEMO_MOBILE)
				.putString("Plate", "晋A12345").putString("cType", "小型轿车").commit();
		MyQrActivity qr = open(MyQrActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyQrActivity.class).putExtra("flag", "PhotoUploadActivity"));
		click(qr, R.id.scanothersideqr);
		Intent scan = started(qr);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// With the flag myqr, the scanner itself starts GetInfoActivity. Compare this with getinfo
		// in scanAThirdParty, where it returns a result instead.
		assertEquals("myqr", scan.getStringExtra("flag"));
		CaptureActivity cap = open(CaptureActivity.class, scan);
		feed(cap, party("李娜", "13900000000", "晋B54321"));
		assertTrue(cap.isFinishing());
		Intent info = started(cap);
		assertEquals(GetInfoActivity.class.getName(), info.getComponent().getClassName());
		GetInfoActivity get = open(GetInfoActivity.class, info);
		assertEquals("张伟", text(get, R.id.textView_drivername));
		assertEquals("晋A12345", text(get, R.id.textView_drivercarnumber));
		assertEquals("李娜", text(get, R.id.other_side_name));
		assertEquals("13900000000", text(get, R.id.other_side_phonenumber));
		assertEquals("晋B54321", text(get, R.id.other_side_carnumber));
		click(get, R.id.button_getinfo_confirm);
		Intent home = started(get);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The flag is masked out because other flags may be set on the same Intent.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/** A third party's code is scanned for result and shown beside the other two. */
	@Test
	public void scanAThirdParty() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("driverinfoforQr", 0).edit()
				.putString("driverName", "张伟").putString("other2", "defalt").commit();
		GetInfoActivity get = open(GetInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				GetInfoActivity.class).putExtra("result", party("李娜", "13900000000", "晋B54321")));
		click(get, R.id.continue_scan_qr);
		Intent scan = started(get);
		assertEquals("getinfo", scan.getStringExtra("flag"));
		// The otherresult extra here is a bare mobile number, not a party object, so it is
		// rejected with a toast before any real scan.
		shadowOf(get).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("otherresult", "13700000000"));
		assertEquals("二维码信息有误，请重新扫描", ShadowToast.getTextOfLatestToast());
		CaptureActivity cap = open(CaptureActivity.class, scan);
		feed(cap, party("王强", "13700000000", "晋C11111"));
		assertTrue(cap.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cap).getResultCode());
		// The scanner's setResult does not reach get by itself here, so its result Intent is
		// handed over by hand.
		shadowOf(get).receiveResult(scan, Activity.RESULT_OK, shadowOf(cap).getResultIntent());
		assertEquals("王强", text(get, R.id.the_other_side_name));
		assertEquals("晋C11111", text(get, R.id.the_other_side_carnumber));
		// Adding a third party leaves the second party's fields unchanged.
		assertEquals("李娜", text(get, R.id.other_side_name));
	}

	/** A code that holds no party is reported and leaves the other side empty. */
	@Test
	public void foreignCodeIsReported() {
		// The two inputs are a plain plate string and an object missing its closing brace. Both
		// must be rejected.
		for (String code : new String[] {"晋B54321", "{\"name\":\"李娜\""}) {
			// The toast is reset on each pass, or the first pass's toast would satisfy the second
			// assertion.
			ShadowToast.reset();
			GetInfoActivity get = open(GetInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					GetInfoActivity.class).putExtra("result", code));
			assertEquals("二维码信息有误，请重新扫描", ShadowToast.getTextOfLatestToast());
			assertEquals("", text(get, R.id.other_side_name));
		}
	}

	/** Upload is refused while a required photo is missing. */
	@Test
	public void uploadNeedsEveryRequiredPhoto() throws Exception {
		PhotoUploadActivity up = openUpload(new Intent(RuntimeEnvironment.getApplication(), PhotoUploadActivity.class)
				.putExtra("flag", "SelectionAccidentVehiclesActivity").putExtra("accNum", "1"));
		photo(up, R.id.imageButton_farview);
		click(up, R.id.photoupload);
		// Only the far view was taken, so the check stops at the mid view, the next required
		// photo.
		assertEquals("还缺少中景图片，请拍摄后再上传", ShadowToast.getTextOfLatestToast());
	}

	/** The server's refusal of the accident is shown and the map stays open. */
	@Test
	public void refusedAccidentShowsServerMsg() {
		RuntimeEnvironment.getApplication().getSharedPreferences("userID", 0).edit().putString("userID", "99").commit();
		MapActivity map = openMap();
		click(map, R.id.map_next);
		waitForToast("用户不存在");
		assertFalse(map.isFinishing());
		// A refused request starts nothing, and the map stays on screen.
		assertNull(started(map));
	}

	/** A frame without a code leaves the scanner waiting. */
	@Test
	public void frameWithoutCodeKeepsScanning() throws Exception {
		CaptureActivity cap = open(CaptureActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("flag", "myqr"));
		// A null json leaves the frame all white, so there is nothing to decode.
		feed(cap, null);
		assertFalse(cap.isFinishing());
		assertNull(started(cap));
	}

	private static MapActivity openMap() {
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, ADDRESS);
		a.setLocality("太原市");
		// This is static state, so it must be set before open, when the map looks up its address.
		GeoShadow.addresses = List.of(a);
		MapActivity map = open(MapActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
				.putExtra("lat", 37.87).putExtra("lon", 112.55));
		// The test blocks until the asynchronous address lookup has filled the field.
		waitForText(map, R.id.map_address, ADDRESS);
		return map;
	}

	private PhotoUploadActivity openUpload(Intent i) throws Exception {
		// The SD card is mounted before the activity opens. The dialog shown on opening is then
		// accepted with its positive button.
		mountSdcard();
		PhotoUploadActivity up = open(PhotoUploadActivity.class, i);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		return up;
	}

	private static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Idling the main looper runs the work the click posted, such as dialogs and activity
		// starts, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void photo(PhotoUploadActivity up, int id) throws Exception {
		click(up, id);
		// Clicking a photo button asks for a picture, and answerCamera supplies the camera's
		// result to the activity.
		answerCamera(up);
	}


	private static String party(String name, String mobile, String plate) throws Exception {
		// These are the keys GetInfoActivity reads from a scanned code. The car type is fixed
		// because no test checks it.
		return new JSONObject().put("name", name).put("phonenumber", mobile).put("carnumber", plate)
				.put("cartype", "小型轿车").toString();
	}

	/** Feeds the scanner's camera one NV21 preview frame showing the QR code of json (none when null). */
	private static void feed(CaptureActivity cap, String json) throws Exception {
		// The scanner keeps its Camera in a private field, which is read by reflection to reach
		// the preview callback.
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(cap);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds a full-size Y plane followed by interleaved V/U at quarter size, so for
		// 640x480 the frame is 640*480*3/2 = 460800 bytes. Only the Y part is drawn into.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		if (json != null) {
			Bitmap code = EncodingHandler.createQRCode(json, 400);
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.getPixel(x, y) == Color.BLACK) {
						// The 400-pixel code is centred. For 640x480, a module at (0,0) lands at
						// row 40, column 120. The preview must be at least 400 pixels in each
						// direction for the index to stay inside the Y plane.
						frame[(y + (size.height - 400) / 2) * size.width + x + (size.width - 400) / 2] = 0;
					}
				}
			}
		}
		// The frame goes to the registered preview callback as a real camera delivery would.
		shadowOf(camera).invokePreviewCallback(frame);
	}
}
