/*
 * Runs a card payment screen where the user types an amount, picks a settlement card and a paying
 * card, enters expiry and CVN when needed, and submits. onCreate wires the views and starts
 * location updates; onResume masks the settlement card number, checks location permission and
 * services, and reads the Wi-Fi MAC. Submitting goes through gopay (login, verification status,
 * amount, cards) and then fastpay, which fills the shared params map. For channel 00 that map is
 * posted through submitpay; for channel 01 it is handed to a camera screen. submitpay branches on
 * the server's resultCode to open SMS, web, settle-card or face-enrolment screens, and coordinates
 * and MAC are read from shared fields only at submit time.
 */
package com.pellarix.ysbei.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.beans.PosData;
import com.pellarix.ysbei.camera.IDCardCamera;
import com.pellarix.ysbei.globle.Constant;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;
import android.util.Base64;
import com.pellarix.ysbei.utils.BitmapUtil;
import com.pellarix.ysbei.wedget.EditTextWithClear;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one order in progress across screens: params built on submit stays in this activity and is
 * reused when a camera result adds an image and posts it again.
 */
public class FastPayActivity extends BaseActivity {

    /**
     * Set to this in onCreate and used for toasts, dialogs and intents, including inside listeners
     * and HTTP callbacks.
     */
    private Context mContext;
    //当前支付类型交易类型的定义
    private String payType = "03";
    /**
     * Replaced in onCreate by the paychan extra; 00 posts directly, 01 goes through the camera
     * screen, and the value also picks the action bar title.
     */
    private String payChanCode = "00";

    ////-----------------金额模块-----------------
    private LinearLayout mInputAmoutGroup;
    private String amount;//当前付款金额
    /**
     * Filled in gopay with a fixed-width cents string and sent as prdordAmt.
     */
    private String hexMoney;//以分为单位、补零后的金额字符串
    private EditTextWithClear etAmount;
    /**
     * Fetched in onCreate and fetched again from the button's context on each submit click.
     */
    private InputMethodManager imm;//软键盘管理
    private LinearLayout llamountGroup;
    private LinearLayout llpaytypegroup;
    private boolean wait_pay = false;


    ///-------------------地址模块----------------------
    private boolean has_location_permison;
    private boolean has_camera_permison;
    private static final int LOCATION_CODE = 301;
    public LocationManager locationManager;
    private String locationProvider;
    private boolean has_location_service;
    private String latitude;
    private String longitude;
    private WifiManager wifi;
    /**
     * Stays null until getWifiMacAddress finds a value, possibly later from its background thread;
     * fastpay sends whatever value it holds at that moment.
     */
    private String macAddress = null;

    //--------------结算卡模块------------------
    private TextView mTvsettle;
    /**
     * Copied from User.settcardNo in gopay and sent as settCardno.
     */
    private String settCardno;
    private boolean settAmount = false;

    ///----------------付款卡模块-------------------
    private TextView mTVPaycard;
    /**
     * Read from the pay-card label text, which onActivityResult replaces with the chosen card's
     * cardNo extra.
     */
    private String payCardno;
    private LinearLayout mSelecpaycard;
    /**
     * Stays 00 until a card is picked; fastpay stops on 00, and only 02 adds the expiry and CVN
     * fields.
     */
    private String paycardType = "00";

    //----------------卡有效期模块---------------

    private LinearLayout mLLvalid;

    private EditText mETExpire;  //#卡片有效期
    private EditText mETCvncode;  //#卡片后三位
    /**
     * Sent as the expire parameter.
     */
    private String expireBase64; //Base64编码后的有效期
    /**
     * Sent as the cvncode parameter.
     */
    private String cvnBase64; //Base64编码后的安全码
    private TextView mSubmit; //#提交

    /**
     * Keeps the typed value after the input is cleared, so a 00 result can cache it for the card.
     */
    private String expire;
    private String cvncode;
    private String payCardbase64;
    /**
     * Created in gopay and filled by fastpay; the face camera intent carries it, and
     * onActivityResult adds an image to it and posts it, so gopay must have run first.
     */
    private HashMap<String, String> params;


