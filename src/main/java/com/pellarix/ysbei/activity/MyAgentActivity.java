/*
 * Lets the current user view and change a downstream user's level and two fee-share amounts. The
 * user is identified by the "targetId" intent extra. onCreate binds the views and listeners, then
 * calls loadInitdata, which posts QUERY_DLSLEVEL and fills the radio group, the two amount fields
 * and the limit labels from the reply. Changing the radio selection updates custLevel and decides
 * which upgrade button can open the settings layer. The submit button in that layer calls submit,
 * which checks both amounts and posts UPDATE_DLSLEVEL.
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.LengthFilter;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/** 设置下级代理
 */
public class MyAgentActivity extends BaseActivity {
    private EditText mFundedit; //标准费率设置
    private EditText mSmedit;   //小额费率设置
    private LinearLayout mLLsetshouyi; //升级分润设置层
    private TextView mCancel;   //取消
    private TextView mSubmit;   //提交申请
    private TextView fundlimit; //显示自己的费率
    private TextView smlimit;   //显示自己的费率
    private TextView userRole;  //身份标识
    private RadioGroup radioGroup;  //用户等级
    private RadioButton cbd0;   //普通用户
    private RadioButton cbd1;   //高级用户
    private RadioButton cbd2;   //代理商
    private TextView tips;      //提示
    private TextView upgra1;    //升级分润按钮1
    private TextView upgra2;    //升级分润按钮2
    private Context mContext;
    private String targetId;    //目标用户id
    /**
     * Starts at "0", the level submit refuses, so nothing can be sent until the query reply or the
     * radio group sets 1 or 2. Only the radio listener and loadInitdata write it.
     */
    private String custLevel = "0"; //用户等级 0:VIP用户(默认), 1:高级用户, 2:代理商（目标用户）
    private String smfundamt = "0"; //小额手续费提成（目标用户）
    private String fundamt="0"; //远端行标准手续费提成（目标用户）
    /**
     * The three "my" fields hold the operator's own values from the query's p-prefixed keys; of
     * these, only the two amounts are shown, in the limit labels.
     */
    private String mycustLevel = "0"; //用户等级（操作用户）
    private String mysmfundamt = "0"; //小额手续费提成（操作用户）
    private String myfundamt="0"; //远端行标准手续费提成（操作用户）

