/*
 * Robolectric tests for the profile screen ImproveDataActivity: loading and saving person info
 * with its rules, the car tab's list with swipe-to-delete, and adding or editing a car, all
 * checked against ApiServer's users and cars maps. Field a holds the profile activity that
 * openProfile opened, and the @After method unregisters it from the default EventBus. openProfile
 * logs in first and waits for the loaded name, so later typing is not overwritten by the reply.
 * seedCar must run before the car tab opens so that the list fetch finds the cars.
 */
package com.example.sx_traffic_police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import apiserver.ApiServer;

import de.greenrobot.event.EventBus;

import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import widget.ListViewCompat;

public class ProfileTest extends AppTest {
	/**
	 * Set only by openProfile; tests that build the activity through a controller leave it null.
	 */
	private ImproveDataActivity a;

	@After
	public void leave() {
		if (a != null) {
			// The default EventBus is shared across tests, so dropping this activity's
			// registration keeps a later test's post from reaching a finished screen.
			EventBus.getDefault().unregister(a);
		}
	}

	private ImproveDataActivity openProfile() {
		loginDemo();
		a = open(ImproveDataActivity.class);
		waitForText(a, R.id.person_name, "张伟");
		return a;
	}

	private ListViewCompat carTab() {
		click(openProfile(), R.id.car_info);
		// The car tab's content is swapped in after the click, so the list view is looked up only
		// once it exists.
		waitFor(() -> a.findViewById(R.id.listview) != null);
		return (ListViewCompat) a.findViewById(R.id.listview);
	}

	/**
	 * Builds a complete car record for user "1"; only cid and the plate vary. The shown plate
	 * joins pname, letter and licplate, so "12345" appears as "晋A12345".
	 */
	private static void seedCar(String cid, String plate) {
		Map<String, String> c = new LinkedHashMap<>();
		String[] kv = {"cid", cid, "uid", "1", "pid", "1", "pname", "晋", "lid", "1", "letter", "A", "licplate", plate,
				"ctypeid", "1", "ctype", "小型轿车", "ccolor", "黑色", "cinsuranceid", "1", "cinsurance", "中国人保",
				"bydate", "2025-01-01", "carpic", "", "posttime", "2024-01-01 10:00:00"};
		// kv alternates key and value, so the loop steps by two.
		for (int i = 0; i < kv.length; i += 2) {
			c.put(kv[i], kv[i + 1]);
		}
		ApiServer.cars.put(cid, c);
	}

