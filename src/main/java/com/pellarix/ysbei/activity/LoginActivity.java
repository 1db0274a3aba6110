/*
 * Signs a user in. login checks that mobile and password are filled in and that the privacy box is
 * ticked. It then posts them, with the app id and system fields, to Urls.LOGIN. On success the
 * server body and the mobile are saved through User, and MainActivity starts on a cleared task.
 * The other buttons open registration, password recovery, the privacy page and the server picker.
 * The agree box's state is saved on every change and restored on the next open.
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.globle.Constant;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;

import java.util.HashMap;

/**
 * Logs in with mobile and password, keeps the login for MainActivity and opens it. Register, password
 * reset, privacy policy and server choice are reached from here.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private EditText mMobile, mPwd;
    private CheckBox mAgree;
    private TextView mLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        actionBarsetTitle("登录");
        mContext = this;
        mMobile = (EditText) findViewById(R.id.et_login_mobile);
        mPwd = (EditText) findViewById(R.id.et_login_pwd);
        mAgree = (CheckBox) findViewById(R.id.ck_login_agree);
        mLogin = (TextView) findViewById(R.id.tv_login);
        mLogin.setOnClickListener(this);
        findViewById(R.id.tv_login_regist).setOnClickListener(this);
        findViewById(R.id.tv_login_findpwd).setOnClickListener(this);
        findViewById(R.id.tv_login_privacy).setOnClickListener(this);
        findViewById(R.id.tv_login_server).setOnClickListener(this);
        // Back from RegistActivity or FindpaswdActivity ("get" "01") with the new account filled in.
        String user = getIntent().getStringExtra("user");
        // An account passed in the "user" extra takes priority; otherwise the last saved login
        // mobile is filled in.
        mMobile.setText(user != null ? user : User.getUserLogin(getApplicationContext()));
        // The password is prefilled only when "get" is "01". Other callers leave it blank.
        if ("01".equals(getIntent().getStringExtra("get"))) {
            mPwd.setText(getIntent().getStringExtra("userPwd"));
        }
        mAgree.setChecked(User.getAgreCheck(getApplicationContext()));
        mAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every toggle, so the tick is kept for the next visit even if login is
                // never pressed.
                User.saveAgreCheck(getApplicationContext(), isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each id below is bound in onCreate; any other view falls through and does nothing.
        switch (v.getId()) {
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_login_regist:
                startActivity(new Intent(mContext, RegistActivity.class));
                break;
            case R.id.tv_login_findpwd:
                startActivity(new Intent(mContext, FindpaswdActivity.class));
                break;
            case R.id.tv_login_privacy:
                startActivity(new Intent(mContext, PrivacyActivity.class));
                break;
            case R.id.tv_login_server:
                startActivity(new Intent(mContext, ChangeServerActivity.class));
                break;
        }
    }

    private void login() {
        // final so the success callback saves the same mobile that was sent.
        final String mobile = mMobile.getText().toString().trim();
        String pwd = mPwd.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            T.showInCenterShort(mContext, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            T.showInCenterShort(mContext, "请输入密码");
            return;
        }
        // The checks run in order, so only the first missing item is reported, and no request is
        // made until all pass.
        if (!mAgree.isChecked()) {
            T.showInCenterShort(mContext, "请阅读并勾选同意隐私政策");
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("custMobile", mobile);
        map.put("custPwd", pwd);
        map.put("appId", Constant.APP_ID);
        map.put("sysType", Constant.SYS_TYPE);
        map.put("sysVersion", Constant.SYS_VERSIN);
        MyHttpClient.post(mContext, Urls.LOGIN, map, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // The button is disabled for the life of the request and enabled again in
                // onFinish, which prevents double submits while a login is in flight.
                mLogin.setEnabled(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.json(responseBody);
                try {
                    BasicResponse response = new BasicResponse(responseBody, mContext).getResult();
                    // A null result ends the callback with nothing shown here.
                    if (response == null) return;
                    if (response.isSuccess()) {
                        // Both saves happen before the new screen is started.
                        User.SaveServerLogin(getApplicationContext(), response.getJsonBody());
                        User.SaveUserLogin(getApplicationContext(), mobile);
                        Intent intent = new Intent(mContext, MainActivity.class);
                        // CLEAR_TASK with NEW_TASK removes every activity in the task, so Back
                        // from MainActivity cannot return to the login screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        T.showInCenterShort(mContext, response.getMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any transport or HTTP error gets the same network message; the status code is
                // not shown.
                T.showCustomeFail(mContext, "网络错误,请检查网络");
            }

            @Override
            public void onFinish() {
                mLogin.setEnabled(true);
            }
        });
    }
}
