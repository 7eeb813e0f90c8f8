/*
 * Shows the drivers involved in one accident, chosen by the "accNum" and "state" extras. InitView
 * binds the views and reads the stored user id, InitData fetches from api.php on a worker thread,
 * and the main-thread Handler fills the driver rows from the reply. The accident book button opens
 * AccidentActivity with the accnum from that reply. It stays unclickable until a successful reply
 * arrives, and for two review states it is hidden altogether. A third row appears only when the
 * reply lists a second other driver.
 */
package com.example.sx_traffic_police;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import control.ParameterConnect;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DutyDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Rows filled from driverinfo, from the first othersinfo entry, and from the second othersinfo
     * entry respectively.
     */
    private TextView my_name, my_mobile, my_carplate, my_cartype;
    private TextView user_name, user_mobile, user_carplate, user_cartype;
    private TextView three_name, three_mobile, three_carplate, three_cartype;
    private LinearLayout three_layout;
    private Button accident_book;

    private ImageView back;
    private String shiguID; // 事故编号
    /**
     * Accident number read from the reply's driverinfo and sent to AccidentActivity; shiguID, by
     * contrast, came from the intent.
     */
    private String accnum;
    private static JSONArray array = null;
    private ProgressDialog dialog;
    private String userID;
    private String state;
    private String activityflag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duty_detail);
        InitView();
        InitData();
    }

    private void InitView() {
        Intent intent = getIntent();
        shiguID = intent.getStringExtra("accNum");
        state = intent.getStringExtra("state");

        // User id saved under "userID"; it is an empty string when nothing is stored.
        userID = getSharedPreferences("userID", Context.MODE_PRIVATE)
                .getString("userID", "");

        dialog = new ProgressDialog(DutyDetailActivity.this);
        dialog.setMessage("正在加载中，请稍后.....");

        my_name = (TextView) findViewById(R.id.my_name);
        my_mobile = (TextView) findViewById(R.id.my_mobile);
        my_carplate = (TextView) findViewById(R.id.my_carplate);
        my_cartype = (TextView) findViewById(R.id.my_cartype);

        user_name = (TextView) findViewById(R.id.user_name);
        user_mobile = (TextView) findViewById(R.id.user_mobile);
        user_carplate = (TextView) findViewById(R.id.user_carplate);
        user_cartype = (TextView) findViewById(R.id.user_cartype);

        back = (ImageView) findViewById(R.id.exit_duty_detail);

        three_name = (TextView) findViewById(R.id.three_name);
        three_mobile = (TextView) findViewById(R.id.three_mobile);
        three_carplate = (TextView) findViewById(R.id.three_carplate);
        three_cartype = (TextView) findViewById(R.id.three_cartype);

        three_layout = (LinearLayout) findViewById(R.id.three_layout);
        // Stays hidden until a reply that lists more than one other driver arrives.
        three_layout.setVisibility(View.GONE);
        accident_book = (Button) findViewById(R.id.accident_book);
        // state comes from the intent and must be non-null, since equals is called on it.
        if (state.equals("审核通过/责任未认定") || state.equals("待审核")) {
            accident_book.setVisibility(View.GONE);
        }
        back.setOnClickListener(this);
        accident_book.setOnClickListener(this);

        // This must come after setOnClickListener, which makes the view clickable again. The
        // button stays unclickable until a success reply, so a tap before then cannot open
        // AccidentActivity with accnum still null.
        accident_book.setClickable(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_duty_detail:
                finish();
                break;

            case R.id.accident_book:
                Intent intent = new Intent(DutyDetailActivity.this,
                        AccidentActivity.class);
                // Forwards the accnum from the reply, under the key "shiguID".
                intent.putExtra("shiguID", accnum);
                startActivity(intent);

                break;
        }
    }

    private void InitData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                getData();
            }
        }).start();
    }

    /**
     * Sends uid, accNum and action=passaccnum, then posts the reply as message 100 so that parsing
     * runs on the main thread.
     */
    private void getData() {
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        pairs.add(new BasicNameValuePair("uid", userID));
        pairs.add(new BasicNameValuePair("accNum", shiguID));
        pairs.add(new BasicNameValuePair("action", "passaccnum"));
        pairs.add(new BasicNameValuePair("action", "passaccnum"));
        String info = ParameterConnect.parameterConnect(pairs,
                "http://traffic.example/api.php");
        handler.sendMessage(handler.obtainMessage(100, info));
    }

    /**
     * Runs on the main thread and turns a null obj into null before parsing.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            String res;
            if (msg.obj == null) {
                res = null;
            } else {
                res = msg.obj.toString();
            }
            CheckDutyDetail(res);

            return false;
        }
    });

    /**
     * On error "1", driverinfo fills the first row and supplies accnum. othersinfo comes in two
     * shapes: a JSON array, or a JSON object whose key "1" holds the single other driver. Any
     * other error code or a null reply changes nothing. A missing key stops filling at that key,
     * with the button already made clickable.
     */
    private void CheckDutyDetail(String response) {
        if (response != null) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                String error = jsonObject.getString("error");
                if (error.equals("1")) {
                    accident_book.setClickable(true);

                    JSONObject driverinfo = new JSONObject(jsonObject.getString("driverinfo"));
                    my_name.setText(driverinfo.getString("driverName"));
                    my_mobile.setText(driverinfo.getString("driverMobile"));
                    my_carplate.setText(driverinfo.getString("Plate"));
                    my_cartype.setText(driverinfo.getString("cType"));

                    String otherInfo = jsonObject.getString("othersinfo");
                    accnum = driverinfo.getString("accnum");
                    // The array form starts with '['. Its first entry fills the second row, and a
                    // second entry, when the length is not 1, fills and shows the third row. An
                    // empty array makes getJSONObject(0) throw, and the catch only logs it.
                    if (otherInfo.startsWith("[")) {

                        array = new JSONArray(jsonObject.getString("othersinfo"));
                        JSONObject others = array.getJSONObject(0);
                        user_name.setText(others.getString("driverName"));
                        user_mobile.setText(others.getString("driverMobile"));
                        user_carplate.setText(others.getString("Plate"));
                        user_cartype.setText(others.getString("cType"));
                        if (array.length() != 1) {
                            three_layout.setVisibility(View.VISIBLE);
                            JSONObject theothers = array.getJSONObject(1);
                            three_name.setText(theothers.getString("driverName"));
                            three_mobile.setText(theothers.getString("driverMobile"));
                            three_carplate.setText(theothers.getString("Plate"));
                            three_cartype.setText(theothers.getString("cType"));
                        }
                    } else {
                        JSONObject othersob = new JSONObject(jsonObject.getString("othersinfo"));

                        // Object form: only the entry under key "1" is read.
                        JSONObject othersinfo = new JSONObject(othersob.getString("1"));
                        user_name.setText(othersinfo.getString("driverName"));
                        user_mobile.setText(othersinfo.getString("driverMobile"));
                        user_carplate.setText(othersinfo.getString("Plate"));
                        user_cartype.setText(othersinfo.getString("cType"));

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
}
