/*
 * Collects a six-digit SMS code for a mobile payment in a dialog-style screen and checks it with
 * the server. Typed characters arrive through a hidden EditText, are moved into stringBuffer and
 * are shown one per box in textView, while the delete key removes them from the end. The intent
 * supplies ticket, prdordNo and the phone number; resend and check both post to TRADE_SMS with the
 * ticket, and a successful resend replaces it. A 60-second DelayDownTimer keeps the resend link
 * disabled, and a passed check swaps the input panel for a completion panel whose button closes
 * the screen.
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.globle.Urls;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class PaysmsDialogActivity extends AppCompatActivity {
    /**
     * Raw phone number from the intent; only a masked form of it is shown.
     */
    private String mbileno = "";
    private Context mContext;
    private TextView[] textView;
    private TextView getsmsView, submitView, titleView;
    /**
     * Number of characters entered, kept equal to stringBuffer's length while typing; it starts at
     * 6, and onKeyDelete sets it back to 6 when it reaches 0.
     */
    private int count = 6;
    /**
     * Holds the code as entered, capped at six characters; this buffer, not the EditText, is what
     * gets submitted.
     */
    private StringBuffer stringBuffer = new StringBuffer();
    private String inputContent;
    private EditText editsmsView;
    private TextView mMobile;
    private ActionBar mActionBar;
    private LinearLayout mInput;
    private DelayDownTimer sms;
    private String title;
    /**
     * Token for the SMS session; sent with every request and replaced after a successful resend.
     */
    private String ticket;
    private String prdordNo;
    private LinearLayout mLLcomplete;
    private Button mComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_smsvalid_layout);
        // Touches outside the dialog window do not close it.
        setFinishOnTouchOutside(false);
        mContext = this;
        mActionBar = getSupportActionBar();
        mActionBar.setTitle("移动收款");
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        mInput = (LinearLayout) findViewById(R.id.ll_mobpay_smsinput);
        titleView = (TextView) findViewById(R.id.tv_smsdialg_title);
        getsmsView = (TextView) findViewById(R.id.dialog_getsms);
        submitView = (TextView) findViewById(R.id.submitsms);
        editsmsView = (EditText) findViewById(R.id.dialog_input_sms);
        // The EditText only captures keystrokes: its cursor is hidden and its text is cleared
        // after each change, so the six boxes show the code instead.
        editsmsView.setCursorVisible(false);

        textView = new TextView[6];
        textView[0] = (TextView) findViewById(R.id.tv_item_code_in1);
        textView[1] = (TextView) findViewById(R.id.tv_item_code_in2);
        textView[2] = (TextView) findViewById(R.id.tv_item_code_in3);
        textView[3] = (TextView) findViewById(R.id.tv_item_code_in4);
        textView[4] = (TextView) findViewById(R.id.tv_item_code_in5);
        textView[5] = (TextView) findViewById(R.id.tv_item_code_in6);
        setlistener();
        mMobile = (TextView) findViewById(R.id.tv_valid_mobile);
        mMobile.setText("");
        title = getIntent().getStringExtra("title");
        ticket = getIntent().getStringExtra("ticket");
        prdordNo = getIntent().getStringExtra("prdordNo");
        mbileno = getIntent().getStringExtra("mobileNo");

        try {
            // Masks the middle of the number, e.g. 12345678901 becomes 123****8901; a missing
            // number or one under four characters throws, is caught, and leaves the text empty.
            mMobile.setText("验证码已发送至" + mbileno.substring(0, 3) + "****" + mbileno.substring(mbileno.length() - 4, mbileno.length()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //重新获取验证码
        getsmsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewsmsCode();
            }
        });

        //提交验证码
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendsms();
            }
        });

        mLLcomplete = (LinearLayout) findViewById(R.id.ll_mobpay_complete);
        mLLcomplete.setVisibility(View.GONE);
        mComplete = (Button) findViewById(R.id.btn_mobpay_complete);
        mComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Resend stays disabled for 60 seconds, with the label updated once a second.
        sms = new DelayDownTimer(1000 * 60l, 1000l);
        sms.start();
    }

    private void setlistener() {

        editsmsView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the EditText below fires this callback again with empty text; this
                // check ends that second pass.
                if (s.toString().equals("")) return;

                // With six characters already held, any further input is thrown away.
                if (stringBuffer.length() > 5) {
                    editsmsView.setText("");
                    return;
                }
                // Takes only as many characters as still fit, e.g. with "12" held and "34567"
                // pasted, four are taken to give "123456".
                stringBuffer.append(s, 0, Math.min(s.length(), 6 - stringBuffer.length()));
                editsmsView.setText("");
                count = stringBuffer.length();

                inputContent = stringBuffer.toString();
                // Reaching six characters calls inputComplete; sending the code still waits for
                // the submit button.
                if (stringBuffer.length() == 6) {
                    inputComplete();
                }

                // Every filled box is redrawn with its character and the highlighted background.
                for (int i = 0; i < stringBuffer.length(); i++) {
                    textView[i].setText(String.valueOf(inputContent.charAt(i)));
                    textView[i].setBackgroundResource(R.drawable.payview_redlight_shape);
                }
            }
        });

        editsmsView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete is handled on key-down only and consumed, so the EditText never processes
                // it itself.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    onKeyDelete();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Removes the last character and resets its box to the gray background; e.g. with "1234" and
     * count 4, index 3 is deleted, count becomes 3 and box 3 is cleared. When count is 0 it is set
     * back to 6 and nothing is removed, and with an empty buffer nothing happens.
     */
    private boolean onKeyDelete() {
        if (count == 0) {
            count = 6;
            return true;
        }
        if (stringBuffer.length() > 0) {
            stringBuffer.delete(count - 1, count);
            count--;
            inputContent = stringBuffer.toString();

            //发生变化后，修改界面
            textView[stringBuffer.length()].setText("");
            textView[stringBuffer.length()].setBackgroundResource(R.drawable.payview_gray_shape_10p);
            deleteContent(true);
        }

        return false;
    }

    private void inputComplete() {
    }

    private void deleteContent(boolean flag) {
    }


    //重新获取短信验证码
    private void getNewsmsCode() {
        // Asks the server to send a new code for the current ticket.
        T.showInCenterShort(mContext, "请求重发验证码...");
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket", ticket);
        params.put("chanCode", "00");//渠道
        params.put("opertype", "send");//动作

        MyHttpClient.post(mContext, Urls.TRADE_SMS, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.json(responseBody);
                // Any exception while reading the reply, such as a missing field, is swallowed
                // without a message.
                try {
                    BasicResponse bodyBean = new BasicResponse(responseBody, mContext).getResult();
                    if (null == bodyBean) return;
                    if (bodyBean.isSuccess()) {
                        JSONObject result = new JSONObject();
                        result = bodyBean.getJsonBody().getJSONObject("result");
                        if (null != result) {
                            String resultCode = result.getString("resultCode");
                            String rspMessage = result.getString("message");
                            if ("0000".equals(resultCode)) {//成功
                                // Only a "0000" reply replaces the ticket, so later checks use the
                                // new one.
                                ticket = result.getString("ticket");
                            }
                            T.showInCenterShort(mContext, rspMessage);

                            // A new 60-second timer starts whenever a result object is present,
                            // whatever its code, which disables resend again.
                            sms = new DelayDownTimer(1000 * 60l, 1000l);
                            sms.start();
                        }
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network failures show the throwable's message as a toast.
                T.showInCenterShort(mContext, error.getMessage());
            }
        });
    }

    //提交校验验证码
    private void sendsms() {
        // The code comes from stringBuffer; fewer than six characters, including none, stops here
        // with a prompt.
        String vaildcode = stringBuffer.toString();
        if (TextUtils.isEmpty(vaildcode)) {
            T.showCustomeShort(mContext, "输入验证码");
            return;
        }
        if (stringBuffer.length() < 6) {
            T.showCustomeShort(mContext, "输入验证码");
            return;
        }

        T.showInCenterShort(mContext, "提交支付验证...");

        HashMap<String, String> params = new HashMap<>();
        params.put("ticket", ticket);
        params.put("chanCode", "00");//渠道
        params.put("validcode", vaildcode);//短信验证码
        // Same endpoint as resend; opertype "check" asks the server to check the code against the
        // ticket.
        params.put("opertype", "check");//动作

        MyHttpClient.post(mContext, Urls.TRADE_SMS, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.json(responseBody);
                try {
                    BasicResponse bodyBean = new BasicResponse(responseBody, mContext).getResult();
                    if (null == bodyBean) return;
                    if (bodyBean.isSuccess()) {
                        JSONObject result = new JSONObject();
                        result = bodyBean.getJsonBody().getJSONObject("result");
                        if (null != result) {
                            String resultCode = result.getString("resultCode");
                            String rspMessage = result.getString("message");

                            // The server's message is shown for every result code.
                            T.showInCenterShort(mContext, rspMessage);
                            // On "0000" the completion panel replaces the input panel; any other
                            // code leaves the input open for another try.
                            if ("0000".equals(resultCode)) {//成功
                                mLLcomplete.setVisibility(View.VISIBLE);
                                mInput.setVisibility(View.GONE);
                            }
                        }
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                T.showInCenterShort(mContext, error.getMessage());
            }
        });
    }

    /**
     * 倒计时类
     */
    class DelayDownTimer extends CountDownTimer {
        /**
         * Drives the resend link's countdown: each tick disables it and shows the whole seconds
         * left, e.g. 45000 ms shows 45S, and finishing enables it again.
         */
        public DelayDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            getsmsView.setEnabled(false);
            getsmsView.setText("未收到,重新获取(" + l / 1000l + "S)");
        }

        @Override
        public void onFinish() {
            getsmsView.setEnabled(true);
            getsmsView.setText("未收到,重新获取");
        }
    }
}
