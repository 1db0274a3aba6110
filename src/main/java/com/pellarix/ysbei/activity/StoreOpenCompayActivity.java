/*
 * Runs a four-panel sign-up form for a company merchant, and the field step records which panel is
 * showing: identity card, settlement bank card, business licence details, then store details. Each
 * forward move through the panels validates the panel being left. The check reads the views into
 * member strings and caches each accepted value through User.SaveOpenStoreCache, and
 * readStoreCache puts cached values back into the views on creation. Photos return through
 * onActivityResult under request codes 1 to 9, while bank, branch and province lists are fetched
 * over HTTP and shown in dialogs that call getBankInfo or getProvinceIdAndCityId. The fields
 * select_bank, addrType and take_type are set before each dialog or picker opens and decide where
 * its result is stored; the last panel re-runs every check and posts the gathered strings to
 * Urls.ADD_STORE.
 */
package com.pellarix.ysbei.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.adapter.BankAdapter;
import com.pellarix.ysbei.adapter.ProvinceAdapter;
import com.pellarix.ysbei.beans.BankItem;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.camera.IDCardCamera;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pellarix.ysbei.utils.BitmapUtil;
import com.pellarix.ysbei.wedget.BankListDialog;
import com.pellarix.ysbei.wedget.ProvCityListDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the two step buttons, the auth type and catalogue
 * labels, the store address row and the locate label. It is also the callback target for
 * BankListDialog and ProvCityListDialog, which receive this activity cast to their interfaces in
 * onCreate.
 */