    /**
     * Set true just before each request and set back to false only in the requests' onFailure
     * callbacks.
     */
    private boolean inloading=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_agent);
        actionBarsetTitle("代理设置");
        actionBarShowLeftArrow(true);
        mContext=this;
        fundlimit = (TextView)findViewById(R.id.tv_myage_pfundamt);  //显示自己的费率
        smlimit = (TextView)findViewById(R.id.tv_myage_pfundsmamt);   //显示自己的费率
        userRole = (TextView)findViewById(R.id.tv_myage_userrole);   //用户等级显示
        targetId=getIntent().getStringExtra("targetId");
        mFundedit = (EditText)findViewById(R.id.et_mayage_fundamt);
        // Both amount fields use the project's LengthFilter with argument 1; setFilters replaces
        // any filters set in the layout.
        mFundedit.setFilters(new InputFilter[]{new LengthFilter(1)});
        mSmedit = (EditText)findViewById(R.id.et_mayage_smfundamt);
        mSmedit.setFilters(new InputFilter[]{new LengthFilter(1)});

        mLLsetshouyi = (LinearLayout)findViewById(R.id.ll_myage_upsetting);
        mLLsetshouyi.setVisibility(View.GONE);   //默认不显示
        upgra1 = (TextView)findViewById(R.id.tv_myage_upgrad_1);
        upgra2 = (TextView)findViewById(R.id.tv_myage_upgrad_2);
        upgra1.setVisibility(View.INVISIBLE);   //默认不显示
        upgra2.setVisibility(View.INVISIBLE);   //默认不显示
        // Both upgrade buttons reveal the same settings layer. Which one is visible depends on the
        // chosen level, so the layer opens through upgra1 for level 1 and through upgra2 for level
        // 2.
        upgra1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLLsetshouyi.setVisibility(View.VISIBLE);   //出现设置升级分润
            }
        });
        upgra2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLLsetshouyi.setVisibility(View.VISIBLE);   //出现设置升级分润
            }
        });
        mLLsetshouyi = (LinearLayout)findViewById(R.id.ll_myage_upsetting);
        mLLsetshouyi.setVisibility(View.GONE);   //默认不显示
        mCancel = (TextView)findViewById(R.id.upage_cancel);
        // Cancel only hides the layer; custLevel and the typed amounts stay as they are.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLLsetshouyi.setVisibility(View.GONE);  //隐藏层
            }
        });
        mSubmit = (TextView)findViewById(R.id.upage_submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        cbd0 = (RadioButton)findViewById(R.id.cb_myage_role_0);
        cbd1 = (RadioButton)findViewById(R.id.cb_myage_role_1);
        cbd2 = (RadioButton)findViewById(R.id.cb_myage_role_2);
        tips = (TextView)findViewById(R.id.tv_myagetips);
        radioGroup = (RadioGroup)findViewById(R.id.radioGroup_myage_role);
        //设置改变监听
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Fires for user taps and also for the setChecked calls in loadInitdata, so a loaded
            // level updates the tips, buttons and custLevel the same way a tap does.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Level 0 also hides the settings layer, while switching between 1 and 2 leaves
                // the layer open and only swaps the visible upgrade button.
                if (cbd0.isChecked()) {
                    tips.setText(R.string.age0_pritips);
                    upgra1.setVisibility(View.INVISIBLE);   //默认不显示
                    upgra2.setVisibility(View.INVISIBLE);   //默认不显示
                    mLLsetshouyi.setVisibility(View.GONE);   //默认不显示
                    custLevel = "0";
                }
                if (cbd1.isChecked()) {
                    tips.setText(R.string.age1_pritips);
                    upgra1.setVisibility(View.VISIBLE);
                    upgra2.setVisibility(View.INVISIBLE);
                    custLevel = "1";

                }
                if (cbd2.isChecked()) {
                    tips.setText(R.string.age2_pritips);
                    upgra1.setVisibility(View.INVISIBLE);
                    upgra2.setVisibility(View.VISIBLE);
                    custLevel = "2";
                }
            }
        });
        loadInitdata();
    }

    /**  提交
     */
    private void submit() {
        // Level 0 is refused, so only levels 1 and 2 can be submitted; custLevel is whatever the
        // radio listener or the query last set.
        if (custLevel==null|| "0".equals(custLevel)){
            T.showInCenterShort(mContext, "选择您要升级的用户级别!");
            return;
        }

        // The empty check and the catch below keep valueOf from throwing NumberFormatException
        // on "" or a lone ".".
        fundamt=mFundedit.getText().toString().trim();
        if (fundamt==null||"".equals(fundamt)){
            T.showInCenterShort(mContext, "请输入大于0的数字，且最多一位小数!");
            return;
        }
        try {
            // Example: "0.5" passes, while "0" and "-1" are at or below zero and are rejected with
            // the same prompt. fundamt already holds the typed text at this point, even when it is
            // rejected.
            if (Double.valueOf(fundamt)<= 0){
                T.showInCenterShort(mContext, "请输入大于0的数字，且最多一位小数!");
                return;
            }
        } catch (NumberFormatException e) {
            T.showInCenterShort(mContext, "请输入大于0的数字，且最多一位小数!");
            return;
        }
        // The small-amount field goes through the same empty, parse and sign checks; the first
        // field that fails stops the submit before any request is built.
        smfundamt=mSmedit.getText().toString().trim();
        if (smfundamt==null||"".equals(smfundamt)){
            T.showInCenterShort(mContext, "请输入大于0的数字，且最多一位小数!");
            return;
        }
        try {
            if (Double.valueOf(smfundamt)<= 0){
                T.showInCenterShort(mContext, "请输入大于0的数字，且最多一位小数!");
                return;
            }
        } catch (NumberFormatException e) {
            T.showInCenterShort(mContext, "请输入大于0的数字，且最多一位小数!");
            return;
        }
        // Both amounts are sent as the trimmed text, so " 0.5 " goes out as "0.5" rather than as a
        // reformatted number.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("targetId", targetId); //用户id
        // custId is read from the static User.uCustId at the moment submit runs.
        params.put("custId", User.uCustId);
        params.put("custLevel", custLevel);
        params.put("fundsmAmt", smfundamt);
        params.put("fundAmt", fundamt);
        inloading=true;

        // The request runs asynchronously; submit returns once it is posted, and the reply is
        // handled in the callbacks below.
        MyHttpClient.post(mContext, Urls.UPDATE_DLSLEVEL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                T.showInCenterShort(mContext, "正在提交");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                System.out.println("[成功返回响应..]");
                String response = new String(responseBody);
                System.out.println(response);
                try {
                    // A null result from BasicResponse ends the handler with no message. Only a
                    // reply for which isSuccess is true is examined further; any other reply shows
                    // nothing.
                    BasicResponse basicResponse=new BasicResponse(responseBody,mContext).getResult();
                    if ( basicResponse==null)
                        return;
                    if ( basicResponse.isSuccess() ) {   // 请求成功
                        JSONObject jsonObjectres = new JSONObject();
                        // org.json's getJSONObject throws when "result" is missing or is not an
                        // object, so that case reaches the catch below rather than the null
                        // branch.
                        JSONObject jsonbody = basicResponse.getJsonBody().getJSONObject("result");
                        if ( jsonbody==null ||"".equals(jsonbody) ) {   // body错误
                            T.showInCenterShort(mContext, "设置失败");
                            return;
                        } else {
                            String resultCode=jsonbody.get("resultCode").toString();
                            String message=jsonbody.get("message").toString();
                            // Only "0000" counts as saved. In that case the server message is
                            // shown with "设置成功" appended; otherwise the message is shown alone.
                            if ("0000".equals(resultCode)) {    // 保存成功
                                T.showInCenterShort(mContext, message+"设置成功");
                            } else { // 保存失败
                                T.showInCenterShort(mContext, message);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parsing failure in this handler is only printed; nothing is shown to the
                    // user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                   byte[] responseBody, Throwable error) {
                // A failed request shows no message; only inloading is cleared.
                inloading=false;
            }
        });

    }


    /**  开始加载请求查询数据
     */
    private void loadInitdata() {
        // Sends only the two ids; the reply carries both the target's values and the operator's
        // values.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("targetId", targetId); //用户id
        params.put("custId", User.uCustId);
        inloading=true;
        MyHttpClient.post(mContext, Urls.QUERY_DLSLEVEL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                Logger.json(responseBody);
                String response = new String(responseBody);
                System.out.println("[成功返回响应..]");
                System.out.println(response);
                try {
                    // REP_BODY must hold RSPCOD "000000" before result is read; when it differs,
                    // nothing is shown. A missing key or malformed JSON falls to the catch, which
                    // shows "获取失败".
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("REP_BODY");
                    if (jsonObject.getString("RSPCOD").equals("000000")) {  //请求成功
                        JSONObject jsonObjectres = new JSONObject();
                        JSONObject jsonbody = jsonObject.getJSONObject("result");
                        if (jsonbody==null || "".equals(jsonbody)) {    // body错误
                            T.showInCenterShort(mContext, "设置失败");
                            return;
                        } else {
                            String resultCode=jsonbody.get("resultCode").toString();
                            String message=jsonbody.get("message").toString();
                            // result carries its own resultCode, which is "0000" on success; any
                            // other code shows the server message and leaves every field
                            // unchanged.
                            if ("0000".equals(resultCode)) {    // 查询成功
                                custLevel=jsonbody.getString("custLevel");
                                fundamt=jsonbody.getString("fundAmt");
                                smfundamt=jsonbody.getString("fundsmAmt");
                                mycustLevel=jsonbody.getString("pcustLevel");
                                myfundamt=jsonbody.getString("pfundAmt");
                                mysmfundamt=jsonbody.getString("pfundsmAmt");
                                // Example: a pfundAmt of "0.6" makes the label read
                                // "(不大于我的分润:0.6)". The labels only display the operator's values.
                                fundlimit.setText("(不大于我的分润:"+myfundamt+")");
                                smlimit.setText("(不大于我的分润:"+mysmfundamt+")");

                                // A custLevel other than "0", "1" or "2" checks no button and
                                // leaves userRole unchanged, though custLevel still keeps the
                                // received value.
                                if ("0".equals(custLevel)) {
                                    cbd0.setChecked(true);
                                    cbd1.setChecked(false);
                                    cbd2.setChecked(false);
                                    userRole.setText("VIP用户");
                                }else if ("1".equals(custLevel)) {
                                    cbd0.setChecked(false);
                                    cbd1.setChecked(true);
                                    cbd2.setChecked(false);
                                    userRole.setText("高级用户");
                                }else if ("2".equals(custLevel)) {
                                    cbd0.setChecked(false);
                                    cbd1.setChecked(false);
                                    cbd2.setChecked(true);
                                    userRole.setText("代理商");
                                }
                                // The fields are filled after the radio buttons are set, and
                                // setText replaces whatever the user had typed.
                                mFundedit.setText(fundamt);
                                mSmedit.setText(smfundamt);
                            } else { // 查询失败
                                T.showInCenterShort(mContext, message);
                            }
                        }
                    }
                } catch (Exception e) {
                    T.showInCenterShort(mContext, "获取失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                   byte[] responseBody, Throwable error) {
                // As in submit, a failed query shows nothing and leaves the fields and labels at
                // their initial values.
                inloading=false;
            }
        });

    }
}
