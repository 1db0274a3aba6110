/*
 * Collects a payment by the customer's payment code. The submit button reads the amount and the
 * code. placeOrder checks them, builds the order map from the typed values and the static User
 * profile, and posts it to Urls.TRADE_PRD. The loading dialog covers the request from start to
 * finish. The server's message, or its error text, goes into the result TextView instead of a
 * toast, so it stays on screen.
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 被扫: collects by the customer's payment code. The amount and the code (typed, where a scanner
 * would read it) are placed as an order like ZhusaoActivity's, and the result message is shown.
 */
public class BeisaoActivity extends BaseActivity {
    private Context mContext;
    private EditText mAmount, mPaycode;
    private TextView mResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beisao);
        actionBarsetTitle("被扫");
        actionBarShowLeftArrow(true);
        mContext = this;
        mAmount = (EditText) findViewById(R.id.et_bs_amount);
        mPaycode = (EditText) findViewById(R.id.et_bs_paycode);
        mResult = (TextView) findViewById(R.id.tv_bs_result);
        findViewById(R.id.tv_bs_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder(mAmount.getText().toString().trim(), mPaycode.getText().toString().trim());
            }
        });
    }

    private void placeOrder(String wpamount, String authCode) {
        // Rejects empty input, a lone dot, and zero or negative amounts before the amount is
        // converted.
        if ("".equals(wpamount) || ".".equals(wpamount) || Double.valueOf(wpamount) <= 0) {
            T.showInCenterShort(mContext, "请输入金额");
            return;
        }
        if (TextUtils.isEmpty(authCode)) {
            T.showInCenterShort(mContext, "请输入付款码");
            return;
        }
        // The amount is sent in cents, rounded: 12.3 becomes 1230. Math.round absorbs the small
        // error in the double product.
        Integer amount = (int) Math.round(Double.valueOf(wpamount) * 100);
        HashMap<String, String> map = new HashMap<>();
        map.put("custId", User.uCustId);
        map.put("custMobile", User.uAccount);
        // These fixed codes are sent as they stand, and termNo repeats the customer id.
        map.put("chanCode", "03");
        map.put("prdordType", "01");
        map.put("payType", "04");
        map.put("termType", "00");
        map.put("termNo", User.uCustId);
        map.put("prdordAmt", amount.toString());
        map.put("authCode", authCode);
        map.put("storeId", User.storeId);
        map.put("goodsName", User.simpleName);
        map.put("longitude", User.longitude);
        map.put("latitude", User.latitude);
        map.put("mac", "");
        MyHttpClient.post(mContext, Urls.TRADE_PRD, map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] res) {
                Logger.json(res);
                try {
                    BasicResponse result = new BasicResponse(res, mContext).getResult();
                    // A null result ends the callback with nothing shown here.
                    if (result == null) {
                        return;
                    }
                    if (result.isSuccess()) {
                        // On success the text comes from the "message" field of the body's
                        // "result" object. On failure it comes from the response's own message.
                        JSONObject jsonObject = result.getJsonBody().getJSONObject("result");
                        mResult.setText(jsonObject.getString("message"));
                    } else {
                        mResult.setText(result.getMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                T.showInCenterShort(mContext, error.getMessage());
            }

            @Override
            public void onStart() {
                super.onStart();
                // Shown when the request starts and hidden in onFinish, which runs after both
                // success and failure, so the dialog does not outlive the request.
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingDialog();
            }
        });
    }
}
