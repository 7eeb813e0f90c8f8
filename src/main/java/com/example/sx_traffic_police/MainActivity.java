/*
 * Home screen of the app. It sets up a drag-out sidebar, routes clicks on menu rows and tiles to
 * other activities, and fills its labels from three background requests to one API: user name,
 * notice with advertisement, and weather. Each JSON reply comes back to the main thread through
 * its own Handler. A location fix stores longitude and latitude, then starts the weather request
 * and a reverse-geocode that shows the city. Tapping the head picture picks or takes a photo,
 * sends it through a crop screen, then shows it, caches its path and uploads it. Push extras in
 * the launching intent select one of four review dialogs.
 */
package com.example.sx_traffic_police;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import asynctask.ImageLoaderTools;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.nineoldandroids.view.ViewHelper;

import control.ParameterConnect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import sidebar.view.DragLayout;

import tools.Bit2base64;

import tortanix.ImageTools;

import util.ExampleUtil;
import util.Util;

/**
 * Implements the click listener for every clickable home view and the geocode listener, so
 * reverse-geocode replies arrive in onRegeocodeSearched.
 */
public class MainActivity extends InstrumentedActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
	private LayoutInflater layoutInflater;
	private DragLayout dl;
	private ImageView set_imageview;
	private ImageView iv_weather;
	private TextView washcar;
	private TextView current_position;
	private RelativeLayout improve_data;
	private RelativeLayout handle;
	private RelativeLayout history_record;
	private RelativeLayout news;
	private RelativeLayout illustrate;
	private RelativeLayout question;
	private RelativeLayout setting;
	private RelativeLayout about_us;
	private ImageView fast_processing;
	private ImageView head;
	private ImageView drivingSchool;
	private ImageView quick_claims;
	private ImageView advertisement;
	private TextView nickname;// 个人资料上的名字
	private TextView safe_exit;// 安全退出
	private TextView TV_informs;// 消息（通知）
	/**
	 * Preferences file "userInfo", where the last longitude, latitude and weather condition are
	 * written.
	 */
	private SharedPreferences sharedPreferences;// 记住自动登录的功能
	private SharedPreferences.Editor editor;// 记住自动登录的功能
	SharedPreferences mSharedPreferences;// 缓存头像路径
	private PopupWindow popWindow;
	private TextView albums;
	private TextView photograph;
	private LinearLayout cancel;
	/**
	 * Path of the image most recently handed to the crop screen, set in onActivityResult.
	 */
	private String path;
	private String photoSaveName;// 图片名
	private String photoSavePath;// 保存路径
	private TextView weather;// 天气状况
	private TextView temperature;// 温度
	private TextView time;// 更新时间
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Replaced with a new point on each location fix and used as the reverse-geocode input.
	 */
	protected LatLonPoint mLatLonPoint = null;
	/**
	 * Request codes told apart in onActivityResult; each must stay distinct from the others.
	 */
	public static final int IMAGE_COMPLETE = 2;// 结果
	public static final int PHOTOZOOM = 0; // 相册
	public static final int PHOTOTAKE = 1; // 拍照
	// 裁剪操作的请求码
	public static final int CROPREQCODE = 3;
	private String userID;
	private String username;
	/**
	 * Shared by most onClick branches; each branch overwrites it before starting its activity.
	 */
	private Intent intent;
	private GeocodeSearch geocodeSearch;
	/**
	 * Stays empty until an advertisement reply arrives; while empty, a click on the advertisement
	 * does nothing.
	 */
	private String adurl="";//广告跳转地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// The logged-in user id, or an empty string when none is stored; sent with the profile
		// request.
		userID = getSharedPreferences("userID", Context.MODE_PRIVATE).getString("userID", "");
		editor = sharedPreferences.edit();
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// 创建保存图片的文件夹
		File dir = new File(Environment.getExternalStorageDirectory(), "TortaNix/cache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Ends with a slash so that file names can be appended directly, as in photoSavePath +
		// photoSaveName.
		photoSavePath = Environment.getExternalStorageDirectory() + "/TortaNix/cache/";

		// initView runs before getPeopleInfo and initLocation because their reply handlers write
		// into views that initView looks up.
		Util.initImageLoader(this);
		initDragLayout();
		initView();
		getPeopleInfo();
		initLocation();
		//设置自定义广播接收器
		registerMessageReceiver(); 
		//拿缓存中的头像
		mSharedPreferences = getSharedPreferences("HeadPathSharedPreferences",Context.MODE_PRIVATE);
		// Local variable that shadows the path field; an empty value means no head picture has
		// been cropped yet.
		String path = mSharedPreferences.getString("headpath", "");
		if (!path.equals("")) {
			head.setImageBitmap(getLocalBitmap(path));
		}
		// Assigned after the ad thread has already started. Its Handler reply is processed on the
		// main thread only after onCreate returns, so the loader is set before CheckAdInfo uses
		// it.
		imageLoaderTools = new ImageLoaderTools(this);
		Bundle bundle = getIntent().getExtras();
		// Extras are null when the activity was started without any; checkBundle then does
		// nothing.
		checkBundle(bundle);
	}

	// 处理推送通知带来的审核信息
	private void checkBundle(Bundle bundle) {
		// Expects the push extra to be JSON with a "txt" key whose value is itself JSON text. Only
		// text starting with "{" is parsed further.
		if (bundle != null) {
			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			// Read from the push payload. On a JSON error the exception is only logged, and
			// checkinfo keeps whatever value it held before.
			String contentString = bundle.getString(JPushInterface.EXTRA_EXTRA);
			System.out.println(title);
			System.out.println(contentString);
			JSONObject info = null;
			try {
				JSONObject extra = new JSONObject(contentString);
				if (extra.getString("txt").startsWith("{")) {
					// For example, txt {"checkinfo":"3","accnum":"A1"} sets checkinfo to "3" and
					// accnum to "A1". That leads to the duty-detail dialog, which opens
					// DutyDetailActivity with accNum A1.
					info = new JSONObject(extra.getString("txt"));
					if (info.getString("checkinfo") != null) {
						checkinfo = info.getString("checkinfo");
						accnum = info.getString("accnum");
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Only the values "1" to "4" show a dialog; any other value shows nothing. Every
			// dialog is non-cancelable, so it closes only through its button.
			if (checkinfo != null && !checkinfo.equals("")) {
				if (checkinfo.equals("1")) {
					String message="";
					try {
						// The message stays empty when "content" is missing, because the exception
						// is only logged.
						message = info.getString("content");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					new AlertDialog.Builder(this).setTitle("审核结果").setMessage(message).setPositiveButton("查看", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, ReviewDetailActivity.class);
							// The account number taken from the push is what the detail screen
							// receives, together with a fixed state label.
							intent.putExtra("accNum", accnum);
							intent.putExtra("state", "审核未通过");
							startActivity(intent);
						}
					}).setCancelable(false).show();
				}
				if (checkinfo.equals("2")) {
					new AlertDialog.Builder(this).setTitle("审核结果").setMessage("审核通过！开始进行责任认定。\n提示：请将车辆挪至不影响交通的安全地点").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setCancelable(false).show();
				}
				if (checkinfo.equals("3")) {
					new AlertDialog.Builder(this).setTitle("认定通知").setMessage("责任认定已完成，请前往查看").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, DutyDetailActivity.class);
							intent.putExtra("accNum", accnum);
							intent.putExtra("state", "责任认定");
							startActivity(intent);
						}
					}).setCancelable(false).show();
				}
				if (checkinfo.equals("4")) {
					new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("对方已上传\n请等待审核，请勿移动车辆").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setCancelable(false).show();
				}
			}
		}

	}

	// 获取个人信息
	private void getPeopleInfo() {
		// The request runs on a new thread. Its reply is posted to peohandler, which was created
		// on the main thread, so the view update happens there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getPeoPleName();
			}
		}).start();
	}

	// 获取个人信息
	private void getPeoPleName() {
		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("uid", userID));
		params.add(new BasicNameValuePair("action", "getuser"));
		// The reply is treated as raw JSON text, or null when nothing came back; what value 100 is
		// not checked by the handler.
		String str = ParameterConnect.parameterConnect(params, "http://app.example/api.php");
		peohandler.sendMessage(peohandler.obtainMessage(100, str));
	}

	Handler peohandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String str = null;
			// A null obj reaches Checkpeoinfo as null and is ignored there.
			if (msg.obj == null) {
				str = null;
			} else {
				str = msg.obj.toString();
			}
			Checkpeoinfo(str);
			return false;
		}
	});

	// 处理用户个人信息
	private void Checkpeoinfo(String str) {
		if (str != null) {
			try {
				JSONObject jb = new JSONObject(str);
				// Only a reply whose "error" field is the string "1" updates the name; any other
				// value leaves the view unchanged.
				if (jb.getString("error").equals("1")) {
					String username = jb.getString("username");
					// isNull catches a JSON null, which getString would turn into text. A missing
					// key makes getString throw first, and that is only logged.
					if (jb.isNull("username")) {
						nickname.setText("请完善个人信息");
					}else{
					nickname.setText(username);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 创建DragLayout布局
	private void initDragLayout() {
		dl = (DragLayout) findViewById(R.id.dl);
		// Only onDrag does work; the open and close events are ignored.
		dl.setDragListener(new DragLayout.DragListener() {
			@Override
			public void onOpen() {
			}

			@Override
			public void onClose() {
			}

			@Override
			public void onDrag(float percent) {
				animate(percent);
			}
		});
	}

	/**
	 * 动画
	 * 
	 * @param percent
	 */
	private void animate(float percent) {
		// percent runs from 0 to 1 as the sidebar opens. For example, at 0.5 the main view scales
		// to 0.75 and the sidebar scales to 0.75 at alpha 0.5.
		ViewGroup vg_left = dl.getVg_left();
		ViewGroup vg_main = dl.getVg_main();
		// main界面做缩小动画
		float mainScale = 1f - 0.5f * percent;
		ViewHelper.setScaleX(vg_main, mainScale);
		ViewHelper.setScaleY(vg_main, mainScale);
		// sidebar做平移动画
		float transX = vg_left.getWidth() / 2.2f - vg_left.getWidth() / 2.2f * percent;
		ViewHelper.setTranslationX(vg_left, -transX);
		// sidebar做缩放动画
		float sideScale = 0.5f + 0.5f * percent;
		ViewHelper.setScaleX(vg_left, sideScale);
		ViewHelper.setScaleY(vg_left, sideScale);
		// sidebar做透明度动画
		float sideAlpha = 0 + percent;
		ViewHelper.setAlpha(vg_left, sideAlpha);
		// remainColor决定动画的初始颜色和目标颜色
		int remainColor = Color.parseColor("#ff000000");// 初始颜色
		// Util.evaluate is given percent with opaque black as start and fully transparent black as
		// end. The result is drawn over the layout background as a colour filter.
		int color = (Integer) Util.evaluate(percent, remainColor, Color.parseColor("#00000000"));// 目标颜色
		dl.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_OVER);
	}

	// 创建控件
	private void initView() {
		set_imageview = (ImageView) findViewById(R.id.user_sidebar);
		iv_weather = (ImageView) findViewById(R.id.imageView_weather);
		current_position = (TextView) findViewById(R.id.current_position);
		TV_informs = (TextView) findViewById(R.id.informs);
		washcar = (TextView) findViewById(R.id.textView_washcar);
		weather = (TextView) findViewById(R.id.textView_weather);
		temperature = (TextView) findViewById(R.id.textView_temperature);
		time = (TextView) findViewById(R.id.textView_updateTime);
		improve_data = (RelativeLayout) findViewById(R.id.improve_data);
		handle = (RelativeLayout) findViewById(R.id.handle);
		history_record = (RelativeLayout) findViewById(R.id.history_record);
		news = (RelativeLayout) findViewById(R.id.news);
		illustrate = (RelativeLayout) findViewById(R.id.illustrate);
		question = (RelativeLayout) findViewById(R.id.question);
		setting = (RelativeLayout) findViewById(R.id.setting);
		about_us = (RelativeLayout) findViewById(R.id.about_us);
		fast_processing = (ImageView) findViewById(R.id.fast_processing);
		head = (ImageView) findViewById(R.id.head_portrait);
		drivingSchool = (ImageView) findViewById(R.id.driving_school);
		quick_claims = (ImageView) findViewById(R.id.quick_claims);
		advertisement = (ImageView) findViewById(R.id.Advertisement);
		nickname = (TextView) findViewById(R.id.nickname);
		safe_exit = (TextView) findViewById(R.id.safe_exit);
		// Every listener here points to this activity, so all clicks are handled by the switch in
		// onClick.
		safe_exit.setOnClickListener(this);
		set_imageview.setOnClickListener(this);
		improve_data.setOnClickListener(this);
		handle.setOnClickListener(this);
		history_record.setOnClickListener(this);
		news.setOnClickListener(this);
		illustrate.setOnClickListener(this);
		question.setOnClickListener(this);
		setting.setOnClickListener(this);
		about_us.setOnClickListener(this);
		fast_processing.setOnClickListener(this);
		head.setOnClickListener(this);
		drivingSchool.setOnClickListener(this);
		quick_claims.setOnClickListener(this);
		advertisement.setOnClickListener(this);
		// Keeps the notice text on a single line.
		TV_informs.setHorizontallyScrolling(true);
		advertisement.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_weather.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// The ad and notice request runs off the main thread; the reply goes back through
		// handler_AdPic.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getAdPic();
			}
		}).start();
	}

	// 获取广告信息
	private void getAdPic() {
		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("action", "home"));
		// The request sends only the action, with no user id.
		String str = ParameterConnect.parameterConnect(params, "http://app.example/api.php");
		handler_AdPic.sendMessage(handler_AdPic.obtainMessage(100, str));
	}

	Handler handler_AdPic = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			String str = null;
			if (message.obj == null) {
				str = null;
			} else {
				str = message.obj.toString();
			}
			CheckAdInfo(str);
			return false;
		}
	});

	// 判断广告信息
	private void CheckAdInfo(String str) {
		if (str != null) {
			try {
				JSONObject jb = new JSONObject(str);
				// On success the notice text is shown, and "adlist" is read as a nested JSON
				// string holding the link and a relative picture path.
				if (jb.getString("error").equals("1")) {
					String informs = jb.getString("informs");
					TV_informs.setText(informs);
					JSONObject adlist = new JSONObject(jb.getString("adlist"));
					adurl=adlist.getString("piclink");
					// The relative picurl is prefixed with the API host. The view's tag is set to
					// the same URL that is then passed to loadBitmap.
					advertisement.setTag("http://app.example/" + adlist.getString("picurl"));
					// 加载广告图片
					imageLoaderTools.loadBitmap("http://app.example/" + adlist.getString("picurl"), advertisement);
				} else {
					System.out.println("广告获取失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True only between onResume and onPause; it is public and static so that it can be read
	 * without a reference to the activity.
	 */
	public static boolean isForeground = false;
	final public static String KEY_TITLE = "title";
	final public static String KEY_MESSAGE = "message";
	final public static String KEY_EXTRAS = "extras";
	/**
	 * The only action MessageReceiver reacts to.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.sx_traffic_police.MESSAGE_RECEIVED_ACTION";
	private MessageReceiver mMessageReceiver;
	private String checkinfo;
	private String accnum;
	private ImageLoaderTools imageLoaderTools;

	@Override
	protected void onResume() {
		super.onResume();
		// Set after super.onResume so that the flag reflects a resumed activity.
		isForeground = true;
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 注销消息接收的广播
		unregisterReceiver(mMessageReceiver);
		// Releases the location proxy; if fast_processing already stopped it, the call finds null
		// and does nothing.
		stopLocation();
		super.onDestroy();
	}

	// 注册消息接收的广播
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Registered from onCreate with the highest priority allowed for apps, and unregistered in
		// onDestroy.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击头像
		case R.id.head_portrait:
			showPopupWindow(head);
			break;
		// 点击完善资料
		case R.id.improve_data:
			intent = new Intent(this, ImproveDataActivity.class);
			// Started with request code 100, which onActivityResult passes to super without a
			// branch of its own.
			startActivityForResult(intent, 100);
			break;
		case R.id.handle:
			intent = new Intent(this, HandleActivity.class);
			startActivity(intent);
			break;
		case R.id.history_record:
			intent = new Intent(this, HistoryRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.news:
			intent = new Intent(this, NewsActivity.class);
			startActivity(intent);
			break;
		case R.id.illustrate:
			intent = new Intent(this, IllustrateActivity.class);
			startActivity(intent);
			break;
		case R.id.question:
			intent = new Intent(this, QuestionActivity.class);
			startActivity(intent);
			break;
		case R.id.setting:
			intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.about_us:
			intent = new Intent(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		// 点击安全退出
		case R.id.safe_exit: {
			// 防止jpush继续推送
			JPushInterface.setAlias(getApplicationContext(), "", null);
			// Clears the stored user id, so the next onCreate reads an empty id. The alias is
			// cleared before this so pushes stop going to this device.
			SharedPreferences sharedPreferences = getSharedPreferences("userID", Context.MODE_PRIVATE);
			SharedPreferences.Editor e = sharedPreferences.edit();
			e.clear();
			e.commit();
			Intent intent = new Intent(this, LoginActivity.class);
			// CLEAR_TOP together with finish leaves the login screen in place of this activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		}
		// 点击出现侧边栏
		case R.id.user_sidebar:
			dl.open();
			break;
		// 点击驾校
		case R.id.driving_school:
			intent = new Intent(this, SchoolList.class);
			startActivity(intent);
			break;
		case R.id.quick_claims:
			// 快速理赔
			intent = new Intent(this, ListOfInsuranceCompanies.class);
			startActivity(intent);
			break;
		case R.id.fast_processing:
			// Zero in either coordinate means no fix has arrived yet. Location updates stop before
			// the map opens, and the stored coordinates go along as extras.
			if (lon != 0 && lat != 0) {
				stopLocation();
				Intent mapintent = new Intent();
				mapintent.setClass(this, MapActivity.class);
				mapintent.putExtra("lat", lat);
				mapintent.putExtra("lon", lon);
				startActivity(mapintent);
			} else {
				Toast.makeText(this, "正在定位中，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.Advertisement:
			// 广告
			Intent intent_ad = new Intent();
			intent_ad.setAction(Intent.ACTION_VIEW);
			// Only a non-empty link taken from the advertisement reply is opened, in whatever app
			// handles ACTION_VIEW for it.
			if(!adurl.equals("")){
				Uri content_url = Uri.parse(adurl);
				intent_ad.setData(content_url);
				startActivity(intent_ad);
			}
			break;
		default:
			break;
		}
	}

	private void showPopupWindow(View v) {
		// The popup is built once and reused. Its settings are reapplied on every show.
		if (popWindow == null) {
			View view = layoutInflater.inflate(R.layout.pop_select_photo, null);
			popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			initPop(view);
		}
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		// An empty BitmapDrawable background lets touches outside the popup dismiss it on older
		// platform versions.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	// 初始化popupwindow
	public void initPop(View view) {
		photograph = (TextView) view.findViewById(R.id.photograph);
		albums = (TextView) view.findViewById(R.id.albums);
		cancel = (LinearLayout) view.findViewById(R.id.cancel);
		// 点击拍照上传图片
		photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				// The file name comes from the current milliseconds, for example 12345.png. It
				// must not change until the result arrives, because the PHOTOTAKE branch rebuilds
				// the same path from these fields.
				photoSaveName = String.valueOf(System.currentTimeMillis()) + ".png";
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri imageUri = Uri.fromFile(new File(photoSavePath, photoSaveName));
				openCameraIntent.putExtra("orientation", 0);
				// The camera writes the full-size picture to this file, so the result intent is
				// not read for PHOTOTAKE.
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, PHOTOTAKE);
			}
		});
		// 点击从相册上传图片
		albums.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				// Opens any picker for images; the returned Uri is turned into a file path in
				// onActivityResult.
				openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(openAlbumIntent, PHOTOZOOM);
			}
		});
		// 点击关闭
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
	}

	// 重写onActivityResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed results are dropped, and super is then not called either.
		if (resultCode == RESULT_OK) {// 如果返回码是可以用的
			switch (requestCode) {
			case PHOTOTAKE:
				// Both the camera and album branches hand a file path to ClipActivity and expect
				// it back under IMAGE_COMPLETE.
				path = photoSavePath + photoSaveName;
				Intent intent = new Intent(MainActivity.this, ClipActivity.class);
				intent.putExtra("path", path);
				startActivityForResult(intent, IMAGE_COMPLETE);
				break;
			case PHOTOZOOM: // 相册
				if (data != null) {
					Uri photoUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					@SuppressWarnings("deprecation")
					Cursor cursor = managedQuery(photoUri, proj, null, null, null);
					// 文档选择器返回的图片可能没有文件路径，这时先把图片存到缓存文件夹
					int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					path = column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
					if (path == null) {
						// Without a file path, the picked image is decoded from its content stream
						// and saved as a new PNG in the cache folder. A FileNotFoundException is
						// only logged, and the crop screen still gets the path.
						path = photoSavePath + System.currentTimeMillis() + ".png";
						try {
							ImageTools.savePhotoToSDCard(BitmapFactory.decodeStream(getContentResolver().openInputStream(photoUri)), path);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					Intent intent2 = new Intent(MainActivity.this, ClipActivity.class);
					intent2.putExtra("path", path);
					startActivityForResult(intent2, IMAGE_COMPLETE);
				} else {
					return;
				}
				break;
			case IMAGE_COMPLETE:
				// ClipActivity returns the path of the cropped file in the "path" extra.
				final String temppath = data.getStringExtra("path");
				// 给头像设置资源
				head.setImageBitmap(getLocalBitmap(temppath));
				SharedPreferences.Editor mEditor = mSharedPreferences.edit();
				// Saved under the key that onCreate reads, so the cropped picture is shown again
				// on the next launch.
				mEditor.putString("headpath", temppath);
				mEditor.commit();
				// Upload runs on its own thread; its reply comes back through pichandler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						UpLoadHeadPic(temppath);
					}
				}).start();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 从文件路径读取位图（裁剪过的图像）
	public static Bitmap getLocalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			// decodeStream may also return null when the data is not an image; callers pass the
			// result straight to setImageBitmap.
			bitmap = BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	Handler handler_weather = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			String str = null;
			if (message.obj == null) {
				str = null;
			} else {
				str = message.obj.toString();
			}
			CheckWeatherInfo(str);
			return false;
		}
	});

	private void initLocation() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// 只定位一次，最小距离1米
		mLocationManagerProxy.requestLocationData("lbs", -1, 1, amapLocationListener);
		mLocationManagerProxy.setGpsEnable(true);
	}

	/**
	 * Only the AMapLocation callback does work; the plain Location and provider callbacks are
	 * empty.
	 */
	private AMapLocationListener amapLocationListener = new AMapLocationListener() {
		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			if (aMapLocation != null) {
				saveDisconnectLocation(aMapLocation);
			}
		}
	};

	/**
	 * Stay 0 until the first fix; fast_processing treats 0 in either one as "not located yet".
	 */
	double lon = 0;
	double lat = 0;

	// 保存离线后的定位信息
	private void saveDisconnectLocation(AMapLocation aMapLocation) {
		lon = aMapLocation.getLongitude();
		lat = aMapLocation.getLatitude();
		// Stored as strings in "userInfo"; apply writes them in the background without blocking
		// the callback.
		editor.putString("lon", String.valueOf(lon));
		editor.putString("lat", String.valueOf(lat));
		editor.apply();
		// 网络请求天气信息
		new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println("开始天气信息");
				getWeatherInfo();
			}
		}).start();
		mLatLonPoint = new LatLonPoint(lat, lon);
		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
		getAddressByLatLng(mLatLonPoint);
	}

	private void getWeatherInfo() {
		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("lng", Double.toString(lon)));
		params.add(new BasicNameValuePair("lat", Double.toString(lat)));
		params.add(new BasicNameValuePair("action", "weather"));
		String str = ParameterConnect.parameterConnect(params, "http://app.example/api.php");
		// A null reply makes CheckWeatherInfo show a failure toast.
		handler_weather.sendMessage(handler_weather.obtainMessage(100, str));
	}

	// 显示天气信息(首页)
	private void CheckWeatherInfo(String str) {
		if (str != null) {
			try {
				JSONObject jb = new JSONObject(str);
				if (jb.getString("error").equals("1")) {
					// Shown as the night value, then the day value, each followed by ℃.
					temperature.setText(jb.getString("weather_night") + "℃~" + jb.getString("weather_day") + "℃");
					String weather_now = jb.getString("weather_now");
					// weather_now is comma separated. Index 0 is a time text shown after the date,
					// 1 the condition, 2 an icon URL and 3 a second text shown beside the
					// condition. For example, "a,b,c,d" shows "b  d" and loads icon c.
					String[] weather_nows = weather_now.split(",");
					washcar.setText(jb.getString("wash_car") + "洗车");
					weather.setText(weather_nows[1] + "  " + weather_nows[3]);
					// The condition is also stored in "userInfo" under "weather".
					editor.putString("weather", weather_nows[1]);
					editor.apply();
					String datetime = jb.getString("nowtime");
					// nowtime is read as digits, year first. Characters 4-5 give the month and 6-7
					// the day; the year is only printed.
					char[] date = datetime.toCharArray();
					String year = new String(date, 0, 4);
					String month = new String(date, 4, 2);
					String day = new String(date, 6, 2);
					System.out.println(year + month + day);
					time.setText("更新于" + month + "月" + day + "日" + weather_nows[0]);
					// The icon URL is set as tag and also passed to loadBitmap, as with the
					// advertisement.
					iv_weather.setTag(weather_nows[2]);
					imageLoaderTools.loadBitmap(weather_nows[2], iv_weather);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "天气信息更新失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddressByLatLng(LatLonPoint latLonPoint) {
		// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		// Asynchronous; the answer arrives in onRegeocodeSearched on the registered listener.
		geocodeSearch.getFromLocationAsyn(query);
	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Code 0 is the success case here. Any other code shows the network error string, and the
		// city label keeps its old text.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				// The city is shown only when a formatted address exists, even though the
				// formatted address itself is not used.
				String city = result.getRegeocodeAddress().getCity();
				current_position.setText(city);
			}
		} else {
			Toast.makeText(this, getString(R.string.map_neterr), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
	}

	private void stopLocation() {
		// 移除定位请求
		if (mLocationManagerProxy != null) {
			// Removes the listener before destroying the proxy. The field is set to null
			// afterwards, so later calls skip this block.
			mLocationManagerProxy.removeUpdates(amapLocationListener);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
	}

	// 自定义消息接收器
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts with any other action are ignored. The extras line is appended only when
			// ExampleUtil.isEmpty says extras has content.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String message = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + message + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}

	// 上传头像
	public void UpLoadHeadPic(String path) {
		// Runs on the upload thread. The cropped file is base64 encoded and sent as a PNG data
		// URI.
		String bitmapbit = Bit2base64.bit2Base64(path);
		String smallpic_after = "data:image/png;base64," + bitmapbit;
		// Re-read from preferences at upload time rather than taken from the field read in
		// onCreate.
		userID = getSharedPreferences("userID", Context.MODE_PRIVATE).getString("userID", "");
		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("uid", userID));
		params.add(new BasicNameValuePair("pic", smallpic_after));
		params.add(new BasicNameValuePair("action", "userpic"));
		String str = ParameterConnect.parameterConnect(params, "http://app.example/api.php");
		pichandler.sendMessage(pichandler.obtainMessage(100, str));
	}

	Handler pichandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// Same null handling as the other handlers: a null reply reaches CheckPic as null.
			String str = message.obj == null ? null : message.obj.toString();
			CheckPic(str);
			return false;
		}
	});

	public void CheckPic(String str) {
		if (str != null) {
			try {
				JSONObject jb = new JSONObject(str);
				// Both outcomes show the server's "msg" text; a missing "msg" throws and is only
				// logged.
				if (jb.getString("error").equals("1")) {

					String message = jb.getString("msg");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					String message = jb.getString("msg");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			// A null reply, meaning no response text came back, only prints a line and shows
			// nothing to the user.
			System.out.println("用户验证失败！");
		}
	}
}
