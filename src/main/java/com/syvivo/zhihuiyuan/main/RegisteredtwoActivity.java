/*
 * Runs the second registration step: the user types a password twice, and the password is sent
 * together with the mobile number and verification code carried over from RegisteredActivity to
 * the register endpoint. onClick compares the two passwords locally and only then starts a worker
 * thread. That thread stores the reply in jsonOut and always posts message 1 to the Handler. The
 * handler opens LoginActivity when status is 0 and otherwise shows the server's info text, and
 * Back returns to a new RegisteredActivity.
 */
package com.syvivo.zhihuiyuan.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syvivo.zhihuiyuan.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import lantavia.fame.famecommunity.Utils.Constants;
import lantavia.fame.famecommunity.Utils.NetWork;

public class RegisteredtwoActivity extends Activity implements View.OnClickListener {
    private Button register;
    private EditText pass, confirm_password;
    /**
     * jsonOut starts as an empty object, so if the request never replaces it the handler's getInt
     * throws and the error is only logged.
     */
    private JSONObject jsonIn, jsonOut = new JSONObject();
    private int status;
    /**
     * mobile and verify come from the intent extras and stay null if the activity is started
     * without extras.
     */
    private String info, mobile, verify;
    private Context mContext;
    private JSONObject detail;
    private final String mPageName = "RegisteredtwoActivity";
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registeredtwo_activity);
        init();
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
     * Sends the registration with an empty username, both password fields, and the carried-over
     * mobile number and code.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            jsonIn = new JSONObject();
            try {
                /*@1    添加数据*/
                jsonIn.put("username", "");
                jsonIn.put("password", pass.getText().toString());
                jsonIn
                        .put("repassword", confirm_password.getText()
                                .toString());
                jsonIn.put("mobile", mobile);
                jsonIn.put("verify", verify);
//				注册账号
                NetWork net = new NetWork();
                jsonOut = net.SubmitReg(Constants.Register_url, "", pass.getText().toString(),
                        confirm_password.getText().toString(), mobile, verify);
                Log.i("ceshi", "jsonOut  two==  " + jsonOut);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Posted outside the try, so the handler runs even when building jsonIn fails and then
            // reads whatever jsonOut holds.
            handler.sendEmptyMessage(1);
        }
    };
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // A null reply throws here, and the catch below only logs it, so nothing
                        // is shown.
                        status = jsonOut.getInt("status");
                        // info is read before status is checked, so a reply without info throws
                        // even when status is 0 and the login screen is not opened.
                        info = jsonOut.getString("info");
                        if (status == 0) {
                            Intent i = new Intent();
                            i.setClass(RegisteredtwoActivity.this,
                                    LoginActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            Toast.makeText(RegisteredtwoActivity.this, info,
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

        ;
    };

    /**
     * 初始化
     */
    private void init() {
        mContext = this;
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        register = (Button) findViewById(R.id.register);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        pass = (EditText) findViewById(R.id.pass);
        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        if (bundle != null) {
            mobile = bundle.getString("mobile");
            verify = bundle.getString("verify");
        }
        register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register:
                String repass = confirm_password.getText().toString();
                String pass_text = pass.getText().toString();
                // Only exact equality is checked; two empty fields match and still go to the
                // server.
                if (pass_text.equals(repass)) {
                    new Thread(runnable).start();
                } else {
                    Toast.makeText(RegisteredtwoActivity.this, "两次输入的密码不一致",
                            1000).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 监听系统按键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first step finished itself when it opened this one, so Back starts a new
        // RegisteredActivity and the flow begins again there; repeats and other keys get the
        // default handling.
        boolean isKey = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            Intent i = new Intent();
            i.setClass(RegisteredtwoActivity.this, RegisteredActivity.class);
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
