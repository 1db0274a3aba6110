/*
 * Runs a two-step real-name verification screen. The first panel collects photos of both sides of
 * an identity card, the holder's name, ID number and home province, city and district. The second
 * panel collects photos of a bank card, the bank, branch, bank province and city, the reserved
 * mobile and an SMS code. Bank, branch and address choices come from server lists shown in two
 * reusable dialogs, which report back through getBankInfo and getProvinceIdAndCityId; the fields
 * selectBank and addrType tell each callback which choice it is filling. Pictures come from a
 * camera helper or the gallery through showBottomDialog and onActivityResult, are downscaled and
 * shown, then read back into b1 to b4, which Submit encodes and posts with the form. An
 * SmsCodeCount countdown, steered by smsFlg, locks and relabels the code and submit buttons.
 */
package com.pellarix.ysbei.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback for both list dialogs created in onCreate. Each dialog is reused for two
 * kinds of choice, so the mode fields selectBank and addrType must be set before a dialog is
 * opened, or the callback files the pick under the wrong fields.
 */
public class UserCertifyActivity extends BaseActivity implements BankListDialog.IGetBank, ProvCityListDialog.IGetProvinceIdAndCityId {

    /**
     * Holds the activity itself. onCreate casts it to the two dialog callback interfaces, and the
     * toasts, dialogs and HTTP calls in this class use it as their context.
     */
    private Context mContext;
    //认证页面
    private LinearLayout mLlAuth;

    private EditText mUserName, mUserIdno;
    private TextView mUserProv, mUserCity, mUserDistric;
    private Button mNext;
    //绑定结算卡页面
    private LinearLayout mLlSettle;
    private TextView mBackstep, mSubmit;

    private EditText mBankName, mBankCardNo, mBankMobile, mBankmsgCode;
    private TextView mTVCertno, mTVCertExpire, mTVCardno;
    private ImageView mIVidfront, mIVidrear, mIVbankcard,mIVbankRear;
    private TextView mGetvercode;

    /**
     * Bank province and city names, set only by a bank-address pick in getProvinceIdAndCityId;
     * getVerCode refuses to run while either is null or empty.
     */
    private String bankprovNameStr, bankCityNameStr;
    /**
     * Branch chosen in the branch dialog. branchCnaps is sent as cnapsCode on submit, and while it
     * is empty getVerCode refuses to run. Both are cleared whenever the bank name row is tapped,
     * because a branch belongs to the bank chosen before it.
     */
    private String branchName, branchCnaps;
    private BankAdapter bankadapter;
    /**
     * Shared by the bank-name and branch requests. Each successful response clears and refills
     * this same list before handing it to bankListDialog, so loading branches replaces the bank
     * names and the reverse.
     */
    private List<BankItem> banklist;
    private BankListDialog bankListDialog;
    /**
     * The user province, city and district ids come from a USER_ADDR pick, and checkAuthInput
     * requires all three; userDistrictId is later sent as district. bankcityId comes from a
     * BANK_ADDR pick and is sent as bankCityId.
     */
    private String userProvId, userProvName, userCityId, userCityName, userDistrictId, userDistrictName, bankcityId;

    private TextView mBankProv, mBankCity,mBankbranch;
    /**
     * bankProvId and bankcityId start as empty strings in onCreate, so getBankbranch can call
     * length() on them before any bank address has been picked.
     */
    private String userName, userIdno, bankNameStr, bankCardNo, mobileNo, bankProvId;
    /**
     * Province entries built by getProvcity. Each is a map of provName, provId, an addrType tag
     * and a cityList of maps holding cityId, cityName and provId. The list is set to null when a
     * request starts and rebuilt only on a successful response.
     */
    private ArrayList<HashMap<String, Object>> firstArrayList;
    /**
     * Read by getProvinceIdAndCityId to decide where a picked address goes. Both address rows set
     * it before their request, and it starts at the bank value.
     */
    private String addrType = "2"; // 3 用户地市选择  2银行地市选择
    private String USER_ADDR = "3";
    private String BANK_ADDR = "2";
    private String BRANCH_ADDR = "2";
    private ProvinceAdapter provCityadapter;
    private ArrayList<BankItem> disTrictList;
    private ProvCityListDialog provCityDialog;
    /**
     * "0" sends the next result of getBankInfo to the bank name and "1" sends it to the branch.
     * The bank name row and a successful bank list set "0"; the branch row sets "1".
     */
    private String selectBank = "0";
    private String select_iv;
    /**
     * Each flag is set once a picture for its slot has been handled in onActivityResult. Next
     * needs both ID flags and Submit needs both bank-card flags, and the submit handler encodes
     * only the bitmaps whose flag is set.
     */
    private boolean select_front=false;
    private boolean select_rear=false;
    private boolean select_bankcard=false;
    private boolean select_bankrear=false;
    private final static String PIC_FILE="certy_temp.jpg";
    /**
     * Replaced on each Submit tap by the map that checkSubmitParam returns, which is then filled
     * with the encoded pictures and fileType before it is passed to submit.
     */
    private HashMap<String,String> param=new HashMap<>();  //用于提交的参数
    /**
     * The latest countdown. A new one is assigned for each successful code request and each
     * submit; the previous object is not cancelled, so two countdowns can run at once on different
     * buttons.
     */
    private SmsCodeCount sms;
    /**
     * Mode read by SmsCodeCount. "00" is set just before a code countdown is built, "01" while the
     * pictures are being encoded, and "02" once encoding succeeded and the upload is starting.
     */
    private String  smsFlg="00";
    /**
     * Records which option of the picture dialog was tapped last: "0" for the camera, "1" for the
     * gallery. onActivityResult uses it to choose between a file path and a content URI, and the
     * starting value "99" falls into the URI branch.
     */
    private String  take_type="99";
    /**
     * Becomes true only after every flagged picture has been encoded without an exception, and it
     * gates the call to submit.
     */
    boolean picdone=false;
    private AssetManager assetManager;

