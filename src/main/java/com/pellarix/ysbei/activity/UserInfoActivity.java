/*
 * Shows a merchant's profile (name, customer id, masked ID and settlement card numbers,
 * per-channel rates and fees) and lets the user pick or photograph ID, bank card and business
 * license pictures and upload them. onResume loads the profile from a local cache or from the
 * server (loadmerInfo), copies it into the static User fields and the per-picture status fields,
 * and refreshView paints the screen from those values. A picked picture arrives in
 * onActivityResult, which stores its Bitmap in one of b1 to b7 and sets the matching select_ flag.
 * The two submit buttons encode the chosen bitmaps on a worker thread and pass the form map to the
 * Handler h, which calls uploadFile on the main thread. A successful upload reloads the profile
 * and closes the screen.
 */
package com.pellarix.ysbei.activity;

import android.Manifest;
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
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.camera.IDCardCamera;
import com.pellarix.ysbei.globle.Constant;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pellarix.ysbei.utils.BitmapUtil;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;


public class UserInfoActivity extends AppCompatActivity {

    /**
     * Name, customer id, settlement card number and ID number views at the top of the screen;
     * refreshView fills them and the two eye toggles swap between masked and full text.
     */
    TextView mTusename, mTvcardno, mTvcustId, mTvcertNo;
    /**
     * Set by the bottom dialog to "0" for the camera or "1" for the gallery. onActivityResult
     * reads it to choose between the file path from IDCardCamera and the result Uri.
     */
    private String take_type;
    private AssetManager assetManager;
    private static final int PERMISSION_REQUEST_CODE = 0;
    private Context mContext;
    private LinearLayout mUpcontainer, mllRatezone;
    private ImageView mIvupload, mShowCardNo, mShowCertno, mIVidfront, mIVidrear, mIVbankcard, mIVBankback;
    private Button mBtnsubm;
    private TextView mTVCertno, mTVCertExpire, mTVCardno, mTVshowrate,
            mWxd0, mWxd1, mAlid0, mAlid1, mYsfd0, mYsfd1, mUpayd0, mFacepd0;
    /**
     * Each select_ flag turns true only in onActivityResult, once a picture is placed in its
     * ImageView, and nothing here resets it. The submit handlers use the flags to refuse an empty
     * submit and to choose which bitmaps go into the upload map. showcardflg and showcertFlg are
     * true while the masked number is on screen.
     */
    private boolean showcardflg = true, showcertFlg = true, showload = false, select_front = false, select_rear = false, select_bankcard = false
            , select_bankrear = false, select_idhold = false;
    /**
     * Request codes 1, 2, 4 and 5 fill b1 to b4 for the ID and card pictures. Request 22 fills b5,
     * b6 or b7 for the license, cash-in and doorway pictures.
     */
    Bitmap b1, b2, b3, b4, b5, b6, b7;
    private String select_iv;
    /**
     * showlicese tracks whether the license section is expanded; the other three flags mark which
     * of b5, b6 and b7 hold a picked image.
     */
    private boolean showlicese = false, select_license = false, select_cashin = false, select_doorway = false;
    private ImageView mIVlicense, mIVcashin, mIVdoorway, mIVLiceshow;
    private Button mBtnLicense;
    private EditText mETlicense;
    /**
     * licenseNo is read from the text field at submit time and must be at least 10 characters.
     * select_merchant is "01", "02" or "03" and tells the shared request code 22 result which
     * merchant picture was picked.
     */
    private String licenseNo = "", select_merchant;
    private LinearLayout mLicContain;
    /**
     * Per-picture status strings copied from the server or cache. "1" and "2" each block a new
     * pick and make refreshView use the _ok image. Any other value, including null before the
     * first load, lets the user pick.
     */
    private String licenseStatus, cashinStatus, doorwayStatus, bankRearStatus, bankFrontStatus, idBackStatus, idFrontStatus,
            settleMobile;