public class StoreOpenCompayActivity extends BaseActivity implements OnClickListener,
        BankListDialog.IGetBank, ProvCityListDialog.IGetProvinceIdAndCityId {
    private Context mContext;
    private EditText mCompanyName, mBzyllicCode, mCompbzyfield, mCompStarttime, mCompEndtime,
            mCompRegaddr, mSimpName, mFullName;
    private LinearLayout mStepone, mSteptwo, mStepthree, mStepfour;
    private LinearLayout mStoreaddr;
    private Button mStepback, mStepnext;
    private TextView mAuther, mLocate, mCatalog, mStoreProv, mStoreCity, mStoreDistric;
    private EditText mStoreDetailaddr;
    /**
     * Panel number from 1 to 4; only gotoNextstep and gotoBackstep change it, one step at a time,
     * and selectcatalog does nothing unless it is 4.
     */
    private int step = 1;
    private EditText mUserName, mUserIdno, mStarttime, mEndtime;
    private EditText mBankName, mBankCardNo, mBankMobile;
    private TextView mBankProv, mBankCity, mBankbranch;
    private String bankprovNameStr, bankCityNameStr, branchName, bankcityId, bankProvId;
    private String authTypeName, catalogName;
    private ImageView mIVidfront, mIVidrear, mIVhead, mIVhold, mIVcashin, mIVbankcard, mIVbzyllic, mIVbankRear, mIVScence;
    /**
     * These flags, and select_head, select_cachin, select_scence and select_bzyllic below, turn
     * true only after setImageBitmap has been called on the matching ImageView, by
     * onActivityResult or readStoreCache; nothing in this class sets one back to false. The check
     * methods use them as proof that a photo exists.
     */
    private boolean select_front = false, select_rear = false, select_hold = false, select_bankcard = false,
            select_bankrear = false;

    /**
     * select_iv receives the two-digit form of the number each image view passes to
     * showBottomDialog, for example "04" for the bank card front.
     */
    private String authType, catalogNo, select_iv;
    /**
     * addrType records which address row opened the province dialog, and getProvinceIdAndCityId
     * compares it when the user makes a choice. STORE_ADDR and USER_ADDR share the value "3" and
     * the callback tests STORE_ADDR first, so any "3" fills the store fields; the initial "2"
     * equals BANK_ADDR.
     */
    private String addrType = "2", USER_ADDR = "3", STORE_ADDR = "3", BANK_ADDR = "2";

    /**
     * Each b field holds the bitmap read back from its ImageView after a pick or a cache restore:
     * b1 from mIVidfront, b2 from mIVidrear, b3 from mIVhold, b4 from mIVbankcard, b5 from
     * mIVbankRear.
     */
    private Bitmap b1;
    private Bitmap b2;
    private Bitmap b3;
    private Bitmap b4;
    private Bitmap b5;
    private String userName;
    private String userIdno;
    private String starttime;
    private String endtime;
    private String bankCardNo, bankNameStr, mobileNo;
    /**
     * Set only when a branch is picked in the bank dialog while select_bank is "1", or restored
     * from cache, and emptied whenever the bank row is tapped; checkBankCard treats an empty value
     * as no branch chosen.
     */
    private String branchCnaps;//支行联行号
    private String companyName;
    private String bzyllicCode;
    private String companystartTime;
    private String companyendTime;
    private String compRegaddr;
    private String companyField;
    private String storeName;
    private String longitude, latitude;
    /**
     * Copied from the launching intent's "storeClass" extra and sent unchanged as storeClass by
     * submitApply; getStringExtra gives null when the extra is absent.
     */
    private String slectClass;
    private ProvCityListDialog provCityDialog;
    private ProvinceAdapter provCityadapter;
    private ArrayList<HashMap<String, Object>> firstArrayList;
    /**
     * One list serves both the bank fetch and the branch fetch: each successful reply clears and
     * refills this same object, which the adapter and the dialog also hold.
     */
    private ArrayList<BankItem> banklist; //银行列表
    private BankListDialog bankListDialog;
    private BankAdapter bankadapter;
    /**
     * "0" while the bank dialog is for choosing the bank, "1" while it is for choosing a branch;
     * getBankInfo reads it to decide which fields the chosen item fills.
     */
    private String select_bank;
    private AlertDialog.Builder builder;
    private String storeProvName, storerProvId, storeCityName, storeCityId, storeDistrictName, storeDistrictId;
    /**
     * "0" after the user picks the camera, "1" after picking the gallery; onActivityResult reads
     * it to choose the decoding path. Being a single field, it reflects the last choice made in
     * any photo dialog.
     */
    private String take_type;
    /**
     * b6, b7 and b8 are read back from mIVhead, mIVcashin and mIVScence, and b9 from mIVbzyllic,
     * in the same way as b1 to b5.
     */
    private Bitmap b6;
    private Bitmap b7;
    private Bitmap b8;
    private boolean select_head = false, select_cachin = false, select_scence = false;
    private String storeDetailaddr;
    /**
     * Request code for MapLocateActivity; 200 keeps it apart from the photo codes 1 to 9 handled
     * in the same onActivityResult.
     */
    private int REQUEST_MAPCODE = 200;
    private String fullName;
    private Bitmap b9;
    /**
     * select_tradfield turns true only when the map screen returns a result, and readStoreCache
     * never sets it, so each new instance of the activity needs a map result before checkStroe can
     * pass.
     */
    private boolean select_bzyllic = false,
            select_tradfield = false;

    /**
     * Created during field initialisation on the main thread, so it handles messages there; on a
     * message whose what is 22 it passes the notice that image processing is done and upload is
     * starting to T.showInCenterLong.
     */
    Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 22) {
                T.showInCenterLong(mContext, "完成图片处理，正在上传..");
            }
        }
    };

    /**
     * Finds every view, shows only panel one, wires the listeners, builds the reusable dialogs and
     * adapters, and finally fills the form from the cache.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_open_compay);
        mContext = this;
        actionBarsetTitle("商户入驻");
        actionBarShowLeftArrow(true);
        slectClass = getIntent().getStringExtra("storeClass");//获取商户资料类别
        mStepback = (Button) findViewById(R.id.btn_compony_open_back);
        mStepnext = (Button) findViewById(R.id.btn_compony_open_next);
        mStepback.setOnClickListener(this);
        mStepnext.setOnClickListener(this);
        // 步骤1
        mStepone = (LinearLayout) findViewById(R.id.ll_opencompay_step_one);
        // Only panel one is visible at first, matching the initial step of 1; the other three are
        // hidden below.
        mStepone.setVisibility(View.VISIBLE);
        // 步骤2
        mSteptwo = (LinearLayout) findViewById(R.id.ll_opencompay_step_two);
        // 步骤3
        mStepthree = (LinearLayout) findViewById(R.id.ll_opencompay_step_three);
        // 步骤4
        mStepfour = (LinearLayout) findViewById(R.id.ll_opencompay_step_four);

        mSteptwo.setVisibility(View.GONE);
        mStepthree.setVisibility(View.GONE);
        mStepfour.setVisibility(View.GONE);

        // Both bank IDs start as empty strings rather than null because getBankbranch calls
        // length() on them before any province may have been picked; an empty string fails its
        // six-character test and gives a prompt instead of an exception.
        bankcityId = "";
        bankProvId = "";

        mUserName = (EditText) findViewById(R.id.et_company_user_name);
        mUserIdno = (EditText) findViewById(R.id.et_company_user_idno);
        mStarttime = (EditText) findViewById(R.id.et_idcard_starttime);
        mEndtime = (EditText) findViewById(R.id.et_idcard_endtime);
        mBankName = (EditText) findViewById(R.id.et_company_bankname);
        mBankCardNo = (EditText) findViewById(R.id.et_company_sett_carno);
        mBankProv = (TextView) findViewById(R.id.tv_company_bankprovin);
        mBankCity = (TextView) findViewById(R.id.tv_company_bankcity);
        mBankbranch = (TextView) findViewById(R.id.tv_company_subbranch);
        mBankMobile = (EditText) findViewById(R.id.et_company_bankmobile);

        mIVidfront = (ImageView) findViewById(R.id.iv_compay_upload_idfront);
        mIVidrear = (ImageView) findViewById(R.id.iv_company_upload_idrear);
        mIVbankcard = (ImageView) findViewById(R.id.iv_company_upload_bankcard);
        mIVbankRear = (ImageView) findViewById(R.id.iv_company_upload_bankrear);
        mIVbzyllic = (ImageView) findViewById(R.id.iv_compony_upload_llic);
        mIVhead = (ImageView) findViewById(R.id.iv_company_upload_mentou);
        mIVcashin = (ImageView) findViewById(R.id.iv_company_upload_cashin);
        mIVScence = (ImageView) findViewById(R.id.iv_company_upload_neijing);

        mCompanyName = (EditText) findViewById(R.id.et_open_company_llicname);
        mBzyllicCode = (EditText) findViewById(R.id.et_open_company_certcode);
        mCompRegaddr = (EditText) findViewById(R.id.et_company_regist_addr);
        mCompbzyfield = (EditText) findViewById(R.id.et_company_jingying_field);
        mCompStarttime = (EditText) findViewById(R.id.et_compay_start_time);
        mCompEndtime = (EditText) findViewById(R.id.et_compay_end_time);
        // 公司名称
        mFullName = (EditText) findViewById(R.id.et_company_fullname);
        mSimpName = (EditText) findViewById(R.id.et_company_simple_name);
        //授权方式
        mAuther = (TextView) findViewById(R.id.txt_open_company_shouquan);
        mAuther.setOnClickListener(this);
        //经营类目
        mCatalog = (TextView) findViewById(R.id.text_open_company_catalog);
        mStoreaddr = (LinearLayout) findViewById(R.id.ll_company_aut_address);
        mLocate = (TextView) findViewById(R.id.tv_open_company_mylocate);
        mLocate.setOnClickListener(this);
        mStoreDetailaddr = (EditText) findViewById(R.id.et_open_company_addrdetail);
        // storeDetailaddr and the three store IDs start empty so that checkStroe's emptiness tests
        // reject them until the map screen or the province dialog supplies values.
        storeDetailaddr = "";
        mStoreProv = (TextView) findViewById(R.id.txt_company_province);
        mStoreCity = (TextView) findViewById(R.id.txt_company_city);
        mStoreDistric = (TextView) findViewById(R.id.txt_company_district);
        storerProvId = "";
        storeCityId = "";
        storeDistrictId = "";

        mCatalog.setOnClickListener(this);
        mStoreaddr.setOnClickListener(this);
        // "00" means no auth type or catalogue has been chosen. checkStroe rejects it, and only the
        // auth type dialog and selectcatalog replace it.
        authType = "00";
        catalogNo = "00";

        // Each image view passes a fixed number to showBottomDialog, which becomes the request
        // code of the pick and selects the branch in onActivityResult; for example tapping
        // mIVbankcard passes 4, so its result ends up in b4 and is cached under "b4".
        mIVidfront.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                select_iv = "01";
                showBottomDialog(1);
            }
        });
        mIVidrear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                select_iv = "02";
                showBottomDialog(2);
            }
        });
        mIVbankcard.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                select_iv = "04";
                showBottomDialog(4);
            }
        });
        mIVbankRear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                select_iv = "05";
                showBottomDialog(5);
            }
        });
        mIVhead.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                select_iv = "06";
                showBottomDialog(6);
            }
        });
        mIVcashin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                select_iv = "07";
                showBottomDialog(7);
            }
        });
        mIVScence.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                select_iv = "08";
                showBottomDialog(8);
            }
        });
        mIVbzyllic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                select_iv = "09";
                showBottomDialog(9);
            }
        });

        /*
         * 指定银行
		*/
        LinearLayout ll_bankname = (LinearLayout) findViewById(R.id.ll_company_bankname);
        // Choosing a bank makes any earlier branch meaningless, so the branch name, branchCnaps
        // and the branch label are reset before the bank list loads; checkBankCard then fails on
        // the empty branchCnaps until a branch of the new bank is picked.
        ll_bankname.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select_bank = "0";
                branchName = "";//选择支行置空
                branchCnaps = "";
                mBankbranch.setText("请选择支行");
                getBankNamelist();
            }
        });

        LinearLayout ll_bankprocity = (LinearLayout) findViewById(R.id.ll_company_bankprocity);
        ll_bankprocity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // addrType must be set before the fetch, because the province dialog's callback
                // reads it only when the user chooses, to decide whether the bank or the store
                // fields are filled.
                addrType = BANK_ADDR;
                getProvcity(addrType);
            }
        });
        LinearLayout ll_bankbranch = (LinearLayout) findViewById(R.id.ll_company_branch);
        ll_bankbranch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the next dialog choice as a branch; getBankbranch may still refuse to
                // fetch when the bank name or bank city is missing, leaving select_bank at "1".
                select_bank = "1";
                getBankbranch();
            }

        });
        // Both dialogs are built once here and reused for every fetch, and the adapters get the
        // same list objects the fetch callbacks later clear or replace; the casts succeed because
        // this class implements both callback interfaces. readStoreCache is called only after all
        // of this, because it writes into these views and flags.
        banklist = new ArrayList<BankItem>();
        bankadapter = new BankAdapter(mContext, banklist);
        bankListDialog = new BankListDialog((BankListDialog.IGetBank) mContext);
        //省市地址
        firstArrayList = new ArrayList<HashMap<String, Object>>();
        provCityadapter = new ProvinceAdapter(mContext, firstArrayList);
        provCityDialog = new ProvCityListDialog((ProvCityListDialog.IGetProvinceIdAndCityId) mContext);
        //读取缓存
        readStoreCache();
    }

    @Override
    public void onClick(View v) {
        // Only the views registered with this listener in onCreate arrive here; the image views
        // and the three bank rows use their own anonymous listeners.
        switch (v.getId()) {
            case R.id.btn_compony_open_back:
                gotoBackstep();
                break;
            case R.id.btn_compony_open_next:
                gotoNextstep();
                break;
            case R.id.txt_open_company_shouquan:
                selectAuthType();
                break;
            case R.id.text_open_company_catalog:
                selectcatalog();
                break;
            case R.id.ll_company_aut_address:
                addrType = STORE_ADDR;
                getProvcity(addrType);
                break;
            case R.id.tv_open_company_mylocate:
                getMaplocation();
                break;
            default:
                break;
        }
    }

    /**
     * Moves one panel back without validating anything, and on panel one closes the activity. The
     * button label is reset each time because reaching panel four changed it to the submit label.
     */
    private void gotoBackstep() {
        if (step == 1) {
            finish();
        } else if (step == 2) {
            step = 1;
            mStepnext.setText("下一步");
            mStepone.setVisibility(View.VISIBLE);
            mSteptwo.setVisibility(View.GONE);
            mStepthree.setVisibility(View.GONE);
            mStepfour.setVisibility(View.GONE);
        } else if (step == 3) {
            step = 2;
            mStepnext.setText("下一步");
            mStepone.setVisibility(View.GONE);
            mSteptwo.setVisibility(View.VISIBLE);
            mStepthree.setVisibility(View.GONE);
            mStepfour.setVisibility(View.GONE);
        } else if (step == 4) {
            step = 3;
            mStepnext.setText("下一步");
            mStepone.setVisibility(View.GONE);
            mSteptwo.setVisibility(View.GONE);
            mStepthree.setVisibility(View.VISIBLE);
            mStepfour.setVisibility(View.GONE);
        }

    }

    /**
     * For steps 1 to 3 the panel advances only when its check passes. The check caches every
     * field that passes, up to the first failing one. On step 4 all three earlier checks run
     * again in order, then checkStroe, and submitApply runs only if every one returns true.
     */
    private void gotoNextstep() {
        if (step == 1) {
            if (!checkAuthInput()) {
                return;
            }
            step = 2;
            mStepnext.setText("下一步");
            mStepone.setVisibility(View.GONE);
            mSteptwo.setVisibility(View.VISIBLE);
            mStepthree.setVisibility(View.GONE);
            mStepfour.setVisibility(View.GONE);
        } else if (step == 2) {
            if (!checkBankCard()) {
                return;
            }
            step = 3;
            mStepnext.setText("下一步");
            mSteptwo.setVisibility(View.GONE);
            mStepone.setVisibility(View.GONE);
            mStepthree.setVisibility(View.VISIBLE);
            mStepfour.setVisibility(View.GONE);
        } else if (step == 3) {
            if (!checkCompanyInfo()) {
                return;
            }
            step = 4;
            // From here the button label reads as a submit action, and the next press takes the
            // step 4 branch below instead of advancing.
            mStepnext.setText("提交审核");
            mSteptwo.setVisibility(View.GONE);
            mStepone.setVisibility(View.GONE);
            mStepthree.setVisibility(View.GONE);
            mStepfour.setVisibility(View.VISIBLE);
        } else if (step == 4) {
            // The earlier checks run again because they are what copy the views into userName,
            // bankCardNo, companyName and the other members that submitApply sends; a field
            // changed after going back is re-read and re-validated here.
            if (!checkAuthInput()) {
                return;
            }
            if (!checkBankCard()) {
                return;
            }
            if (!checkCompanyInfo()) {
                return;
            }
            if (checkStroe()) {
                T.showInCenterLong(mContext, "提交资料审核..");
                submitApply();
            }
        }
    }

    /**
     * Copies the six licence fields into members first, then tests the licence photo, then each
     * field in order, stopping at the first failure with a prompt. Every field that passes is
     * cached at once, so a later failure still leaves the earlier values saved. The two dates are
     * only tested for being non-empty; no format or ordering is checked.
     */
    private boolean checkCompanyInfo() {
        companyName = mCompanyName.getText().toString().trim();
        bzyllicCode = mBzyllicCode.getText().toString().trim();
        companystartTime = mCompStarttime.getText().toString().trim();
        companyendTime = mCompEndtime.getText().toString().trim();
        compRegaddr = mCompRegaddr.getText().toString().trim();
        companyField = mCompbzyfield.getText().toString().trim();

        if (!select_bzyllic) {
            T.showInCenterShort(mContext, "请上传营业执照照片");
            return false;
        }

        // The name needs at least 8 characters after trimming and no spaces; a 7-character name
        // fails the length test, while an 8-character name without spaces is cached under
        // "companyName".
        if (companyName == null || "".equals(companyName)) {
            T.showInCenterShort(mContext, "请输入公司名称");
            return false;
        } else if (companyName.length() < 8) {
            T.showInCenterShort(mContext, "请输入正确的公司名称");
            return false;
        } else if (companyName.contains(" ")) {
            T.showInCenterShort(mContext, "公司名称不可以包含空格");
            return false;
        } else {
            saveopenCache("companyName", companyName);
        }
        // The code needs at least 12 characters and no spaces, and length is tested first: "1234
        // 5678 901" is 13 characters, passes the length test and is then rejected for its spaces.
        if (bzyllicCode == null || "".equals(bzyllicCode)) {
            T.showInCenterShort(mContext, "请输入公司注册号或信用号码");
            return false;
        } else if (bzyllicCode.length() < 12) {
            T.showInCenterShort(mContext, "注册号或信用号码位数不正确");
            return false;
        } else if (bzyllicCode.contains(" ")) {
            T.showInCenterShort(mContext, "注册号或信用号码不可以包含空格");
            return false;
        } else {
            saveopenCache("bzyllicCode", bzyllicCode);
        }
        if (companystartTime == null || "".equals(companystartTime)) {
            T.showInCenterShort(mContext, "请输入起始有效期");
            return false;
        } else {
            saveopenCache("companystartTime", companystartTime);
        }
        if (companyendTime == null || "".equals(companyendTime)) {
            T.showInCenterShort(mContext, "请输入结束有效期");
            return false;
        } else {
            saveopenCache("companyendTime", companyendTime);
        }
        // The registered address and business scope have no length rule, only non-empty and no
        // spaces.
        if (compRegaddr == null || "".equals(compRegaddr)) {
            T.showInCenterShort(mContext, "请输入注册地址");
            return false;
        } else if (compRegaddr.contains(" ")) {
            T.showInCenterShort(mContext, "注册地址不可以包含空格");
            return false;
        } else {
            saveopenCache("compRegaddr", compRegaddr);
        }
        if (companyField == null || "".equals(companyField)) {
            T.showInCenterShort(mContext, "请输入经营范围");
            return false;
        } else if (companyField.contains(" ")) {
            T.showInCenterShort(mContext, "经营范围不可以包含空格");
            return false;
        } else {
            saveopenCache("companyField", companyField);
        }
        return true;
    }

    /*
     * 获取银行网点
	 * */
    private void getBankbranch() {
        // Fetches the branches of the chosen bank in the chosen bank city. It needs the bank name
        // text plus six-character province and city IDs, which only getProvinceIdAndCityId or
        // readStoreCache supply; otherwise it prompts and returns without a request. The reply's
        // bankCardList entries become BankItems holding the branch name and its cnapsCode, shown
        // in the dialog with its search box.
        bankNameStr = mBankName.getText().toString().trim();
        if (bankNameStr == null || bankNameStr.equals("")) {
            T.showInCenterLong(mContext, "请选择开户银行");
            return;
        }
        // Both IDs start as "" and reach six characters only through the province dialog or the
        // cache, so this blocks the fetch until a bank province and city are chosen.
        if (bankcityId.length() != 6 || bankProvId.length() != 6) {
            T.showInCenterLong(mContext, "请选择开户行所属地市");
            return;
        }
        T.showInCenterShort(mContext, "获取银行支行列表..");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bankCityId", bankcityId);
        params.put("bankProId", bankProvId);
        params.put("bankName", bankNameStr);
        // Posts bankCityId, bankProId and bankName; the handler runs when the reply arrives, after
        // this method has returned.
        MyHttpClient.post(mContext, Urls.BRANCHLIST, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Logger.json(response);
                BasicResponse result;
                try {
                    result = new BasicResponse(response, mContext).getResult();
                    // A null result ends the callback with no prompt and no dialog.
                    if (result == null) {
                        return;
                    }
                    if (result.isSuccess()) {
                        JSONObject jsonbody = result.getJsonBody();
                        JSONArray jsonarray = jsonbody.getJSONArray("bankCardList");

                        // Cleared in place rather than replaced, since bankadapter and
                        // bankListDialog hold this same object.
                        if (banklist.size() > 0) {
                            banklist.clear();
                        }
                        for (int i = 0; i < jsonarray.length(); i++) {
                            BankItem bankitem = new BankItem();
                            // The branch name goes in the bank-name slot and the cnapsCode in the
                            // cnaps slot; when select_bank is "1", getBankInfo stores the name and
                            // cnapsCode it receives as branchName and branchCnaps.
                            bankitem.setBankName(jsonarray.getJSONObject(i).getString("subBranch"));
                            bankitem.setBankCnaps(jsonarray.getJSONObject(i).getString("cnapsCode"));
                            banklist.add(bankitem);
                        }
                        if (banklist.size() > 0) {
                            // Only the branch list gets the search box, and the third setContent
                            // argument is true here but false for the bank list.
                            bankListDialog.showSearchBox();
                            if (bankadapter == null) {
                                bankadapter = new BankAdapter(mContext, banklist);
                                bankListDialog.setContent("选择银行支行", banklist, true);
                                bankListDialog.show(getFragmentManager(), "selectbranch");
                            } else {
                                bankadapter.setArrayList(banklist);
                                bankadapter.notifyDataSetChanged();
                                bankListDialog.setContent("选择银行支行", banklist, true);
                                bankListDialog.show(getFragmentManager(), "selectbranch");
                            }
                        } else {
                            T.showCustomeFail(mContext, "支行信息不存在");
                        }
                    } else {
                        T.showCustomeFail(mContext, "支行信息不存在");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    T.showCustomeFail(mContext, "支行信息不存在");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable e) {
                T.showInCenterShort(mContext, "获取失败");
            }
        });
    }

    /*
     * 获取省份城市
	 * */
    private void getProvcity(final String addrtype) {
        // Fetches the province list with an empty parameter map and shows it in provCityDialog;
        // the same request serves the store and the bank address, told apart by addrtype. Each
        // province becomes a map with provName, provId, addrType and cityList, where cityList
        // holds maps of cityId, cityName and provId.
        HashMap<String, String> params = new HashMap<String, String>();
        T.showInCenterShort(mContext, "获取地址列表..");
        MyHttpClient.post(mContext, Urls.PROVINCE, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // Nulling the list at start lets onFinish tell whether this request
                        // produced data: it stays null after a network failure, an unreadable
                        // reply or a reply the server marks as failed.
                        firstArrayList = null;
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, byte[] response) {
                        Logger.json(response);
                        BasicResponse result = null;
                        try {
                            result = new BasicResponse(response, mContext)
                                    .getResult();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // An unreadable reply leaves result null, so onSuccess ends here and
                        // onFinish then shows the read-error message.
                        if (result == null) {
                            return;
                        }
                        if (result.isSuccess()) {
                            // A fresh list for each reply; onFinish hands it to the adapter and
                            // the dialog, which still hold the earlier list.
                            firstArrayList = new ArrayList<HashMap<String, Object>>();
                            JSONObject jsonbody = result.getJsonBody();
                            JSONArray jsonarray = null;
                            try {
                                jsonarray = jsonbody.getJSONArray("province");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            for (int i = 0; i < jsonarray.length(); i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                JSONObject json = null;
                                try {
                                    json = jsonarray.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                JSONArray jsonarrayCity = null;
                                try {
                                    jsonarrayCity = json.getJSONArray("cityList");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ArrayList<HashMap<String, Object>> citylist = null;
                                // getJSONArray throws when a province has no cityList, which is
                                // caught above and leaves jsonarrayCity null, so that province's
                                // map gets a null cityList rather than an empty one.
                                if (jsonarrayCity != null) {
                                    citylist = new ArrayList<HashMap<String, Object>>();
                                    for (int j = 0; j < jsonarrayCity.length(); j++) {
                                        HashMap<String, Object> citymap = new HashMap<String, Object>();
                                        try {
                                            citymap.put("cityId", jsonarrayCity.getJSONObject(j).get("cityId"));
                                            citymap.put("cityName", jsonarrayCity.getJSONObject(j).get("cityName"));
                                            citymap.put("provId", jsonarrayCity.getJSONObject(j).get("provId"));
                                            citylist.add(citymap);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                map.put("cityList", citylist);
                                try {
                                    map.put("provName", json.get("provName"));
                                    map.put("provId", json.get("provId"));
                                    // addrtype is the value captured when the request began, so
                                    // every province map records which row asked for it even if
                                    // addrType changes before the reply.
                                    map.put("addrType", addrtype);
                                    firstArrayList.add(map);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            T.showCustomeFail(mContext, result.getMsg());
                        }
                    }

                    // onFinish runs after onSuccess or onFailure, so after a network failure both
                    // the network message and the read-error message are shown.
                    @Override
                    public void onFinish() {
                        if (firstArrayList != null && firstArrayList.size() > 0) {
                            if (provCityadapter == null) {
                                provCityadapter = new ProvinceAdapter(mContext, firstArrayList);
                            } else {
                                provCityadapter.setArrayList(firstArrayList);
                                provCityadapter.notifyDataSetChanged();
                            }
                            // Any exception from setContent or show is printed and the dialog
                            // simply does not appear.
                            try {
                                provCityDialog.setContent("选择省市", firstArrayList);
                                provCityDialog.show(getFragmentManager(), "ProvCity");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            T.showCustomeFail(mContext, "读取省市信息错误");
                        }

                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers, byte[] errorResponse,
                                          Throwable error) {
                        T.showCustomeFail(mContext, "网络错误 请检查您的网络连接");
                    }
                });
    }

    /*
     * 获取银行列表
	 * */
    private void getBankNamelist() {
        // Fetches the supported banks with bankType "1" and shows them without a search box. Each
        // entry becomes a BankItem with bankName, cvnFlg read as an int, bankCode, bankCnaps and
        // bankType. select_bank is set to "0" again before the dialog opens, so the choice fills
        // the bank name. A network failure produces no message.
        T.showInCenterShort(mContext, "获取支持银行列表..");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bankType", "1");
        MyHttpClient.post(mContext, Urls.BANKNAME, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, byte[] response) {
                        Logger.json(response);
                        BasicResponse result;
                        try {
                            result = new BasicResponse(response, mContext).getResult();
                            if (result == null) {
                                return;
                            }
                            if (result.isSuccess()) {
                                JSONObject jsonbody = result.getJsonBody();
                                JSONArray jsonarray = jsonbody.getJSONArray("bankCardList");

                                if (banklist.size() > 0) {
                                    banklist.clear();
                                }
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    BankItem bankitem = new BankItem();
                                    bankitem.setBankName(jsonarray.getJSONObject(i).getString("bankName"));
                                    bankitem.setCvnFlg(jsonarray.getJSONObject(i).getInt("cvnFlg"));
                                    bankitem.setBankCode(jsonarray.getJSONObject(i).getString("bankCode"));
                                    bankitem.setBankCnaps(jsonarray.getJSONObject(i).getString("bankCnaps"));
                                    bankitem.setBankType(jsonarray.getJSONObject(i).getString("bankType"));
                                    banklist.add(bankitem);
                                }
                                select_bank = "0";
                                if (banklist.size() > 0) {
                                    if (bankadapter == null) {
                                        bankadapter = new BankAdapter(mContext, banklist);
                                        bankListDialog.setContent("选择银行", banklist, false);
                                        bankListDialog.show(getFragmentManager(), "selectbank");
                                    } else {
                                        bankadapter.setArrayList(banklist);
                                        bankadapter.notifyDataSetChanged();
                                        bankListDialog.setContent("选择银行", banklist, false);
                                        bankListDialog.show(getFragmentManager(), "selectbank");
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        T.showInCenterShort(mContext, "获取成功");
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers, byte[] errorResponse,
                                          Throwable e) {
                    }
                });
    }

    /**
     * Called by the bank dialog with the chosen item. For a bank pick it stores only the name, in
     * bankNameStr and the bank field, ignoring the cnaps code; for a branch pick it stores name
     * and cnapsCode. select_bank is set before either list is fetched, so it is not null here, and
     * the dialog is dismissed in every case.
     */
    @Override
    public void getBankInfo(String name, String cnapsCode, int tag, String id) {
        if (select_bank.equals("0")) {
            bankNameStr = name;
            mBankName.setText(name);
        } else if (select_bank.equals("1")) {
            branchName = name;
            branchCnaps = cnapsCode;
            mBankbranch.setText(name);
        }
        bankListDialog.dismiss();
    }

    /**
     * Called by the province dialog with the chosen province, city and district. For STORE_ADDR
     * all six values are stored and the three names shown; for BANK_ADDR only the province and
     * city are kept and the district is dropped. The IDs set here are what getBankbranch's length
     * test and checkStroe's storeCityId test look for.
     */
    @Override
    public void getProvinceIdAndCityId(String provName, String setProvId, String cityName,
                                       String setCityId, String distName, String setDistId) {
        if (addrType.equals(STORE_ADDR)) {
            storeProvName = provName;
            storerProvId = setProvId;
            storeCityName = cityName;
            storeCityId = setCityId;
            storeDistrictId = setDistId;
            storeDistrictName = distName;
            mStoreProv.setText(provName);
            mStoreCity.setText(cityName);
            mStoreDistric.setText(distName);
        } else if (addrType.equals(BANK_ADDR)) {
            bankprovNameStr = provName;
            bankCityNameStr = cityName;
            bankProvId = setProvId;
            bankcityId = setCityId;
            mBankProv.setText(provName);
            mBankCity.setText(bankCityNameStr);
        }
        provCityDialog.dismiss();
    }

    /**
     * Handles each picked photo and the map result; cancelled picks and null data are ignored.
     * Codes 1 to 9 share one pattern: with take_type "0" the file path comes from IDCardCamera and
     * is decoded with downsampling, otherwise the gallery Uri is decoded by BitmapUtil and its
     * file path found with getImagePath. The path is cached under "b" plus the code for
     * readStoreCache, the matching flag is set, and the shown bitmap is copied into the matching b
     * field.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1) {
                if ("0".equals(take_type)) {
                    String path = IDCardCamera.getImagePath(data);
                    if (!TextUtils.isEmpty(path)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // This first decode only fills options with the image size; no pixels are
                        // allocated.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        // Scales the width down toward 640 pixels: a 3264-pixel-wide photo gives
                        // 3264 / 640 = 5, which the decoder rounds down to the power of two 4,
                        // giving an 816-pixel-wide bitmap; any width under 640 gives 0, which the
                        // decoder treats as 1.
                        options.inSampleSize = options.outWidth / 640;
                        options.inJustDecodeBounds = false;
                        options.inDither = false;
                        options.inPreferredConfig = null;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        // Decoding inside the try leaves select_front false when decodeFile or
                        // setImageBitmap throws.
                        try {
                            mIVidfront.setImageBitmap(BitmapFactory
                                    .decodeFile(path, options));
                            select_front = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    saveopenCache("b1", path);
                } else {
                    // Gallery picks return a content Uri; the bitmap is loaded from it, and
                    // getImagePath turns it into a file path for the cache, which is null when the
                    // query finds no row.
                    Uri uri = data.getData();
                    try {
                        Bitmap bitmap = BitmapUtil.getBitmapFormUri(this, uri);
                        mIVidfront.setImageBitmap(bitmap);
                        select_front = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String path = getImagePath(uri, null);
                    saveopenCache("b1", path);
                }
                // The b field is read back from the view rather than from the decode, so it holds
                // whatever bitmap the view shows after this branch.
                b1 = ((BitmapDrawable) mIVidfront.getDrawable()).getBitmap();
            } else if (requestCode == 2) {
                if ("0".equals(take_type)) {
                    String path = IDCardCamera.getImagePath(data);
                    if (!TextUtils.isEmpty(path)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        options.inSampleSize = options.outWidth / 640;
                        options.inJustDecodeBounds = false;
                        options.inDither = false;
                        options.inPreferredConfig = null;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        try {
                            mIVidrear.setImageBitmap(BitmapFactory
                                    .decodeFile(path, options));
                            select_rear = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        saveopenCache("b2", path);
                    }
                } else {
                    Uri uri = data.getData();
                    try {
                        Bitmap bitmap = BitmapUtil.getBitmapFormUri(this, uri);
                        mIVidrear.setImageBitmap(bitmap);
                        select_rear = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String path = getImagePath(uri, null);
                    saveopenCache("b2", path);
                }
                b2 = ((BitmapDrawable) mIVidrear.getDrawable()).getBitmap();
            } else if (requestCode == 3) {
                if ("0".equals(take_type)) {
                    String path = IDCardCamera.getImagePath(data);
                    if (!TextUtils.isEmpty(path)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        options.inSampleSize = options.outWidth / 640;
                        options.inJustDecodeBounds = false;
                        options.inDither = false;
                        options.inPreferredConfig = null;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        try {
                            mIVhold.setImageBitmap(BitmapFactory
                                    .decodeFile(path, options));
                            select_hold = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        saveopenCache("b3", path);
                    }
                } else {
                    Uri uri = data.getData();
                    try {
                        Bitmap bitmap = BitmapUtil.getBitmapFormUri(this, uri);
                        mIVhold.setImageBitmap(bitmap);
                        select_hold = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String path = getImagePath(uri, null);
                    saveopenCache("b3", path);
                }
                b3 = ((BitmapDrawable) mIVhold.getDrawable()).getBitmap();
            } else if (requestCode == 4) {//银行表面
                if ("0".equals(take_type)) {
                    String path = IDCardCamera.getImagePath(data);
                    if (!TextUtils.isEmpty(path)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        options.inSampleSize = options.outWidth / 640;
                        options.inJustDecodeBounds = false;
                        options.inDither = false;
                        options.inPreferredConfig = null;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        try {
                            mIVbankcard.setImageBitmap(BitmapFactory
                                    .decodeFile(path, options));
                            select_bankcard = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        saveopenCache("b4", path);
                    }
                } else {
                    Uri uri = data.getData();
                    try {
                        Bitmap bitmap = BitmapUtil.getBitmapFormUri(this, uri);
                        mIVbankcard.setImageBitmap(bitmap);
                        select_bankcard = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String path = getImagePath(uri, null);
                    saveopenCache("b4", path);
                }
                b4 = ((BitmapDrawable) mIVbankcard.getDrawable()).getBitmap();
                sendOcrforResult(b4, 25);
            } else if (requestCode == 5) {//银行反面
                if ("0".equals(take_type)) {
                    String path = IDCardCamera.getImagePath(data);
                    if (!TextUtils.isEmpty(path)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        options.inSampleSize = options.outWidth / 640;
                        options.inJustDecodeBounds = false;
                        options.inDither = false;
                        options.inPreferredConfig = null;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        try {
                            mIVbankRear.setImageBitmap(BitmapFactory
                                    .decodeFile(path, options));
                            select_bankrear = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        saveopenCache("b5", path);
                    }
                } else {
                    Uri uri = data.getData();
                    try {
                        Bitmap bitmap = BitmapUtil.getBitmapFormUri(this, uri);
                        mIVbankRear.setImageBitmap(bitmap);
                        select_bankrear = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String path = getImagePath(uri, null);
                    saveopenCache("b5", path);
                }
                b5 = ((BitmapDrawable) mIVbankRear.getDrawable()).getBitmap();
            } else if (requestCode == 6) {//门口照片
                if ("0".equals(take_type)) {
                    String path = IDCardCamera.getImagePath(data);
                    if (!TextUtils.isEmpty(path)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        options.inSampleSize = options.outWidth / 640;
                        options.inJustDecodeBounds = false;
                        options.inDither = false;
                        options.inPreferredConfig = null;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        try {
                            mIVhead.setImageBitmap(BitmapFactory
                                    .decodeFile(path, options));
                            select_head = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        saveopenCache("b6", path);
                    }
                } else {
                    Uri uri = data.getData();
                    try {
                        Bitmap bitmap = BitmapUtil.getBitmapFormUri(this, uri);
                        mIVhead.setImageBitmap(bitmap);
                        select_head = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String path = getImagePath(uri, null);
                    saveopenCache("b6", path);
                }
                b6 = ((BitmapDrawable) mIVhead.getDrawable()).getBitmap();
            } else if (requestCode == 7) {//收银台照片
                if ("0".equals(take_type)) {
                    String path = IDCardCamera.getImagePath(data);
                    if (!TextUtils.isEmpty(path)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        options.inSampleSize = options.outWidth / 640;
                        options.inJustDecodeBounds = false;
                        options.inDither = false;
                        options.inPreferredConfig = null;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        try {
                            mIVcashin.setImageBitmap(BitmapFactory
                                    .decodeFile(path, options));
                            select_cachin = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        saveopenCache("b7", path);
                    }
                } else {
                    Uri uri = data.getData();
                    try {
                        Bitmap bitmap = BitmapUtil.getBitmapFormUri(this, uri);
                        mIVcashin.setImageBitmap(bitmap);
                        select_cachin = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String path = getImagePath(uri, null);
                    saveopenCache("b7", path);
                }
                b7 = ((BitmapDrawable) mIVcashin.getDrawable()).getBitmap();
            } else if (requestCode == 8) {//场景照片
                if ("0".equals(take_type)) {
                    String path = IDCardCamera.getImagePath(data);
                    if (!TextUtils.isEmpty(path)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        options.inSampleSize = options.outWidth / 640;
                        options.inJustDecodeBounds = false;
                        options.inDither = false;
                        options.inPreferredConfig = null;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        try {
                            mIVScence.setImageBitmap(BitmapFactory
                                    .decodeFile(path, options));
                            select_scence = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        saveopenCache("b8", path);
                    }
                } else {
                    Uri uri = data.getData();
                    try {
                        Bitmap bitmap = BitmapUtil.getBitmapFormUri(this, uri);
                        mIVScence.setImageBitmap(bitmap);
                        select_scence = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String path = getImagePath(uri, null);
                    saveopenCache("b8", path);
                }
                b8 = ((BitmapDrawable) mIVScence.getDrawable()).getBitmap();
            } else if (requestCode == 9) {//营业执照
                if ("0".equals(take_type)) {
                    String path = IDCardCamera.getImagePath(data);
                    if (!TextUtils.isEmpty(path)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        options.inSampleSize = options.outWidth / 640;
                        options.inJustDecodeBounds = false;
                        options.inDither = false;
                        options.inPreferredConfig = null;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        try {
                            mIVbzyllic.setImageBitmap(BitmapFactory
                                    .decodeFile(path, options));
                            select_bzyllic = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        saveopenCache("b9", path);
                    }
                } else {
                    Uri uri = data.getData();
                    try {
                        Bitmap bitmap = BitmapUtil.getBitmapFormUri(this, uri);
                        mIVbzyllic.setImageBitmap(bitmap);
                        select_bzyllic = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String path = getImagePath(uri, null);
                    saveopenCache("b9", path);
                }
                b9 = ((BitmapDrawable) mIVbzyllic.getDrawable()).getBitmap();
            } else if (requestCode == REQUEST_MAPCODE) {
                // The map screen returns address, city, latitude and longitude extras: the city
                // goes to the locate label and the address to the detail field and
                // storeDetailaddr. The address is cached at once, and all three values are cached
                // together only when none is null; readStoreCache never reads latitude or
                // longitude back, so submitApply sends them only after a map result in this
                // instance.
                storeDetailaddr = data.getStringExtra("address");
                saveopenCache("storeDetailaddr", storeDetailaddr);
                String city = data.getStringExtra("city");
                mLocate.setText(city);
                select_tradfield = true;
                latitude = data.getStringExtra("latitude");
                longitude = data.getStringExtra("longitude");
                mStoreDetailaddr.setText(storeDetailaddr);
                if (storeDetailaddr != null && latitude != null && longitude != null) {
                    saveopenCache("storeDetailaddr", storeDetailaddr);
                    saveopenCache("latitude", latitude);
                    saveopenCache("longitude", longitude);
                }
            }
        }
        // super runs after the handling above for every request code, including those this method
        // ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Acts only on panel four; it fixes catalogNo to "01" with its label, the only place besides
     * the cache that replaces the initial "00".
     */
    private void selectcatalog() {
        if (step != 4) {
            return;
        }
        catalogNo = "01";
        catalogName = "经营类目1";
        mCatalog.setText("经营类目1");
        showCatalistview();
    }

    private void showCatalistview() {}

    /**
     * Finds the file path behind a content Uri by reading the MediaStore DATA column of the first
     * row. Returns null when the query gives no cursor or no rows, and closes the cursor whenever
     * one exists; getColumnIndexOrThrow throws if the provider has no DATA column.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection,
                null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * The result arrives in onActivityResult under REQUEST_MAPCODE.
     */
    private void getMaplocation() {
        Intent intent = new Intent(mContext, MapLocateActivity.class);
        startActivityForResult(intent, REQUEST_MAPCODE);
    }

    private void selectAuthType() {
        showAuthTypeDialog();
    }

    /**
     * Validates panel one. The name must be non-empty with no spaces, the ID number exactly 18
     * characters and both validity dates non-empty; each passing value is cached at once, and the
     * members set here are the ones submitApply sends.
     */
    private boolean checkAuthInput() {
        userName = mUserName.getText().toString().trim();
        userIdno = mUserIdno.getText().toString().trim();
        starttime = mStarttime.getText().toString().trim();
        endtime = mEndtime.getText().toString().trim();
        // Photos are tested before any text, so a missing photo is reported even when every text
        // field is also empty.
        if (!select_front) {
            T.showInCenterShort(mContext, "请上传身份证头像面照片");
            return false;
        }
        if (!select_rear) {
            T.showInCenterShort(mContext, "请上传身份证国徽面照片");
            return false;
        }

        if (userName == null || "".equals(userName)) {
            T.showInCenterShort(mContext, "请输入姓名");
            return false;
        } else if (userName.contains(" ")) {
            T.showInCenterShort(mContext, "名字不可以包含空格");
            return false;
        } else {
            saveopenCache("userName", userName);
        }
        if (userIdno == null || "".equals(userIdno)) {
            T.showInCenterShort(mContext, "请输入身份证号码");
            return false;
        } else if (userIdno.length() != 18) {
            T.showInCenterShort(mContext, "请输入18位身份证号码");
            return false;
        } else {
            saveopenCache("userIdno", userIdno);
        }
        if (starttime == null || "".equals(starttime)) {
            T.showInCenterShort(mContext, "请输入起始有效期");
            return false;
        } else {
            saveopenCache("starttime", starttime);
        }
        if (endtime == null || "".equals(endtime)) {
            T.showInCenterShort(mContext, "请输入结束有效期");
            return false;
        } else {
            saveopenCache("endtime", endtime);
        }

        return true;
    }

    /**
     * Validates panel two. All six values are read from the views first, then the card photo, card
     * number, bank name, bank province, bank city, branch and mobile number are tested in that
     * order, caching each one that passes. The province and city IDs are cached next to their
     * names and branchName next to branchCnaps, so readStoreCache can find each group by one key.
     */
    private boolean checkBankCard() {
        bankCardNo = mBankCardNo.getText().toString().trim();
        bankNameStr = mBankName.getText().toString().trim();
        mobileNo = mBankMobile.getText().toString().trim();
        // branchName is taken from the label, which shows the choose-branch prompt after a bank
        // change; that is why the branch test below is on branchCnaps rather than on this text.
        branchName = mBankbranch.getText().toString().trim();
        bankprovNameStr = mBankProv.getText().toString().trim();
        bankCityNameStr = mBankCity.getText().toString().trim();

        if (!select_bankcard) {
            T.showInCenterShort(mContext, "请上传结算卡正面照片");
            return false;
        }
        if (bankCardNo == null || "".equals(bankCardNo)) {
            T.showInCenterShort(mContext, "请输入正确的银行卡号");
            return false;
        } else if (bankCardNo.length() != 16 && bankCardNo.length() != 19) {
            T.showInCenterShort(mContext, "输入银行卡号位数不正确");
            return false;
        } else if (bankCardNo.contains(" ")) {
            T.showInCenterShort(mContext, "银行卡号不可以包含空格");
            return false;
        } else {
            saveopenCache("bankCardNo", bankCardNo);
        }
        if (bankNameStr == null || "".equals(bankNameStr)) {
            T.showInCenterShort(mContext, "请选择所属银行名称");
            return false;
        } else {
            saveopenCache("bankNameStr", bankNameStr);
        }
        if (bankprovNameStr == null || "".equals(bankprovNameStr)) {
            T.showInCenterShort(mContext, "请选择归属省市");
            return false;
        } else {
            saveopenCache("bankprovNameStr", bankprovNameStr);
            saveopenCache("bankProvId", bankProvId);
        }
        if (bankCityNameStr == null || "".equals(bankCityNameStr)) {
            T.showInCenterShort(mContext, "请选择归属地市");
            return false;
        } else {
            saveopenCache("bankCityNameStr", bankCityNameStr);
            saveopenCache("bankcityId", bankcityId);
        }
        if (branchCnaps == null || "".equals(branchCnaps)) {
            T.showInCenterShort(mContext, "请选择银行支行名称");
            return false;
        } else {
            saveopenCache("branchCnaps", branchCnaps);
            saveopenCache("branchName", branchName);
        }
        if (mobileNo == null || "".equals(mobileNo)) {
            T.showInCenterShort(mContext, "请输入预留手机号");
            return false;
        } else if (mobileNo.length() != 11) {
            T.showInCenterShort(mContext, "输入正确的手机号");
            return false;
        } else {
            saveopenCache("mobileNo", mobileNo);
        }

        return true;
    }

    /**
     * Validates panel four, stopping at the first failure. The short name must be 4 to 12
     * characters with no spaces; authType and catalogNo must differ from "00"; a map result must
     * have arrived; a store city ID must be set; storeDetailaddr must be non-empty; and the door,
     * cashier and scene photos must exist.
     */
    private boolean checkStroe() {
        storeName = mSimpName.getText().toString().trim();
        fullName = mFullName.getText().toString().trim();

        branchName = mBankbranch.getText().toString().trim();
        bankprovNameStr = mBankProv.getText().toString().trim();
        bankCityNameStr = mBankCity.getText().toString().trim();

        if (storeName == null || "".equals(storeName)) {
            T.showInCenterShort(mContext, "请输入商户简称");
            return false;
        } else if (storeName.length() < 4 || storeName.length() > 12) {
            T.showInCenterShort(mContext, "简称字数4到12个字");
            return false;
        } else if (storeName.contains(" ")) {
            T.showInCenterShort(mContext, "简称不可以包含空格");
            return false;
        } else {
            saveopenCache("storeName", storeName);
        }

        if ("00".equals(authType)) {
            T.showInCenterShort(mContext, "请选择商户类型");
            return false;
        } else {
            saveopenCache("authType", authType);
            saveopenCache("authTypeName", authTypeName);
        }
        if ("00".equals(catalogNo)) {
            T.showInCenterShort(mContext, "请选择经营类目");
            return false;
        } else {
            saveopenCache("catalogNo", catalogNo);
            saveopenCache("catalogName", catalogName);
        }

        if (!select_tradfield) {
            T.showInCenterShort(mContext, "请选择付款区域");
            return false;
        }
        // Only the city ID is tested; when set, the three names are re-read from the labels and
        // the six store address values are cached, with storeDistrictId written last.
        if (storeCityId == null || "".equals(storeCityId)) {
            T.showInCenterShort(mContext, "请选择经营区域");
            return false;
        } else {
            storeCityName = mStoreCity.getText().toString().trim();
            storeProvName = mStoreProv.getText().toString().trim();
            storeDistrictName = mStoreDistric.getText().toString().trim();
            saveopenCache("storeProvName", storeProvName);
            saveopenCache("storerProvId", storerProvId);
            saveopenCache("storeCityName", storeCityName);
            saveopenCache("storeCityId", storeCityId);
            saveopenCache("storeDistrictName", storeDistrictName);
            saveopenCache("storeDistrictId", storeDistrictId);
        }
        // The member is tested, not the detail EditText, and only a map result fills the member,
        // so text typed into that field alone does not satisfy this test.
        if (storeDetailaddr == null || "".equals(storeDetailaddr)) {
            T.showInCenterShort(mContext, "请输入详细经营地址");
            return false;
        } else {
            saveopenCache("storeDetailaddr", storeDetailaddr);
        }

        // The three store photos are tested last, after every text value on this panel has already
        // been cached.
        if (!select_head) {
            T.showInCenterShort(mContext, "请上传门店门头照片");
            return false;
        }
        if (!select_cachin) {
            T.showInCenterShort(mContext, "请上传收银台照片");
            return false;
        }
        if (!select_scence) {
            T.showInCenterShort(mContext, "请上传经营场景照片");
            return false;
        }

        return true;
    }

    //缓存信息
    private boolean saveopenCache(String key, Object object) {
        // Forwards each key and value to User.SaveOpenStoreCache with the application context; it
        // returns true once that call returns, and no caller reads the result.
        User.SaveOpenStoreCache(getApplicationContext(), key, object);
        return true;
    }

    /**
     * 授权类型
     */
    private void showAuthTypeDialog() {
        // Shows a bottom-aligned sheet with two choices and a cancel entry. Choosing sets authType
        // to "01" or "02" and builds authTypeName around userName as last set by checkAuthInput or
        // readStoreCache; cancel keeps the previous choice.
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View view = View.inflate(this, R.layout.authdialog, null);
        dialog.setContentView(view);
        Window windows = dialog.getWindow();
        windows.setGravity(Gravity.BOTTOM);
        windows.setWindowAnimations(R.style.main_menu_animStyle);
        windows.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.show();
        view.findViewById(R.id.tv_auth_wexin).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        authType = "01";
                        authTypeName = "微信授权:" + userName + "实名微信授权";
                        mAuther.setText(authTypeName);
                        dialog.dismiss();
                    }
                });
        view.findViewById(R.id.tv_auth_alipay).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        authType = "02";
                        authTypeName = "支付宝授权:" + userName + "实名支付宝授权";
                        mAuther.setText(authTypeName);
                        dialog.dismiss();
                    }
                });
        view.findViewById(R.id.tv_authcancel).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Shows the camera-or-gallery sheet for one photo slot, where TYPE_DIRECTION is the slot's
     * number: the gallery intent uses it as its request code, and openCamera receives it too.
     * take_type is written before either launch so onActivityResult knows which decoding path
     * applies.
     */
    private void showBottomDialog(final int TYPE_DIRECTION) {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View view = View.inflate(this, R.layout.dialog, null);
        dialog.setContentView(view);
        Window windows = dialog.getWindow();
        windows.setGravity(Gravity.BOTTOM);
        windows.setWindowAnimations(R.style.main_menu_animStyle);
        windows.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.show();
        view.findViewById(R.id.tv_take_photo).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        take_type = "0";
                        IDCardCamera.create(StoreOpenCompayActivity.this).openCamera(TYPE_DIRECTION);
                        dialog.dismiss();
                    }
                });
        view.findViewById(R.id.tv_take_pic).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        take_type = "1";
                        Intent intent = null;
                        // Below KitKat a GET_CONTENT intent filtered to images is used; from
                        // KitKat on, ACTION_PICK on the external image store is used instead.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                        } else {
                            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        }
                        startActivityForResult(intent, TYPE_DIRECTION);
                        dialog.dismiss();
                    }
                });
        view.findViewById(R.id.tv_cancel).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );
    }

    //读取缓存
    private void readStoreCache() {
        // Restores an earlier attempt from User.getStoreCache, converting the org.json object into
        // a fastjson object for its containsKey lookups. Images are reloaded from the cached file
        // paths and set their flags; text values go into the views and some into members too.
        // Everything runs in one try block, so the first failure, such as an image path that no
        // longer loads, skips every key after it, including all text fields.
        JSONObject jsonobj = User.getStoreCache(getApplicationContext());
        System.out.println("缓存:" + jsonobj);
        if (jsonobj != null) {
            try {
                com.alibaba.fastjson.JSONObject object = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(jsonobj.toString());
                if (object.containsKey("b1")) {
                    // Each image key holds a file path saved by onActivityResult; it is wrapped in
                    // a file Uri, decoded by BitmapUtil, and the b field is then read back from
                    // the view.
                    mIVidfront.setImageBitmap(BitmapUtil.getBitmapFormUri(this, Uri.fromFile(new File(object.get("b1").toString()))));
                    select_front = true;
                    b1 = ((BitmapDrawable) mIVidfront.getDrawable()).getBitmap();
                }
                if (object.containsKey("b2")) {
                    mIVidrear.setImageBitmap(BitmapUtil.getBitmapFormUri(this, Uri.fromFile(new File(object.get("b2").toString()))));
                    select_rear = true;
                    b2 = ((BitmapDrawable) mIVidrear.getDrawable()).getBitmap();
                }
                if (object.containsKey("b4")) {
                    mIVbankcard.setImageBitmap(BitmapUtil.getBitmapFormUri(this, Uri.fromFile(new File(object.get("b4").toString()))));
                    select_bankcard = true;
                    b4 = ((BitmapDrawable) mIVbankcard.getDrawable()).getBitmap();
                }
                if (object.containsKey("b5")) {
                    mIVbankRear.setImageBitmap(BitmapUtil.getBitmapFormUri(this, Uri.fromFile(new File(object.get("b5").toString()))));
                    select_bankrear = true;
                    b5 = ((BitmapDrawable) mIVbankRear.getDrawable()).getBitmap();
                }
                if (object.containsKey("b6")) {
                    mIVhead.setImageBitmap(BitmapUtil.getBitmapFormUri(this, Uri.fromFile(new File(object.get("b6").toString()))));
                    select_head = true;
                    b6 = ((BitmapDrawable) mIVhead.getDrawable()).getBitmap();
                }
                if (object.containsKey("b7")) {
                    mIVcashin.setImageBitmap(BitmapUtil.getBitmapFormUri(this, Uri.fromFile(new File(object.get("b7").toString()))));
                    select_cachin = true;
                    b7 = ((BitmapDrawable) mIVcashin.getDrawable()).getBitmap();
                }
                if (object.containsKey("b8")) {
                    mIVScence.setImageBitmap(BitmapUtil.getBitmapFormUri(this, Uri.fromFile(new File(object.get("b8").toString()))));
                    select_scence = true;
                    b8 = ((BitmapDrawable) mIVScence.getDrawable()).getBitmap();
                }
                if (object.containsKey("b9")) {
                    mIVbzyllic.setImageBitmap(BitmapUtil.getBitmapFormUri(this, Uri.fromFile(new File(object.get("b9").toString()))));
                    select_bzyllic = true;
                    b9 = ((BitmapDrawable) mIVbzyllic.getDrawable()).getBitmap();
                }
                if (object.containsKey("userName")) {
                    mUserName.setText(object.get("userName").toString());
                    userName = object.get("userName").toString();
                }
                if (object.containsKey("userIdno")) {
                    userIdno = object.get("userIdno").toString();
                    mUserIdno.setText(object.get("userIdno").toString());
                }
                if (object.containsKey("starttime")) {
                    // Some values, such as the dates and the card number, go only into the view;
                    // the check methods read the views again before submitApply uses the members.
                    mStarttime.setText(object.get("starttime").toString());
                }
                if (object.containsKey("endtime")) {
                    mEndtime.setText(object.get("endtime").toString());
                }
                if (object.containsKey("bankCardNo")) {
                    mBankCardNo.setText(object.get("bankCardNo").toString());
                }
                if (object.containsKey("bankNameStr")) {
                    mBankName.setText(object.get("bankNameStr").toString());
                }
                // A cached bankcityId implies the other three bank address keys, because
                // checkBankCard saves the province name and ID before the city name and ID.
                if (object.containsKey("bankcityId")) {
                    mBankCity.setText(object.get("bankCityNameStr").toString());
                    bankcityId = object.get("bankcityId").toString();
                    mBankProv.setText(object.get("bankprovNameStr").toString());
                    bankProvId = object.get("bankProvId").toString();
                }
                // checkBankCard caches branchName right after branchCnaps in the same branch, so
                // the two keys are present together.
                if (object.containsKey("branchCnaps")) {
                    mBankbranch.setText(object.get("branchName").toString());
                    branchCnaps = object.get("branchCnaps").toString();
                }
                if (object.containsKey("mobileNo")) {
                    mBankMobile.setText(object.get("mobileNo").toString());
                    mobileNo = object.get("mobileNo").toString();
                }
                if (object.containsKey("storeName")) {
                    mSimpName.setText(object.get("storeName").toString());
                }
                if (object.containsKey("companyName")) {
                    mCompanyName.setText(object.get("companyName").toString());
                    // The cached company name fills both the licence name field and the full name
                    // field.
                    mFullName.setText(object.get("companyName").toString());
                }
                if (object.containsKey("bzyllicCode")) {
                    mBzyllicCode.setText(object.get("bzyllicCode").toString());
                    bzyllicCode = object.get("bzyllicCode").toString();
                }
                if (object.containsKey("companystartTime")) {
                    mCompStarttime.setText(object.get("companystartTime").toString());
                    companystartTime = object.get("companystartTime").toString();
                }
                if (object.containsKey("companyendTime")) {
                    mCompEndtime.setText(object.get("companyendTime").toString());
                    companyendTime = object.get("companyendTime").toString();
                }
                if (object.containsKey("compRegaddr")) {
                    mCompRegaddr.setText(object.get("compRegaddr").toString());
                    compRegaddr = object.get("compRegaddr").toString();
                }
                if (object.containsKey("companyField")) {
                    mCompbzyfield.setText(object.get("companyField").toString());
                    companyField = object.get("companyField").toString();
                }
                // authType and catalogNo are restored only as members; their label texts come from
                // the separate name keys below.
                if (object.containsKey("authType")) {
                    authType = object.get("authType").toString();
                }
                if (object.containsKey("authTypeName")) {
                    mAuther.setText(object.get("authTypeName").toString());
                }
                if (object.containsKey("catalogNo")) {
                    catalogNo = object.get("catalogNo").toString();
                }
                if (object.containsKey("catalogName")) {
                    mCatalog.setText(object.get("catalogName").toString());
                }
                // storeDistrictId is the last of the six store address keys checkStroe writes, so
                // its presence means the other five are cached too. The storeDetailaddr member is
                // not restored here, only the text field.
                if (object.containsKey("storeDistrictId")) {
                    mStoreDistric.setText(object.get("storeDistrictName").toString());
                    storeDistrictId = object.get("storeDistrictId").toString();
                    mStoreCity.setText(object.get("storeCityName").toString());
                    storeCityId = object.get("storeCityId").toString();
                    mStoreProv.setText(object.get("storeProvName").toString());
                    storerProvId = object.get("storerProvId").toString();
                }
                if (object.containsKey("storeDetailaddr")) {
                    mStoreDetailaddr.setText(object.get("storeDetailaddr").toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendOcrforResult(final Bitmap bitmap, final int requestCode) {}

    /**
     * Posts the member values set by the check methods, plus User.uCustId and User.uAccount, to
     * Urls.ADD_STORE. companyName is sent as fullName, catalogNo as storeCatalog and the store
     * district ID as regionId; latitude and longitude are the strings from the last map result.
     */
    private void submitApply() {
        HashMap<String, String> params = new HashMap<>();
        params.put("custId", User.uCustId);
        params.put("custMobile", User.uAccount);
        params.put("storeClass", slectClass);
        params.put("bankMobile", mobileNo);
        params.put("bankCardNo", bankCardNo);
        params.put("branchCnaps", branchCnaps);
        params.put("bankName", bankNameStr);
        params.put("bzyllicCode", bzyllicCode);
        params.put("fullName", companyName);
        params.put("compRegaddr", compRegaddr);
        params.put("companyField", companyField);
        params.put("companystartTime", companystartTime);
        params.put("companyendTime", companyendTime);
        params.put("storeName", storeName);
        params.put("authType", authType);
        params.put("storeCatalog", catalogNo);
        params.put("cityId", storeCityId);
        params.put("regionId", storeDistrictId);
        params.put("provId", storerProvId);
        params.put("address", storeDetailaddr);
        params.put("userName", userName);
        params.put("userIdno", userIdno);
        params.put("starttime", starttime);
        params.put("endtime", endtime);

        params.put("latitude", latitude);
        params.put("longitude", longitude);

        T.showInCenterShort(mContext, "正在提交审核..");

        MyHttpClient.post(mContext, Urls.ADD_STORE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Decodes the reply with the platform default charset before parsing it as JSON.
                String ResStr = new String(response);
                System.out.println("[成功返回响应..]");
                System.out.println(ResStr);
                Logger.json(ResStr);
                try {
                    JSONObject jsondoc = new JSONObject(ResStr);
                    // A missing REP_BODY, RSPCOD or result key throws JSONException, which shows
                    // the submit-error message.
                    JSONObject repBody = jsondoc.getJSONObject("REP_BODY");
                    // Success needs two codes: RSPCOD "000000" inside REP_BODY, then resultCode
                    // "0000" inside its result. Any other RSPCOD shows RSPMSG, and any other
                    // resultCode shows the server message.
                    if (repBody.getString("RSPCOD").equals("000000")) {
                        JSONObject jsonresult = repBody.getJSONObject("result");
                        if (jsonresult != null) {
                            String code = jsonresult.get("resultCode").toString();
                            String msg = jsonresult.get("message").toString();
                            if ("0000".equals(code)) {
                                // On success a dialog shows the server message; both of its
                                // buttons call User.RemoveUserCache and User.RemoveServerLogin and
                                // then finish the activity, so either choice ends the flow.
                                builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("提交成功");
                                builder.setMessage(msg);
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        User.RemoveUserCache(getApplicationContext());
                                        User.RemoveServerLogin(getApplicationContext());
                                        finish();
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        User.RemoveUserCache(getApplicationContext());
                                        User.RemoveServerLogin(getApplicationContext());
                                        finish();
                                    }
                                });
                                builder.create();
                                builder.show();
                            } else {
                                T.showInCenterShort(mContext, msg);
                            }
                        }
                    } else {
                        T.showInCenterShort(mContext, repBody.getString("RSPMSG"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    T.showInCenterShort(mContext, "提交错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                T.showCustomeFail(mContext, "网络错误 请检查您的网络连接");
            }
        });

    }
}