    ///-----------------------------------------------------------
    ///-----------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_pay);
        actionBarShowLeftArrow(true);

        mContext = this ;
        //获取支付通道
        payChanCode = getIntent().getStringExtra("paychan");
        // Only 01 gets the face-payment title; any other channel value shows the mobile payment
        // title.
        if (payChanCode.equals("01")){
            actionBarsetTitle("刷脸收款");
        }
        else {
            actionBarsetTitle("移动收款");
        }


        //----------------------------------
        // 初始化金额输入控件
        //--------------------------------

        llamountGroup = (LinearLayout) findViewById(R.id.ll_qrcode_amount_group);
        mInputAmoutGroup = (LinearLayout) findViewById(R.id.ll_qrcode_input_amount);
        mInputAmoutGroup.setVisibility(View.VISIBLE);

        etAmount = (EditTextWithClear) findViewById(R.id.et_qrcode_amount);
        // Read once here; gopay reads the field again at submit time, so this only holds the
        // initial text.
        amount = etAmount.getText().toString().trim();
        etAmount.clearFocus();
        // The keyboard action hides the keyboard, and returning false leaves the default action
        // handling in place; imm is assigned just below, before any action can fire.
        etAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                imm.hideSoftInputFromWindow(etAmount.getWindowToken(), 0); //强制隐藏键盘
                return false;
            }
        });

        //软键盘管理器
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etAmount.getWindowToken(), 0);

        //-------------------------------------------------------
        //选择结算银行卡控件
        //-----------------------------------------

        mTvsettle = (TextView) findViewById(R.id.tv_qrcode_settle_acc);
        mTvsettle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dialog = new Intent(mContext, SettleCardActivity.class);
                // The chosen card comes back in onActivityResult under SETT_REQUSET_CODE.
                startActivityForResult(dialog, Constant.SETT_REQUSET_CODE);
            }
        });

        //-----------------------------------------
        //选择付款卡
        //-----------------------------------------

        mTVPaycard = (TextView) findViewById(R.id.tv_fp_pay_card);
        // This prompt is what payCardno would read before a card is chosen, so the check that
        // actually stops an empty choice is the 00 paycardType test in fastpay.
        mTVPaycard.setText("请选择付款银行卡");
        mTVPaycard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FastPayActivity.this, PayCardManageActivity.class);
                // Passes 02 as the card type to list; the picked card's number and type come back
                // under REQUESTCODE_GETPAYCARD.
                intent.putExtra("cardType", "02"); //获取的银行卡类型
                startActivityForResult(intent, Constant.REQUESTCODE_GETPAYCARD);
            }
        });

        //-----------------------------
        //有效期和cvncode输入
        //--------------------------

        mLLvalid = findViewById(R.id.ll_fpay_cvninput);  //限制器的内部布局
        // Shown only when onActivityResult gets card type 02 with no cached expiry and CVN.
        mLLvalid.setVisibility(View.GONE);

        mETExpire = (EditText)findViewById(R.id.et_fpay_expiredate);
        mETCvncode = (EditText)findViewById(R.id.et_fp_cvncode);



        //--------------
        //开始支付
        //-----------------

        mSubmit = (TextView)findViewById(R.id.tv_fp_sumitpay);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus moves to the button so the amount and CVN inputs lose it before the
                // keyboard is hidden.
                imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    v.requestFocus();
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                }
                try {
                    // gopay runs all checks and, when they pass, builds and sends the order.
                    gopay();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        //------------------------
        //地址初始化
        //--------------------------

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Taken from the application context, so the Wi-Fi manager is not tied to this activity
        // instance.
        wifi = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Needs locationManager, which is assigned on the line above.
        getLocation();
    }

    //--------------------------------------
    //----------摄像头权限检测-----------
    //----------------------------------------

    private boolean checkCameraPermission() {

        // Returns true only when camera, write storage and read storage are all granted; otherwise
        // it fires one request and returns false at once, and the answer arrives later in
        // onRequestPermissionsResult under REQUEST_CAMERA_CODE.
        boolean has_permission = false;
        // Both branches apply the same all-three rule and differ only in which check call they
        // use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == ((PackageManager.PERMISSION_GRANTED))) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == ((PackageManager.PERMISSION_GRANTED))) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == ((PackageManager.PERMISSION_GRANTED)))) {
                has_permission = true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, Constant.REQUEST_CAMERA_CODE);
            }
        } else {
            int camera = mContext.checkCallingOrSelfPermission(Manifest.permission.CAMERA);
            int write = mContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int read = mContext.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (camera == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED && write == PackageManager.PERMISSION_GRANTED) {
                has_permission = true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, Constant.REQUEST_CAMERA_CODE);
            }
        }
        return has_permission;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // onActivityResult runs before onResume, so this masked value replaces the raw number the
        // settle-card result just put in the label.
        if(!TextUtils.isEmpty(User.settcardNo)){
            // Only 16- or 19-digit numbers are masked to the first four, a fixed mask and the last
            // four, e.g. 1234567890123456 shows as 1234**** **** 3456; other lengths keep the
            // current label.
            if (User.settcardNo.length() == 16 || User.settcardNo.length() == 19) {
                try {
                    String tmpString = User.settcardNo;
                    if (tmpString.length() < 16) {
                        return;
                    }
                    String temp = tmpString.substring(0, 4) + "**** **** " + tmpString.substring(tmpString.length() - 4, tmpString.length());
                    mTvsettle.setText(temp);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // No stored settlement card shows the prompt text.
            mTvsettle.setText("请选择结算银行卡");
        }
        //------------------
        //获取地址
        //---------------

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            has_location_permison = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("位置权限被禁用");
            builder.setMessage("请前往设置开启位置权限，下单需要开启位置权限！");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    finish();
                    BaseActivity.toSelfSetting(mContext);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            has_location_permison = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("位置权限被禁用");
            builder.setMessage("请前往设置开启位置权限，下单需要开启位置权限！");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    finish();
                    BaseActivity.toSelfSetting(mContext);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // GPS and network providers must both be on before the MAC is read; otherwise a dialog
            // offers the system location settings and finishes the activity on either button.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Called on every resume while location services are on, so the MAC lookup is
                // retried each time the screen returns.
                getWifiMacAddress();
            } else {
                has_location_service = false;
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("位置服务未开启");
                builder.setMessage("请前往设置开启位置服务！");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mContext.startActivity(intent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constant.REQUEST_CAMERA_CODE: {// 300是当前的相机许可
                // Only the first two results are read, which for the camera request are camera and
                // write storage; a denial shows a dialog whose buttons both finish the activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Nothing resumes the payment here; the user taps submit again, and
                    // checkCameraPermission then passes.
                    has_camera_permison = true;
                } else {
                    has_camera_permison = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("权限未开启");
                    builder.setMessage("相机权限已禁用，请开启");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            BaseActivity.toSelfSetting(mContext);
                            finish();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                break;
            }
            case LOCATION_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    has_location_permison = true;
                    has_camera_permison = true;
                } else {
                    has_location_permison = false;
                }
            }
        }
    }

    /**
     * Uses the network provider when it is enabled and, once fine and coarse location are granted,
     * subscribes locationListener and fills longitude and latitude, in the fields and in User,
     * from the last known fix.
     */
    private void getLocation() {
        //获取地理位置管理器
        List<String> providers = locationManager.getProviders(true);
        // If network is not among the enabled providers, locationProvider keeps its earlier value,
        // null on first use, and any failure in the calls below lands in the catch.
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            locationProvider = LocationManager.NETWORK_PROVIDER;
        }

        //获取Location
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                has_location_permison = true;
                try {
                    // Updates arrive at most every 3000 ms and only after a move of at least 1
                    // metre, and go to locationListener.
                    locationManager.requestLocationUpdates(locationProvider, 3000, 1, locationListener);

                    Location location = locationManager.getLastKnownLocation(locationProvider);
                    // With no cached fix the coordinates stay as they were until onLocationChanged
                    // delivers one.
                    if (location != null) {
                        longitude = String.valueOf(location.getLongitude());
                        latitude = String.valueOf(location.getLatitude());
                        User.longitude = longitude;
                        User.latitude = latitude;
                    }
                } catch (Exception e) {
                    // A failure shows a toast and asks for both location permissions again under
                    // LOCATION_CODE.
                    T.showInCenterShort(mContext, "读取位置信息出错");
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
                }
            } else {
                has_location_permison = false;
                // The grant result only updates has_location_permison; this method is not run
                // again from there, so updates start only on the next onCreate.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
            }
            // Ends the M-and-above path so the pre-M branch never runs on those devices.
            return;
        } else {
            // Below M location permissions are granted at install, so the flag is set without a
            // runtime check.
            has_location_permison = true;
            try {
                locationManager.requestLocationUpdates(locationProvider, 3000, 1, locationListener);
                Location location = locationManager.getLastKnownLocation(locationProvider);
                if (location != null) {
                    longitude = String.valueOf(location.getLongitude());
                    latitude = String.valueOf(location.getLatitude());
                    User.longitude = longitude;
                    User.latitude = latitude;

                    // Only this pre-M path also copies the coordinates into PosData.
                    PosData.getPosData().setLatitude(latitude);
                    PosData.getPosData().setLongitude(longitude);
                }
            } catch (Exception e) {
                T.showInCenterShort(mContext, "读取位置信息出错");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops updates so locationListener is not called after the activity is gone.
        locationManager.removeUpdates(locationListener);
    }

    /**
     * 地理位置监视器
     **/
    public LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }

        // Each fix overwrites both fields and the User coordinates, and fastpay reads the User
        // values at submit time.
        @Override
        public void onLocationChanged(Location location) {
            //如果位置发生变化,重新显示
            if (location != null) {
                longitude = String.valueOf(location.getLongitude());
                latitude = String.valueOf(location.getLatitude());
                User.longitude = longitude;
                User.latitude = latitude;
            }
        }
    };

    /**
     * Validates the user, amount and cards before any order is built; every failed check shows a
     * message and returns without touching params.
     */
    private void gopay() throws UnsupportedEncodingException {

        // A logged-out user is sent to LoginActivity and nothing else happens.
        if (!User.login) {//未登录时不能申请
            T.showInCenterShort(mContext, "未登录");
            startActivity(new Intent(mContext, LoginActivity.class));
            return;
        }

        // uStatus 0 or 3 goes to certification and 1 only shows a review notice; any other value
        // is allowed to pay.
        if (User.uStatus == 0 || User.uStatus == 3) {
            T.showInCenterLong(mContext, "未实名用户请完善资料");
            startActivity(new Intent(mContext, UserCertifyActivity.class));
        } else if (User.uStatus == 1) {
            T.showInCenterLong(mContext, "用户审核中");

        } else {
            //-----------------------------------
            //获取当前的交易额, 并将金额的数值转换为字符串
            //---------------------------------
            amount = etAmount.getText().toString().trim();
            // Rejects an empty input and the partial inputs . and 0. before Double.valueOf sees
            // them.
            if ("".equals(amount) || ".".equals(amount) || "0.".equals(amount)) {
                etAmount.setHint("请输入金额");
                T.showInCenterLong(mContext, "请输入消费金额");
                return;
            }

            Double amt = Double.valueOf(amount);
            //预防金额为0的情况
            Double money = amt * 100;
            // Multiplying by 100 and rounding turns the amount into cents, e.g. 0.004 gives 0.4,
            // which rounds to 0 and is rejected here.
            if (Math.round(money) <= 0) {
                T.showInCenterLong(mContext, "请输入正确的金额");
                etAmount.setHint("请输入金额");
                return;
            } else {
                int money1 = (int) Math.round(money);
                String cents = String.valueOf(money1);
                // 这个上送是以分为单位,
                String[] zeros = {"000000000000", "00000000000", "0000000000", "000000000", "00000000", "0000000", "000000", "00000", "0000", "000", "00", "0"};
                int lenth = cents.length();
                // Left-pads the cents to 12 characters: zeros[n] holds 12 minus n zeros, so 12.34
                // gives 1234 of length 4 and eight zeros, i.e. 000000001234; this holds for cent
                // strings of up to 11 digits.
                hexMoney = zeros[lenth] + cents;
            }

            // Without a stored settlement card, the chooser opens for a result and the submit
            // stops.
            if ((settCardno = User.settcardNo) == null || TextUtils.isEmpty(settCardno)) {
                //选择结算卡
                T.showInCenterLong(mContext, "未设置结算银行卡，请设置结算卡");
                Intent intent = new Intent(mContext, SettleCardActivity.class);
                startActivityForResult(intent, Constant.SETT_REQUSET_CODE);
                return;
            }

            // payCardno takes whatever the label shows, either the prompt or the returned card
            // number.
            if ((payCardno = mTVPaycard.getText().toString().trim()) == null || TextUtils.isEmpty(payCardno)) {
                //先选择付款类型
                T.showInCenterShort(mContext, "请选择付款方式...");
                return;
            }

            //--------------
            //准备参数
            //--------------
            params = new HashMap<>();
            // A fresh map on each submit; fastpay also clears it before filling.
            fastpay();
        }
    }

    /**
     * Fills params from User, the chosen cards and the amount, then routes by payChanCode: 00
     * posts now and 01 opens the face camera with the map.
     */
    private void fastpay() {

        //-------------
        //交易公有参数
        //-----------------
        params.clear();
        // Fields shared by all channels come from the logged-in User and the current card choice.
        params.put("custId", User.uCustId); //会员号
        params.put("custMobile", User.uAccount);  //会员手机号
        params.put("storeId", User.storeId);  //会员注册的商户编号
        params.put("prdordType", "01");
        params.put("payType", payType);
        params.put("cardType", paycardType);  //银行卡类型： 01支付宝、02银行卡
        params.put("cardNo", payCardno); //支付卡卡号
        // This check runs after the common fields are put, so a stopped attempt leaves a partly
        // filled map that the next submit replaces.
        if ("00".equals(paycardType)){
            T.showInCenterShort(mContext, "请选择付款银行卡");
            return;
        }
        //有效期和CVN码的处理
        if ("02".equals(paycardType)) {
            // Card type 02 needs both inputs; each is sent as Base64 of its UTF-8 bytes with no
            // line breaks, e.g. 1225 becomes MTIyNQ==.
            expire = mETExpire.getText().toString().trim();
            cvncode = mETCvncode.getText().toString().trim();
            if (expire == null || TextUtils.isEmpty(expire)) {
                T.showInCenterShort(mContext, "有效期不能为空");
                return;
            }
            if (cvncode == null || TextUtils.isEmpty(cvncode)) {
                T.showInCenterShort(mContext, "CVN码不能为空");
                return;
            }
            // Starts as empty arrays so the encode calls below never get a null array.
            byte[] ex = new byte[0];
            byte[] no = new byte[0];
            try {
                ex = expire.getBytes("UTF-8");
                no = cvncode.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            expireBase64 = Base64.encodeToString(ex, Base64.NO_WRAP);
            params.put("expire", expireBase64);
            cvnBase64 = Base64.encodeToString(no, Base64.NO_WRAP);
            params.put("cvncode", cvnBase64);

            // The inputs are cleared once read, while the expire and cvncode fields keep the
            // values for caching after a 00 result.
            mETExpire.setText("");
            mETCvncode.setText("");
        }
        params.put("prdordAmt", hexMoney); //分为单位
        params.put("settCardno", settCardno);
        params.put("storeId", User.storeId);
        params.put("goodsName", User.simpleName);   //商品名称
        // Coordinates come from User as set by getLocation or locationListener and stay null if no
        // fix has arrived yet.
        params.put("longitude", User.longitude);
        params.put("latitude", User.latitude);
        // Sends the current macAddress, which may still be null while the Wi-Fi polling thread
        // runs.
        params.put("mac", macAddress);

        // Channel 00 posts at once; a payChanCode other than 00 or 01 builds the map and sends
        // nothing.
        if (payChanCode.equals("00")){
            //直接支付
            params.put("chanCode", "00");
            submitpay(params);
        } else if (payChanCode.equals("01")){
            //刷脸支付
            //有支付卡之后先检测摄像头权限
            params.put("chanCode", "01");
            // If permissions are missing, a request is fired and nothing else happens until the
            // user submits again.
            if (checkCameraPermission()) {
                Intent intent;
                // Both branches build the same intent, since this and mContext are the same
                // activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent = new Intent(this, CameraFacepayActivity.class); //摄像头截取人像
                } else {
                    intent = new Intent(mContext, CameraFacepayActivity.class);
                }
                intent.putExtra("take_type", 10);
                intent.putExtra("amount", amount);

                Bundle bundle = new Bundle();
                // HashMap is Serializable, so the whole map goes in the extras, including Base64
                // expiry and CVN for card type 02.
                bundle.putSerializable("params", params); //传递集合
                intent.putExtras(bundle);
                // Started without a result request, so this activity gets no callback from the
                // camera screen through this path.
                startActivity(intent);
            }
        }
    }

    /**
     * Posts params to Urls.TRADE_PRD through MyHttpClient and branches on result.resultCode; the
     * loading dialog spans onStart to onFinish, so it closes on success and on failure.
     */
    private void submitpay(HashMap<String, String> params) {
        T.showInCenterShort(mContext, "发送交易数据...");
        MyHttpClient.post(mContext, Urls.TRADE_PRD, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Logger.json(bytes);
                try {
                    BasicResponse basicResponse = new BasicResponse(bytes, mContext);
                    // A null result ends handling with no further message here.
                    basicResponse = basicResponse.getResult();
                    if (basicResponse == null) {
                        return;
                    }

                    //请求成功
                    if (basicResponse.isSuccess()) {
                        JSONObject json = new JSONObject();
                        try {
                            // The result object carries resultCode and message, plus extra keys
                            // that depend on the code.
                            json = basicResponse.getJsonBody().getJSONObject("result");
                            if (null != json) {
                                //处理信息
                                String resultCode = json.getString("resultCode");
                                String message = json.getString("message");
                                // 0000 only shows the server message.
                                if ("0000".equals(resultCode)) {

                                    T.showInCenterShort(mContext, message);
                                    return;
                                }

                                // 00 opens SMS verification with the server's ticket, order number
                                // and phone; operType 00 marks order verification, while 01 and 02
                                // below reuse the same screen with placeholder ticket and order
                                // values.
                                if ("00".equals(resultCode)) {
                                    //直接支付, 然后输入验证码完成支付的方式
                                    T.showInCenterShort(mContext, message);

                                    String ticket = json.getString("ticket");
                                    String prdordNo = json.getString("prdordNo");
                                    String payPhoneNo = json.getString("payPhoneNo");

                                    //弹出对话框输入短信验证码
                                    Intent dialog = new Intent(FastPayActivity.this, PaysmsDialogActivity.class);
                                    dialog.putExtra("title", "支付验证");
                                    dialog.putExtra("ticket", ticket);
                                    dialog.putExtra("prdordNo", prdordNo);
                                    dialog.putExtra("operType", "00");
                                    dialog.putExtra("mobileNo", payPhoneNo);
                                    startActivity(dialog);

                                    //保存上一次的输入
                                    if ("02".equals(paycardType)){
                                        // Cached per card number, so the next pick of this card in
                                        // onActivityResult refills the inputs and hides them.
                                        User.saveCvnCache(getApplicationContext(), payCardno, expire, cvncode);
                                    }
                                    return;
                                }

                                if ("01".equals(resultCode)) {
                                    // The URL is Base64-encoded with DEFAULT flags, which add line
                                    // breaks, and passed as the url extra; html is empty for
                                    // webCode 01.
                                    String reportData = json.getString("url");
                                    reportData = Base64.encodeToString(reportData.getBytes(), Base64.DEFAULT);
                                    Intent intent = new Intent(FastPayActivity.this, WebActivity.class);
                                    intent.putExtra("webCode", "01");
                                    intent.putExtra("html", "");
                                    intent.putExtra("url", reportData);
                                    intent.putExtra("tittle", "订单支付");
                                    startActivity(intent);
                                    return;
                                    //这种情况是外部支付
                                }

                                if ("02".equals(resultCode)) {
                                    // Clears PosData before the external QR page; html and url are
                                    // both Base64-encoded the same way and passed with webCode 02.
                                    PosData.getPosData().clearPosData();
                                    String reportData = json.getString("html");
                                    reportData = Base64.encodeToString(reportData.getBytes(), Base64.DEFAULT);
                                    String reportData1 = json.getString("url");
                                    reportData1 = Base64.encodeToString(reportData1.getBytes(), Base64.DEFAULT);
                                    Intent intent = new Intent(FastPayActivity.this, WebActivity.class);
                                    intent.putExtra("webCode", "02");
                                    intent.putExtra("html", reportData);
                                    intent.putExtra("url", reportData1);
                                    intent.putExtra("tittle", "订单支付");
                                    startActivity(intent);
                                    return;
                                    //这种情况是外部支付二维码支付
                                }

                                // 03 opens SMS verification to enable the card, with operType 01.
                                if ("03".equals(resultCode)) { //需要开通无卡快捷支付
                                    T.showInCenterShort(mContext, message);
                                    //先进入短信验证
                                    String cardNo = payCardno;

                                    Intent dialog = new Intent(FastPayActivity.this, PaysmsDialogActivity.class);
                                    dialog.putExtra("title", "银行卡开通支付验证");
                                    dialog.putExtra("ticket", "000");
                                    dialog.putExtra("prdordNo", "000");
                                    dialog.putExtra("operType", "01");
                                    startActivity(dialog);
                                    return;
                                }

                                // 04 opens SMS verification to bind the settlement card, with
                                // operType 02.
                                if ("04".equals(resultCode)) { //绑定结算卡操作
                                    T.showInCenterShort(mContext, message);

                                    Intent dialog = new Intent(FastPayActivity.this, PaysmsDialogActivity.class);
                                    dialog.putExtra("title", "绑定结算卡验证");
                                    dialog.putExtra("ticket", "000");
                                    dialog.putExtra("prdordNo", "000");
                                    dialog.putExtra("operType", "02");
                                    startActivity(dialog);
                                    return;
                                }

                                // 07 asks whether to enable face payment.
                                if ("07".equals(resultCode)) { //需要开通刷脸支付
                                    videoPayOpen(message);
                                    return;
                                }

                                // 000209 opens the settlement card chooser without a result
                                // request, so onActivityResult does not see its answer.
                                if ("000209".equals(resultCode)){
                                    T.showInCenterShort(mContext, message);
                                    startActivity(new Intent(mContext, SettleCardActivity.class));
                                    return;
                                }

                                // 06 only shows the message; any code not matched above shows it
                                // as a failure.
                                if ("06".equals(resultCode)) {
                                    T.showInCenterShort(mContext, message);
                                    return;
                                }
                                else {
                                    //出现错误
                                    T.showCustomeFail(mContext, message);
                                }
                            } else {
                                //由于认证，网络造成的错误
                                String RSPMSG = basicResponse.getJsonBody().getString("RSPMSG");
                                // Reached when there is no result object: the top-level RSPMSG and
                                // RSPCOD are shown together.
                                String RSPCOD = basicResponse.getJsonBody().getString("RSPCOD");

                                T.showCustomeFail(mContext, RSPMSG + "返回代码：" + RSPCOD);
                            }


                        } catch (Exception e) {
                        }

                    } else {
                        // A response that is not a success shows its own message.
                        T.showInCenterLong(mContext, basicResponse.getMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A transport failure shows the exception's message as a short toast.
                T.showInCenterShort(mContext, throwable.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the dialog opened in onStart always closes.
                hideLoadingDialog();
            }
        });
    }

    /**
     * Uses the server message as the title; OK opens FaceVideoActivity and Cancel only closes,
     * leaving the form intact for another submit.
     */
    private void videoPayOpen(String tip) {
        //开通刷脸支付
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(tip);
        builder.setMessage("点确定进入开通刷脸支付");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                //转到刷脸开通
                Intent intent = new Intent(FastPayActivity.this, FaceVideoActivity.class);
                intent.putExtra("title", "开通刷脸支付");
                startActivity(intent);

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settlement label shows the returned cardNo as is; onResume, which runs next, masks
        // it again only from User.settcardNo.
        if (requestCode == Constant.SETT_REQUSET_CODE && resultCode == Activity.RESULT_OK) {
            //选择完结算银行卡
            String temp = data.getStringExtra("cardNo");
            mTvsettle.setText(temp);
        } else if(requestCode == Constant.REQUESTCODE_GETPAYCARD && resultCode == Activity.RESULT_OK){
            String temp = data.getStringExtra("cardNo"); //编码的输出
            // The returned cardType drives both fastpay and the expiry/CVN block below, and the
            // label text becomes payCardno at submit.
            paycardType = data.getStringExtra("cardType"); //银行卡类型

            mTVPaycard.setText(temp);

            // Card type 01 needs no expiry or CVN, so the block stays hidden.
            if ("01".equals(paycardType)) {
                //支付宝付款
                mLLvalid.setVisibility(View.GONE);
            } else if ("02".equals(paycardType)){
                mLLvalid.setVisibility(View.VISIBLE);

                //这之前先检测有没有保存有记录 , 有记录就直接设置
                Map<String, String> cvnMap = User.getCvnCache(getApplicationContext(), temp);
                if (cvnMap != null){        //已经有卡号数据
                    String expire = cvnMap.get("expire");
                    String cvnCode = cvnMap.get("cvncode");

                    mETCvncode.setText(cvnCode);
                    mETExpire.setText(expire);
                    // Hidden again because the cached values already fill the inputs; fastpay
                    // still reads these hidden fields.
                    mLLvalid.setVisibility(View.GONE);
                } else {
                    mETCvncode.setText("");
                    mETExpire.setText("");
                }
            }


        } else if (requestCode == Constant.REQUEST_PAYCAMERA_CODE && resultCode == Activity.RESULT_OK) {
            // 获取相片的地址。
            String mCameraImagePath = IDCardCamera.getImagePath(data);
            // An empty path does nothing, and the order is not sent.
            if (TextUtils.isEmpty(mCameraImagePath)) {
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the size, so outWidth is known before any pixels are
                // loaded.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mCameraImagePath, options);
                // Aims for about 640 px wide: a 1920-wide photo gives 3, which the decoder rounds
                // down to the power of two 2, so it decodes 960 wide; widths under 1280 give 0 or
                // 1 and decode at full size.
                options.inSampleSize = options.outWidth / 640;
                options.inJustDecodeBounds = false;
                options.inDither = false;
                // A null config lets the decoder choose the pixel format.
                options.inPreferredConfig = null;
                options.inPurgeable = true;
                options.inInputShareable = true;
                Bitmap mPhoto = BitmapFactory.decodeFile(mCameraImagePath, options);
                String imageString = BitmapUtil.Bitmap2String(mPhoto);
                // Adds the photo to the params map from the last submit and posts it, so params
                // must already exist from gopay.
                params.put("image", imageString);
                submitpay(params);
            }
        }
        // The base class sees every result after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the Wi-Fi MAC into macAddress; when none comes back and Wi-Fi is off, a background
     * thread turns Wi-Fi on, polls up to 10 times 500 ms apart (about 5 s at most), then turns it
     * off whether or not a MAC was found.
     */
    public void getWifiMacAddress() {
        // No Wi-Fi manager leaves macAddress unchanged.
        if (wifi == null) return;

        macAddress = wifi.getConnectionInfo().getMacAddress();
        if (macAddress == null && !wifi.isWifiEnabled()) {
            //如果当前wifi没有打开，则临时打开WiFi获取MAC信息，然后立刻关闭wifi
            new Thread() {
                public void run() {
                    wifi.setWifiEnabled(true);
                    int i = 0;
                    do {
                        //如果10次都不能获取到mac就算了
                        if (i >= 10) break;
                        WifiInfo wifiinfo = wifi.getConnectionInfo();
                        macAddress = wifiinfo.getMacAddress();
                        // A MAC ends polling early; after 10 misses the loop ends with macAddress
                        // still null.
                        if (macAddress != null) break;
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        i++;
                    } while (true);
                    wifi.setWifiEnabled(false);
                }
            }.start();
            // Runs right after the thread starts, so it prints the value from before polling
            // finishes.
            System.out.println("getmac:" + macAddress);
        }
    }
}