    /**
     * Request code for the combined permission request; onRequestPermissionsResult acts only on
     * results that carry it.
     */
    private static final int REQUEST_PERMISONCODE =300;
    private InputStream  trainDataInputStream;
    private FileOutputStream trainDataOutputStream;
    /**
     * Bitmaps read back from the four image views after each pick: ID front, ID back, card front
     * and card back. Submit encodes them straight from these fields.
     */
    private Bitmap b1,b2,b3,b4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_certify);
        mContext = this;
        actionBarsetTitle("实名认证");

        actionBarShowLeftArrow(true);
        // Empty rather than null so that getBankbranch's length checks work before a bank address
        // is chosen.
        bankcityId ="";
        bankProvId ="";
        mLlAuth = findViewById(R.id.ll_certi_auth);
        mLlSettle = findViewById(R.id.ll_cert_settle);
        // Only the identity panel is visible at start. Next shows the bank panel and the back step
        // hides it again.
        mLlSettle.setVisibility(View.GONE);

        mUserName = findViewById(R.id.et_ucert_name);
        mUserIdno = findViewById(R.id.et_ucert_idno);
        mUserProv = findViewById(R.id.txt_ucert_province);
        mUserCity = findViewById(R.id.txt_ucert_city);
        mUserDistric = findViewById(R.id.txt_ucert_district);
        LinearLayout addr = findViewById(R.id.ll_ucerty_aut_address);
        addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is set before the request so that the address callback stores the pick
                // in the user fields, not the bank fields.
                addrType = USER_ADDR;
                getProvcity(addrType);
            }
        });


        mNext = findViewById(R.id.btn_user_cert_next);

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             // Checks the two ID pictures first. checkAuthInput then repeats these checks with
             // specific messages and validates the text fields before the panels are swapped.
             if (!(select_front&&select_rear)){
                 T.showInCenterLong(mContext,"未选择图片..");
             }else {
                 if (checkAuthInput()) {
                     mLlSettle.setVisibility(View.VISIBLE);
                     mLlAuth.setVisibility(View.GONE);
                 }
             }
            }
        });
        mBackstep = findViewById(R.id.tv_ucert_backstep);
        mBackstep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back only swaps the panels. Entered text, chosen pictures and selections
                // stay in their fields and are reused when Next is tapped again.
                mLlSettle.setVisibility(View.GONE);
                mLlAuth.setVisibility(View.VISIBLE);

            }
        });

        mBankName = findViewById(R.id.et_ucert_bankname);
        mBankCardNo = findViewById(R.id.et_ucert_carno);
        mBankProv = findViewById(R.id.tv_ucert_bankprovin);
        mBankCity = findViewById(R.id.tv_ucert_bankcity);
        mBankbranch = findViewById(R.id.tv_ucert_subbranch);
        mBankMobile = findViewById(R.id.et_ucert_mobile);
        mBankmsgCode = findViewById(R.id.et_ucert_msgCode);
        mTVCertno = findViewById(R.id.tv_ucert_certno);
        mTVCertExpire = findViewById(R.id.tv_ucert_certrear);
        mTVCardno = findViewById(R.id.tv_ucert_cardno);
        mIVidfront = findViewById(R.id.iv_ucert_upload_idfront);
        mIVidrear = findViewById(R.id.iv_ucert_upload_idrear);
        mIVbankcard =findViewById(R.id.iv_ucert_upload_bankcard);
        mIVbankRear=findViewById(R.id.iv_ucert_upload_bankrear);
        mIVidfront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the text label that belongs to this picture before a new one is chosen.
                // The number passed to showBottomDialog comes back as the request code that
                // onActivityResult matches: 1 for the ID front, 2 for the back, 4 for the card
                // front and 5 for the card back.
                mTVCertno.setText("");
                select_iv="01";
                showBottomDialog(1);
            }
        });
        mIVidrear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTVCertExpire.setText("");
                select_iv="02";
                showBottomDialog(2);
            }
        });
        mIVbankcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTVCardno.setText("");
                select_iv="03";
                showBottomDialog(4);
            }
        });
        mIVbankRear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card back has no text label to clear. Its request code 5 is handled in
                // onActivityResult without starting recognition.
                select_iv="04";
                showBottomDialog(5);
            }
        });

        LinearLayout bankname = findViewById(R.id.ll_ucert_bankname);
        bankname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new bank makes any chosen branch invalid, so the branch name and code are
                // cleared and the label reset before the bank list is fetched.
                selectBank = "0";
                branchName = "";
                branchCnaps = "";
                mBankbranch.setText("请选择支行");
                getBankNamelist();
            }
        });

        LinearLayout bankProcity2 = findViewById(R.id.ll_ucerty_bankprocity);
        bankProcity2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the next address pick into the bank province and city fields, which
                // getBankbranch and getVerCode depend on.
                addrType = BANK_ADDR;
                getProvcity(addrType);
            }
        });

        LinearLayout branckname = findViewById(R.id.ll_ucerty_branch);
        branckname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the next dialog result as a branch. getBankbranch itself checks that a
                // bank and a bank address were chosen before it asks the server.
                selectBank = "1";
                getBankbranch();
            }
        });

        mGetvercode = (TextView) findViewById(R.id.tv_ucert_getvalicode);
        mGetvercode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVerCode();
            }
        });

        mSubmit = (TextView) findViewById(R.id.tv_ucert_submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the bank-card flags are checked here, because Next already required the ID
                // flags. checkSubmitParam shows its own message before returning null, so a null
                // result just ends the click.
                if (!(select_bankcard&&select_bankrear)){
                    T.showInCenterLong(mContext,"未选择图片..");
                }else {
                    param = checkSubmitParam();
                    if (param == null) {
                        return;
                    }
                    T.showInCenterShort(mContext,"图片打包处理中..");
                    // The flag is set before the countdown is constructed, because SmsCodeCount
                    // captures its code mode from smsFlg at construction. With "01" this
                    // six-second countdown drives the submit button rather than the code button.
                    smsFlg="01";
                    sms=new SmsCodeCount(6000,1000);
                    sms.start();
                    picdone=false;
                    String bitmapStr;
                    // Encoding runs on the main thread inside this click. Any exception leaves
                    // picdone false, so nothing is posted and the error toast below is shown.
                    try {
                        if (select_front){
                            bitmapStr=   BitmapUtil.Bitmap2String(b1);
                            param.put("idcardFront",bitmapStr);
                        }
                       if (select_rear){
                           bitmapStr=   BitmapUtil.Bitmap2String(b2);
                           param.put("idcardBack",bitmapStr);
                       }
                        if (select_bankcard){
                            bitmapStr=   BitmapUtil.Bitmap2String(b3);
                            param.put("cardFront",bitmapStr);
                        }
                        if (select_bankrear){
                            bitmapStr=   BitmapUtil.Bitmap2String(b4);
                            param.put("cardBack",bitmapStr);
                        }
                        // fileType "01" is added only after all flagged pictures were put, so it
                        // is present only when picdone is about to become true.
                        param.put("fileType","01");
                        picdone=true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (picdone){
                        // Switching to "02" before submit makes the running countdown's later
                        // ticks show the upload label instead of the packing label. If encoding
                        // fails, the flag stays "01".
                        smsFlg="02";
                        submit(param);
                    }else {
                        T.showInCenterLong(mContext,"图片处理出错..");
                    }

                }
            }
        });

        //获取列表
        banklist = new ArrayList<>();
        // Adapters and dialogs are created once and reused. The bank dialog serves both the bank
        // and the branch lists, and both dialogs get this activity as their callback through
        // mContext.
        bankadapter = new BankAdapter(mContext, banklist);
        bankListDialog = new BankListDialog(((BankListDialog.IGetBank) mContext));

        //省市列表
        firstArrayList = new ArrayList<>();
        provCityadapter = new ProvinceAdapter(mContext, firstArrayList);
        provCityDialog = new ProvCityListDialog(((ProvCityListDialog.IGetProvinceIdAndCityId) mContext));
        // Asks for camera and storage access when the screen opens. The outcome arrives in
        // onRequestPermissionsResult, and the returned boolean is not used here.
        checkCameraPermission();

    }



    /**
     * Validates the bank panel and returns a fresh request map, or null after showing the first
     * failing message. Checks run in this order: name, card number present, length of 16 or 19, no
     * spaces, mobile present and 11 characters, bank name, then a code present and at least 6
     * characters. The ID number, district, bank address ids and branch code are copied from fields
     * set earlier, with no further checks here.
     */
    private HashMap<String, String> checkSubmitParam() {
        HashMap<String, String> param = new HashMap<String, String>();
        bankCardNo = mBankCardNo.getText().toString().trim();
        bankNameStr = mBankName.getText().toString().trim();
        mobileNo = mBankMobile.getText().toString().trim();
        String validCode = mBankmsgCode.getText().toString().trim();

        userName = mUserName.getText().toString().trim();
        userIdno = mUserIdno.getText().toString().trim();

        if (userName == null || "".equals(userName)) {
            T.showInCenterShort(mContext, "请输入姓名");
            return null;
        }

        if (bankCardNo == null || "".equals(bankCardNo)) {
            T.showInCenterShort(mContext, "请输入正确的银行卡号");
            return null;
        }

        // Only lengths 16 and 19 pass. For example, an 18-character card number is rejected here,
        // before the space check runs.
        if (bankCardNo.length() != 16&&bankCardNo.length() != 19) {
            T.showInCenterShort(mContext, "输入银行卡号位数不正确");
            return null;
        }

        // Because this runs after the length check, a card number containing a space reaches this
        // message only if its total length is 16 or 19.
        if (bankCardNo.contains(" ")) {
            T.showInCenterShort(mContext, "银行卡号不可以包含空格");
            return null;
        }

        if (mobileNo == null || "".equals(mobileNo)) {
            T.showInCenterShort(mContext, "请输入预留手机号");
            return null;
        }
        if (mobileNo.length() != 11) {
            T.showInCenterShort(mContext, "输入正确的手机号");
            return null;
        }
        if (bankNameStr == null || "".equals(bankNameStr)) {
            T.showInCenterShort(mContext, "请选择所属银行名称");
            return null;
        }
        param.put("bankName",bankNameStr);
        if (validCode == null || "".equals(validCode)) {
            T.showInCenterShort(mContext, "验证码不能为空");
            return null;
        }
        if (validCode.length() < 6) {
            T.showInCenterShort(mContext, "输入正确的验证码");
            return null;
        }

        // The account fields come from the static User session. codeType "05" matches the value
        // sent with the code request in getVerCode.
        param.put("custId", User.uCustId);
        param.put("custMobile", User.uAccount);
        param.put("codeType","05");
        param.put("operType","1");
        param.put("msgCode",validCode);

        param.put("custName", userName);
        param.put("certificateNo", userIdno);//身份证号

        param.put("district", userDistrictId);//归属地址【区或者县】行政编号
        param.put("bankProId", bankProvId);//银行所在省编号
        param.put("bankCityId", bankcityId);//银行所在地市编号
        param.put("bankCardno", bankCardNo);
        param.put("bankMobile", mobileNo);//银行预留手机号

        param.put("cnapsCode", branchCnaps);//cnaps行号

        return param;
    }

    /**
     * Checks camera, write-storage and read-storage access together. If any is missing, it
     * requests all three in one call under REQUEST_PERMISONCODE. The request order (write, read,
     * camera) fixes the positions in grantResults that the callback reads.
     */
    private boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED ||
                    writePermission != PackageManager.PERMISSION_GRANTED||
                    readPermission!=PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, REQUEST_PERMISONCODE);
                return false;
            }
        } else {
            // Before Android M, permissions are granted at install time, so this branch checks
            // them through the context instead of ActivityCompat.
            int writePermission = mContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = mContext.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int cameraPermission = mContext.checkCallingOrSelfPermission(Manifest.permission.CAMERA);
            if (readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED
                    || cameraPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, REQUEST_PERMISONCODE);
                return false;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Acts only on the combined request. When any of the three results is not granted, it
        // decides between staying silent and offering the settings screen.
        if (requestCode == REQUEST_PERMISONCODE) {
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                // When the system would still show a rationale for all three permissions, nothing
                // is shown here. Otherwise, for instance after a permission was refused with
                // do-not-ask-again, the dialog offers to open the app's settings through
                // toSelfSetting.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle("权限未开启");
                    dialog.setMessage("请前往设置开启权限，需要开启拍照和存储照片权限！");
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            toSelfSetting(mContext);
                        }
                    });
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.create().show();
                }
            }
        }
    }

    /**
     * Handles results for request codes 1, 2, 4 and 5, and only when the result is OK and carries
     * data. Each branch loads the picture from the camera helper's file path or from the gallery
     * URI depending on take_type, shows it, and reads the view's bitmap back into b1 to b4. The
     * first three branches also start a recognition thread that posts 23, 24 or 25 to h.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1) {
                if ("0".equals(take_type)){
                    // 获取本地绝对路径
                    String  filePath = IDCardCamera.getImagePath(data);
                    // 根据路径获取图片并显示
                    if (!TextUtils.isEmpty(filePath)) {
                        // This is a two-pass decode: the bounds-only pass reads the size, and the
                        // second pass decodes subsampled pixels. For a photo 3264 pixels wide,
                        // 3264 / 640 = 5, which the decoder rounds down to the power of two 4,
                        // giving about 816 pixels of width. Widths below 1280 give 0 or 1, and
                        // both mean full size.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filePath, options);
                        options.inSampleSize = options.outWidth / 640; // 按宽度640缩放
                        options.inJustDecodeBounds = false;
                        options.inDither = false;
                        options.inPreferredConfig = null;
                        options.inPurgeable = true;
                        options.inInputShareable = true;

                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                            mIVidfront.setImageBitmap(bitmap);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    select_front=true;
                }else {//从相册选择
                    // A gallery result carries a content URI rather than a path. getBitmapFormUri
                    // downscales and recompresses the picture, and an IOException leaves the flag
                    // unset.
                    Uri uri = data.getData();
                    Bitmap bitmap = null;
                    try {
                        bitmap = getBitmapFormUri(this, uri);
                        mIVidfront.setImageBitmap(bitmap);
                        select_front=true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reads the bitmap back from the view, so b1 is whatever the view shows after this
                // result, whichever branch produced it. That object is what Submit encodes as
                // idcardFront.
                b1=((BitmapDrawable)mIVidfront.getDrawable()).getBitmap();
                //ocr 识别
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ocrcard(b1, "b1");
                        h.sendEmptyMessage(23);
                    }
                }).start();


            } else if (requestCode == 2) {
                if ("0".equals(take_type)){
                    // 获取本地绝对路径
                    String  filePath = IDCardCamera.getImagePath(data);
                    // 根据路径获取图片并显示
                    if (!TextUtils.isEmpty(filePath)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filePath, options);
                        options.inSampleSize = options.outWidth / 640; // 按宽度640缩放
                        options.inJustDecodeBounds = false;
                        options.inDither = false;
                        options.inPreferredConfig = null;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                            mIVidrear.setImageBitmap(bitmap);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    select_rear=true;
                }else {//从相册选择
                    Uri uri = data.getData();
                    Bitmap bitmap = null;
                    try {
                        bitmap = getBitmapFormUri(this, uri);
                        mIVidrear.setImageBitmap(bitmap);
                        select_rear=true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Same read-back as for the front side. It fills b2, which Submit sends as
                // idcardBack.
                b2=((BitmapDrawable)mIVidrear.getDrawable()).getBitmap();
                //ocr 识别
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ocrcard(b2, "b2");
                        h.sendEmptyMessage(24);
                    }
                }).start();

            } else if (requestCode == 4) {
                if ("0".equals(take_type)){
                    // 获取本地绝对路径
                    String  filePath = IDCardCamera.getImagePath(data);
                    // 根据路径获取图片并显示
                    if (!TextUtils.isEmpty(filePath)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filePath, options);
                        options.inSampleSize = options.outWidth / 640; // 按宽度640缩放
                        options.inJustDecodeBounds = false;
                        options.inDither = false;
                        options.inPreferredConfig = null;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                            mIVbankcard.setImageBitmap(bitmap);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    select_bankcard=true;
                }else {//从相册选择
                    Uri uri = data.getData();
                    Bitmap bitmap = null;
                    try {
                        bitmap = getBitmapFormUri(this, uri);
                        mIVbankcard.setImageBitmap(bitmap);
                        select_bankcard=true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // b3 is encoded as cardFront on submit. Its recognition thread posts 25 when done.
                b3=((BitmapDrawable)mIVbankcard.getDrawable()).getBitmap();
                //ocr 识别
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ocrcard(b3,"b3");
                        h.sendEmptyMessage(25);
                    }
                }).start();


            } else if (requestCode == 5) {
                if ("0".equals(take_type)){
                    // 获取本地绝对路径
                    String  filePath = IDCardCamera.getImagePath(data);
                    // 根据路径获取图片并显示
                    if (!TextUtils.isEmpty(filePath)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filePath, options);
                        options.inSampleSize = options.outWidth / 640; // 按宽度640缩放
                        options.inJustDecodeBounds = false;
                        options.inDither = false;
                        options.inPreferredConfig = null;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                            mIVbankRear.setImageBitmap(bitmap);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    select_bankrear=true;
                }else {//从相册选择
                    Uri uri = data.getData();
                    Bitmap bitmap = null;
                    try {
                        bitmap = getBitmapFormUri(this, uri);
                        mIVbankRear.setImageBitmap(bitmap);
                        select_bankrear=true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // No recognition thread is started for the card back; b4 only feeds cardBack on
                // submit.
                b4=((BitmapDrawable)mIVbankRear.getDrawable()).getBitmap();
            }
        }
        // Forwarded for every result, including cancelled results and request codes not handled
        // above.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Validates the identity panel and caches the name and ID number into fields that
     * checkSubmitParam reads again later. The order is: both ID pictures, name present and free of
     * spaces, ID number present and exactly 18 characters, then province, city and district ids
     * from a user-address pick. For example, a 17-character ID number stops at the length check;
     * its digits and check character are not examined.
     */
    private boolean checkAuthInput() {
        userName = mUserName.getText().toString().trim();
        userIdno = mUserIdno.getText().toString().trim();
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
        }
        if (userName.contains(" ")) {
            T.showInCenterShort(mContext, "名字不可以包含空格");
            return false;
        }
        if (userIdno == null || "".equals(userIdno)) {
            T.showInCenterShort(mContext, "请输入身份证号码");
            return false;
        }
        if (userIdno.length() != 18) {
            T.showInCenterShort(mContext, "请输入18位身份证号码");
            return false;
        }
        // The three address checks share one message. All three ids are filled together by a
        // single user-address pick, so normally they are missing together.
        if (userProvId == null || "".equals(userProvId)) {
            T.showInCenterShort(mContext, "请选择归属地市");
            return false;
        }
        if (userCityId == null || "".equals(userCityId)) {
            T.showInCenterShort(mContext, "请选择归属地市");
            return false;
        }
        if (userDistrictId == null || "".equals(userDistrictId)) {
            T.showInCenterShort(mContext, "请选择归属地市");
            return false;
        }
        return true;
    }


    /**
     * Posts the full verification map to Urls.BANKIDENTIFICATION. Success needs two levels:
     * REP_BODY.RSPCOD must equal "000000", then result.resultCode must equal "0000". A failed
     * outer code shows RSPMSG, a failed inner code shows message, and any parse exception shows a
     * generic failure. A network failure shows nothing.
     */
    private void submit(HashMap<String,String> param) {
       MyHttpClient.post(mContext, Urls.BANKIDENTIFICATION, param, new AsyncHttpResponseHandler() {
           @Override
           public void onSuccess(int i, Header[] headers, byte[] bytes) {
               String str = new String(bytes);
               try {
                   JSONObject jsonObject = new JSONObject(str);
                   JSONObject jsonObject1 = jsonObject.getJSONObject("REP_BODY");
                   if (jsonObject1.getString("RSPCOD").equals("000000")) {
                       JSONObject jsonObject2 = jsonObject1.getJSONObject("result");
                       if (jsonObject2 != null) {

                           String resultCode = jsonObject2.get("resultCode").toString();
                           String message= jsonObject2.get("message").toString();
                           if ( resultCode.equals("0000")) {

                               //实名认证成功后，清除服务器登录
                               User.uStatus = 2;
                               // Updates the static session with the verified name, ID and card
                               // number and clears the code field. It then calls
                               // User.RemoveServerLogin and RemoveUserCache before relogin offers
                               // to return to the login screen.
                               User.uName=userName;
                               User.uCertNo=userIdno;
                               User.settcardNo = bankCardNo;
                               mBankmsgCode.setText("");

                               User.RemoveServerLogin(getApplicationContext());
                               User.RemoveUserCache(getApplicationContext());
                               relogin(message);
                           } else {
                               T.showCustomeFail(mContext, message);
                           }
                       }
                   } else {
                       String rspmsg=jsonObject1.getString("RSPMSG");
                       T.showCustomeFail(mContext, rspmsg);
                   }
               } catch (Exception e) {
                   T.showCustomeFail(mContext, "认证不成功");
                   e.printStackTrace();
               }
           }

           @Override
           public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
           }
       });
    }


    /**
     * Both buttons close this screen, and only the confirm button opens LoginActivity before
     * finishing. The server message is appended to the dialog title.
     */
    private void relogin(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle("恭喜认证成功:"+message);
        dialog.setMessage("认证成功，是否重新登录以更新用户信息？");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                startActivity(new Intent(UserCertifyActivity.this, LoginActivity.class));
                finish();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        dialog.create().show();

    }


    /**
     * Requires a bank name and six-character province and city ids from a bank-address pick, then
     * posts them to Urls.BRANCHLIST. Each returned entry's subBranch becomes an item name and its
     * cnapsCode the item's cnaps, and the refilled shared banklist is shown in the bank dialog
     * with its search box. A null result returns silently. An empty list, an unsuccessful result,
     * a JSON error and a network failure each show a message.
     */
    private void getBankbranch() {

        bankNameStr = mBankName.getText().toString().trim();

        if (bankNameStr == null || bankNameStr.equals("")) {
            T.showInCenterLong(mContext, "请选择开户银行");
            return;
        }

        // For example, a four-character city id, or the empty ids present before any bank address
        // was picked, fail this check. Only six-character ids go on to the request.
        if (bankcityId.length() != 6 || bankProvId.length()!=6 ) {
            T.showInCenterLong(mContext, "请选择开户行所属地市");
            return;
        }

        T.showInCenterShort(mContext, "获取银行支行列表..");
        HashMap<String, String> params = new HashMap<>();

        params.put("bankCityId", bankcityId);
        params.put("bankProId", bankProvId);
        params.put("bankName", bankNameStr);


        MyHttpClient.post(mContext, Urls.BRANCHLIST, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Logger.json(bytes);
                try {
                    BasicResponse res = new BasicResponse(bytes, mContext);
                    BasicResponse result = res.getResult();
                    if (result == null) {
                        return;
                    }

                    if (result.isSuccess()) {
                        JSONObject jsonObject = result.getJsonBody();
                        JSONArray jsonArray = jsonObject.getJSONArray("bankCardList");
                        // Clearing the shared list drops the bank names loaded earlier for the
                        // bank dialog. After this, the dialog lists branches until getBankNamelist
                        // refills it.
                        if (banklist.size() > 0) {
                            banklist.clear();
                        }
                        for (int j = 0; j < jsonArray.length(); j++) {
                            BankItem bank = new BankItem();
                            bank.setBankName(jsonArray.getJSONObject(j).getString("subBranch"));
                            bank.setBankCnaps(jsonArray.getJSONObject(j).getString("cnapsCode"));
                            banklist.add(bank);
                        }

                        if (banklist.size() > 0) {
                            // showSearchBox is called only on this branch path, before the list is
                            // handed over. getBankNamelist does not call it.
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
                            T.showCustomeFail(mContext, "支行信息不存在,如果支行有变动，请联系客服处理");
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
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                T.showInCenterShort(mContext, "获取失败");
            }
        });
    }

    /**
     * 获取地市
     *
     * @param addrtype 地市区分 3 用户地市选择  2银行地市选择
     */
    private void getProvcity(final String addrtype) {
        // The request carries no parameters. The addrtype argument only marks each province map
        // built from the response; the pick itself is routed by the addrType field.
        HashMap<String, String> params = new HashMap<>();
        T.showInCenterShort(mContext, "获取地址列表..");
        MyHttpClient.post(mContext, Urls.PROVINCE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Nulling the list when the request starts means onFinish reports an error unless
                // onSuccess has rebuilt it with at least one province.
                firstArrayList = null;

            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Logger.json(bytes);
                BasicResponse result = null;
                try {
                    result = new BasicResponse(bytes, mContext).getResult();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (result == null) {
                    return;
                }
                if (result.isSuccess()) {
                    JSONArray provinceList = null;
                    firstArrayList = new ArrayList<>();
                    JSONObject jsonObject = result.getJsonBody();
                    try {
                        provinceList = jsonObject.getJSONArray("province");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // the empty list makes onFinish show the read error
                        return;
                    }

                    // Each province becomes a map holding provName, provId, the addrtype tag and
                    // its cities. A province without a readable cityList keeps a null cityList
                    // entry, and a province whose name or id cannot be read is left out.
                    for (int m = 0; m < provinceList.length(); m++) {
                        JSONArray cityList = null;
                        HashMap<String, Object> firstmap = new HashMap<String, Object>();
                        JSONObject obj = null;
                        try {
                            obj = provinceList.getJSONObject(m);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // 取该省下的地市
                        try {
                            cityList = obj.getJSONArray("cityList");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ArrayList<HashMap<String, Object>> cityArraylist = null;
                        if (cityList != null) {
                            cityArraylist = new ArrayList<>();
                            // A city is added only after all three of its fields were read, so a
                            // city with a missing field is skipped rather than added half-filled.
                            for (int l = 0; l < cityList.length(); l++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                try {
                                    map.put("cityId", cityList.getJSONObject(l).get("cityId"));
                                    map.put("cityName", cityList.getJSONObject(l).get("cityName"));
                                    map.put("provId", cityList.getJSONObject(l).get("provId"));
                                    cityArraylist.add(map);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        firstmap.put("cityList", cityArraylist);

                        //最后将地市增加到省中
                        try {
                            firstmap.put("provName", obj.get("provName"));
                            firstmap.put("provId", obj.get("provId"));
                            firstmap.put("addrType", addrtype);
                            firstArrayList.add(firstmap);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    T.showCustomeFail(mContext, result.getMsg());
                }
            }

            @Override
            public void onFinish() {
                // Builds or refreshes the adapter and then shows the dialog with the same list. An
                // exception from showing the dialog is only logged.
                if (firstArrayList != null && firstArrayList.size() > 0) {
                    if (provCityadapter == null) {
                        provCityadapter = new ProvinceAdapter(mContext, firstArrayList);
                    } else {
                        provCityadapter.setArrayList(firstArrayList);
                        provCityadapter.notifyDataSetChanged();
                    }
                    try {
                        provCityDialog.setContent("选择省市", firstArrayList);
                        provCityDialog.show(getFragmentManager(), "ProvCity");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // onFinish runs after failures as well as successes, so a network error shows
                    // the network message from onFailure and then this read-error message too.
                    T.showCustomeFail(mContext, "读取省市信息错误");
                }
            }


            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                T.showCustomeFail(mContext, "网络错误 请检查您的网络连接");
            }
        });
    }

    /**
     * Posts bankType "1" to Urls.BANKNAME. It refills the shared banklist with each entry's bank
     * name, cvnFlg, bank code, cnaps and bank type, then shows the list in the bank dialog under
     * the tag "selectbank".
     */
    private void getBankNamelist() {
        T.showInCenterShort(mContext, "获取支持银行列表..");
        HashMap<String, String> params = new HashMap<>();

        params.put("bankType", "1");
        MyHttpClient.post(mContext, Urls.BANKNAME, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Logger.json(bytes);
                try {
                    //初始化数据
                    BasicResponse result = new BasicResponse(bytes, mContext).getResult();
                    if (result == null) {
                        return;
                    }
                    if (result.isSuccess()) {
                        JSONArray jsarr = result.getJsonBody().getJSONArray("bankCardList");
                        if (banklist.size() > 0) {
                            banklist.clear();
                        }
                        for (int j = 0; j < jsarr.length(); j++) {
                            BankItem bank = new BankItem();
                            bank.setBankName(jsarr.getJSONObject(j).getString("bankName"));
                            // getInt throws if cvnFlg is missing or not numeric. The JSONException
                            // stops the loop and no dialog is shown.
                            bank.setCvnFlg(jsarr.getJSONObject(j).getInt("cvnFlg"));
                            bank.setBankCode(jsarr.getJSONObject(j).getString("bankCode"));
                            bank.setBankCnaps(jsarr.getJSONObject(j).getString("bankCnaps"));
                            bank.setBankType(jsarr.getJSONObject(j).getString("bankType"));
                            banklist.add(bank);
                        }
                        // Resetting to "0" makes the next dialog pick fill the bank name, even if
                        // a branch tap set "1" in between.
                        selectBank = "0";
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
                // Reached after any parsed or unparsable response, including an unsuccessful
                // result or a JSON error. Only a null result returns before it.
                T.showInCenterShort(mContext, "获取成功");
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });

    }

    /**
     * Requires the card number, bank name, bank province and city names, a branch code and the
     * mobile. Only codeType "05" and the mobile are sent to Urls.GET_VERIFY. The mobile's length
     * is not checked here; checkSubmitParam requires 11 characters later.
     */
    private void getVerCode() {

        bankNameStr = mBankName.getText().toString().trim();
        bankCardNo = mBankCardNo.getText().toString().trim();
        mobileNo = mBankMobile.getText().toString().trim();

        HashMap<String, String> param = new HashMap<>();

        if (bankCardNo == null || "".equals(bankCardNo)) {
            T.showInCenterShort(mContext, "请输入正确的银行卡号");
            return;
        }
        if (bankNameStr == null || "".equals(bankNameStr)) {
            T.showInCenterShort(mContext, "请选择所属银行名称");
            return;
        }
        if (bankprovNameStr == null || "".equals(bankprovNameStr)) {
            T.showInCenterShort(mContext, "请选择归属地市");
            return;
        }
        if (bankCityNameStr == null || "".equals(bankCityNameStr)) {
            T.showInCenterShort(mContext, "请选择归属地市");
            return;
        }

        if (branchCnaps == null || "".equals(branchCnaps)) {
            T.showInCenterShort(mContext, "请选择银行支行名称");
            return;
        }

        if (mobileNo == null || "".equals(mobileNo)) {
            T.showInCenterShort(mContext, "请输入银行卡关联手机号");
            return;
        }
        param.put("codeType","05");
        param.put("bankMobile", mobileNo);
        T.showInCenterShort(mContext, "正在获取验证码..");
        MyHttpClient.post(mContext, Urls.GET_VERIFY, param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    BasicResponse res = new BasicResponse(bytes, mContext);
                    BasicResponse result = res.getResult();
                    if (result == null) {
                        return;
                    }
                    if (result.isSuccess()) {
                        // smsFlg is set to "00" before the 60-second countdown is built, so that
                        // countdown captures the code mode and locks the code button for its whole
                        // run. The body's RSPMSG is then shown as confirmation.
                        smsFlg="00";
                        sms=new SmsCodeCount(60000,1000);
                        sms.start();
                        JSONObject jsonObject = result.getJsonBody();
                        String rspmsg = jsonObject.getString("RSPMSG");
                        T.showCustomeOk(mContext, rspmsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                T.showCustomeFail(mContext, "获取验证码失败");
            }
        });
    }

    @Override
    public void getProvinceIdAndCityId(String ProvName, String provId, String cityName, String cityId, String districtName, String districtid) {
        // Routes the picked address by the addrType field, which the tapped row set, rather than
        // by the tag stored in the province maps. A user pick stores and shows province, city and
        // district. A bank pick stores the province and city names and ids and ignores the
        // district.
        if (addrType.equals(USER_ADDR)) {
            userProvName = ProvName;
            userProvId = provId;
            userCityName = cityName;
            userCityId = cityId;
            userDistrictId = districtid;
            userDistrictName = districtName;
            mUserProv.setText(userProvName);
            mUserCity.setText(userCityName);
            mUserDistric.setText(userDistrictName);
        } else if (addrType.equals(BANK_ADDR)) {
            bankprovNameStr = ProvName;
            bankCityNameStr = cityName;
            bankProvId = provId;
            bankcityId = cityId;
            mBankProv.setText(bankprovNameStr);
            mBankCity.setText(bankCityNameStr);
        }
        // The dialog is dismissed after either kind of pick, and also when addrType matches
        // neither value.
        provCityDialog.dismiss();
    }

    @Override
    public void getBankInfo(String bankName, String bankCode, int cvnFlg, String bankCnaps) {
        // A bank pick stores only the name. A branch pick keeps the name and the bankCode
        // argument, and that code is later sent as cnapsCode on submit.
        if (selectBank.equals("0")) {
            bankNameStr = bankName;
            mBankName.setText(bankNameStr);
        } else if (selectBank.equals("1")) {
            branchName = bankName;
            branchCnaps = bankCode;
            mBankbranch.setText(branchName);
        }
        bankListDialog.dismiss();
    }
    /**
     * 选择图方式(相机或相册)
     * 1. 展示方式为BottomDialog
     * @param TYPE_DIRECTION 相机类型，同时作为请求码
     */
    private void showBottomDialog(final int TYPE_DIRECTION) {
        // Shows a bottom sheet with camera, gallery and cancel options. Each launching option sets
        // take_type first, so that onActivityResult can tell a file-path result from a content-URI
        // result. TYPE_DIRECTION is passed to the camera helper and used as the request code for
        // the gallery intent.
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        //填充对话框的布局
        final View view = View.inflate(this, R.layout.dialog, null);
        dialog.setContentView(view);

        //获取当前Dialog所在的窗体
        Window dialogWindow = dialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //设置窗口动画
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);
        //宽度充满全屏，高度包裹内容
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


        //显示对话框
        dialog.show();
        view.findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                take_type="0";
                //调用相机功能
                IDCardCamera.create(UserCertifyActivity.this)
                        .openCamera(TYPE_DIRECTION);
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.tv_take_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                take_type="1";
                Intent intent = null;
                // Below KitKat, a generic image content request is used; otherwise, a pick from
                // the media store's external images. Both return a URI in the result data, which
                // getBitmapFormUri opens.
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

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Decodes a content URI in two passes, first bounds only and then subsampled, and hands the
     * result to compressImage. The stream is opened a second time because the first decode
     * consumes it. An image the decoder cannot read reports -1 for its size and yields null.
     */
    public static Bitmap getBitmapFormUri(Activity ac, Uri uri) throws FileNotFoundException, IOException {
        InputStream input = ac.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;
        if ((originalWidth == -1) || (originalHeight == -1))
            return null;
        //横图宽度上限960，竖图高度上限540
        float hh = 960f;
        float ww = 540f;
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        // Worked example: 4000 x 3000 gives (int)(4000 / 960) = 4, and 3000 x 4000 gives
        // (int)(4000 / 540) = 7, which the decoder rounds down to 4. Square images match neither
        // branch and keep factor 1.
        if (originalWidth > originalHeight && originalWidth > hh) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (originalWidth / hh);
        } else if (originalWidth < originalHeight && originalHeight > ww) {//如果高度高的话根据高度固定大小缩放
            be = (int) (originalHeight / ww);
        }
        if (be <= 0)
            be = 1;
        //比例压缩
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = be;//设置缩放比例
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        input = ac.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();

        return compressImage(bitmap);//再进行质量压缩
    }

    /**
     * Re-encodes the bitmap as JPEG, lowering the quality until the encoded size is 100 KB or less
     * by whole kilobytes. It then decodes those bytes into a new bitmap, which carries the JPEG
     * loss of the last quality used.
     */
    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        // Integer division means anything up to 103423 bytes counts as 100 KB and stops the loop.
        // The first pass inside the loop repeats quality 100, and later passes drop to 90, 80 and
        // so on.
        while (baos.toByteArray().length / 1024 > 100) {    //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }


    /**
     * ocr 识别照片信息，当前为空实现
     */
    private void ocrcard(Bitmap bitmap,String bName){

    }

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * the 23, 24 and 25 messages posted by the recognition threads are handled on the main thread.
     */
    @SuppressLint("HandlerLeak")
    Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 23:

                    break;
                case 24:

                    break;
                case 25:


                    break;
                default:
                    break;

            }
        }
    };

    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Countdown that disables one button and shows the remaining seconds on it. The code mode
     * captured at construction picks the code button; otherwise, smsFlg at each tick picks the
     * submit label.
     */
    class SmsCodeCount extends CountDownTimer {
        // a code countdown keeps the code button to its end, whatever smsFlg becomes meanwhile
        private final boolean code = "00".equals(smsFlg);
        public SmsCodeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // A code countdown drives the verification-code button; otherwise smsFlg "01" and
            // "02" drive the submit button. smsFlg is read on every tick, so changing it from
            // "01" to "02" during a submit countdown relabels the button.
            if (code){
                // Once the 60 seconds run out, the code button gets the retry label and is enabled
                // for another request.
                mGetvercode.setText(getString(R.string.get_again));
                mGetvercode.setEnabled(true);
            }else if ("01".equals(smsFlg)){
                // Both submit modes restore the same label and re-enable the button once the six
                // seconds pass, whatever the state of the upload request.
                mSubmit.setText("提交");
                mSubmit.setEnabled(true);
            }else if ("02".equals(smsFlg)){
                mSubmit.setText("提交");
                mSubmit.setEnabled(true);
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The seconds shown are truncated. For example, with 59,400 ms left the code button
            // reads "59秒", and a submit countdown with 4,800 ms left shows 4. The button is
            // disabled again on every tick and enabled only in onFinish.
            if (code){
                mGetvercode.setText(millisUntilFinished / 1000 + "秒");
                mGetvercode.setEnabled(false);
            }else if ("01".equals(smsFlg)){
                mSubmit.setEnabled(false);
                mSubmit.setText("图片打包处理中" + millisUntilFinished / 1000);
            }else if ("02".equals(smsFlg)){
                mSubmit.setEnabled(false);
                mSubmit.setText("打包完成正在上传" + millisUntilFinished / 1000);
            }
        }
    }
}
