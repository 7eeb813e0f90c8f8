/*
 * Robolectric tests for the information screens: news list and page, instructions page, questions
 * list, about-us details, driving schools with sign-up, and insurers. Each test opens an activity
 * that reads from ApiServer, waits for the loaded views, then checks the shown text, the intent a
 * tap started, and the records ApiServer kept. The private helpers wait for a list to reach a row
 * count, join a row's texts, wait for images to become bitmaps, tap a row and check which screen
 * it starts, and dispatch a down/up pair as a horizontal swipe. Some tests first change
 * ApiServer.content or ApiServer.raw, so those tests see an edited reply from the moment the
 * screen opens.
 */
package com.example.sx_traffic_police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import apiserver.ApiServer;

import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InfoTest extends AppTest {
	/**
	 * Waits until exactly n rows are laid out as children, so reading a row by index afterwards
	 * cannot fall outside the list.
	 */
	private static ListView rows(Activity a, int id, int n) {
		ListView l = a.findViewById(id);
		waitFor(() -> l.getChildCount() == n);
		return l;
	}

	/**
	 * Appends '|' after every field, so title, time and brief give "title|time|brief|" and an
	 * empty field still shows as "||".
	 */
	private static String row(ListView l, int i, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(((TextView) l.getChildAt(i).findViewById(id)).getText()).append('|');
		}
		return s.toString();
	}

	/**
	 * Counts as loaded only once the drawable is a BitmapDrawable; null or any other drawable type
	 * keeps waitFor waiting.
	 */
	private static boolean loaded(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable;
	}

	/**
	 * Checks only the rows that currently have child views, one icon after another.
	 */
	private static void iconsLoad(ListView l, int icon) {
		for (int i = 0; i < l.getChildCount(); i++) {
			ImageView v = l.getChildAt(i).findViewById(icon);
			waitFor(() -> loaded(v));
		}
	}

	/**
	 * Passes i as both position and id. started(a) returns the intent the click launched, and the
	 * class-name check fails at once if the row opened the wrong screen.
	 */
	private static Intent tap(Activity a, ListView l, int i, Class<?> next) {
		l.performItemClick(l.getChildAt(i), i, i);
		Intent intent = started(a);
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * For example, tel "95511" must give the data string "tel:95511" with ACTION_CALL, not a dial
	 * action.
	 */
	private static void call(Intent i, String tel) {
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:" + tel, i.getDataString());
	}

	/**
	 * An ImageSwitcher keeps more than one ImageView child, so this gathers every child's
	 * drawable, null ones included.
	 */
	private static List<Drawable> pictures(ImageSwitcher s) {
		List<Drawable> p = new ArrayList<>();
		for (int i = 0; i < s.getChildCount(); i++) {
			p.add(((ImageView) s.getChildAt(i)).getDrawable());
		}
		return p;
	}

	/**
	 * With old = List.of() the first bitmap is enough. Passing the pictures from before a swipe
	 * requires a different drawable object to appear.
	 */
	private static void newPicture(ImageSwitcher s, List<Drawable> old) {
		waitFor(() -> pictures(s).stream().anyMatch(d -> d instanceof BitmapDrawable && !old.contains(d)));
	}

	/**
	 * Down at x=from and up at x=to, 100 ms later, both at y=100: 300→100 is a leftward swipe and
	 * 100→300 a rightward one.
	 */
	private static void swipe(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 100, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
	}

	/**
	 * Returns the index of the first dot whose background came from page_indicator_focused, or -1
	 * if none did. With two dots and the second focused, it returns 1.
	 */
	private static int focused(ViewGroup dots) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.page_indicator_focused) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Compares the exact last loaded URL, so a redirect or an extra query string would keep it
	 * waiting.
	 */
	private static void page(Activity a, int id, String url) {
		WebView w = a.findViewById(id);
		waitFor(() -> url.equals(shadowOf(w).getLastLoadedUrl()));
	}

	/** The news list shows the stand-in's news; a row opens its news page. */
	@Test
	public void newsListOpensNewsPage() {
		// Two rows are expected in the server's order; the third field is the brief text.
		NewsActivity a = open(NewsActivity.class);
		ListView l = rows(a, R.id.news_list, 2);
		assertEquals("轻微事故快处快赔新规实施|2024-03-01|无人伤亡的轻微事故可拍照后撤离现场。|",
				row(l, 0, R.id.news_title, R.id.news_time, R.id.news_brief));
		assertEquals("春季道路安全提示|2024-03-10|春季多风沙，请注意行车安全。|",
				row(l, 1, R.id.news_title, R.id.news_time, R.id.news_brief));
		iconsLoad(l, R.id.news_icon);
		// The second row (position 1) must carry newsID "2", and the page is then opened from that
		// same intent.
		Intent i = tap(a, l, 1, NewsDetailActivity.class);
		assertEquals("2", i.getStringExtra("newsID"));
		page(open(NewsDetailActivity.class, i), R.id.news_detail_webview, "http://traffic.example/news.html");
	}

	/** The instructions page loads the stand-in's page; a volume key leaves it open, back closes it. */
	@Test
	public void instructionsPageLoads() {
		IllustrateActivity a = open(IllustrateActivity.class);
		page(a, R.id.instructions_web, "http://traffic.example/guide.html");
		// A volume key must be passed over without finishing, while back must finish the screen.
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	/** The questions are the list's groups; expanding one shows its answer. */
	@Test
	public void questionsExpandToAnswers() {
		QuestionActivity a = open(QuestionActivity.class);
		ExpandableListView e = a.findViewById(R.id.myexpandableListview);
		// Three children are the three collapsed question groups.
		waitFor(() -> e.getChildCount() == 3);
		assertEquals("需要拍哪些照片？", ((TextView) e.getChildAt(1)).getText().toString());
		// Clicking group 1 inserts its answer right under it, so there are four children: the
		// answer at index 2 and the next question moved to index 3.
		e.performItemClick(e.getChildAt(1), 1, 1);
		waitFor(() -> e.getChildCount() == 4);
		assertTrue(e.isGroupExpanded(1));
		assertEquals("远景、中景、碰撞部位、驾驶证和行驶证照片。", ((TextView) e.getChildAt(2)).getText().toString());
		assertEquals("审核未通过怎么办？", ((TextView) e.getChildAt(3)).getText().toString());
	}

	/** A failed request leaves the question list empty, without a crash. */
	@Test
	public void questionsSurviveAFailedRequest() {
		// The empty raw reply for newslistc is what the screen's request gets.
		ApiServer.raw.put("newslistc", "");
		QuestionActivity a = open(QuestionActivity.class);
		// Message 100 with a null payload is dispatched by hand, so the null-reply path runs
		// however the real reply is timed. The list must then have no rows.
		a.handler.dispatchMessage(a.handler.obtainMessage(100, null));
		assertEquals(0, ((ExpandableListView) a.findViewById(R.id.myexpandableListview)).getChildCount());
	}

	/** About us shows the stand-in's company details. */
	@Test
	public void aboutUsShowsCompanyDetails() {
		AboutUsActivity a = open(AboutUsActivity.class);
		// Only the phone text is waited for, so the other fields must be filled by the same update
		// or these reads would race.
		waitForText(a, R.id.about_phone, "0351-1234567");
		assertTrue(text(a, R.id.about_content).startsWith("龙城快处为驾驶人提供"));
		assertEquals("longcheng_kuaichu", text(a, R.id.about_weichat));
		assertEquals("10000001", text(a, R.id.about_qq));
		assertEquals("http://service.example/", text(a, R.id.about_website));
	}

	/** School list, call a school, school detail with picture swipe, sign up. */
	@Test
	public void schoolListDetailSwipeAndSignUp() {
		// Logging in first supplies the uid "1" that the sign-up at the end must send.
		loginDemo();
		SchoolList a = open(SchoolList.class);
		ListView l = rows(a, R.id.school_lv, 2);
		int[] ids = {R.id.school_item_name, R.id.school_item_address, R.id.school_item_phone};
		assertEquals("长风驾校|太原市小店区体育路8号|0351-7000001|", row(l, 0, ids));
		assertEquals("汾河驾校|太原市万柏林区滨河西路20号|0351-7000002|", row(l, 1, ids));
		iconsLoad(l, R.id.school_item_icon);
		// The call button in row 1 must handle the click itself and call that row's number, not
		// the first row's.
		assertTrue(l.getChildAt(1).findViewById(R.id.school_item_call).performClick());
		call(started(a), "0351-7000002");
		Intent i = tap(a, l, 0, DriveSchoolInfoActivity.class);
		assertEquals("1", i.getStringExtra("jxid"));

		DriveSchoolInfoActivity d = open(DriveSchoolInfoActivity.class, i);
		waitForText(d, R.id.Schoolinfo_schoolname, "长风驾校");
		assertEquals("太原市小店区体育路8号", text(d, R.id.Schoolinfo_schooladdress));
		assertEquals("0351-7000001", text(d, R.id.Schoolinfo_schoolphonenumber));
		assertEquals("练车场地宽敞，教练经验丰富。", text(d, R.id.Schoolinfo_introduction));
		ViewGroup dots = d.findViewById(R.id.viewGroup);
		ImageSwitcher s = d.findViewById(R.id.imageSwitcher1);
		// Two pictures give two dots, and the last dot (index 1) is focused on arrival.
		assertEquals(2, dots.getChildCount());
		assertEquals(1, focused(dots));
		newPicture(s, List.of());
		// A left swipe from the last picture only shows the end toast. The picture set is then
		// saved so that the right swipe must show a new bitmap and move focus to dot 0.
		swipe(s, 300, 100);
		assertEquals("到了最后一张", ShadowToast.getTextOfLatestToast());
		List<Drawable> before = pictures(s);
		swipe(s, 100, 300);
		assertEquals(0, focused(dots));
		newPicture(s, before);

		click(d, R.id.schoolinfo_registration_button);
		Intent r = started(d);
		assertEquals(RegistrationDetailsActivity.class.getName(), r.getComponent().getClassName());
		RegistrationDetailsActivity g = open(RegistrationDetailsActivity.class, r);
		type(g, R.id.registration_details_name, "李明");
		type(g, R.id.registration_details_phonenumber, "13900000009");
		((Spinner) g.findViewById(R.id.registration_details_spinner)).setSelection(1);
		click(g, R.id.registration_details_button);
		waitForToast("报名成功");
		assertTrue(g.isFinishing());
		// The list must hold exactly one sign-up, with uid from the demo login and jxid from the
		// detail intent.
		assertEquals(List.of(Map.of("uid", "1", "jxid", "1", "username", "李明", "mobile", "13900000009",
				"cartype", "自动挡")), ApiServer.signups);
	}

	/** An empty or non-Chinese name and an empty phone are refused unsent; the server's refusal is shown. */
	@Test
	public void registrationRules() {
		// The screen is opened directly with no login, so no uid is available for the final
		// request.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RegistrationDetailsActivity.class).putExtra("jxid", "1");
		RegistrationDetailsActivity g = open(RegistrationDetailsActivity.class, i);
		// The checks run in order: an empty name first, then "Tom" failing the 2–6
		// Chinese-character rule, then an empty phone number.
		click(g, R.id.registration_details_button);
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(g, R.id.registration_details_name, "Tom");
		type(g, R.id.registration_details_phonenumber, "13900000009");
		click(g, R.id.registration_details_button);
		assertEquals("姓名为2-6位汉字", ShadowToast.getTextOfLatestToast());
		type(g, R.id.registration_details_name, "李明");
		type(g, R.id.registration_details_phonenumber, "");
		click(g, R.id.registration_details_button);
		assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
		// No dialog has appeared, so none of the three refusals got as far as a loading dialog or
		// a request.
		assertNull(ShadowDialog.getLatestDialog());
		type(g, R.id.registration_details_phonenumber, "13900000009");
		// With all local checks passed, the request is sent and the server's "uid不能为空" refusal is
		// shown. The screen stays open and no sign-up is stored.
		click(g, R.id.registration_details_button);
		waitForToast("uid不能为空");
		assertFalse(g.isFinishing());
		assertTrue(ApiServer.signups.isEmpty());
	}

	/** Insurer list, call from a row, insurer detail, call from the detail. */
	@Test
	public void insurerListDetailAndCall() {
		ListOfInsuranceCompanies a = open(ListOfInsuranceCompanies.class);
		ListView l = rows(a, R.id.activity_list_of_insurance_companies_lv, 2);
		int[] ids = {R.id.Content_Of_Insurance_Companies_name, R.id.Content_Of_Insurance_Companies_address,
				R.id.Content_Of_Insurance_Companies_numb};
		assertEquals("人保财险太原分公司|太原市迎泽区迎泽大街100号|95518|", row(l, 0, ids));
		assertEquals("平安财险太原分公司|太原市小店区长风街50号|95511|", row(l, 1, ids));
		iconsLoad(l, R.id.Content_Of_Insurance_Companies_imageView);
		// The call button in row 1 dials that row's number, 95511, while the detail below dials
		// row 0's number.
		assertTrue(l.getChildAt(1).findViewById(R.id.Content_Of_Insurance_Companies_ib).performClick());
		call(started(a), "95511");
		Intent i = tap(a, l, 0, DetailsOfInsuranceCompany.class);
		assertEquals("1", i.getStringExtra("iid"));

		DetailsOfInsuranceCompany d = open(DetailsOfInsuranceCompany.class, i);
		waitForText(d, R.id.Details_Of_Insurance_Company_name, "人保财险太原分公司");
		assertEquals("太原市迎泽区迎泽大街100号", text(d, R.id.Details_Of_Insurance_Company_adress));
		assertEquals("提供车辆保险报案、查勘和理赔服务。", text(d, R.id.Details_Of_Insurance_Company_introduction));
		ImageSwitcher s = d.findViewById(R.id.Details_Of_Insurance_Company_imageSwitcher);
		newPicture(s, List.of());
		click(d, R.id.Details_Of_Insurance_Company_ib);
		call(started(d), "95518");
	}

	/** An insurer without pictures shows the default picture and no picture dots. */
	@Test
	public void insurerWithoutPicturesShowsDefaultPicture() {
		// Insurer 2 has no pictures: the switcher must show the R.drawable.info resource, no dots
		// are made, and a left swipe still gives the end toast.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailsOfInsuranceCompany.class).putExtra("iid", "2");
		DetailsOfInsuranceCompany d = open(DetailsOfInsuranceCompany.class, i);
		waitForText(d, R.id.Details_Of_Insurance_Company_name, "平安财险太原分公司");
		ImageSwitcher s = d.findViewById(R.id.Details_Of_Insurance_Company_imageSwitcher);
		assertTrue(pictures(s).stream().anyMatch(p -> p != null && shadowOf(p).getCreatedFromResId() == R.drawable.info));
		assertEquals(0, ((ViewGroup) d.findViewById(R.id.viewGroup)).getChildCount());
		swipe(s, 300, 100);
		assertEquals("到了最后一张", ShadowToast.getTextOfLatestToast());
	}

	/** A refused detail request leaves the picture swipe working. */
	@Test
	public void refusedDetailsStillSwipe() {
		// For id 9 the detail request fails. String.valueOf guards the null toast text seen before
		// any toast, and the prefix match allows extra text after the message.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailsOfInsuranceCompany.class).putExtra("iid", "9");
		DetailsOfInsuranceCompany d = open(DetailsOfInsuranceCompany.class, i);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取保险公司详情失败!"));
		swipe(d.findViewById(R.id.Details_Of_Insurance_Company_imageSwitcher), 300, 100);
		assertEquals("到了最后一张", ShadowToast.getTextOfLatestToast());
		i = new Intent(RuntimeEnvironment.getApplication(), DriveSchoolInfoActivity.class).putExtra("jxid", "9");
		DriveSchoolInfoActivity s = open(DriveSchoolInfoActivity.class, i);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取驾校详情失败!"));
		// The swipe must still work with no loaded details. Because the insurer screen left the
		// same toast text, this check holds only if the swipe does not crash.
		swipe(s.findViewById(R.id.imageSwitcher1), 300, 100);
		assertEquals("到了最后一张", ShadowToast.getTextOfLatestToast());
	}

	/** An insurer picture the server lacks shows the placeholder, and the real one once the server has it. */
	@Test
	@SuppressWarnings("unchecked")
	public void missingInsurerPictureIsFetchedAgain() throws Exception {
		((Map<String, Object>) ((List<?>) ApiServer.content.get("insurers")).get(1)).put("pics", List.of("ins3.png"));
		// First pass: ins3.png is missing on the server and a 32-pixel-wide bitmap must show. The
		// loop then copies ins1.png in as ins3.png, and the second pass, on a new screen, must
		// show a 64-pixel-wide bitmap, so the missing picture is fetched again instead of being
		// reused.
		for (int w : new int[] {32, 64}) {
			Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailsOfInsuranceCompany.class).putExtra("iid", "2");
			ImageSwitcher s = open(DetailsOfInsuranceCompany.class, i).findViewById(R.id.Details_Of_Insurance_Company_imageSwitcher);
			waitFor(() -> pictures(s).stream().anyMatch(p -> p instanceof BitmapDrawable && ((BitmapDrawable) p).getBitmap().getWidth() == w));
			Files.copy(ApiServer.dir.resolve("files/ins1.png"), ApiServer.uploads.resolve("ins3.png"), StandardCopyOption.REPLACE_EXISTING);
		}
		// Removes the copied file so ins3.png is again missing from uploads after this test.
		Files.delete(ApiServer.uploads.resolve("ins3.png"));
	}

	/** An empty news list closes the loading dialog and shows no rows. */
	@Test
	public void emptyNewsListShowsNoRows() {
		((List<?>) ApiServer.content.get("news")).clear();
		// The news list was emptied before opening, so only the closed loading dialog and a null
		// adapter show that the reply was handled.
		NewsActivity a = open(NewsActivity.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(((ListView) a.findViewById(R.id.news_list)).getAdapter());
	}
}
