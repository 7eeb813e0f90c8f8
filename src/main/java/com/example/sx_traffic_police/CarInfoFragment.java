/*
 * Shows the signed-in user's cars in a swipeable list and lets the user add, edit or delete them.
 * On creation it reads the user id from preferences, shows a progress dialog and fetches the list
 * with action getcar on a worker thread. The reply comes back through handler on the main thread,
 * where CheckCarinfo and InitCarList rebuild the shared data list before the adapter is refreshed.
 * Swiping a row removes it locally, then sends delcar on another thread, and delhandler shows the
 * server's reply. The host activity must be an ImproveDataActivity; a message with what 1 sent to
 * mHandler clears the list and fetches it again.
 */
package com.example.sx_traffic_police;

import adapter.SwipeAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import asynctask.ImageLoaderTools;

import control.ParameterConnect;

import entity.CarInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widget.ListViewCompat;

public class CarInfoFragment extends Fragment {
    private ProgressDialog loadingDialog;
    private ListViewCompat mListView;
    private Button add_car_button;
    private String userID; /*用户的id*/
    /**
     * Static, so every instance of this fragment shares these two fields; InitCarList uses them
     * only as scratch while parsing.
     */
    private static JSONArray array = null;
    private static JSONObject item = null;/*返回是一个大的JSONArray对象,里面包含一个个JSONObject对象*/

    /**
     * 存放车辆信息--用于展示listView
     **/
    private List<CarInfo> data = new ArrayList<>();

    ImageLoaderTools imageLoaderTools;