	private static String row(ListViewCompat list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.car_number)).getText().toString();
	}

	/**
	 * Sends a single event with the given action at (x, y) and recycles it after dispatch.
	 */
	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Person info loads from the server and a new name is saved. */
	@Test
	public void personInfoLoadsAndSaves() {
		openProfile();
		assertEquals("13800000000", text(a, R.id.phone_number));
		assertEquals("140105198801011234", text(a, R.id.license_number));
		assertEquals("2010-05-20", text(a, R.id.license_date));
		// The loaded name and mobile must also be stored in the "userInfo" preferences, and a
		// saved name updates them.
		SharedPreferences p = a.getSharedPreferences("userInfo", 0);
		assertEquals("张伟", p.getString("myName", ""));
		assertEquals("13800000000", p.getString("mymobile", ""));
		type(a, R.id.person_name, "李晓明");
		click(a, R.id.save_person_info);
		waitForToast("个人信息已保存");
		assertEquals("李晓明", ApiServer.users.get("1").get("username"));
		assertEquals("李晓明", p.getString("myName", ""));
	}

	/** A bad name or a bad licence number is refused unsent. */
	@Test
	public void personInfoRules() {
		openProfile();
		type(a, R.id.person_name, "Bob");
		click(a, R.id.save_person_info);
		assertEquals("姓名必须是2-6汉字", ShadowToast.getTextOfLatestToast());
		// A refused input must not open any dialog, and the server's drivenum stays as it was.
		assertNull(ShadowDialog.getLatestDialog());
		type(a, R.id.person_name, "王芳");
		type(a, R.id.license_number, "12345");
		click(a, R.id.save_person_info);
		assertEquals("驾驶证号码不合法，请重新输入", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("140105198801011234", ApiServer.users.get("1").get("drivenum"));
	}

	/** A recreated screen shows one page; replies that arrive after it is left are still taken in. */
	@Test
	public void repliesAfterLeavingAreKept() {
		loginDemo();
		// Built through a controller rather than openProfile, so a stays null. Recreating the
		// screen after switching tabs must still leave a single page in content.
		ActivityController<ImproveDataActivity> c = Robolectric.buildActivity(ImproveDataActivity.class).setup();
		click(c.get(), R.id.car_info);
		c.recreate();
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.content)).getChildCount());
		// The screen is destroyed before its replies arrive. The "no cars" toast and the saved
		// name must still come through afterwards.
		c.pause().stop().destroy();
		waitForToast("暂无车辆信息");
		waitFor(() -> c.get().getSharedPreferences("userInfo", 0).getString("myName", "").equals("张伟"));
	}

	/** The car list shows the cars; a row swiped left opens its delete part, which deletes the car. */
	@Test
	public void carListSwipeDelete() {
		seedCar("1", "12345");
		seedCar("2", "67890");
		ListViewCompat list = carTab();
		waitForToast("获取车辆信息成功");
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("晋A12345", row(list, 0));
		View r = list.getChildAt(0);
		// Drags along row 0's vertical middle from x=250 through 200 to 100, a 150-pixel leftward
		// drag. The row's scrollX must then equal the right part's full width.
		float y = r.getTop() + r.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, 250, y);
		touch(list, MotionEvent.ACTION_MOVE, 200, y);
		touch(list, MotionEvent.ACTION_MOVE, 100, y);
		touch(list, MotionEvent.ACTION_UP, 100, y);
		assertEquals(list.getRightViewWidth(), r.getScrollX());
		assertTrue(r.findViewById(R.id.item_right).performClick());
		waitForToast("车辆已删除");
		assertFalse(ApiServer.cars.containsKey("1"));
		assertTrue(ApiServer.cars.containsKey("2"));
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("晋A67890", row(list, 0));
	}

	/** A car added with its photo reaches the server and the open car list refreshes over EventBus. */
	@Test
	public void addCarRefreshesList() throws Exception {
		// No car is seeded, so the tab first reports an empty list.
		ListViewCompat list = carTab();
		waitForToast("暂无车辆信息");
		click(a, R.id.add_car_info);
		Intent i = started(a);
		assertEquals(AddCarActivity.class.getName(), i.getComponent().getClassName());
		// The photo step needs external storage, so it is mounted before the add screen opens.
		mountSdcard();
		AddCarActivity c = open(AddCarActivity.class, i);
		((Spinner) c.findViewById(R.id.car_province)).setSelection(1);
		((Spinner) c.findViewById(R.id.car_letter)).setSelection(2);
		((Spinner) c.findViewById(R.id.car_type)).setSelection(1);
		((Spinner) c.findViewById(R.id.car_insurance)).setSelection(1);
		type(c, R.id.car_plate, "88888");
		type(c, R.id.car_color, "白色");
		click(c, R.id.car_bydate);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so month 5 is June and the field reads "2026-06-30".
		d.updateDate(2026, 5, 30);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForText(c, R.id.car_bydate, "2026-06-30");
		click(c, R.id.car_photo);
		answerCamera(c);
		click(c, R.id.car_submit);
		// showedToast searches every toast, because other toasts can follow the success message.
		waitFor(() -> ShadowToast.showedToast("车辆添加成功"));
		assertTrue(c.isFinishing());
		Map<String, String> car = ApiServer.cars.get("1");
		String[] want = {"uid", "1", "pid", "2", "pname", "京", "lid", "3", "letter", "C", "licplate", "88888",
				"ctypeid", "2", "ctype", "SUV", "ccolor", "白色", "cinsuranceid", "2", "cinsurance", "中国平安", "bydate", "2026-06-30"};
		for (int k = 0; k < want.length; k += 2) {
			// The key is passed as the assertion message, so a failure names the field that
			// differs.
			assertEquals(want[k], want[k + 1], car.get(want[k]));
		}
		// carpic without its first two characters must name a non-empty file in uploads.
		assertTrue(Files.size(ApiServer.uploads.resolve(car.get("carpic").substring(2))) > 0);
		// The open car list must refresh to the new car over EventBus without being reopened.
		waitFor(() -> list.getChildCount() == 1 && row(list, 0).equals("京C88888"));
	}

	/** An empty plate number is refused and nothing is sent. */
	@Test
	public void addCarNeedsPlate() {
		loginDemo();
		AddCarActivity c = open(AddCarActivity.class);
		click(c, R.id.car_submit);
		assertEquals("车牌号不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(ApiServer.cars.isEmpty());
	}

	/** A tapped car row opens the filled form; a changed colour is saved. */
	@Test
	public void editCar() {
		seedCar("1", "12345");
		ListViewCompat list = carTab();
		waitFor(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent i = started(a);
		// A row tap must start the form in "update" mode with the car's stored plate and colour
		// filled in.
		assertEquals("update", i.getStringExtra("action"));
		UpdateCarInfoActivity u = open(UpdateCarInfoActivity.class, i);
		assertEquals("12345", text(u, R.id.car_plate));
		assertEquals("黑色", text(u, R.id.car_color));
		type(u, R.id.car_color, "蓝色");
		click(u, R.id.car_submit);
		waitFor(u::isFinishing);
		assertTrue(ShadowToast.showedToast("车辆信息已修改"));
		assertEquals("蓝色", ApiServer.cars.get("1").get("ccolor"));
		// Only the colour changed; the plate must be sent back unchanged.
		assertEquals("12345", ApiServer.cars.get("1").get("licplate"));
		waitFor(() -> ShadowToast.shownToastCount() == 3);
	}
}
