/*
 * Collects registration details, requests an SMS verification code and submits the new account to
 * the server. Tapping the get-code view runs getValidCode, which checks the form and posts the
 * phone number; a success reply starts a 60-second SmsCodeCount that relabels and disables that
 * view every second. Tapping submit needs the agreement box checked, then validCode, then
 * register, whose success opens LoginActivity and closes this screen. The sms timer is shared
 * between the success callback and onDestroy, which cancels it.
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.globle.Urls;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {
    private Context mContext;
    private EditText etUserName, etUserPwd, etUserPwdAgain, etTrueName, etInviteCode, etValidCode;
    private TextView mGetvalid, mSubmit, mAgement, mPolicy;
    /**
     * Stays null until the first successful code request, which is why onDestroy checks it before
     * cancelling.
     */
    private SmsCodeCount sms;
    private CheckBox mcheckagrement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        mContext = this;
        actionBarShowLeftArrow(true);
        setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        mcheckagrement = (CheckBox) findViewById(R.id.ck_regist_agreemnt);
        mAgement = (TextView) findViewById(R.id.tv_regist_agreement);
        mPolicy = (TextView) findViewById(R.id.tv_regist_policy);
        // The agreement and policy views both open MarketWebActivity with a fixed page address
        // passed in the "url" extra.
        mAgement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MarketWebActivity.class);
                intent.putExtra("url", "http://app.wallet.example/agreement/index.html");
                startActivity(intent);
            }
        });
        mPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MarketWebActivity.class);
                intent.putExtra("url", "http://app.wallet.example/policy/index.html");
                startActivity(intent);
            }
        });
        etUserName = (EditText) findViewById(R.id.et_reg_username);
        etUserPwd = (EditText) findViewById(R.id.et_reg_password);
        etUserPwdAgain = (EditText) findViewById(R.id.et_reg_repassword);
        etTrueName = (EditText) findViewById(R.id.et_reg_custname);
        etInviteCode = (EditText) findViewById(R.id.et_reg_invitecode);
        etValidCode = (EditText) findViewById(R.id.et_reg_validcode);
        mGetvalid = (TextView) findViewById(R.id.tv_reg_getvalid);
        mGetvalid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getValidCode();
            }
        });
        mSubmit = (TextView) findViewById(R.id.tv_regist);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement check runs before any field check, so an unchecked box blocks
                // submission even when every field is filled.
                if (!mcheckagrement.isChecked()) {
                    T.showInCenterLong(mContext, "请阅读底部用户协议和隐私协议并勾选同意");
                    return;
                }
                if (validCode()) {
                    register();
                }
            }
        });
    }

    /**
     * Checks the fields in screen order and stops at the first failure with a short toast, so one
     * tap reports only one problem; returns true only when every check passes.
     */
    private boolean validCode() {
        String s = etUserName.getText().toString().trim();
        if (s == null || (s != null && s.equals(""))) {
            Toast.makeText(this, "请输入登录手机", Toast.LENGTH_SHORT).show();
            return false;
        }
        s = etUserPwd.getText().toString().trim();
        if (s == null || (s != null && s.equals(""))) {
            Toast.makeText(this, "请输入登录密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        // s still holds the trimmed password here, so a password of " abc " matches a confirmation
        // of "abc".
        if (!s.equals(etUserPwdAgain.getText().toString().trim())) {
            Toast.makeText(this, "登录密码二次输入不一致", Toast.LENGTH_SHORT).show();
            return false;
        }
        s = etTrueName.getText().toString().trim();
        if (s == null || (s != null && s.equals(""))) {
            Toast.makeText(this, "请输入您的真实姓名", Toast.LENGTH_SHORT).show();
            return false;
        }
        s = etInviteCode.getText().toString().trim();
        // The invite code and the SMS code only need six or more characters after trimming: five
        // characters are rejected and eight are accepted.
        if (s == null || (s != null && s.length() < 6)) {
            Toast.makeText(this, "请输入邀请码", Toast.LENGTH_SHORT).show();
            return false;
        }
        s = etValidCode.getText().toString().trim();
        if (s == null || (s != null && s.length() < 6)) {
            Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Repeats the checks from validCode except the SMS code field, which cannot be filled yet; the
     * invite code is checked before the real name, so the toast order differs from submit.
     */
    private void getValidCode() {
        String s = etUserName.getText().toString().trim();
        if (s == null || (s != null && s.equals(""))) {
            Toast.makeText(this, "请输入登录手机", Toast.LENGTH_SHORT).show();
            return;
        }
        s = etUserPwd.getText().toString().trim();
        if (s == null || (s != null && s.equals(""))) {
            Toast.makeText(this, "请输入登录密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!s.equals(etUserPwdAgain.getText().toString().trim())) {
            Toast.makeText(this, "登录密码二次输入不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        String invite = etInviteCode.getText().toString().trim();
        if (invite == null || (invite != null && invite.length() < 6)) {
            Toast.makeText(this, "请输入邀请码", Toast.LENGTH_SHORT).show();
            return;
        }
        String trueName = etTrueName.getText().toString().trim();
        if (trueName == null || (trueName != null && trueName.equals(""))) {
            Toast.makeText(this, "请输入您的真实姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the code type and the phone number are sent; the other fields are checked but not
        // posted here.
        HashMap<String, String> params = new HashMap<>();
        params.put("codeType", "01");
        params.put("custMobile", etUserName.getText().toString().trim());
        T.showInCenterShort(mContext, "正在获取验证码..");
        // onStart relabels and disables the view before the request goes out, so further taps
        // cannot start overlapping requests while one is pending.
        MyHttpClient.post(this, Urls.GET_VERIFY, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                Logger.json(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    JSONObject opt = obj.getJSONObject("REP_BODY");
                    // Success depends only on REP_BODY.RSPCOD; any other code, or a missing field
                    // that raises JSONException, re-enables the view so the user can retry.
                    if (opt.getString("RSPCOD").equals("000000")) {
                        mGetvalid.setText("已发送");
                        // 60000 ms at 1000 ms steps makes the label count down in whole seconds
                        // for about a minute, keeping the view disabled until onFinish.
                        sms = new SmsCodeCount(60000, 1000);
                        sms.start();
                        T.showInCenterLong(mContext, opt.optString("RSPMSG"));
                    } else {
                        T.showInCenterLong(mContext, opt.optString("RSPMSG"));
                        mGetvalid.setText("发送失败");
                        mGetvalid.setEnabled(true);
                    }
                } catch (JSONException e) {
                    mGetvalid.setText("发送失败");
                    mGetvalid.setEnabled(true);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors and error statuses land here, showing the failure label and
                // making the view tappable again.
                mGetvalid.setText("发送失败");
                mGetvalid.setEnabled(true);
            }

            @Override
            public void onStart() {
                super.onStart();
                mGetvalid.setText("发送中");
                mGetvalid.setEnabled(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Reads the trimmed fields again at send time and assumes validCode has already passed.
     */
    private void register() {
        final String userName = etUserName.getText().toString().trim();
        final String trueName = etTrueName.getText().toString().trim();
        final String userPasswd = etUserPwd.getText().toString().trim();
        final String inviteCode = etInviteCode.getText().toString().trim();
        final String validCode = etValidCode.getText().toString().trim();

        HashMap<String, String> params = new HashMap<>();
        params.put("codeType", "01");
        params.put("custMobile", userName);
        params.put("custName", trueName);
        params.put("custpwd", userPasswd);
        params.put("msgCode", validCode);
        params.put("inviteCode", inviteCode);
        params.put("appId", "01");

        MyHttpClient.post(this, Urls.REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                Logger.json(result);
                BasicResponse response = null;
                try {
                    // The parsed result's isSuccess chooses between opening the login screen and
                    // showing the server message.
                    response = new BasicResponse(responseBody, mContext);
                    response = response.getResult();
                    if (response.isSuccess()) {
                        T.showInCenterShort(mContext, response.getMsg());
                        // Hands the phone number and password to LoginActivity along with "get"
                        // set to "01"; finish removes this screen so Back does not return to the
                        // filled form.
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.putExtra("user", userName);
                        intent.putExtra("userPwd", userPasswd);
                        intent.putExtra("get", "01");
                        startActivity(intent);
                        finish();
                    } else {
                        T.showInCenterShort(mContext, response.getMsg());
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed, so the user sees no message and stays on
                    // the form.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The same network-error toast is shown whatever the status code.
                T.showInCenterShort(mContext, "网络错误 请检查网络连接是否正常");
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // the resend countdown ends with the screen
        if (sms != null) sms.cancel();
        super.onDestroy();
    }

    // Countdown shown on the resend button while waiting for the SMS code
    class SmsCodeCount extends CountDownTimer {
        public SmsCodeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the get_again label and re-enables the view so another code can be
            // requested.
            mGetvalid.setText(getString(R.string.get_again));
            mGetvalid.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remainder, so 59400 ms left shows as 59 seconds;
            // disabling on every tick keeps the view locked for the whole countdown.
            mGetvalid.setText((millisUntilFinished / 1000) + "秒");
            mGetvalid.setEnabled(false);
        }
    }
}
