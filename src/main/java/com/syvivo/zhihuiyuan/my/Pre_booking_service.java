/*
 * Lists the services the user has applied for. init starts a worker thread that stores the
 * request's JSON in jsonOut and then signals handler. On the UI thread, handler ends the
 * pull-refresh indicator and, for status 0, turns each detail entry into a
 * Pre_booking_service_model with matching name and value lists. It then sets a new
 * Pre_booking_Adapter. After a deletion, that adapter restarts this activity, which triggers a
 * fresh fetch.
 */
package com.syvivo.zhihuiyuan.my;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvivo.zhihuiyuan.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.NetWork;

/**
 * 显示申请过的服务
 */
public class Pre_booking_service extends Activity implements View.OnClickListener {


    //控件
    private ImageView left_iv;
    private PullToRefreshListView mListView;
    private TextView title_tv;


    //数据
    private JSONObject jsonOut;

    //list
    private ArrayList<Pre_booking_service_model> list =new ArrayList<Pre_booking_service_model>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pre_booking_service);
        init();
    }

    private void init() {

        left_iv=(ImageView) findViewById(R.id.left_iv);
        left_iv.setOnClickListener(this);

        title_tv=(TextView) findViewById(R.id.title_tv);
        title_tv.setText(R.string.pre_book_service);

        mListView = (PullToRefreshListView) findViewById(R.id.list_view);

        new Thread(runnable).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_iv:
                finish();
                break;
        }
    }


    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            NetWork net =new NetWork();
            jsonOut = net.SubmitGetRequest(Constants.GetRequest_url);
            // Signals 1 even for a null response; handler's getInt then throws, and the catch
            // leaves the list cleared without setting an adapter.
            handler.sendEmptyMessage(1);
        }
    };

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        mListView.onRefreshComplete();
                        int status = jsonOut.getInt("status");
                        // Cleared before the status check, but only status 0 sets a new adapter on
                        // the list.
                        list.clear();
                        if(status==0) {
                            // 获取详细信息
                            JSONArray detail = jsonOut.getJSONArray("detail");
                            Log.i("ceshi","detail===   "+detail);
                            for (int i = 0; i < detail.length(); i++) {
                                // Fresh lists per entry, so each model owns its own pair; name and
                                // value are appended together, so index i in one matches index i
                                // in the other, which Pre_booking_Adapter relies on.
                                ArrayList<String> name_list =new ArrayList<String>();//用于存储名称
                                ArrayList<String> value_list =new ArrayList<String>();//用于存储相关的值
                                JSONObject json = detail.getJSONObject(i);
                                String slug=json.getString("slug");//申请服务标题
                                String subslug=json.getString("subslug");//子标题，申请公司名称
                                String create_time=json.getString("create_time");
                                // The entry's "status" becomes status_read; Pre_booking_Adapter
                                // shows the unconfirmed label only when it equals "unread".
                                String status_read=json.getString("status");
                                int service_id=json.getInt("id");

                                JSONArray json_array = json.getJSONArray("content");
                                for (int j = 0; j < json_array.length(); j++) {
                                    JSONObject json_content = json_array.getJSONObject(j);
                                    String name=json_content.getString("name");
                                    String value=json_content.getString("value");

                                    value_list.add(value);
                                    name_list.add(name);

                                }

                                Pre_booking_service_model pbsm = new Pre_booking_service_model(
                                        slug,create_time,service_id, status_read, name_list,subslug,value_list);
                                list.add(pbsm);


                            }

                            Pre_booking_Adapter pba = new Pre_booking_Adapter(Pre_booking_service.this,list,Pre_booking_service.this);
                            mListView.setAdapter(pba);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

}
