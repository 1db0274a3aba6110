/*
 * Runs a withdrawal screen for the earnings wallets. The user picks one of five ledger categories,
 * types an amount in yuan, and submits it in fen to the withdrawal endpoint. On creation the
 * screen queries the wallet, and the reply fills static User fields with balances, the settlement
 * card, the fee and the tax rate; tapping a category reads its balance from those fields as the
 * cap. A card chosen in SettleCardActivity comes back through onActivityResult and is written to
 * User.settcardNo, which the submit request sends. The value "00" in temp_cashtype means nothing
 * is chosen and blocks submit until a category tap sets "01" to "05".
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.globle.Constant;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请提现界面
 */

public class ApplyBonusActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this activity as the Context for toasts, HTTP posts and resource lookups.
     */
    private Context mContext;
    private ActionBar actbar;
    private TextView mSysbonus,mKjbonus,mSmbonus,mTermrefun,mJdrefun;
    private EditText mETamt;
    private TextView mKetiamt,mTxfee,mTVall;
    private LinearLayout mBankCont;
    private TextView mBankName,mBankNo;
    private TextView  mSwitch;
    private ImageView mIVbank;
    /**
     * Selected category code: "00" is none, and "01" to "05" follow the five category views in the
     * order onClick handles them. It is sent as cashType.
     */
    private String temp_cashtype="00";
    private String bankcardNo,bankName;
    /**
     * Both are written by getDrawableId. colorId is its second result, read as a field right after
     * the call, so the call must come before any read.
     */
    private int draid,colorId;
    /**
     * Upper cap in yuan for the chosen category. It starts at 0 and changes only in the category
     * branches of onClick.
     */
    private double txlimitHight;
    private Button mSubmit;
    private String temp_cash;

    /**
     * Builds the layout and the action bar, binds views and registers this activity as the click
     * listener. It then starts the wallet query, whose callback fills the balance, fee and card
     * views later, and renders the unselected state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_bonus);
        actionBarsetTitle("收益提现");
        actionBarShowLeftArrow(true);
        mContext=this;
        actbar =getSupportActionBar();
        // Custom display must be on for the view that setActionbarRight installs to show.
        actbar.setDisplayShowCustomEnabled(true);
        setActionbarRight(actbar);

        mBankCont= (LinearLayout) findViewById(R.id.ll_bonus_settcard);
        mBankName= (TextView) findViewById(R.id.tv_settbank_name);
        mBankNo=(TextView) findViewById(R.id.tv_settcard_no);
        mSwitch= (TextView) findViewById(R.id.tv_select_settcard);
        mSwitch.setOnClickListener(this);
        mIVbank= (ImageView) findViewById(R.id.iv_settcard_img);
        // Placeholder logo until the wallet query returns a bank name and getDrawableId picks the
        // real one.
        mIVbank.setImageDrawable(getResources().getDrawable(R.mipmap.ccb));

        mSysbonus= (TextView) findViewById(R.id.tv_sys_bonus);
        mKjbonus= (TextView) findViewById(R.id.tv_sy_kjbonous);
        mSmbonus=(TextView) findViewById(R.id.tv_sy_smbonus);
        mTermrefun= (TextView)findViewById(R.id.tv_sy_termrefun);
        mJdrefun=(TextView) findViewById(R.id.tv_sy_jdrefun);
        mSysbonus.setOnClickListener(this);
        mKjbonus.setOnClickListener(this);
        mSmbonus.setOnClickListener(this);
        mTermrefun.setOnClickListener(this);
        mJdrefun.setOnClickListener(this);
        mKetiamt=(TextView)findViewById(R.id.f_sy_tv_keti_amount);
        mETamt=(EditText) findViewById(R.id.et_apply_amount);
        mTVall=(TextView) findViewById(R.id.f_sy_tv_keti_txall);
        mTVall.setOnClickListener(this);
        mTxfee=(TextView) findViewById(R.id.f_sy_tv_txfee);
        mSubmit=(Button) findViewById(R.id.btn_apply_submit);
        mSubmit.setOnClickListener(this);

        getBonusWalletData();
        // Starts with no category chosen, so the five views are drawn gray and submit is refused
        // until a tap.
        temp_cashtype="00";
        selectCashTypeView(temp_cashtype);

    }
    /**
     * Shows whatever card number is in User.settcardNo whenever the screen comes to the front.
     * When returning from the card picker, onActivityResult runs before onResume, so the picked
     * card is already stored.
     */
    @Override
    protected void onResume() {
        if(User.settcardNo!=null){
            mBankNo.setText( User.settcardNo);
            bankcardNo= User.settcardNo;
        }
        super.onResume();
    }

    /**
     * Each category branch sets the code, highlights its view, loads the cap from the matching
     * User balance and clears the typed amount. The other cases open the card picker, fill in the
     * full amount or submit.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_sys_bonus:
                temp_cashtype="01";
                selectCashTypeView(temp_cashtype);
                    // Wallet balances arrive in fen as strings and are shown in yuan, so "12345"
                    // becomes 123.45. The same value is the upper bound checked in subapply. Until the
                    // wallet query has answered, the balances are unknown and count as 0.
                    txlimitHight=User.depositeNewer==null?0:Double.valueOf(User.depositeNewer)/100;
                mKetiamt.setText(String.valueOf(txlimitHight));
                    mETamt.setText("");
                break;
            case R.id.tv_sy_kjbonous:
                temp_cashtype="02";
                selectCashTypeView(temp_cashtype);
                // Example: depositeFenrun "5000" gives a cap of 50.0, shown as "50.0" because
                // String.valueOf prints a double this way.
                txlimitHight=User.depositeFenrun==null?0:Double.valueOf( User.depositeFenrun)/100;
                mKetiamt.setText(String.valueOf(txlimitHight));
                mETamt.setText("");
                break;
            case R.id.tv_sy_smbonus:
                temp_cashtype="03";
                selectCashTypeView(temp_cashtype);
                txlimitHight=User.saomadeposite==null?0:Double.valueOf( User.saomadeposite)/100;
                mKetiamt.setText(String.valueOf(txlimitHight));
                mETamt.setText("");
                break;
            case R.id.tv_sy_termrefun:
                temp_cashtype="04";
                selectCashTypeView(temp_cashtype);
                txlimitHight=User.depositeFx==null?0:Double.valueOf( User.depositeFx)/100;
                mKetiamt.setText(String.valueOf(txlimitHight));
                mETamt.setText("");
                break;
            case R.id.tv_sy_jdrefun:
                temp_cashtype="05";
                selectCashTypeView(temp_cashtype);
                // The cap for this category is fixed at 0, so subapply rejects any positive amount
                // for it at the upper-bound check.
                txlimitHight=0;
                mKetiamt.setText(String.valueOf("0.00"));
                mETamt.setText("");
                break;
            case R.id.tv_select_settcard:
                selectSettCard();
                break;
            case R.id.f_sy_tv_keti_txall:
                // Copies the displayed available amount into the input. That text was produced
                // from txlimitHight, so it passes the cap check when the two match.
                String tiximamt= mKetiamt.getText().toString().trim();
                mETamt.setText(tiximamt);
                break;
            case R.id.btn_apply_submit:
                subapply();
                break;
            default:
                break;
        }
    }

    //提交申请
    private void subapply() {
        // Checks run in order: category chosen, amount present, a positive number, not below
        // User.txlowlimit, not above the cap. The first failure shows a toast and returns before
        // any request. Example with a lower limit of 10 and a cap of 50.0: "5" fails the lower
        // bound, "60" fails the cap, and "12.5" is sent as "1250".
        if("00".equals(temp_cashtype)){
            T.showInCenterShort(mContext,"请选择您要提现的分类账户");
            return;
        }
        String temp_amunt=mETamt.getText().toString().trim();
        // The empty and non-number checks have to come before Double.valueOf, which throws
        // NumberFormatException on an empty string or a lone ".".
        if("".equals(temp_amunt)){
            T.showInCenterShort(mContext,"请输入您要提现的金额");
            return;
        }
        try {
            if(Double.valueOf(temp_amunt)<=0){
                T.showInCenterShort(mContext,"请输入您要提现的金额");
                return;
            }
        } catch (NumberFormatException e) {
            T.showInCenterShort(mContext,"请输入您要提现的金额");
            return;
        }
        // User.txlowlimit is a yuan amount held as a string and parsed here on each submit.
        if(Double.valueOf(temp_amunt)<Double.valueOf( User.txlowlimit)){
            T.showInCenterShort(mContext,"最小提现金额"+ User.txlowlimit+"元");
            return;
        }
        if(Double.valueOf(temp_amunt)>txlimitHight){
            T.showInCenterShort(mContext,"输入不大于可提现金额"+txlimitHight+"元");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("custMobile", User.uAccount);
        params.put("custId", User.uCustId);
        // Uses the static card number rather than bankcardNo. onResume, onActivityResult and the
        // wallet query all keep the static field current.
        params.put("cardNo", User.settcardNo);
        params.put("cashType", temp_cashtype);
        // The amount goes to the server in fen as a whole number: 12.5 yuan becomes "1250", rounded
        // so that 10.03 (1002.99... after multiplying) stays 1003.
        params.put("amount",String.valueOf(Math.round(Double.valueOf(temp_amunt)*100)));
        MyHttpClient.post(mContext, Urls.WITHDRAWPRO, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] headers, byte[] body) {
                String result = new String(body);
                Logger.json(result);
                try {
                    JSONObject bodyobj = new JSONObject(result);
                    JSONObject repbody = bodyobj.getJSONObject("REP_BODY");
                    // "000000" is the only success code. Any other code just shows the server's
                    // RSPMSG, so the 888888/888889/900001 branch and the final else behave the
                    // same.
                    if (repbody.getString("RSPCOD").equals("000000")) {
                        T.showCustomeOk(mContext, repbody.getString("RSPMSG"));
                        // Resetting to "00" forces the user to choose a category again before
                        // another submit. txlimitHight keeps its old value, but the category check
                        // stops submit first. The wallet reload then refreshes the User balances.
                        temp_cashtype="00";
                        selectCashTypeView(temp_cashtype);
                        mKetiamt.setText("0.00");
                        getBonusWalletData();
                    } else if (repbody.getString("RSPCOD").equals("888888")
                            || repbody.getString("RSPCOD").equals("888889")
                            || repbody.getString("RSPCOD").equals("900001")) {
                        T.showInCenterShort(mContext, repbody.getString("RSPMSG"));

                    } else {
                        T.showInCenterShort(mContext, repbody.getString("RSPMSG"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    //跳转结算卡设置
    private void selectSettCard() {
        // Opens the card picker with SETT_REQUSET_CODE. The chosen card returns through
        // onActivityResult.
        Intent intent = new Intent(mContext, SettleCardActivity.class);
        startActivityForResult(intent, Constant.SETT_REQUSET_CODE);
    }
    //返回结算卡号
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on the card picker's request code with RESULT_OK and non-null data. The result
        // is read from the "cardNo" and "bankName" extras.
        if (requestCode == Constant.SETT_REQUSET_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                bankcardNo = data.getStringExtra("cardNo");
                bankName=data.getStringExtra("bankName");
                mBankName.setText(bankName);
                mBankNo.setText(bankcardNo);
                // Storing the card in User makes the next subapply send it. It also survives
                // onResume, which reads the same field.
                User.settcardNo=bankcardNo;
                // The logo id is returned, and the background id arrives through colorId as a side
                // effect. That is why the next two lines must follow this call.
                int drabankid=getDrawableId(bankName);
                mIVbank.setImageDrawable(getResources().getDrawable(drabankid));
                mBankCont.setBackground(getResources().getDrawable(colorId));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps a bank name to a logo and a rounded background by substring tests in a fixed order,
     * where the first match wins. Two branches accept either of two substrings, and names matching
     * none get the generic logo and background.
     */
    private int getDrawableId(String bankName) {
        // These starting values are always overwritten, because the final else covers every name
        // that no earlier branch matched.
        draid=0;
        colorId = R.drawable.rounded_bank_yinlian;
        if (bankName.contains("建设银行")) {
            draid = R.mipmap.ccb;
            colorId = R.drawable.rounded_bank_ccb;
        } else if(bankName.contains("中国银行")){
            draid = R.mipmap.cb;
            colorId = R.drawable.rounded_bank_cb;
        }else if (bankName.contains("交通银行")) {
            draid = R.mipmap.comm;
            colorId = R.drawable.rounded_bank_comm;
        } else if (bankName.contains("农业银行")) {
            draid = R.mipmap.abc;
            colorId = R.drawable.rounded_bank_abc;
        } else if (bankName.contains("工商银行")) {
            draid = R.mipmap.icbc;
            colorId = R.drawable.rounded_bank_icbc;
        } else if (bankName.contains("平安银行")) {
            draid = R.mipmap.pingan;
            colorId = R.drawable.rounded_bank_pingan;
        } else if (bankName.contains("光大银行")) {
            draid = R.mipmap.ceb;
            colorId = R.drawable.rounded_bank_ceb;
        } else if (bankName.contains("民生银行")) {
            draid = R.mipmap.cmbc;
            colorId = R.drawable.rounded_bank_cmbc;
        } else if (bankName.contains("华夏银行")) {
            draid = R.mipmap.hxb;
            colorId = R.drawable.rounded_bank_hxb;
        } else if (bankName.contains("邮政")||bankName.contains("储蓄")) {
            draid = R.mipmap.post;
            colorId = R.drawable.rounded_bank_post;
        } else if (bankName.contains("招商银行")) {
            draid = R.mipmap.cmb;
            colorId = R.drawable.rounded_bank_cmb;
        } else if (bankName.contains("浦发银行")||bankName.contains("浦东发展")) {
            draid = R.mipmap.spd;
            colorId = R.drawable.rounded_bank_spd;
        } else if (bankName.contains("中信银行")) {
            draid = R.mipmap.citic;
            colorId = R.drawable.rounded_bank_citic;
        } else if (bankName.contains("兴业银行")) {
            draid = R.mipmap.cib;
            colorId = R.drawable.rounded_bank_cib;
        }else if(bankName.contains("广发银行")){
            draid = R.mipmap.gdb;
            colorId = R.drawable.rounded_bank_gdb;
        } else {
            draid = R.mipmap.yinlian;
            colorId = R.drawable.rounded_bank_yinlian;
        }
        return draid;
    }

   //选择操作界面
   private void selectCashTypeView(String ctype){
       // Array order matches the codes "01" to "05".
       TextView[] tempview={mSysbonus,mKjbonus,mSmbonus,mTermrefun,mJdrefun};
       for(int i=0;i<tempview.length;i++){
           tempview[i].setTextColor(getResources().getColor(R.color.gray_text_color));
           tempview[i].setBackground(getResources().getDrawable(R.drawable.payview_gray_shape_10p));
       }
       if("01".equals(ctype)){
           mSysbonus.setBackground(getResources().getDrawable(R.drawable.payview_primary_shape_10p));
           mSysbonus.setTextColor(getResources().getColor(R.color.text_color_white));
       }else if("02".equals(ctype)){
           mKjbonus.setBackground(mContext.getResources().getDrawable(R.drawable.payview_primary_shape_10p));
           mKjbonus.setTextColor(getResources().getColor(R.color.text_color_white));
       }else if("03".equals(ctype)){
           mSmbonus.setBackground(mContext.getResources().getDrawable(R.drawable.payview_primary_shape_10p));
           mSmbonus.setTextColor(getResources().getColor(R.color.text_color_white));
       }else if("04".equals(ctype)){
           mTermrefun.setBackground(mContext.getResources().getDrawable(R.drawable.payview_primary_shape_10p));
           mTermrefun.setTextColor(getResources().getColor(R.color.text_color_white));
       }else if("05".equals(ctype)){
           mJdrefun.setBackground(mContext.getResources().getDrawable(R.drawable.payview_primary_shape_10p));
           mJdrefun.setTextColor(getResources().getColor(R.color.text_color_white));
       }

   }

   //获取收益钱包数据
    private void getBonusWalletData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("custMobile", User.uAccount);
        params.put("custId", User.uCustId);
        MyHttpClient.post(mContext, Urls.QUERY_APPLYINFO, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                Logger.json(result);
                try {
                    JSONObject bodyobj = new JSONObject(result);
                    JSONObject repbody = bodyobj.getJSONObject("REP_BODY");
                    if (repbody.getString("RSPCOD").equals("000000")) {
                        JSONObject result_data=repbody.getJSONObject("result");
                        if(result_data!=null){
                            // Each value is stored as its string form. The "Sys" keys go into the
                            // "Newer" fields and the "sm" keys into the "saoma" fields, and these
                            // are the fields onClick reads as caps. A missing key makes get throw
                            // JSONException, which is caught below, so fields after it keep their
                            // old values.
                            User.amountTotal =result_data.get("amountTotal").toString();
                            User.amountFrozen=result_data.get("amountFrozen").toString();
                            User.amountNewer =result_data.get("amountSys").toString();
                            User.depositeNewer =result_data.get("depositeSys").toString();
                            User.applyNewer =result_data.get("applySys").toString();
                            User.amountFenrun =result_data.get("amountFenrun").toString();
                            User.depositeFenrun =result_data.get("depositeFenrun").toString();
                            User.applyFenrun=result_data.get("applyFenrun").toString();
                            User.saomaAmt=result_data.get("smAmt").toString();
                            User.saomadeposite=result_data.get("smdeposite").toString();
                            User.saomaApply=result_data.get("smApply").toString();
                            User.amountFx =result_data.get("amountFx").toString();
                            User.depositeFx=result_data.get("depositeFx").toString();
                            User.applyFx=result_data.get("applyFx").toString();
                            // The server's card number replaces any card picked on this screen.
                            // Because this query runs again after each successful submit, the
                            // server's card is what gets shown and sent next.
                            User.settcardNo=repbody.get("cardNo").toString();
                            User.settleMobile=repbody.get("mobileNo").toString();
                            User.settCardtype=repbody.get("cardType").toString();
                            String txbl=repbody.get("taxrate").toString();
                            String txfee=repbody.get("txfee").toString();
                            // txfee is in fen and taxrate is appended unchanged. Example: "200"
                            // and "6" give "2.0元/笔(代扣税率6%)".
                            mTxfee.setText(String.valueOf(Double.valueOf(txfee)/100)+"元/笔(代扣税率"+txbl+"%)");
                            bankName= repbody.get("issnam").toString();
                            User.settissnam=bankName;
                            mBankNo.setText(User.settcardNo);
                            mBankName.setText(bankName);
                            // Only the logo is updated here. The card background set through
                            // colorId changes only in onActivityResult.
                            int drabankid=getDrawableId(bankName);
                            mIVbank.setImageDrawable(getResources().getDrawable(drabankid));
                        }else{
                            T.showInCenterShort(mContext, repbody.getString("RSPMSG"));
                        }
                    } else if (repbody.getString("RSPCOD").equals("888888")
                            || repbody.getString("RSPCOD").equals("888889")
                            || repbody.getString("RSPCOD").equals("900001")) {
                        T.showInCenterShort(mContext, repbody.getString("RSPMSG"));

                    } else {
                        T.showInCenterShort(mContext, repbody.getString("RSPMSG"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    //右侧菜单设置
    private void setActionbarRight(ActionBar actbar) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rightView = layoutInflater.inflate(R.layout.deposite_actionbar, null);
        TextView mdetaildeposite=(TextView)rightView.findViewById(R.id.tv_actbar_tixian);
        mdetaildeposite.setText("提现记录");
        mdetaildeposite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ApplyBonusActivity.this, TxRecordActivity.class);
                startActivity(intent);
            }
        });
        actbar.setCustomView(rightView);
    }

}
