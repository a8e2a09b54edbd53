/*
 * Runs the first step of phone registration: it requests an SMS code for the entered number,
 * counts down before another request is allowed, then checks the code with the server. Each
 * network call runs on a new thread, stores its JSON reply in a field, and posts message 1 to a
 * Handler created with the activity, which reads that field and updates the screen. A successful
 * send stores the server's session_id in Constants.SESSION_ID and starts a 60-second countdown on
 * the code button. A successful check passes the mobile number and code to RegisteredtwoActivity
 * and closes this screen, and Back opens LoginActivity instead.
 */
package com.syvivo.zhihuiyuan.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvivo.zhihuiyuan.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.NetWork;

public class RegisteredActivity extends Activity implements View.OnClickListener {
    private TextView get_code;
    private Button register;
    /**
     * jsonOut_verify and jsonOut start as empty objects and are replaced by the replies of the
     * verify and send-code requests; the handlers read them only after the worker thread posts its
     * message.
     */
    private JSONObject jsonIn, jsonOut_verify = new JSONObject(),
            jsonOut = new JSONObject();
    private Context mContext;
    private int status;
    private EditText phone_num, code;
    private String info, Content, detail, Code;
    /**
     * Seconds left on the resend countdown; set to 60 on a successful send and decremented by run.
     */
    private int time;

    private final String mPageName = "RegisteredActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registered_activity);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        mContext = this;
        MobclickAgent.setDebugMode(true);
        // With automatic activity tracking off, the onPageStart/onPageEnd calls in onResume and
        // onPause under mPageName are the page records for this screen.
        MobclickAgent.openActivityDurationTrack(false);
        get_code = (TextView) findViewById(R.id.get_code);

        register = (Button) findViewById(R.id.register);
        phone_num = (EditText) findViewById(R.id.phone_num);
        code = (EditText) findViewById(R.id.code);
        register.setOnClickListener(this);
        get_code.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }

    /**
     * Sends the phone number and typed code for verification off the main thread; if the request
     * throws, no message is posted and the screen shows nothing.
     */
    Runnable runnable_reg = new Runnable() {

        @Override
        public void run() {
            try {
                NetWork net = new NetWork();
                jsonOut_verify = net.SubmitVerifyCode(Constants.VerifyCode,
                        phone_num.getText().toString(), code.getText()
                        .toString());
                reg_handle.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    Handler reg_handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // Status 0 means the code was accepted; a null reply throws here and is
                        // only logged, so the user sees no toast.
                        if (jsonOut_verify.getInt("status") == 0) {
                            Intent i = new Intent();
                            i.setClass(RegisteredActivity.this,
                                    RegisteredtwoActivity.class);
                            // The second step needs both values again for its register request, so
                            // they travel as extras.
                            Bundle bundle = new Bundle();
                            bundle.putString("mobile", phone_num.getText()
                                    .toString());
                            bundle.putString("verify", code.getText()
                                    .toString());
                            i.putExtras(bundle);
                            startActivity(i);
                            // Finishing removes this step, which is why RegisteredtwoActivity's
                            // Back key has to start a fresh instance.
                            finish();
                        } else {
                            Toast.makeText(RegisteredActivity.this, "验证码错误",
                                    1000).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                // Blocked until the reply comes, so a second tap cannot start a second countdown.
                get_code.setClickable(false);
                new Thread(runnable).start();
                break;
            case R.id.register:
                // No local check is made, so empty fields reach the server as empty strings.
                new Thread(runnable_reg).start();
                break;

            default:
                break;
        }
    }

    // 定时获取倒计时
    Handler handler_time = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    get_code.setText(time + "秒");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Countdown tick: the first call runs on the thread started in handler_Send, and later ones
     * are posted to handler_time every second. Starting from time = 60 the label shows 59 down to
     * 0; on the next tick time is 0, so the text is reset and the button becomes clickable again,
     * about 61 seconds after the start.
     */
    Runnable run = new Runnable() {

        @Override
        public void run() {

            if (time > 0) {
                time--;
                handler_time.sendEmptyMessage(1);
                handler_time.postDelayed(this, 1000);
            } else {
                get_code.setText("获取验证码");
                get_code.setClickable(true);
            }
        }
    };
    /**
     * Requests an SMS code for the entered number and leaves the reply to handler_Send; if the
     * request throws, no message is posted and get_code stays unclickable.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            try {
                /*@1    添加数据*/
                jsonIn = new JSONObject();
                jsonIn
                        .put("mobile", phone_num.getText()
                                .toString());



                /*2   向服务器提交数据并得到返回值*/
                NetWork net = new NetWork();
                jsonOut = net.SubmitSendCode(Constants.SendCode_url, phone_num.getText().toString());

                /*3. 将返回值内容发送到UI线程显示*/
                handler_Send.sendEmptyMessage(1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    Handler handler_Send = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Re-enabled first so a failed send lets the user try again; on success it is
                    // disabled again below for the countdown.
                    get_code.setClickable(true);
                    try {
                        // A null reply (no network) counts as failure.
                        int status = jsonOut == null ? -1 : jsonOut.getInt("status");
                        if (status != 0) {
                            Toast.makeText(RegisteredActivity.this, "获取验证码失败",
                                    1000).show();
                        } else {
                            // The countdown starts before session_id is read, so a status-0 reply
                            // without detail.session_id still runs the countdown but throws before
                            // the success toast.
                            time = 60;
                            get_code.setClickable(false);
                            new Thread(run).start();
                            // Kept in the static Constants.SESSION_ID, where other classes can
                            // read it.
                            Constants.SESSION_ID = jsonOut.getJSONObject("detail")
                                    .getString("session_id");
                            Toast.makeText(RegisteredActivity.this, "获取验证码成功",
                                    1000).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止倒计时
        handler_time.removeCallbacks(run);
    }

    /**
     * 监听系统按键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event of a press (repeat count 0) is taken over: it opens
        // LoginActivity and finishes this screen, while held-down repeats and other keys get the
        // default handling.
        boolean isKey = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            Intent i = new Intent();
            i.setClass(RegisteredActivity.this, LoginActivity.class);
            startActivity(i);
            finish();
            isKey = true;
        }
        if (!isKey) {
            isKey = super.onKeyDown(keyCode, event);
        }
        return isKey;
    }

}
