/*
 * Drives an Android screen that binds a bank card to the current user, either as a settlement card
 * or as a credit/payment card, depending on the "orpertype" extra. onCreate picks the mode into
 * bundType and wires the buttons. Bank names, branches and provinces/cities are fetched from the
 * server and shown in dialogs. The dialogs report picks back through getBankInfo and
 * getProvinceIdAndCityId, which fill the fields that getValicode and submit later check and send.
 * In settlement mode the user must pick the bank, then province/city, then the branch, because the
 * branch request needs the bank name and the six-character ids from the earlier picks.
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.adapter.BankAdapter;
import com.pellarix.ysbei.adapter.ProvinceAdapter;
import com.pellarix.ysbei.beans.BankItem;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pellarix.ysbei.wedget.BankListDialog;
import com.pellarix.ysbei.wedget.ProvCityListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both dialog callback interfaces so that the dialogs built in onCreate can report
 * selections straight back to this activity.
 */
public class BankCardBundActivity extends BaseActivity implements BankListDialog.IGetBank, ProvCityListDialog.IGetProvinceIdAndCityId {

    private EditText mEtcardno;
    private TextView mTVbranch;
    private EditText mEtbankname;
    private EditText mEtmobileo;
    private EditText mEtmsgCode;
    private TextView mTvgetcode;
    /**
     * One list serves both the bank lookup and the branch lookup; each response clears it and
     * refills it before the dialog is shown.
     */
    private List<BankItem> banklist;
    private static final int REQUEST_PERMISONCODE = 300;
    private BankAdapter adapter;
    private BankListDialog bankListDialog;
    private String cardNo;
    private String bankNameStr;
    private String bankCodeStr;
    private Context mContext;
    /**
     * Set just before a bank or branch list is requested; getBankInfo reads it to decide whether a
     * pick from the shared dialog is a bank (true) or a branch (false).
     */
    private boolean selectBank;
    private String cvnFlgStr;
    private String bankTypeStr;
    private String branchName;
    private String branchCnaps;
    private LinearLayout mLlcvn;
    private FragmentManager supportFragmentManager;
    private TextView mTvProvName;
    private TextView mTvCityName;
    private LinearLayout mLLSettlebox;
    private LinearLayout mllCreditbox;
    /**
     * Stays null until a radio button is checked; payment-mode validation in getValicode and
     * submit accepts only "02" or "01".
     */
    private String cardType=null;
    private RadioGroup rgCardtype;
    private String mobileNo;
    private String msgCode;
    private ArrayList<HashMap<String, Object>> firstArrayList;
    private ProvinceAdapter provCityadapter;
    private ProvCityListDialog provCityDialog;
    private String provNameStr;
    private String cityNameStr;
    private String bankProvId;
    private String bankcityId;
    private SmsCodeCount sms;
    /**
     * "1" means settlement-card mode and anything else payment-card mode; it is sent as bankType
     * when listing banks and selects the codeType and URL in getValicode and submit.
     */
    private String bundType="0";
    private String USER_ADDR = "3";
    /**
     * Stored as addrType on every province map built in getProvincesAndCity.
     */
    private String BANK_ADDR = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_bund);
        mContext=this;
        actionBarsetTitle("添加银行卡");
        actionBarShowLeftArrow(true);
        InputMethodManager inputMethodManager= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mEtcardno=(EditText)findViewById(R.id.et_cc_carno);
        mEtcardno.setText("");

        // With orpertype "02" the card number passed in the intent pre-fills the field; other
        // modes start empty.
        Intent intent=getIntent();
        String orpertype = intent.getStringExtra("orpertype");
        if("02".equals(orpertype)){
            String cardNo = intent.getStringExtra("cardNo");
            mEtcardno.setText(cardNo);
        }
        // These early reads are superseded: submit and getValicode re-read card, mobile and code
        // from their fields, but bankNameStr is never re-read from mEtbankname, so after this it
        // changes only through getBankInfo.
        cardNo =mEtcardno.getText().toString().trim();
        mEtbankname=(EditText)findViewById(R.id.et_bund_bankname);
        bankNameStr = mEtbankname.getText().toString().trim();
        mTVbranch=(TextView)findViewById(R.id.tv_bund_subbranch);
        mTVbranch.setText("选择所属银行支行");

        mLLSettlebox = (LinearLayout)findViewById(R.id.ll_bund_settlezone);
        mllCreditbox = (LinearLayout)findViewById(R.id.ll_bund_creditzone);
        // Mode mapping: "00" and "02" show the credit zone with bundType "0", and "01" shows the
        // settlement zone with bundType "1"; a missing or other value leaves the zones as the
        // layout defines them and bundType at "0".
        if("00".equals(orpertype)){
            //信用卡绑定
            mLLSettlebox.setVisibility(View.GONE);
            mllCreditbox.setVisibility(View.VISIBLE);
            bundType="0";
        }else if("01".equals(orpertype)){
            //绑定银行卡
            mLLSettlebox.setVisibility(View.VISIBLE);
            mllCreditbox.setVisibility(View.GONE);
            bundType="1";
        }else if("02".equals(orpertype)){
            //信用卡还款银行卡预留
            mLLSettlebox.setVisibility(View.GONE);
            mllCreditbox.setVisibility(View.VISIBLE);
            bundType="0";
        }

        LinearLayout bankname = (LinearLayout)findViewById(R.id.ll_bund_bankname);
        bankname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before the request so that the later getBankInfo callback
                // stores the pick as the bank rather than the branch.
                selectBank = true;
                getBanknamelist();
            }
        });
        ImageView ivselect = (ImageView)findViewById(R.id.iv_bund_selectbank);
        ivselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBank = true;
                getBanknamelist();
            }
        });
        ImageView iv_bund_selectbranch = (ImageView)findViewById(R.id.iv_bund_selectbranch);
        iv_bund_selectbranch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag routes the next dialog pick into branchName and branchCnaps
                // instead of the bank fields.
                selectBank = false;
                getBankBranchlist();
            }
        });
        LinearLayout lbpc = (LinearLayout)findViewById(R.id.ll_bund_bankprocity);
        lbpc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProvincesAndCity();
            }
        });
        mTvProvName = (TextView)findViewById(R.id.tv_bund_bankprovin);
        mTvCityName = (TextView)findViewById(R.id.tv_bund_bankcity);
        mEtmobileo=(EditText)findViewById(R.id.et_cc_mobile);
        mobileNo =mEtmobileo.getText().toString().trim();
        mEtmsgCode=(EditText)findViewById(R.id.et_cc_msgCode);
        msgCode =mEtmsgCode.getText().toString().trim();
        mTvgetcode=(TextView)findViewById(R.id.tv_cc_getvalicode);
        mTvgetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getValicode();
            }
        });
        TextView submit = (TextView)findViewById(R.id.tv_cc_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        rgCardtype =(RadioGroup)findViewById(R.id.rg_cc_cardtype);
        rgCardtype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.card_type_credit:
                        cardType="02";
                        break;
                    case R.id.card_type_dibet:
                        cardType="01";
                        break;
                }
            }
        });
        // Lists, adapters and dialogs are created once here and reused by every later lookup; the
        // list handlers refresh the adapter rather than rebuild it.
        banklist=new ArrayList<>();
        adapter=new BankAdapter(mContext,banklist);
        // The casts succeed because this activity implements both listener interfaces, so dialog
        // picks come back to getBankInfo and getProvinceIdAndCityId.
        bankListDialog=new BankListDialog((BankListDialog.IGetBank)mContext);
        firstArrayList = new ArrayList<HashMap<String, Object>>();
        provCityadapter=new ProvinceAdapter(mContext,firstArrayList);
        provCityDialog=new ProvCityListDialog((ProvCityListDialog.IGetProvinceIdAndCityId)mContext);
    }

    /**
     * Validates the form in a fixed order, shows a toast for the first failing check and stops,
     * then posts to the settlement or payment URL depending on bundType.
     */
    private void submit() {
        cardNo =mEtcardno.getText().toString().trim();
        mobileNo =mEtmobileo.getText().toString().trim();
        msgCode =mEtmsgCode.getText().toString().trim();
        HashMap<String, String> params=new HashMap<>();
        if(cardNo==null||"".equals(cardNo)) {
            T.showInCenterShort(mContext, "请输入正确的银行卡号");
            return;
        }
        // Only a lower bound is checked: a 19-digit number passes, while a 15-character entry such
        // as "622202000000001" is rejected.
        if(cardNo.length()<16){
            T.showInCenterShort(mContext, "输入正确的银行卡号");
            return;
        }
        if(mobileNo==null||"".equals(mobileNo)) {
            T.showInCenterShort(mContext, "请输入银行卡关联手机号");
            return;
        }
        // As with the card number, any mobile of 11 or more characters passes; "1380013800" (10
        // digits) is rejected.
        if(mobileNo.length()<11){
            T.showInCenterShort(mContext, "输入正确的手机号");
            return;
        }

        // bankNameStr comes from the bank dialog pick, or from the field's initial text, not from
        // what is typed now.
        if(bankNameStr==null||"".equals(bankNameStr)) {
            T.showInCenterShort(mContext, "请选择所属银行名称");
            return;
        }else {
            params.put("bankName",bankNameStr);
        }
        if(msgCode==null||"".equals(msgCode)) {
            T.showInCenterShort(mContext, "验证码不能为空");
            return;
        }
        // Codes of six or more characters pass, so "123456" is accepted and "12345" is rejected.
        if(msgCode.length()<6){
            T.showInCenterShort(mContext, "输入正确的验证码");
            return;
        }
        String ADD_URL;
        // Settlement mode needs the province and city ids and the branch CNAPS code from the
        // dialogs; codeType "05" matches the code requested by getValicode in this mode.
        if("1".equals(bundType)){
            //绑定结算卡
            if(bankProvId == null ||"".equals(bankProvId)) {
                T.showInCenterShort(mContext, "请选择归属地市");
                return;
            }
            if(bankcityId==null||"".equals(bankcityId)){
                T.showInCenterShort(mContext, "请选择归属地市");
                return;
            }
            if(branchCnaps==null||"".equals(branchCnaps)){
                T.showInCenterShort(mContext, "请选择银行支行名称");
                return;
            }
            params.put("custId", User.uCustId);
            params.put("custMobile", User.uAccount);
            params.put("codeType","05");
            params.put("operType","1");
            params.put("cnapsCode",branchCnaps);
            params.put("mobileNo",mobileNo);
            params.put("provinceId",bankProvId);
            params.put("cityId",bankcityId);
            params.put("isBinding", "yes");
            ADD_URL= Urls.ADD_SETTLECARD;
        }else{//绑定支付卡
            if("02".equals(cardType) || "01".equals(cardType)){
            }else {
                T.showInCenterShort(mContext,"请选择银行卡类型");
                return;
            }
            params.put("cardType", cardType);
            params.put("codeType","06");
            params.put("custId", User.uCustId);
            params.put("custMobile", User.uAccount);
            ADD_URL=Urls.ADD_PAYCARD;
        }
        // Fields common to both modes are added last, after the mode-specific ones, so both
        // requests carry the card, mobile and code.
        params.put("bankMobile",mobileNo);
        params.put("msgCode",msgCode);
        params.put("cardNo",cardNo);
        MyHttpClient.post(mContext, ADD_URL, params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                BasicResponse basic= null;
                try {
                    // A parse error leaves basic null, and so does a null getResult; either way
                    // the handler returns without any message.
                    basic = new BasicResponse(responseBody,mContext).getResult();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(basic==null){
                    return;
                }
                // Success is checked on two levels: the response wrapper first, then resultCode
                // inside the "result" object. Only "0000" closes the screen; any other code shows
                // the server message for 3500 ms.
                if(basic.isSuccess()){
                    try {
                        JSONObject result = basic.getJsonBody().getJSONObject("result");
                        String message = result.getString("message");
                        String resultCode = result.getString("resultCode");
                        if("0000".equals(resultCode)){
                            T.showCustomeOk(mContext,message);
                            BankCardBundActivity.this.finish();
                        }else {
                            T.showCustomeFail(mContext,message,3500);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A network failure here produces no message to the user.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        } );
    }

    /**
     * Requests an SMS code with lighter checks than submit: there are no length checks, and
     * settlement mode tests the province and city names, which getProvinceIdAndCityId sets
     * together with the ids that submit tests.
     */
    private void getValicode() {
        cardNo =mEtcardno.getText().toString().trim();
        mobileNo =mEtmobileo.getText().toString().trim();
        HashMap<String, String> params=new HashMap<>();
        if(cardNo==null||"".equals(cardNo)) {
            T.showInCenterShort(mContext, "请输入正确的银行卡号");
            return;
        }
        if(bankNameStr==null||"".equals(bankNameStr)) {
            T.showInCenterShort(mContext, "请选择所属银行名称");
            return;
        }
        if(mobileNo==null||"".equals(mobileNo)) {
            T.showInCenterShort(mContext, "请输入银行卡关联手机号");
            return;
        }

        // The codeType chosen here must match the one submit sends for the same mode ("05"
        // settlement, "06" payment).
        if("1".equals(bundType)){
            //绑定结算卡
            params.put("codeType","05");
            if(provNameStr == null ||"".equals(provNameStr)) {
                T.showInCenterShort(mContext, "请选择归属地市");
                return;
            }
            if(cityNameStr==null||"".equals(cityNameStr)){
                T.showInCenterShort(mContext, "请选择归属地市");
                return;
            }
            if(branchCnaps==null||"".equals(branchCnaps)){
                T.showInCenterShort(mContext, "请选择银行支行名称");
                return;
            }
        }else{//绑定支付卡
            params.put("codeType","06");
            if("02".equals(cardType) || "01".equals(cardType)){
            }else {
                T.showInCenterShort(mContext,"请选择银行卡类型");
                return;
            }
            params.put("cardType",cardType);
        }
        params.put("bankMobile",mobileNo);
        // This toast appears as soon as validation passes, before any reply arrives.
        T.showInCenterShort(mContext, "正在获取验证码..");
        MyHttpClient.post(mContext, Urls.GET_VERIFY, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    BasicResponse basic=new BasicResponse(responseBody,mContext).getResult();
                    if(basic==null){
                        return;
                    }
                    if(basic.isSuccess()){
                        // The countdown starts only after a successful reply: 60000 ms in 1000 ms
                        // ticks. It is kept in a field so onDestroy can cancel it.
                        sms = new SmsCodeCount(60000, 1000);
                        sms.start();
                        JSONObject jsonBody = basic.getJsonBody();
                        String RSPMSG = jsonBody.getString("RSPMSG");
                        T.showCustomeOk(mContext,RSPMSG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                T.showCustomeFail(mContext,"获取验证码失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // the code countdown ends with the screen
        if (sms != null) sms.cancel();
        super.onDestroy();
    }

    /**
     * An inner (non-static) class, because its callbacks update the activity's get-code button.
     */
    class SmsCodeCount extends CountDownTimer {
        public SmsCodeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division turns the remaining milliseconds into whole seconds, for example
            // 59999 / 1000 = 59, shown as "59秒". The button is disabled on every tick so it cannot
            // be pressed while counting.
            mTvgetcode.setText(millisUntilFinished / 1000 + "秒");
            mTvgetcode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button text resets to the string resource and the
            // button can be pressed again.
            mTvgetcode.setText(getString(R.string.get_again));
            mTvgetcode.setEnabled(true);
        }
    }

    /**
     * Fetches the supported banks for the current mode (bankType = bundType), fills banklist and
     * opens the bank dialog without the branch flag.
     */
    private void getBanknamelist() {
        T.showInCenterShort(mContext, "获取支持银行列表..");
        HashMap<String,String> params=new HashMap<>();
        params.put("bankType",bundType);
        MyHttpClient.post(mContext, Urls.BANKNAME, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.json(responseBody);
                try {
                    BasicResponse basic=new BasicResponse(responseBody,mContext).getResult();
                    if(basic==null){
                        return;
                    }
                    if(basic.isSuccess()){
                        JSONObject jsonBody = basic.getJsonBody();
                        JSONArray bankCardList = jsonBody.getJSONArray("bankCardList");
                        // Clearing first stops bank entries from piling up on top of a previous
                        // bank or branch list held in the same list.
                        if (banklist.size() > 0) {
                            banklist.clear();
                        }
                        for(int i=0;i<bankCardList.length();i++){
                            BankItem item=new BankItem();
                            item.setBankName(bankCardList.getJSONObject(i).getString("bankName"));
                            // A missing or non-integer cvnFlg throws, which jumps to the outer
                            // catch: banklist keeps the items parsed so far and no dialog is
                            // shown.
                            item.setCvnFlg(bankCardList.getJSONObject(i).getInt("cvnFlg"));
                            item.setBankCode(bankCardList.getJSONObject(i).getString("bankCode"));
                            item.setBankCnaps(bankCardList.getJSONObject(i).getString("bankCnaps"));
                            item.setBankType(bankCardList.getJSONObject(i).getString("bankType"));
                            banklist.add(item);
                        }
                        // When the server returns an empty array, nothing is shown and the user
                        // gets no message.
                        if (banklist.size() > 0) {
                            if (adapter == null) {
                                adapter=new BankAdapter(mContext,banklist);
                                // The boolean passed to setContent is false for the bank list and
                                // true for the branch list below.
                                bankListDialog.setContent("选择银行",banklist,false);
                                bankListDialog.show(BankCardBundActivity.this.getFragmentManager(),"selectbank");
                            }else {
                                adapter.setArrayList(banklist);
                                adapter.notifyDataSetChanged();
                                bankListDialog.setContent("选择银行",banklist,false);
                                bankListDialog.show(BankCardBundActivity.this.getFragmentManager(),"selectbank");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * Needs a prior province/city pick whose ids are exactly six characters long, for example
     * "110000". The "getting list" toast is shown before this check, so a failed check shows both
     * toasts.
     */
    private void getBankBranchlist(){
        T.showInCenterShort(mContext, "获取银行支行列表..");
        if(bankcityId == null || bankProvId == null || bankcityId.length() != 6 || bankProvId.length() !=6){
            T.showInCenterLong(mContext,"请选择开户行所属地市");
            return;
        }
        HashMap<String,String> params=new HashMap<>();
        params.put("bankCityId",bankcityId);
        params.put("bankProId",bankProvId);
        // The branch search is scoped by the selected bank name as well as by province and city.
        params.put("bankName",bankNameStr);
        MyHttpClient.post(mContext, Urls.BRANCHLIST, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.json(responseBody);
                try {
                    BasicResponse basic=new BasicResponse(responseBody,mContext).getResult();
                    if(basic==null){
                        return;
                    }
                    if(basic.isSuccess()){
                        JSONObject jsonBody = basic.getJsonBody();
                        JSONArray bankCardList = jsonBody.getJSONArray("bankCardList");
                        if (banklist.size() > 0) {
                            banklist.clear();
                        }
                        for(int i=0;i<bankCardList.length();i++){
                            BankItem item=new BankItem();
                            // Branch entries reuse BankItem: subBranch goes into the name and
                            // cnapsCode into the CNAPS field, and the other fields stay unset.
                            item.setBankName(bankCardList.getJSONObject(i).getString("subBranch"));
                            item.setBankCnaps(bankCardList.getJSONObject(i).getString("cnapsCode"));
                            banklist.add(item);
                        }
                        if (banklist.size() > 0) {
                            if (adapter == null) {
                                adapter=new BankAdapter(mContext,banklist);
                                bankListDialog.setContent("选择银行支行",banklist,true);
                                bankListDialog.show(BankCardBundActivity.this.getFragmentManager(),"selectbranch");
                            }else {
                                adapter.setArrayList(banklist);
                                adapter.notifyDataSetChanged();
                                bankListDialog.setContent("选择银行支行",banklist,true);
                                bankListDialog.show(BankCardBundActivity.this.getFragmentManager(),"selectbranch");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }

    /**
     * Callback from the bank/branch dialog. selectBank decides the target: a bank pick fills the
     * bank name, code, CVN flag and type, while a branch pick fills branchName and branchCnaps,
     * which submit sends as cnapsCode.
     */
    @Override
    public void getBankInfo(String branchName, String branchCode, int cvnFalg, String providerNo) {
        if(selectBank){
            this.bankNameStr=branchName;
            this.bankCodeStr = branchCode;
            cvnFlgStr = String.valueOf(cvnFalg);
            bankTypeStr = providerNo;
            mEtbankname.setText(bankNameStr);
        }else {
            this.branchName = branchName;
            branchCnaps = branchCode;
            mTVbranch.setText(branchName);
        }
        // The dialog is dismissed for either kind of pick.
        bankListDialog.dismiss();
    }

    /**
     * Loads provinces with their cities (empty request body) into firstArrayList; onFinish shows
     * the province/city dialog or an error.
     */
    private void getProvincesAndCity() {
        HashMap<String,String> map = new HashMap<>();
        MyHttpClient.post(mContext, Urls.PROVINCE, map, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Clearing the list at the start means that any outcome other than a parsed
                // success, including network failure, leaves it null. onFinish, which runs after
                // success or failure, then shows the read error; on failure that comes after
                // onFailure's own toast.
                firstArrayList = null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.json(responseBody);
                BasicResponse basic = null;
                try {
                    basic = new BasicResponse(responseBody, mContext).getResult();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (basic == null) {
                    return;
                }
                // For a non-success reply the server message is shown, and because the list stays
                // null onFinish also shows the read error.
                if (basic.isSuccess()) {
                    firstArrayList = new ArrayList<HashMap<String, Object>>();
                    JSONObject jsonBody = basic.getJsonBody();
                    JSONArray province = null;
                    try {
                        province = jsonBody.getJSONArray("province");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // the empty list makes onFinish show the read error
                        return;
                    }
                    //第一级数量：
                    for (int j = 0; j < province.length(); j++) {
                        // a province without a city list keeps a null list, not the previous one's
                        ArrayList<HashMap<String, Object>> city = null;
                        HashMap<String, Object> itemProvince = new HashMap<String,Object>();
                        JSONObject item = null;
                        try {
                            item = province.getJSONObject(j);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray cityList = null;
                        try {
                            cityList = item.getJSONArray("cityList");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A city entry that fails to parse is skipped, and the province keeps the
                        // cities that did parse.
                        if (cityList != null) {
                            city = new ArrayList<HashMap<String,Object>>();
                            for (int i = 0; i < cityList.length(); i++) {
                                HashMap<String, Object> itemCity = new HashMap<String,Object>();
                                try {
                                    itemCity.put("cityId",cityList.getJSONObject(i).get("cityId"));
                                    itemCity.put("cityName",cityList.getJSONObject(i).get("cityName"));
                                    itemCity.put("provId",cityList.getJSONObject(i).get("provId"));
                                    city.add(itemCity);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        itemProvince.put("cityList",city);
                        try {
                            // A province missing provName or provId throws before the add, so that
                            // province is left out of the list entirely.
                            itemProvince.put("provName",item.get("provName"));
                            itemProvince.put("provId",item.get("provId"));
                            itemProvince.put("addrType",BANK_ADDR);
                            firstArrayList.add(itemProvince);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    T.showCustomeFail(mContext,basic.getMsg());
                }
            }

            @Override
            public void onFinish() {
                // The dialog opens only when at least one province was parsed; an empty or null
                // list shows the read-error toast.
                if (firstArrayList != null && firstArrayList.size() > 0) {
                    if (provCityadapter == null) {
                        provCityadapter = new ProvinceAdapter(mContext,firstArrayList);
                    }else {
                        provCityadapter.setArrayList(firstArrayList);
                        provCityadapter.notifyDataSetChanged();
                    }
                    // Exceptions raised while showing the dialog are caught and only logged, so
                    // the screen stays as it is.
                    try {
                        provCityDialog.setContent("选择省市",firstArrayList);
                        provCityDialog.show(BankCardBundActivity.this.getFragmentManager(),"ProvCity");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    T.showCustomeFail(mContext,"读取省市信息错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                T.showCustomeFail(mContext,"网络错误 请检查您的网络连接");
            }
        });
    }

    /**
     * Callback from the province/city dialog: the district arguments are ignored. The ids stored
     * here feed the branch lookup's six-character check and the settlement submit, and the names
     * are what getValicode checks.
     */
    @Override
    public void getProvinceIdAndCityId(String provinceName,String provinceId,String cityName,String cityId,String districtName,
                                       String districtId) {
        this.provNameStr = provinceName;
        this.cityNameStr = cityName;
        this.bankProvId = provinceId;
        this.bankcityId = cityId;
        mTvProvName.setText(provinceName);
        mTvCityName.setText(cityNameStr);
        provCityDialog.dismiss();
    }
}
