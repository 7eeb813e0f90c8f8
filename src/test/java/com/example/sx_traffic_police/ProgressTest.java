/*
 * Robolectric tests for the accident progress screens: the review and duty lists inside
 * HandleActivity, their detail screens, the accident certificate, history, the QR code, and the
 * re-upload of rejected photos, all checked against ApiServer.accidents. FAILED and DONE are the
 * accident numbers of the rejected record and the record with settled responsibility that several
 * tests use. The helpers build rows through the list's adapter rather than reading laid-out
 * children, so row checks do not depend on what is on screen. Tests that need the user call
 * loginDemo before opening a screen.
 */
package com.example.sx_traffic_police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProgressTest extends AppTest {
	static final String FAILED = "20240305002", DONE = "20240215004";

	/**
	 * Looks the list up again on each check, because a fragment swap can replace the view; it
	 * succeeds only once the adapter reports count rows.
	 */
	private static ListView list(Activity a, int id, int count) {
		waitFor(() -> {
			ListView l = (ListView) a.findViewById(id);
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() == count;
		});
		return (ListView) a.findViewById(id);
	}

	/**
	 * Builds a fresh row view with no convertView, so the result reflects only the item at
	 * position i.
	 */
	private static View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	/**
	 * Each row becomes "number state;", for example "20240310001 待审核;".
	 */
	private static String rows(ListView l) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View r = row(l, i);
			s.append(((TextView) r.findViewById(R.id.review_number)).getText()).append(' ')
					.append(((TextView) r.findViewById(R.id.review_state)).getText()).append(';');
		}
		return s.toString();
	}

	/** Waits until the loading dialog shown last has closed. */
	private static void loaded() {
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static Intent tap(Activity a, ListView l, int i) {
		l.performItemClick(row(l, i), i, i);
		return started(a);
	}

	/**
	 * picinfo is comma-separated: the photo keys to redo, then the reviewer's reason text as the
	 * last field.
	 */
	private static Intent uploadIntent() throws Exception {
		mountSdcard();
		return new Intent(RuntimeEnvironment.getApplication(), PhotoUploadActivity.class).putExtra("flag", "ReviewDetailActivity").putExtra("accNum", FAILED)
				.putExtra("picinfo", "picyuan,jiashipic,远景和驾驶证照片不清晰");
	}

	private static ReviewDetailActivity reviewDetail(String accNum, String state) {
		return open(ReviewDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReviewDetailActivity.class)
				.putExtra("accNum", accNum).putExtra("state", state));
	}

	private static void shoot(Activity a, int id) throws Exception {
		click(a, id);
		answerCamera(a);
	}

	/** Review list → failed review's detail → re-upload the named photos. */
	@Test
	public void reviewListDetailAndPhotoReupload() throws Exception {
		loginDemo();
		HandleActivity h = open(HandleActivity.class);
		ListView l = list(h, R.id.review_list, 3);
		// Rows keep the server's order, with the rejected record second.
		assertEquals("20240310001 待审核;" + FAILED + " 审核未通过;20240301003 审核通过/责任未认定;", rows(l));
		Intent i = tap(h, l, 1);
		assertEquals(ReviewDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(FAILED, i.getStringExtra("accNum"));
		assertEquals("审核未通过", i.getStringExtra("state"));
		ReviewDetailActivity r = open(ReviewDetailActivity.class, i);
		waitForText(r, R.id.photofeedback_info, "远景和驾驶证照片不清晰");
		assertEquals("张伟", text(r, R.id.Rmy_name));
		assertEquals("王强", text(r, R.id.Ruser_name));
		assertEquals("赵敏", text(r, R.id.other_name));
		assertEquals(View.VISIBLE, r.findViewById(R.id.other_layout).getVisibility());
		click(r, R.id.backphot_btn);
		i = started(r);
		assertEquals(PhotoUploadActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("ReviewDetailActivity", i.getStringExtra("flag"));
		// The detail screen must pass picinfo on to the upload screen unchanged.
		assertEquals(uploadIntent().getStringExtra("picinfo"), i.getStringExtra("picinfo"));
		assertEquals(FAILED, i.getStringExtra("accNum"));
		PhotoUploadActivity p = open(PhotoUploadActivity.class, i);
		// picinfo lists picyuan and jiashipic, and exactly the far-view and driver-licence fields
		// ask for a re-upload; the other four read "审核通过".
		assertEquals("重新上传", text(p, R.id.farview_Check));
		assertEquals("审核通过", text(p, R.id.midview_Check));
		assertEquals("审核通过", text(p, R.id.detial_Check));
		assertEquals("重新上传", text(p, R.id.driver_license_check));
		assertEquals("审核通过", text(p, R.id.driving_license_check));
		assertEquals("审核通过", text(p, R.id.add_check));
		shoot(p, R.id.imageButton_farview);
		shoot(p, R.id.imageButton_driver_license);
		click(p, R.id.photoupload);
		dialog("图片已上传成功，请等待审核");
		Map<String, Object> acc = ApiServer.accidents.get(FAILED);
		assertEquals("待审核", acc.get("accStatus"));
		// Only the two retaken photos were sent, and the record's status went back to pending.
		assertTrue(acc.containsKey("picyuan") && acc.containsKey("jiashipic") && !acc.containsKey("piczhong"));
	}

	/** Duty list → duty detail → accident certificate. */
	@Test
	public void dutyListDetailAndCertificate() {
		loginDemo();
		HandleActivity h = open(HandleActivity.class);
		list(h, R.id.review_list, 3);
		click(h, R.id.duty_progress);
		ListView l = list(h, R.id.dury_list, 3);
		assertEquals("20240301003 审核通过/责任未认定;" + DONE + " 责任已认定;20240120005 审核通过;", rows(l));
		Intent i = tap(h, l, 1);
		assertEquals(DutyDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(DONE, i.getStringExtra("accNum"));
		assertEquals("责任已认定", i.getStringExtra("state"));
		DutyDetailActivity d = open(DutyDetailActivity.class, i);
		waitForText(d, R.id.user_name, "李娜");
		assertEquals("张伟", text(d, R.id.my_name));
		click(d, R.id.accident_book);
		i = started(d);
		assertEquals(AccidentActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(DONE, i.getStringExtra("shiguID"));
		AccidentActivity a = open(AccidentActivity.class, i);
		waitForText(a, R.id.accident_num, "第140105号  CA2024000123");
		assertEquals("张伟变更车道未让正常行驶的车辆先行，负全部责任；李娜无责任。", text(a, R.id.accident_con1_content));
		assertEquals("刘明", text(a, R.id.accident_police));
		assertEquals("张伟 李娜", text(a, R.id.accident_con_name));
		assertEquals("晋A54321", text(a, R.id.accident_carnum1));
	}

	/** The lists are not doubled by a recreated screen or view, and a reply after leaving is dropped. */
	@Test
	public void progressListsSurviveRecreationAndLeaving() {
		loginDemo();
		ActivityController<HandleActivity> c = Robolectric.buildActivity(HandleActivity.class).setup();
		// Recreated before its lists load. The content container must hold one fragment view, and
		// the list three rows, not doubled.
		HandleActivity h = c.recreate().get();
		list(h, R.id.review_list, 3);
		assertEquals(1, ((ViewGroup) h.findViewById(R.id.handle_content)).getChildCount());
		ReviewProgressFragment r = (ReviewProgressFragment) h.getSupportFragmentManager().findFragmentById(R.id.handle_content);
		click(h, R.id.duty_progress);
		list(h, R.id.dury_list, 3);
		DutyProgressFragment d = (DutyProgressFragment) h.getSupportFragmentManager().findFragmentById(R.id.handle_content);
		// Detaching and re-attaching the duty fragment rebuilds its view; the list must still have
		// three rows.
		h.getSupportFragmentManager().beginTransaction().detach(d).commit();
		h.getSupportFragmentManager().executePendingTransactions();
		h.getSupportFragmentManager().beginTransaction().attach(d).commit();
		list(h, R.id.dury_list, 3);
		c.pause().stop().destroy();
		// After destroy, a null reply (message 100) is fed to each fragment's handler; any
		// exception here fails the test.
		r.handler.dispatchMessage(r.handler.obtainMessage(100, null));
		d.handler.dispatchMessage(d.handler.obtainMessage(100, null));
	}

	/** An unreadable list reply closes the loading dialog and says the fetch failed. */
	@Test
	public void unreadableListReplyClosesLoading() {
		loginDemo();
		// The review list gets an HTML page and the duty list an empty JSON object; both must end
		// in the failure toast with the loading dialog closed.
		ApiServer.raw.put("shenghelist", "<html></html>");
		ApiServer.raw.put("orderlist", "{}");
		HandleActivity h = open(HandleActivity.class);
		waitForToast("获取失败，请稍后再试");
		loaded();
		// Clearing the toasts makes the second wait need a new toast, not the one from the review
		// list.
		ShadowToast.reset();
		click(h, R.id.duty_progress);
		waitForToast("获取失败，请稍后再试");
		loaded();
	}

	/** History lists every accident of the user, without QR buttons. */
	@Test
	public void historyListsAllAccidentsWithoutQr() {
		loginDemo();
		HistoryRecordActivity h = open(HistoryRecordActivity.class);
		ListView l = list(h, R.id.history_list, 5);
		assertEquals("20240310001 待审核;" + FAILED + " 审核未通过;20240301003 审核通过/责任未认定;" + DONE
				+ " 责任已认定;20240120005 审核通过;", rows(l));
		for (int i = 0; i < 5; i++) {
			assertEquals(View.GONE, row(l, i).findViewById(R.id.qr).getVisibility());
		}
		// Row 3's view (a settled record) is reused as convertView for position 0, and the state
		// colour must be reset to 0xFF333333 rather than kept from the reused view.
		TextView state = l.getAdapter().getView(0, row(l, 3), l).findViewById(R.id.review_state);
		assertEquals(0xFF333333, state.getCurrentTextColor());
		// An error reply with an empty list just closes loading; an empty reply also shows the
		// failure toast.
		ApiServer.raw.put("recordlist", "{\"error\":\"1\",\"recordList\":[]}");
		open(HistoryRecordActivity.class);
		loaded();
		ApiServer.raw.put("recordlist", "");
		open(HistoryRecordActivity.class);
		waitForToast("获取失败，请稍后再试");
		loaded();
	}

	/** A review row's QR button shows that record's parties as a QR code. */
	@Test
	public void reviewRowQrShowsPartiesCode() throws Exception {
		loginDemo();
		HandleActivity h = open(HandleActivity.class);
		ListView l = list(h, R.id.review_list, 3);
		assertTrue(row(l, 1).findViewById(R.id.qr).performClick());
		// The QR button stores the driver's name and plate in "driverinfoforQr" before it starts
		// MyQrActivity.
		SharedPreferences sp = h.getSharedPreferences("driverinfoforQr", 0);
		assertEquals("张伟", sp.getString("driverName", ""));
		assertEquals("晋A12345", sp.getString("Plate", ""));
		Intent i = started(h);
		assertEquals(MyQrActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("PhotoUploadActivity", i.getStringExtra("flag"));
		MyQrActivity q = open(MyQrActivity.class, i);
		Bitmap b = ((BitmapDrawable) ((ImageView) q.findViewById(R.id.imageView_qr)).getDrawable()).getBitmap();
		// Reads the shown bitmap's pixels and decodes them with ZXing, so the check covers the
		// encoded content, not just that an image exists.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String qr = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		assertEquals("{\"name\":\"张伟\",\"phonenumber\":\"13800000000\",\"carnumber\":\"晋A12345\",\"cartype\":\"小型轿车\"}", qr);
	}

	/** Upload is refused while a photo to redo is missing; a shot outlives the screen's recreation; without a photo folder nothing is taken. */
	@Test
	public void uploadRefusedWithoutFarview() throws Exception {
		ActivityController<PhotoUploadActivity> c = Robolectric.buildActivity(PhotoUploadActivity.class, uploadIntent()).setup();
		PhotoUploadActivity p = c.get();
		// With no photos taken, the far view is reported missing first.
		click(p, R.id.photoupload);
		waitForToast("还缺少远景图片，请拍摄后再上传");
		click(p, R.id.imageButton_farview);
		// Writes an 80×60 PNG to the path the camera intent asked for, so the photo exists before
		// the screen is recreated.
		try (FileOutputStream out = new FileOutputStream(((Uri) started(p).getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		p = c.recreate().get();
		// Result code 1 delivered to the recreated screen must still pick up the far view, so the
		// next missing photo is the driver's licence.
		shadowOf(p).callOnActivityResult(1, Activity.RESULT_OK, null);
		click(p, R.id.photoupload);
		waitForToast("还缺少驾驶证图片，请拍摄后再上传");
		Intent i = uploadIntent();
		// External storage is pointed at a folder that does not exist, so an OK camera result on a
		// new screen takes no photo and the far view is still missing.
		ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("sdcard").resolve("gone"));
		p = open(PhotoUploadActivity.class, i);
		click(p, R.id.imageButton_farview);
		shadowOf(p).callOnActivityResult(1, Activity.RESULT_OK, null);
		click(p, R.id.photoupload);
		waitForToast("还缺少远景图片，请拍摄后再上传");
	}

	/** A licence-only rejection offers the re-upload; a re-shot mid view is held as the mid view. */
	@Test
	public void licenceRejectionAndMidviewReupload() throws Exception {
		loginDemo();
		// With only the vehicle licence rejected, the re-upload button must still be offered.
		ApiServer.accidents.get(FAILED).put("picinfo", "xingshipic,行驶证照片反光看不清");
		ReviewDetailActivity r = reviewDetail(FAILED, "审核未通过");
		waitForText(r, R.id.photofeedback_info, "行驶证照片反光看不清");
		assertEquals(View.VISIBLE, r.findViewById(R.id.backphot_btn).getVisibility());
		// picinfo names piczhong, so the retaken mid view must be stored under piczhong and not
		// under picjin.
		PhotoUploadActivity p = open(PhotoUploadActivity.class, uploadIntent().putExtra("picinfo", "piczhong,中景照片不清晰"));
		shoot(p, R.id.imageButton_midview);
		click(p, R.id.photoupload);
		dialog("图片已上传成功，请等待审核");
		Map<String, Object> acc = ApiServer.accidents.get(FAILED);
		assertTrue(acc.containsKey("piczhong") && !acc.containsKey("picjin"));
	}

	/** A user without accidents is told there is no record. */
	@Test
	public void emptyReviewListToast() {
		loginDemo();
		// With no accidents left for the user, the review list reply is empty.
		ApiServer.accidents.clear();
		open(HandleActivity.class);
		waitForToast("没有历史记录");
	}

	/** A pending review shows only the driver, no other party and no re-upload. */
	@Test
	public void pendingReviewHidesPartiesAndReupload() {
		loginDemo();
		ReviewDetailActivity r = reviewDetail("20240310001", "待审核");
		waitForText(r, R.id.Rmy_name, "张伟");
		// A pending review hides the other party's section and the re-upload button.
		assertEquals(View.GONE, r.findViewById(R.id.Ruser_layput).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.backphot_btn).getVisibility());
	}
}