    SwipeAdapter mAdapter;

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.car_info, container, false);
        // Falls back to the empty default when nothing was saved under this key, and that value is
        // still sent as uid.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userID",  Context.MODE_PRIVATE);
        userID = sharedPreferences.getString("userID", "");
        imageLoaderTools = new ImageLoaderTools(getActivity());

        // initView must run first: it creates mAdapter, which the reply handler calls
        // notifyDataSetChanged on.
        initView();
        initData();

        add_car_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddCarActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    private void initData() {
        // Both branches create the dialog and start the same fetch, so the result does not depend
        // on isFinishing.
        if(!getActivity().isFinishing()){
            System.out.println(getActivity()+"++++++++++++++++++++++++");
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setMessage("正在加载中，请稍后....");
            loadingDialog.show();
            /*-------------获取车辆的信息-----------------*/
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getCarInfo();/*车辆信息*/
                }
            }).start();
        }else {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setMessage("正在加载中，请稍后....");
            loadingDialog.show();
            /*-------------获取车辆的信息-----------------*/
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getCarInfo();/*车辆信息*/
                }
            }).start();
        }
    }


    /**
     * 获取车辆的信息
     **/

    public void getCarInfo() {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", userID));/*添加一个键值对*/
        params.add(new BasicNameValuePair("action", "getcar"));/*添加一个键值对*/
        String url = "http://traffic.example/api.php";
        String info = ParameterConnect.parameterConnect(params, url);
        // The what value 100 is never checked by the callback; a null reply is still posted so the
        // dialog gets dismissed.
        handler.sendMessage(handler.obtainMessage(100, info));
    }

    /**
     * 创建一个Handler对象,处理从网络中获取到的数据
     **/
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String res;
            if (msg.obj == null) {
                res = null;
            } else {
                res = msg.obj.toString();
            }
            // Parsing comes before notifyDataSetChanged so the adapter redraws from the rebuilt
            // list.
            CheckCarinfo(res);/*Json字符串--车辆信息*/
            loadingDialog.dismiss();
            mAdapter.notifyDataSetChanged();
            return false;
        }
    });



    /**
     * 获取后台返回的数据,系统消息
     **/

    public void CheckCarinfo(String response) {
        JSONObject jsonObject = null;
        if (response != null) {
            try {
                jsonObject = new JSONObject(response);/*一个大的JSONObject对象*/
                // A missing error or clist key throws JSONException, which the catch below only
                // logs; the list is left as it was and no toast appears.
                String error = jsonObject.getString("error");
                // Success is the string "1", so a numeric 1 in the JSON still matches through
                // getString.
                if (error.equals("1")) {/*获取成功,解析车辆列表*/
                    String clist = jsonObject.getString("clist");/*车辆信息*/
                    InitCarList(clist);
                    Toast.makeText(view.getContext(), "获取车辆信息成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(view.getContext(), "暂无车辆信息", Toast.LENGTH_SHORT).show();
                    System.out.println("失败反馈回的消息：");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("获取车辆信息失败！");
        }
    }

    /**
     * 车辆信息
     **/
    public void InitCarList(String clist) {
        try {
            // The old rows are cleared only after clist parses as an array, so an unparsable clist
            // keeps the previous list. If item 3 lacks a key such as ccolor, getString throws and
            // only items 1 and 2 stay in data.
            array = new JSONArray(clist);/*需要解析的车辆的JSON信息*/
            data.clear();
            for (int i = 0; i < array.length(); i++) {
                CarInfo carInfo = new CarInfo();
                item = array.getJSONObject(i);/*需要解析的车辆的JSON信息*/
                carInfo.setCid(item.getString("cid"));
                carInfo.setPid(item.getString("pid"));
                carInfo.setPname(item.getString("pname"));
                carInfo.setLid(item.getString("lid"));
                carInfo.setLetter(item.getString("letter"));
                carInfo.setLicPlate(item.getString("licplate"));
                carInfo.setCtypeid(item.getString("ctypeid"));
                carInfo.setCtype(item.getString("ctype"));
                carInfo.setCcolor(item.getString("ccolor"));
                carInfo.setCinsuranceid(item.getString("cinsuranceid"));
                carInfo.setCinsurance(item.getString("cinsurance"));
                carInfo.setBydate(item.getString("bydate"));
                carInfo.setCarpic(item.getString("carpic"));
                carInfo.setPosttime(item.getString("posttime"));
                /**
                 * 车牌号和车型存放到SharePreference中
                 * key:mycarplate 车牌号
                 * key:mycartype 车的类型
                 * 每辆车都会覆盖前一辆，只保留列表中最后一辆车的信息
                 * */
                SharedPreferences sharedPreferences = view.getContext().getSharedPreferences("carInfo",  Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("mycarplate", carInfo.getLicPlate());
                edit.putString("mycartype", carInfo.getCtype());
                edit.apply();
                data.add(carInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigned in onAttach, where the cast throws ClassCastException if the host is any other
     * activity.
     */
    private ImproveDataActivity mActivity;

    private void initView() {

        mListView = (ListViewCompat) view.findViewById(R.id.listview);
        add_car_button = (Button) view.findViewById(R.id.add_car_info);
        // The list's right-hand view width is passed in so the adapter can size each row's swipe
        // action area.
        mAdapter = new SwipeAdapter(getActivity(), data, imageLoaderTools, mListView.getRightViewWidth());
        mAdapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
                /*删除item*/
                mListView.deleteItem(mListView.getChildAt(position - mListView.getFirstVisiblePosition())/*需要删除的View*/);
                // Taken before data.remove, because removing shifts every later row down by one.
                final CarInfo delCarInfo = data.get(position);/*需要删除的对象*/
                /*删除数据*/
                data.remove(position);/*移除当前item*/
                mAdapter.notifyDataSetChanged();

                // The row is already gone locally; nothing puts it back if the server refuses the
                // delete.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deleteCarInfo(delCarInfo);/*点击删除时*/
                    }
                }).start();
            }
        });

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /*点击ListView行数，跳转到车辆信息修改界面*/
                Intent intent = new Intent(getActivity(), UpdateCarInfoActivity.class);
                /*获得当前对应行数的车辆信息*/
                CarInfo carInfo = data.get(position);
                Bundle bundle = new Bundle();/*定义一个Bundle对象*/
                bundle.putSerializable("carInfo", carInfo);
                // Sent as the extra action with the value "update", so UpdateCarInfoActivity can
                // tell an edit from an add.
                bundle.putSerializable("action", "update");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ImproveDataActivity) activity;
        // Gives the host a handler it can use later to ask this fragment to reload.
        mActivity.setHandler(mHandler);
    }

    /**
     * Only what 1 is handled: it clears the list and fetches it again. Any other message is
     * ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                if (data.size() != 0) {
                    data.clear();
                }
                initData();
            }
        }
    };

    /**
     * 删除一条车辆信息
     **/
    public void deleteCarInfo(CarInfo carInfo) {
        String cid = carInfo.getCid();
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("cid", cid));/*添加一个键值对*/
        params.add(new BasicNameValuePair("action", "delcar"));/*添加一个键值对*/
        String url = "http://traffic.example/api.php";
        String info = ParameterConnect.parameterConnect(params, url);
        System.out.println("回传消息"+info);
        // Posts to delhandler, which runs CheckDelCarinfo on the main thread so it can show a
        // toast.
        delhandler.sendMessage(delhandler.obtainMessage(100, info));
    }

    /**
     * 创建一个Handler对象,处理从网络中获取到的数据
     **/
    Handler delhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String res;
            if (msg.obj == null) {
                res = null;
            } else {
                res = msg.obj.toString();
            }
            CheckDelCarinfo(res);/*是否删除成功了*/
            return false;
        }
    });
    /**
     * 获取后台返回的数据,系统消息
     **/

    public void CheckDelCarinfo(String response) {
        JSONObject jsonObject = null;
        if (response != null) {
            try {
                jsonObject = new JSONObject(response);/*一个大的JSONObject对象*/
                String error = jsonObject.getString("error");
                if (error.equals("1")) {/*删除成功*/
                    String msg = jsonObject.getString("msg");/*系统消息*/
                    // The success toast shows only while rows remain. Deleting the last car gives
                    // no toast, while a failure message is always shown.
                    if(this.data.size()>0){
                        Toast.makeText(view.getContext(), msg, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    String msg = jsonObject.getString("msg");/*系统消息*/
                    Toast.makeText(view.getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("删除车辆失败！");
        }
    }
}
