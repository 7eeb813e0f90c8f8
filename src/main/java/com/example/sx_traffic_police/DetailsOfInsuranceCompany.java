/*
 * Shows one insurance company's details, using the iid passed in the launching intent. onCreate
 * sets up the image switcher and then fetches action insuranceshow on a worker thread. The reply
 * comes back through handler on the main thread, where the ilist object fills the name, address
 * and introduction views. It also builds the image URL array and one indicator dot per image, and
 * wires the phone button to place a call. Horizontal swipes on the switcher move currentPosition
 * within the tips bounds, reload that image and re-highlight the dot, and makeView supplies the
 * switcher's image views.
 */
package com.example.sx_traffic_police;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import asynctask.SwitcherImageloaderTools;

import control.ParameterConnect;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsOfInsuranceCompany extends Activity implements ViewSwitcher.ViewFactory, View.OnTouchListener, View.OnClickListener {
    private ImageButton back;
    private LinearLayout linearLayout;
    private ProgressDialog loadingDialog;
    private TextView textView_insurance_name, textView_insurance_address, textView_insurance_introduction;
    private ImageButton button_insurance_phone;
    /**
     * These three fields are static, so they are shared across every instance of this activity and
     * keep their last values between launches.
     */
    private static String[] imgurl;
    private static JSONObject item = null;
    private static JSONArray pictureurllist = null;
    /**
     * Starts empty, so a swipe before data arrives changes nothing. The bound tips.length - 1 is
     * -1 and currentPosition stays 0, so each swipe only shows a toast.
     */
    private ImageView[] tips = new ImageView[0];
    private int currentPosition = 0;
    private ImageSwitcher mImageSwitcher;
    private float downX;
    private SwitcherImageloaderTools switcherImageloaderTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_of_insurance_company);
        //从intent对象中获取必要加载的数据id
        Intent intent = getIntent();
        final String iid = intent.getStringExtra("iid");
        //创造ProgressDialog对象
        loadingDialog = new ProgressDialog(this);
        back = (ImageButton) findViewById(R.id.insurancedetail_back);
        switcherImageloaderTools = new SwitcherImageloaderTools(this);
        loadingDialog.setTitle("正在加载保险公司详情中");
        mImageSwitcher = (ImageSwitcher) findViewById(R.id.Details_Of_Insurance_Company_imageSwitcher);
        // The factory must be set before any image load, since the switcher needs it to create the
        // ImageView children it displays.
        mImageSwitcher.setFactory(this);
        mImageSwitcher.setOnTouchListener(this);
        back.setOnClickListener(this);
        linearLayout = (LinearLayout) findViewById(R.id.viewGroup);
        // The dialog has to exist before initData calls show.
        initData(iid);
    }

    private void initData(final String iid) {
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                getInsuranceCompanyDetail(iid);//保险公司详情
            }
        }).start();
    }

    /**
     * Runs on the worker thread; a null reply is still posted so the dialog is dismissed.
     */
    private void getInsuranceCompanyDetail(String iid) {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("iid", iid));/*添加一个键值对*/
        params.add(new BasicNameValuePair("action", "insuranceshow"));/*添加一个键值对*/
        String url = "http://traffic.example/api.php";
        String data = ParameterConnect.parameterConnect(params, url);
        handler.sendMessage(handler.obtainMessage(100, data));
    }

    /**
     * Created on the main thread with no Looper argument, so parsing and all view updates in the
     * callback run there.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String data;
            if (msg.obj == null) {
                data = null;
            } else {
                data = msg.obj.toString();
            }
            CheckInsuranceCompanyDetail(data);
            loadingDialog.dismiss();
            return false;
        }
    });

    private void CheckInsuranceCompanyDetail(String data) {
        JSONObject jsonObject = null;
        if (data != null) {
            System.out.println("InsuranceCompanyDetailJSON数据：：：：：：：：：：：：：：：：：：：：：：：：：" + data);
            try {
                jsonObject = new JSONObject(data);
                String error = jsonObject.getString("error");
                // Success is the string "1". Any other value shows the server's msg, and a missing
                // msg key throws into the catch without a toast.
                if (error.equals("1")) {
                    String ilist = jsonObject.getString("ilist");
                    InitInsuranceCompanyDetail(ilist);
                    System.out.println("InsuranceCompanyDetailJSON数据：：：：：：：：：：：：：：：：：：：：：：：：：" + ilist);
                } else {
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(this, "获取保险公司详情失败!失败原因：" + msg, Toast.LENGTH_SHORT).show();
                    System.out.println("失败反馈回的消息：" + msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("获取保险公司详情失败！");
        }
    }

    private void InitInsuranceCompanyDetail(String ilist) {
        try {
            System.out.println("InsuranceCompanyDetailJSON数据：：：：：：：：：：：：：：：：：：：：：：：：：" + ilist);
            // ilist is parsed as a single object, not an array. A missing key makes getString
            // throw, so any fields already set stay and the phone button is left unwired.
            item = new JSONObject(ilist);
            textView_insurance_name = (TextView) findViewById(R.id.Details_Of_Insurance_Company_name);
            textView_insurance_address = (TextView) findViewById(R.id.Details_Of_Insurance_Company_adress);
            textView_insurance_introduction = (TextView) findViewById(R.id.Details_Of_Insurance_Company_introduction);
            button_insurance_phone = (ImageButton) findViewById(R.id.Details_Of_Insurance_Company_ib);
            textView_insurance_name.setText(item.getString("iName"));
            System.out.println(item.getString("iName"));
            textView_insurance_address.setText(item.getString("iLocation"));
            textView_insurance_introduction.setText(item.getString("introduction"));
            final String phonenumber = item.getString("itel");
            final String iPiclist = item.getString("iPiclist");
            // The literal string "false" means no pictures. One placeholder tip keeps the swipe
            // bounds at a single item, so imgurl is never indexed for this company.
            if (iPiclist.equals("false")) {
                currentPosition = 0;
                tips = new ImageView[1];

                ImageView mImageView = new ImageView(this);
                tips[0] = mImageView;

                mImageSwitcher.setClickable(false);
                //没有图片时显示默认图片
                mImageSwitcher.setImageResource(R.drawable.info);
            } else {
                //初始化数据；
                System.out.println("iPiclist::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::" + iPiclist);
                pictureurllist = new JSONArray(iPiclist);
                System.out.println(pictureurllist.length());
                // The slideshow starts in the middle. For example, 5 images start at index 2 and 4
                // images also start at 2; one image starts at 0, which 1 / 2 would also give.
                if (pictureurllist.length() == 1) {
                    currentPosition = 0;
                } else {
                    currentPosition = pictureurllist.length() / 2;
                }
                //动态创建一个字符数组
                imgurl = new String[pictureurllist.length()];
                //初始化其他图片的地址
                for (int i = 0; i < pictureurllist.length(); i++) {
                    // Commas are stripped from each entry before it is joined to the site root.
                    imgurl[i] = "http://traffic.example/" + pictureurllist.getString(i).replace(",", "");
                    System.out.println(":::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::" + imgurl[i]);
                }

                switcherImageloaderTools.loadBitmap(imgurl[currentPosition], mImageSwitcher);

                // One dot per image, added to linearLayout in image order, so dot i matches
                // imgurl[i].
                tips = new ImageView[pictureurllist.length()];
                for (int i = 0; i < pictureurllist.length(); i++) {

                    ImageView mImageView = new ImageView(this);
                    tips[i] = mImageView;

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    layoutParams.rightMargin = 3;
                    layoutParams.leftMargin = 3;

                    mImageView.setBackgroundResource(R.drawable.page_indicator_unfocused);

                    linearLayout.addView(mImageView, layoutParams);
                }

            }

            // Runs for both branches, so the dot for the starting image is highlighted.
            setImageBackground(currentPosition);

            button_insurance_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    // Places the call directly rather than opening the dialer, which needs the
                    // CALL_PHONE permission.
                    intent.setAction("android.intent.action.CALL");
                    intent.setData(Uri.parse("tel:"
                            + phonenumber));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlights the dot whose index equals selectItems; an index outside the array leaves every
     * dot unfocused.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the x position of the press and release is compared; moves in between are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float lastX = event.getX();
                //向右滑动：当前已经是第一张图片时不能再移动
                if (lastX > downX) {
                    if (currentPosition > 0) {
                        mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(
                                getApplication(), R.anim.left_in));
                        mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
                                getApplication(), R.anim.right_out));
                        currentPosition--;
                        switcherImageloaderTools.loadBitmap(imgurl[currentPosition], mImageSwitcher);
                        setImageBackground(currentPosition);
                    } else {
                        Toast.makeText(getApplication(), "已经是第一张",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                //向左滑动：当前位置已经是最后一张图片时不能再移动
                if (lastX < downX) {
                    // tips.length bounds the forward step, so imgurl is indexed only while a dot
                    // exists for that position.
                    if (currentPosition < tips.length - 1) {
                        mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(
                                getApplication(), R.anim.right_in));
                        mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
                                getApplication(), R.anim.lift_out));
                        currentPosition++;
                        switcherImageloaderTools.loadBitmap(imgurl[currentPosition], mImageSwitcher);
                        setImageBackground(currentPosition);
                    } else {
                        Toast.makeText(getApplication(), "到了最后一张",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        // Returning true consumes ACTION_DOWN, which is needed for the matching ACTION_UP to reach
        // this listener.
        return true;
    }

    @Override
    public View makeView() {
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(0xFF000000);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ImageSwitcher.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        return imageView;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; any other clicked view is ignored.
        switch (v.getId()) {
            case R.id.insurancedetail_back:
                onBackPressed();
                break;

        }
    }
}