    /**
     * Created on the thread that builds the activity, so handleMessage runs on the main thread.
     * This is how the background encoding threads get back to the UI before uploadFile starts a
     * request and shows dialogs.
     */
    Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Both submit buttons send what 22 with a HashMap of form fields as obj; other message
            // codes are ignored.
            if (msg.what == 22) {
                T.showInCenterLong(mContext, "完成图片处理，正在上传..");
                uploadFile((HashMap<String, String>) msg.obj);
            }

        }
    };

    /**
     * Key passed to the User cache helpers. loaduserInfo reads it, loadmerInfo writes it, and the
     * settlement card click removes it so the next onResume goes to the server.
     */
    private String CACHE_NAME = "userinfo";

    /**
     * Wires every view and click listener once. No profile data is shown yet, because loading
     * happens in onResume, which runs after this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);


        //初始化title bar
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.show();
        // 申请权限。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Storage access is requested when either permission is missing. The answer is only
            // logged in onRequestPermissionsResult, so the picker flows run whether or not it is
            // granted.
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

            }
        }
        // Kept for the click listeners and HTTP callbacks, where this would refer to the anonymous
        // class.
        mContext = this;

        mTusename = (TextView) findViewById(R.id.tv_user_name);
        mTvcustId = (TextView) findViewById(R.id.tv_user_custid);
        mTvcertNo = (TextView) findViewById(R.id.tv_user_idno);

        mTvcardno = (TextView) findViewById(R.id.tv_user_settcardno);
        ImageView mIvCard = (ImageView) findViewById(R.id.iv_ucertm_settcard);
        // The cached profile is dropped first, so that when this activity resumes, loaduserInfo
        // fetches fresh data that includes the new card.
        mIvCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    User.RemoveDatacache(getApplicationContext(), CACHE_NAME);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The result comes back in onActivityResult with SETT_REQUSET_CODE and carries the
                // new card number under cardNo.
                startActivityForResult(new Intent(mContext, SettleCardActivity.class), Constant.SETT_REQUSET_CODE);

            }
        });
        mUpcontainer = (LinearLayout) findViewById(R.id.ll_cermag_upload_container);
        // The upload area and its submit button start hidden and are shown together by the
        // mIvupload toggle.
        mUpcontainer.setVisibility(View.GONE);
        mBtnsubm = (Button) findViewById(R.id.btn_usermng__subpicture);
        mBtnsubm.setVisibility(View.GONE);
        mBtnsubm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses the submit when none of the ID and bank card slots has a picked picture.
                if (!(select_front || select_rear || select_bankcard || select_bankrear || select_idhold)) {
                    T.showInCenterLong(mContext, "未选择图片..");
                    return;
                }
                T.showInCenterLong(mContext, "图片打包处理中..");
                // Encoding runs on a new thread so the main thread is not blocked; the result
                // reaches the UI only through h.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String img = "";
                        // each worker fills its own map and hands it over with message 22
                        HashMap<String, String> params = new HashMap<>();
                        // Only slots with a picked image are added, each under its own form key,
                        // so one upload can carry one to four pictures. For example, picking only
                        // the ID front and the bank card front sends idcardFront, cardFront and
                        // fileType.
                        if (select_front) {
                            img = BitmapUtil.Bitmap2String(b1);
                            params.put("idcardFront", img);
                        }
                        if (select_rear) {
                            img = BitmapUtil.Bitmap2String(b2);
                            params.put("idcardBack", img);
                        }
                        if (select_bankcard) {
                            img = BitmapUtil.Bitmap2String(b3);
                            params.put("cardFront", img);
                        }
                        if (select_bankrear) {
                            img = BitmapUtil.Bitmap2String(b4);
                            params.put("cardBack", img);
                        }
                        params.put("fileType", "01");
                        // Hands the map to h, which runs uploadFile on the main thread; uploadFile
                        // also adds custId and sets fileType to "01" again.
                        h.obtainMessage(22, params).sendToTarget();
                    }
                }).start();
            }
        });

        mIvupload = (ImageView) findViewById(R.id.iv_ucertm_showupload);
        mIvupload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the upload area: the arrow image flips between down and up together with
                // the visibility of the container and the button.
                if (showload) {
                    showload = false;
                    mIvupload.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_down));
                    mUpcontainer.setVisibility(View.GONE);
                    mBtnsubm.setVisibility(View.GONE);
                } else {
                    showload = true;
                    mIvupload.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_top));
                    mUpcontainer.setVisibility(View.VISIBLE);
                    mBtnsubm.setVisibility(View.VISIBLE);

                }

            }
        });
        mTVCertno = (TextView) findViewById(R.id.tv_usermng_certno);
        mTVCertExpire = (TextView) findViewById(R.id.tv_usermng_certrear);
        mTVCardno = (TextView) findViewById(R.id.tv_usermng_cardno);

        mShowCertno = (ImageView) findViewById(R.id.iv_ucertm_showid);
        mShowCertno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showcertFlg true means the masked number is on screen, so a click shows
                // User.uCertNo in full and clears the flag; the next click masks it again.
                if (showcertFlg) {
                    showcertFlg = false;
                    mTvcertNo.setText(User.uCertNo);
                    mShowCertno.setImageDrawable(getResources().getDrawable(R.mipmap.yanjing2));
                } else {
                    showcertFlg = true;
                    mShowCertno.setImageDrawable(getResources().getDrawable(R.mipmap.yanjing1));
                    try {
                        // Keeps characters 0 to 5 and everything from index 14 on, with five
                        // asterisks between them, so an 18-character number shows its first six
                        // and last four. A null or shorter-than-14 value throws, the catch prints
                        // it, and the previous text stays.
                        String strmid = User.uCertNo.substring(0, 6) + "*****" + User.uCertNo.substring(14);
                        mTvcertNo.setText(strmid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        mShowCardNo = (ImageView) findViewById(R.id.iv_ucertm_showcard);
        mShowCardNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle scheme as the ID number, using showcardflg and User.settcardNo.
                if (showcardflg) {
                    showcardflg = false;
                    mTvcardno.setText(User.settcardNo);
                    mShowCardNo.setImageDrawable(getResources().getDrawable(R.mipmap.yanjing2));
                } else {
                    try {
                        showcardflg = true;
                        mShowCardNo.setImageDrawable(getResources().getDrawable(R.mipmap.yanjing1));
                        String strmid = User.settcardNo;
                        // A 16-digit number such as 6222000011112222 becomes "6222 **** ****
                        // 2222". A 19-digit number also keeps its first and last four. Lengths 17
                        // and 18 match neither branch and are shown unchanged here. Numbers
                        // shorter than 12 throw and are caught.
                        if(strmid.length() <= 16) {
                            strmid = strmid.substring(0, 4) + " **** **** " + strmid.substring(12);
                        }else if(strmid.length() == 19){
                            strmid = strmid.substring(0, 4) + " **** **** ***" + strmid.substring(15);
                        }
                        mTvcardno.setText(strmid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mllRatezone = (LinearLayout) findViewById(R.id.ll_user_rate_caontain);
        mTVshowrate = (TextView) findViewById(R.id.tv_user_showrate);
        mTVshowrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click on the rate label shows or hides the rate list.
                if (mllRatezone.getVisibility() == View.GONE) {
                    mllRatezone.setVisibility(View.VISIBLE);
                } else {
                    mllRatezone.setVisibility(View.GONE);
                }
            }
        });
        mWxd0 = (TextView) findViewById(R.id.tv_user_wxrated0);
        mWxd1 = (TextView) findViewById(R.id.tv_user_wxrated1);
        mAlid0 = (TextView) findViewById(R.id.tv_user_alirated0);
        mAlid1 = (TextView) findViewById(R.id.tv_user_alirated1);
        mYsfd0 = (TextView) findViewById(R.id.tv_user_ysfrated0);
        mYsfd1 = (TextView) findViewById(R.id.tv_user_ysfrated1);
        mUpayd0 = (TextView) findViewById(R.id.tv_user_upay_rated0);
        mFacepd0 = (TextView) findViewById(R.id.tv_user_face_rated0);

        mIVidfront = (ImageView) findViewById(R.id.iv_user_upload_idfront);
        mIVidrear = (ImageView) findViewById(R.id.iv_user_upload_idrear);
        mIVbankcard = (ImageView) findViewById(R.id.iv_user_upload_bacnkcard);
        mIVBankback = (ImageView) findViewById(R.id.iv_user_upload_bankcardback);
        mIVidfront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status "2" or "1" stops a second pick. Any other value opens the bottom dialog
                // with code 1, which onActivityResult routes to the ID front slot and b1.
                if ("2".equals(idFrontStatus)) {
                    T.showInCenterShort(mContext, "已上传成功");
                } else if ("1".equals(idFrontStatus)) {
                    T.showInCenterShort(mContext, "审核中，无需重复上传");
                } else {
                    select_iv = "01";
                    showBottomDialog(1);
                }


            }
        });
        mIVidrear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("2".equals(idBackStatus)) {
                    T.showInCenterShort(mContext, "已审核成功");
                } else if ("1".equals(idBackStatus)) {
                    T.showInCenterShort(mContext, "审核中，无需重复上传");
                } else {
                    select_iv = "02";
                    // Code 2 is routed to the ID back slot and b2.
                    showBottomDialog(2);
                }

            }
        });
        mIVbankcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("2".equals(bankFrontStatus)) {
                    T.showInCenterShort(mContext, "已上传成功");
                } else if ("1".equals(bankFrontStatus)) {
                    T.showInCenterShort(mContext, "审核中，无需重复上传");
                } else {
                    select_iv = "03";
                    // The bank card front uses code 4 and fills b3.
                    showBottomDialog(4);
                }

            }
        });
        mIVBankback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("2".equals(bankRearStatus)) {
                    T.showInCenterShort(mContext, "已上传成功");
                } else if ("1".equals(bankRearStatus)) {
                    T.showInCenterShort(mContext, "审核中，无需重复上传");
                } else {
                    select_iv = "04";
                    // The bank card back uses code 5 and fills b4.
                    showBottomDialog(5);
                }

            }
        });
        //执照

        mIVLiceshow = (ImageView) findViewById(R.id.iv_ucer_licene_showupload);
        mIVLiceshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same expand and collapse scheme as the upload area, for the license container
                // and its button.
                if (showlicese) {
                    showlicese = false;
                    mIVLiceshow.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_down));
                    mLicContain.setVisibility(View.GONE);
                    mBtnLicense.setVisibility(View.GONE);
                } else {
                    showlicese = true;
                    mIVLiceshow.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_top));
                    mLicContain.setVisibility(View.VISIBLE);
                    mBtnLicense.setVisibility(View.VISIBLE);

                }

            }
        });

        mIVlicense = (ImageView) findViewById(R.id.iv_user_upload_license);
        mIVcashin = (ImageView) findViewById(R.id.iv_merchant_upload_cashin);
        mIVdoorway = (ImageView) findViewById(R.id.iv_merchant_upload_mentou);
        // The three merchant pictures skip the bottom dialog and open the gallery picker directly
        // with code 22; select_merchant records which slot the result belongs to.
        mIVlicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("2".equals(licenseStatus)) {
                    T.showInCenterShort(mContext, "已审核成功");
                } else if ("1".equals(licenseStatus)) {
                    T.showInCenterShort(mContext, "审核中，无需重复上传");
                } else {
                    select_merchant = "01";
                    Intent intent;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { //19以下
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                    } else {     //19以上
                        intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    startActivityForResult(intent, 22);
                }

            }
        });
        mIVcashin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("2".equals(cashinStatus)) {
                    T.showInCenterShort(mContext, "已审核成功");
                } else if ("1".equals(cashinStatus)) {
                    T.showInCenterShort(mContext, "审核中，无需重复上传");
                } else {
                    // Same flow as the license slot, with "02" routing the result to the cash-in
                    // image and b6.
                    select_merchant = "02";
                    Intent intent;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { //19以下
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                    } else {     //19以上
                        intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    startActivityForResult(intent, 22);
                }

            }
        });
        mIVdoorway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("2".equals(doorwayStatus)) {
                    T.showInCenterShort(mContext, "已审核成功");
                } else if ("1".equals(doorwayStatus)) {
                    T.showInCenterShort(mContext, "审核中，无需重复上传");
                } else {
                    // "03" routes the result to the doorway image and b7.
                    select_merchant = "03";
                    Intent intent;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { //19以下
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                    } else {     //19以上
                        intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    startActivityForResult(intent, 22);
                }

            }
        });
        mETlicense = (EditText) findViewById(R.id.et_merchant_license_no);

        mLicContain = (LinearLayout) findViewById(R.id.ll_user_license_container);
        // Hidden until the license section is expanded by mIVLiceshow.
        mLicContain.setVisibility(View.GONE);
        mBtnLicense = (Button) findViewById(R.id.btn_merchant_sublicense);
        mBtnLicense.setVisibility(View.GONE);
        mBtnLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops only when all three merchant pictures are at status "2". With a mix, the
                // submit continues, and approved slots cannot be picked again because their click
                // handlers refuse.
                if ("2".equals(licenseStatus) && "2".equals(cashinStatus) && "2".equals(doorwayStatus)) {
                    T.showInCenterLong(mContext, "已审核通过的图片无需重复上传！");
                    return;
                }
                // Read and trimmed on the main thread before the worker starts, so the worker sees
                // only this value.
                licenseNo = mETlicense.getText().toString().trim();
                if (!(select_license || select_cashin || select_doorway)) {
                    T.showInCenterLong(mContext, "未选择图片..");
                    return;
                }
                // Length is the only check: a 9-character entry is refused and any entry of 10 or
                // more characters passes.
                if (licenseNo.length() < 10) {
                    T.showInCenterLong(mContext, "输入正确的营业执照编号！");
                    return;
                }
                T.showInCenterLong(mContext, "图片打包处理中..");
                try {

                    // The try covers only starting the thread; exceptions inside run are not
                    // caught here.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String img = "";
                            HashMap<String, String> params = new HashMap<>();
                            if (select_license) {
                                img = BitmapUtil.Bitmap2String(b5);
                                params.put("license", img);
                            }
                            if (select_cashin) {
                                img = BitmapUtil.Bitmap2String(b6);
                                params.put("cashin", img);
                            }
                            if (select_doorway) {
                                img = BitmapUtil.Bitmap2String(b7);
                                params.put("doorway", img);
                            }
                            // licenseNo is sent with every merchant upload, even when only the
                            // cash-in or doorway picture was chosen.
                            params.put("licenseNo", licenseNo);

                            params.put("fileType", "01");

                            h.obtainMessage(22, params).sendToTarget();

                        }
                    }).start();


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after the settlement card and picker
        // activities, so the view is refreshed from the cache or the server each time.
        loaduserInfo();
    }

    private void loaduserInfo() {
        // User.getUserinfocache is given the cache name and 30. A non-null result is used as it
        // is; otherwise the profile is fetched over the network.
        JSONObject cache = User.getUserinfocache(getApplicationContext(), CACHE_NAME, 30);
        if (cache != null) {
            System.out.println("读取缓存");
            // With cached data, no request is made on this resume.
            readCache(cache);
        } else {
            loadmerInfo();
        }
    }

    /**
     * Parses a stored response with the same shape loadmerInfo saves: a result object with
     * customer and picture status fields, and a rate object with rate and fee strings. Each object
     * has its own try, so a missing result still lets the rates load. Within one object, getString
     * throws at the first missing key, and the fields after it keep their earlier values.
     */
    private void readCache(JSONObject json) {
        JSONObject jsonBody = new JSONObject();
        JSONObject rateJson = new JSONObject();
        //用户信息…
        try {
            jsonBody = json.getJSONObject("result");
            if (jsonBody != null) {
                // User fields are static, so values written here are seen by every other place
                // that reads User.
                User.uCustId = jsonBody.getString("custId");
                User.uOpenId = jsonBody.getString("openId");
                User.merClass = jsonBody.getString("merclass");
                User.uName = jsonBody.getString("custName");
                User.uStatus = jsonBody.getInt("custStatus");
                licenseStatus = jsonBody.getString("licenseStatus");
                cashinStatus = jsonBody.getString("cashinStatus");
                doorwayStatus = jsonBody.getString("doorwayStatus");
                bankRearStatus = jsonBody.getString("bankBackStatus");
                bankFrontStatus = jsonBody.getString("bankFrontStatus");
                idBackStatus = jsonBody.getString("idBackStatus");
                idFrontStatus = jsonBody.getString("idFrontStatus");
                User.cardBundingStatus = jsonBody.getInt("cardBundingStatus");
                User.settcardNo = jsonBody.getString("cardNo");
                User.uCertNo = jsonBody.getString("certNo");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //费率数据
        try {
            rateJson = json.getJSONObject("rate");
            if (rateJson != null) {
                User.wxrateD0 = rateJson.getString("wxrateT0");
                User.wxrateD1 = rateJson.getString("wxrateT1");
                User.alirateD0 = rateJson.getString("alirateT0");
                User.alirateD1 = rateJson.getString("alirateT1");
                User.ysfrateD0 = rateJson.getString("ysfrateT0");
                User.ysfrateD1 = rateJson.getString("ysfrateT1");
                User.uprateD0 = rateJson.getString("upayrateT0");
                User.facerateD0 = rateJson.getString("facerateT0");
                User.wxFeeD0 = rateJson.getString("wxfeeT0");
                User.wxFeeD1 = rateJson.getString("wxfeeT1");
                User.aliFeeD0 = rateJson.getString("alifeeT0");
                User.aliFeeD1 = rateJson.getString("alifeeT1");
                User.ysfFeeD0 = rateJson.getString("ysffeeT0");
                User.ysfFeeD1 = rateJson.getString("ysffeeT1");
                User.upFeeD0 = rateJson.getString("upayfeeT0");
                User.faceFeeD0 = rateJson.getString("facefeeT0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when both blocks failed; the views then show whatever User and the status
        // fields already held.
        refreshView();
    }

    /**
     * Sends the picture map to Urls.CERTUPLOAD and is called only from h on the main thread. If
     * the parsed result has resultCode "0000", a dialog whose OK button reloads the profile and
     * closes the screen is shown. Any other code passes the server message to T.showCustomeFail.
     */
    private void uploadFile(HashMap<String, String> params) {
        // custId is taken from User at send time. It is filled in by the profile load, so the
        // value is whatever the last load or cache read left.
        params.put("custId", User.uCustId);
        params.put("fileType", "01");
        MyHttpClient.post(mContext,
                Urls.CERTUPLOAD, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        Logger.json(responseBody);

                        BasicResponse basicResponse = null;
                        JSONObject resultj = new JSONObject();
                        try {
                            // BasicResponse is built from the raw bytes, and getResult gives the
                            // response checked here. Any exception, including a missing result,
                            // resultCode or message key, is printed and nothing is shown.
                            basicResponse = new BasicResponse(responseBody,
                                    mContext);
                            BasicResponse response = basicResponse.getResult();
                            // A null result ends the callback without any message.
                            if (response == null) {
                                return;
                            }
                            if (response.isSuccess()) {
                                resultj = response.getJsonBody().getJSONObject("result");
                                String netCode = resultj.get("resultCode").toString();
                                String netMsg = resultj.get("message").toString();
                                if ("0000".equals(netCode)) {
                                    AlertDialog.Builder ct_dg = new AlertDialog.Builder(mContext);
                                    ct_dg.setTitle("提交成功");
                                    ct_dg.setMessage(netMsg);
                                    ct_dg.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // loadmerInfo starts a request that saves the new
                                            // statuses to the cache, even though finish closes
                                            // this screen right after.
                                            loadmerInfo();
                                            finish();
                                        }
                                    });

                                    ct_dg.create().show();
                                } else {
                                    T.showCustomeFail(mContext, netMsg);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Upload failures end without a message; the picked pictures and flags stay,
                    // so submit can be pressed again.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                    }

                });

    }

    /**
     * Posts custId and custMobile to Urls.GETCERTINF. On a parsed success, it saves the whole JSON
     * body under CACHE_NAME, copies the result and rate objects into User and the status fields,
     * and calls refreshView. It is the writer of the cache that readCache reads, so both must use
     * the same key names.
     */
    private void loadmerInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("custId", User.uCustId);
        params.put("custMobile", User.uAccount);
        MyHttpClient.post(mContext,
                Urls.GETCERTINF, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Logger.json(responseBody);
                        String result = new String(responseBody);
                        System.out.println("[成功返回响应..]");
                        System.out.println("返回数据:" + result);
                        BasicResponse response;
                        try {
                            // A body that BasicResponse cannot parse is treated like a null
                            // result: the callback returns and nothing on screen changes.
                            response = new BasicResponse(responseBody,
                                    mContext).getResult();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            response = null;
                        }
                        if (response == null) {
                            return;
                        }
                        if (response.isSuccess()) {
                            JSONObject picRes, rateRes;
                            picRes = new JSONObject();
                            rateRes = new JSONObject();
                            try {
                                picRes = response.getJsonBody().getJSONObject("result");
                                if (picRes != null) {
                                    JSONObject jsonBody = response.getJsonBody();
                                    // Saved before any field is read, so a body with a missing
                                    // field is still cached and later read back by readCache.
                                    User.saveUserinfocache(getApplicationContext(), jsonBody, CACHE_NAME);
                                    User.uCustId = picRes.getString("custId");
                                    User.uOpenId = picRes.getString("openId");
                                    User.merClass = picRes.getString("merclass");
                                    User.uName = picRes.getString("custName");
                                    User.uStatus = picRes.getInt("custStatus");
                                    licenseStatus = picRes.getString("licenseStatus");
                                    cashinStatus = picRes.getString("cashinStatus");
                                    doorwayStatus = picRes.getString("doorwayStatus");
                                    bankRearStatus = picRes.getString("bankBackStatus");
                                    bankFrontStatus = picRes.getString("bankFrontStatus");
                                    idBackStatus = picRes.getString("idBackStatus");
                                    idFrontStatus = picRes.getString("idFrontStatus");
                                    User.cardBundingStatus = picRes.getInt("cardBundingStatus");
                                    User.settcardNo = picRes.getString("cardNo");
                                    User.uCertNo = picRes.getString("certNo");
                                }

                                // Shares one try with the result block. A missing key in result
                                // skips the rate parsing and refreshView as well, and the empty
                                // catch drops the exception without a log.
                                rateRes = response.getJsonBody().getJSONObject("rate");
                                if (rateRes != null) {
                                    User.wxrateD0 = rateRes.getString("wxrateT0");
                                    User.wxrateD1 = rateRes.getString("wxrateT1");
                                    User.alirateD0 = rateRes.getString("alirateT0");
                                    User.alirateD1 = rateRes.getString("alirateT1");
                                    User.ysfrateD0 = rateRes.getString("ysfrateT0");
                                    User.ysfrateD1 = rateRes.getString("ysfrateT1");
                                    User.uprateD0 = rateRes.getString("upayrateT0");
                                    User.facerateD0 = rateRes.getString("facerateT0");
                                    User.wxFeeD0 = rateRes.getString("wxfeeT0");
                                    User.wxFeeD1 = rateRes.getString("wxfeeT1");
                                    User.aliFeeD0 = rateRes.getString("alifeeT0");
                                    User.aliFeeD1 = rateRes.getString("alifeeT1");
                                    User.ysfFeeD0 = rateRes.getString("ysffeeT0");
                                    User.ysfFeeD1 = rateRes.getString("ysffeeT1");
                                    User.upFeeD0 = rateRes.getString("upayfeeT0");
                                    User.faceFeeD0 = rateRes.getString("facefeeT0");
                                }

                                refreshView();

                            } catch (Exception e) {

                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Any HTTP failure leaves the previous values on screen.
                        T.showCustomeFail(mContext, "网络错误 请检查网络连接是否正常");
                    }

                    @Override
                    public void onFinish() { // 完成后调用，失败，成功，都要调用
                        super.onFinish();
                    }

                });

    }

    /**
     * Paints the screen from the status fields and User: an _ok image for status "1" or "2", the
     * masked ID and card numbers, and eight rate lines. Masking and rates are in separate try
     * blocks, so a bad number does not stop the rates from showing.
     */
    private void refreshView() {


        Drawable payD;
        if ("2".equals(idFrontStatus) || "1".equals(idFrontStatus)) {
            payD = mContext.getResources().getDrawable(R.mipmap.idfront_ok);
        } else {
            payD = mContext.getResources().getDrawable(R.mipmap.idfront);
        }
        mIVidfront.setImageDrawable(payD);
        if ("2".equals(idBackStatus) || "1".equals(idBackStatus)) {
            payD = mContext.getResources().getDrawable(R.mipmap.idrear_ok);
        } else {
            payD = mContext.getResources().getDrawable(R.mipmap.idrear);
        }
        mIVidrear.setImageDrawable(payD);
        if ("2".equals(bankFrontStatus) || "1".equals(bankFrontStatus)) {
            payD = mContext.getResources().getDrawable(R.mipmap.bankcard_ok);
        } else {
            payD = mContext.getResources().getDrawable(R.mipmap.bankcard);
        }
        mIVbankcard.setImageDrawable(payD);
        // The bank card back reuses the same two bank card images as the front.
        if ("2".equals(bankRearStatus) || "1".equals(bankRearStatus)) {
            payD = mContext.getResources().getDrawable(R.mipmap.bankcard_ok);
        } else {
            payD = mContext.getResources().getDrawable(R.mipmap.bankcard);
        }
        mIVBankback.setImageDrawable(payD);
        if ("2".equals(licenseStatus) || "1".equals(licenseStatus)) {
            payD = mContext.getResources().getDrawable(R.mipmap.license_ok);
        } else {
            payD = mContext.getResources().getDrawable(R.mipmap.license);
        }
        mIVlicense.setImageDrawable(payD);

        if ("2".equals(cashinStatus) || "1".equals(cashinStatus)) {
            payD = mContext.getResources().getDrawable(R.mipmap.cashin_ok);
        } else {
            payD = mContext.getResources().getDrawable(R.mipmap.cashin);
        }
        mIVcashin.setImageDrawable(payD);

        if ("2".equals(doorwayStatus) || "1".equals(doorwayStatus)) {
            payD = mContext.getResources().getDrawable(R.mipmap.doorway_ok);
        } else {
            payD = mContext.getResources().getDrawable(R.mipmap.doorway);
        }
        mIVdoorway.setImageDrawable(payD);

        // A null name or number, or one too short to cut, throws here and leaves the later text
        // views in this block unchanged.
        try {

            mTusename.setText(User.uName);
            mTvcustId.setText(User.uCustId);
            // Uses the same ID mask as the eye toggle.
            String strmid = User.uCertNo.substring(0, 6) + "*****" + User.uCertNo.substring(14);
            mTvcertNo.setText(strmid);
            strmid = User.settcardNo;
            // Unlike the toggle, any length over 16 takes the second branch, so an 18-digit number
            // keeps its first four and last three characters.
            if(strmid.length() <= 16) {
                strmid = strmid.substring(0, 4) + " **** **** " + strmid.substring(12);
            }else {
                strmid = strmid.substring(0, 4) + " **** **** ***" + strmid.substring(15);
            }
            mTvcardno.setText(strmid);

        } catch (Exception e) {
            e.printStackTrace();

        }

        try {
            // Rates are shown as percentages with two decimals; fees are divided by 100 and
            // printed as a plain Double. For example, wxrateD0 "0.0038" and wxFeeD0 "50" give 0.38
            // and 0.5, shown as "0.38%+0.5元/笔".
            DecimalFormat decimalformat = new DecimalFormat("####0.00");
            Double rate = null;
            Double fee = null;

            // Double.valueOf throws on null or non-numeric text, and the catch below then skips
            // every remaining channel line.
            rate = Double.valueOf(User.wxrateD0) * 100;
            fee = Double.valueOf(User.wxFeeD0) / 100;
            mWxd0.setText(decimalformat.format(rate) + "%+" + fee + "元/笔");
            rate = Double.valueOf(User.wxrateD1) * 100;
            fee = Double.valueOf(User.wxFeeD1) / 100;
            mWxd1.setText(decimalformat.format(rate) + "%+" + fee + "元/笔");
            rate = Double.valueOf(User.alirateD0) * 100;
            fee = Double.valueOf(User.aliFeeD0) / 100;
            mAlid0.setText(decimalformat.format(rate) + "%+" + fee + "元/笔");
            rate = Double.valueOf(User.alirateD1) * 100;
            fee = Double.valueOf(User.aliFeeD1) / 100;
            mAlid1.setText(decimalformat.format(rate) + "%+" + fee + "元/笔");

            rate = Double.valueOf(User.ysfrateD0) * 100;
            fee = Double.valueOf(User.ysfFeeD0) / 100;
            mYsfd0.setText(decimalformat.format(rate) + "%+" + fee + "元/笔");
            rate = Double.valueOf(User.ysfrateD1) * 100;
            fee = Double.valueOf(User.ysfFeeD1) / 100;
            mYsfd1.setText(decimalformat.format(rate) + "%+" + fee + "元/笔");

            rate = Double.valueOf(User.uprateD0) * 100;
            fee = Double.valueOf(User.upFeeD0) / 100;
            mUpayd0.setText(decimalformat.format(rate) + "%+" + fee + "元/笔");

            rate = Double.valueOf(User.facerateD0) * 100;
            fee = Double.valueOf(User.faceFeeD0) / 100;
            mFacepd0.setText(decimalformat.format(rate) + "%+" + fee + "元/笔");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only logs when the first result is a grant; a denial changes nothing on screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.i("OCR", "onRequestPermissionsResult: copy");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The new settlement card number is shown in full, and showcardflg is set false so the
        // next eye click masks it. This check is separate from the chain below, which also runs
        // for every RESULT_OK result.
        if (requestCode == Constant.SETT_REQUSET_CODE && resultCode == RESULT_OK && data != null) {
            User.settcardNo = data.getStringExtra("cardNo");
            showcardflg = false;
            mTvcardno.setText(User.settcardNo);
        }
        // A cancelled pick, or a result without data, changes nothing, so an earlier picture and
        // its flag stay in place.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1) {
                // take_type "0" means the image came from IDCardCamera and is decoded from the
                // returned file path; otherwise the gallery Uri is set directly on the view.
                if ("0".equals(take_type)) {
                    String filePathName = IDCardCamera.getImagePath(data);
                    if (!TextUtils.isEmpty(filePathName)) {
                        Bitmap mBitmap = BitmapFactory.decodeFile(filePathName);
                        mIVidfront.setImageBitmap(mBitmap);
                    }
                } else {
                    mIVidfront.setImageURI(data.getData());
                }
                select_front = true;
                // The bitmap is read back from the ImageView rather than kept from the decode, so
                // camera and gallery results reach b1 the same way. If the camera returned an
                // empty path, the view keeps its previous drawable, that drawable is read, and
                // select_front is still set.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) mIVidfront.getDrawable();
                b1 = bitmapDrawable.getBitmap();
            } else if (requestCode == 2) {
                if ("0".equals(take_type)) {
                    String filePathName = IDCardCamera.getImagePath(data);
                    if (!TextUtils.isEmpty(filePathName)) {
                        Bitmap mBitmap = BitmapFactory.decodeFile(filePathName);
                        mIVidrear.setImageBitmap(mBitmap);
                    }
                } else {
                    mIVidrear.setImageURI(data.getData());
                }
                select_rear = true;
                BitmapDrawable bitmapDrawable = (BitmapDrawable) mIVidrear.getDrawable();
                b2 = bitmapDrawable.getBitmap();
            } else if (requestCode == 4) {
                if ("0".equals(take_type)) {
                    String filePathName = IDCardCamera.getImagePath(data);
                    if (!TextUtils.isEmpty(filePathName)) {
                        Bitmap mBitmap = BitmapFactory.decodeFile(filePathName);
                        mIVbankcard.setImageBitmap(mBitmap);
                    }
                } else {
                    mIVbankcard.setImageURI(data.getData());
                }
                select_bankcard = true;
                BitmapDrawable bitmapDrawable = (BitmapDrawable) mIVbankcard.getDrawable();
                b3 = bitmapDrawable.getBitmap();
            } else if (requestCode == 5) {
                if ("0".equals(take_type)) {
                    String filePathName = IDCardCamera.getImagePath(data);
                    if (!TextUtils.isEmpty(filePathName)) {
                        Bitmap mBitmap = BitmapFactory.decodeFile(filePathName);
                        mIVBankback.setImageBitmap(mBitmap);
                    }
                } else {
                    mIVBankback.setImageURI(data.getData());
                }
                select_bankrear = true;
                BitmapDrawable bitmapDrawable = (BitmapDrawable) mIVBankback.getDrawable();
                b4 = bitmapDrawable.getBitmap();
            } else if (requestCode == 22) {
                // Merchant pictures always come from the gallery Uri; a select_merchant value
                // other than "01" to "03" drops the result.
                if ("01".equals(select_merchant)) {
                    mIVlicense.setImageURI(data.getData());
                    select_license = true;
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) mIVlicense.getDrawable();
                    b5 = bitmapDrawable.getBitmap();
                } else if ("02".equals(select_merchant)) {
                    mIVcashin.setImageURI(data.getData());
                    select_cashin = true;
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) mIVcashin.getDrawable();
                    b6 = bitmapDrawable.getBitmap();
                } else if ("03".equals(select_merchant)) {
                    mIVdoorway.setImageURI(data.getData());
                    select_doorway = true;
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) mIVdoorway.getDrawable();
                    b7 = bitmapDrawable.getBitmap();
                }
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a bottom dialog with camera, gallery and cancel options. TYPE_DIRECTION is passed to
     * IDCardCamera.openCamera and used as the gallery request code; onActivityResult routes codes
     * 1, 2, 4 and 5 to the four ID and bank card slots.
     */
    private void showBottomDialog(final int TYPE_DIRECTION) {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);

        //填充对话框的布局
        View inflate = View.inflate(this, R.layout.dialog, null);

        //将布局设置给Dialog
        dialog.setContentView(inflate);
        //获取当前Activity所在的窗体
        Window dialogWindow = dialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        // The window is set to full width with wrapped height after the content view is set, so it
        // opens at the bottom using the given animation style.
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);
        //设置窗体高度和宽度
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();//显示对话框

        dialog.findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                take_type = "0";
                // take_type is set before the camera starts so onActivityResult reads a file path
                // from the result.
                IDCardCamera.create(UserInfoActivity.this).openCamera(TYPE_DIRECTION);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_take_pic).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // "1" makes onActivityResult use the result Uri instead of a file path.
                take_type = "1";

                Intent intent;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { //19以下
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                } else {     //19以上
                    intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                // Reuses the slot's code, so a gallery result lands in the same branch as a camera
                // result for that slot.
                startActivityForResult(intent, TYPE_DIRECTION);
                dialog.dismiss();
            }
        });
        // Cancel only closes the dialog; take_type and the select_ flags keep their earlier
        // values.
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
