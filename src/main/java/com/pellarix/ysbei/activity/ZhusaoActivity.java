/*
 * Shows a payment QR code for the current customer and builds it from a fresh order request sent
 * on every resume. Tapping the amount label opens SetAmountActivity, and its result sets amount
 * and isSetAmount. onResume turns these into a display label and a lock flag, then calls
 * placeOrder. A server resultCode of "02" returns a url, which is Base64-encoded, appended to
 * payUrl and drawn by createQrcode onto a background image in mIQRcode. Location is read in
 * onCreate and kept current by locationListener in User.longitude/latitude, which placeOrder sends
 * with each order.
 */
package com.pellarix.ysbei.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.View.ResizableImageView;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.beans.PosData;
import com.pellarix.ysbei.globle.Constant;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;
import android.util.Base64;
import com.pellarix.ysbei.utils.CreateQRCode;
import com.pellarix.ysbei.utils.FileUtils;
import com.pellarix.ysbei.utils.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The set-amount click and onActivityResult write amount and isSetAmount; onResume reads them and
 * derives lable1 and isLockamt, which placeOrder and createQrcode then use.
 */
public class ZhusaoActivity extends BaseActivity {
    private RelativeLayout mConbox;
    private TextView mSetAmount, mSaveimg;
    private ImageView mIQRcode;
    /**
     * Becomes true only after an accepted result from SetAmountActivity; createQrcode uses it to
     * decide whether to draw the amount label.
     */
    boolean isSetAmount = false;
    String snlable = "";
    private Intent intent;
    /**
     * A decimal string in yuan that onResume parses with Double.valueOf, so it must always hold a
     * number; "0" means no fixed amount.
     */
    private String amount = "0";
    /**
     * Sent as amountLock; onResume sets it to "1" when amount is above zero and "0" otherwise.
     */
    private String isLockamt = "0";
    private String notice;
    private ZhusaoActivity mContext;
    private String lable2;
    private String lable1;
    /**
     * Prefix of the QR content; createQrcode appends the Base64 code from the order response, or
     * nothing when the order failed.
     */
    private String payUrl;
    private LocationManager locationManager;
    /**
     * Set only in getLocation, and only when the network provider is enabled; otherwise it stays
     * null.
     */
    private String locationProvider;

    private boolean has_location_permison;
    private boolean has_location_service;
    private static final int LOCATION_CODE = 301;
    private String longitude;
    private String latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhusao);
        actionBarsetTitle("收款码");
        actionBarShowLeftArrow(true);
        mContext = this;
        intent = getIntent();
        payUrl = "http://app.example/ysbei/paypage/#?code=";
        mConbox = (RelativeLayout) findViewById(R.id.rl_zsimg_container);
        mIQRcode = (ResizableImageView) findViewById(R.id.iv_zs_qrcodeView);
        // FIT_XY stretches the composed bitmap to the view's bounds without keeping its aspect
        // ratio.
        mIQRcode.setScaleType(ImageView.ScaleType.FIT_XY);
        mSaveimg=(TextView)findViewById(R.id.tv_zs_save);
        mSaveimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save_qrcode_to_gallery returns false only when the MediaStore insert throws
                // FileNotFoundException.
                if(save_qrcode_to_gallery(mIQRcode)){
                    T.showCustomeOk(mContext,"成功保存到相册");
                }else {
                    T.showCustomeFail(mContext,"保存出错");
                }
            }
        });
        mSetAmount = (TextView) findViewById(R.id.tv_zs_setamt);
        mSetAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before opening the amount screen, so a cancelled or empty result leaves
                // the label showing "设置金额" and orders no amount on the next resume.
                isSetAmount = false;
                amount = "0";
                startActivityForResult(new Intent(ZhusaoActivity.this, SetAmountActivity.class), Constant.REQUESTCODE_GETAMOUNT);
            }
        });

        // Must be assigned before checkLocapermision, which calls isProviderEnabled on it.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Location is read only when no permission rationale is pending and both providers are on;
        // in every other case a dialog ends the activity whichever button is pressed.
        if (checkLocapermision()) {
            getLocation();
        }


    }

    /**
     * 检查位置权限
     */
    private boolean checkLocapermision() {
        // shouldShowRequestPermissionRationale returns true after the user has denied the
        // permission once without choosing not to be asked again, and that case gets a dialog
        // pointing to the app settings.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            has_location_permison = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("位置权限被禁用");
            builder.setMessage("请前往设置开启位置权限，下单需要开启位置权限！");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // finish() runs before the settings screen is launched; the start call still
                    // works because the activity is only marked as finishing.
                    finish();
                    toSelfSetting(mContext);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.create().show();
            return false;
        } else {
            // Both GPS and network must be enabled; if only one is on, the dialog still appears.
            if (!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) || !(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                has_location_service = false;
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("位置服务未开启");
                builder.setMessage("请前往设置开启位置服务！");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
                builder.create().show();
                return false;
            } else {
                // A true result lets the caller go on to getLocation, which then asks for runtime
                // permissions itself if they are missing.
                return true;
            }

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constant.REQUESTCODE_GETAMOUNT:
                // A lone "." is rejected because Double.valueOf(".") in onResume would throw
                // NumberFormatException; a cancel leaves amount at the "0" set before launch.
                if (resultCode == RESULT_OK && data != null && !".".equals(data.getStringExtra("amount"))) {
                    amount = data.getStringExtra("amount");
                    notice = data.getStringExtra("notice");
                    isSetAmount = true;
                }
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume when returning from SetAmountActivity, so the
        // label already reflects the new amount here.
        if (isSetAmount) {
            lable1 = "￥" + amount + "元";
        } else {
            lable1 = "设置金额";
        }
        // For example, "12.5" gives lock "1" and "0" gives lock "0"; a negative value would also
        // give "0".
        if (Double.valueOf(amount) > 0) {
            isLockamt = "1";
        } else {
            isLockamt = "0";
        }

        // A new order is placed every time the screen becomes visible again, including after
        // returning from a settings screen or a permission dialog.
        placeOrder(amount);
    }


    /**
     * 保存二维码图片
     */
    private boolean save_qrcode_to_gallery(ImageView imageView) {
        // The cast holds for the plain bitmap that createQrcode sets on this view.
        Bitmap bm = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

        File filesDir = getExternalFilesDir(null);
        // climb out of the app-specific "/Android/..." directory to the storage root
        do {
            filesDir = filesDir.getParentFile();
        } while (filesDir.getAbsolutePath().contains("/Android"));
        // With the example above this gives /storage/emulated/0/Pictures/.
        String rootdir = filesDir.getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES + "/";
        File file = new File(rootdir);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            file.mkdir();
        }

        // A fixed file name, so each save overwrites the previous image.
        file = new File(rootdir, "invitcode" + ".jpg");

        // The JPEG is written only when createOrExistsDir returns true; otherwise the insert below
        // works on whatever file is already there.
        if (FileUtils.createOrExistsDir(rootdir)) {
            ImageUtil.save(bm, rootdir + "invitcode" + ".jpg", Bitmap.CompressFormat.JPEG);
        }
        try {
            // insertImage copies the file into the media store and throws FileNotFoundException
            // when the path cannot be opened, which turns the result into false.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), "invitcode" + ".jpg", null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        // Asks the media scanner to index the written path so gallery apps list it.
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(file.getAbsolutePath())));
        return true;

    }


    private void placeOrder(String wpamount) {
        // Converts yuan to the integer minor unit: "12.34" gives 1234. Rounding matters because
        // 0.29 * 100 is 28.999999999999996, and a plain cast would send 28.
        Double amountd = Double.valueOf(wpamount) * 100;
        Integer amount = (int) Math.round(amountd);
        HashMap<String, String> map = new HashMap<>();
        map.put("custId", User.uCustId);
        map.put("custMobile", User.uAccount);
        map.put("chanCode", "02");
        map.put("prdordType", "01");
        map.put("payType", "04");
        map.put("termType", "00");
        map.put("termNo", User.uCustId);
        map.put("prdordAmt", amount.toString());
        map.put("mediaType", "01");
        map.put("amountLock", isLockamt);
        map.put("storeId", User.storeId);
        map.put("goodsName", User.simpleName);
        // Sends whatever coordinates User holds at call time, which may come from before the
        // current location fix arrives.
        map.put("longitude", User.longitude);
        map.put("latitude", User.latitude);
        map.put("mac", "");
        MyHttpClient.post(mContext, Urls.TRADE_PRD, map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] res) {
                Logger.json(res);
                try {
                    BasicResponse response = new BasicResponse(res, mContext);
                    BasicResponse result = response.getResult();
                    // A null result ends the handler without any message to the user.
                    if (result == null) {
                        return;
                    }
                    if (result.isSuccess()) {
                        JSONObject jsonObject = new JSONObject();
                        // Any exception inside this block, including a missing "result",
                        // "resultCode" or "message" key, is silently ignored.
                        try {
                            jsonObject = result.getJsonBody().getJSONObject("result");
                            if (jsonObject != null) {
                                String resultCode = jsonObject.getString("resultCode");
                                String message = jsonObject.getString("message");
                                if ("0000".equals(resultCode)) {
                                    T.showInCenterShort(mContext, message);
                                } else if ("00".equals(resultCode)) {
                                    T.showCustomeOk(mContext, "交易成功!" + resultCode, 3500);
                                } else if ("02".equals(resultCode)) {
                                    String url = jsonObject.getString("url");
                                    // The Base64 text of the returned url becomes the query value
                                    // appended to payUrl.
                                    String imgurl = Base64.encodeToString(url.getBytes(), Base64.DEFAULT);
                                    getPaycode(imgurl);
                                } else if ("04".equals(resultCode)) {
                                    T.showInCenterShort(mContext, message);
                                } else if ("06".equals(resultCode)) {
                                    T.showInCenterShort(mContext, message);
                                } else {
                                    T.showCustomeFail(mContext, message);
                                }
                            } else {
                                String RSPMSG = result.getJsonBody().getString("RSPMSG");
                                String RSPCOD = result.getJsonBody().getString("RSPCOD");
                                T.showCustomeFail(mContext, RSPMSG + "返回代码：" + RSPCOD);
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // On a failed response the message is shown and a code with an empty
                        // suffix is drawn, so the QR encodes payUrl alone.
                        T.showInCenterLong(mContext, result.getMsg());
                        getPaycode("");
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
                // The loading dialog opens when the request starts, and onFinish closes it after
                // either onSuccess or onFailure.
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingDialog();
            }
        });
    }

    private void getPaycode(String purl) {
        // The customer id is drawn as the SN line under the code.
        createQrcode(purl, User.uCustId, User.simpleName);
    }

    private void createQrcode(String purl, String sn, String shopname) {
        Bitmap saomabg = BitmapFactory.decodeResource(getResources(), R.mipmap.fkmbg);
        String qrcodeurl = payUrl + purl;
        // The QR is a square two thirds of the background width. For example, a 900-pixel-wide
        // background gives a 600x600 code at x = 150, leaving 150 on each side so it sits centred.
        int iheight = saomabg.getWidth() * 2 / 3;

        Logger.d(iheight + ":" + iheight);
        try {
            Bitmap qrcode = CreateQRCode.createQRCodeBitmap(qrcodeurl, iheight, iheight, Color.BLACK, Color.WHITE);
            Bitmap resultBitmap = Bitmap.createBitmap(saomabg.getWidth(), saomabg.getHeight(), saomabg.getConfig());
            Canvas canvas = new Canvas(resultBitmap);
            Paint mPaint = new Paint();//创建画笔
            mPaint.setColor(Color.BLACK);//设置画笔颜色
            canvas.drawBitmap(saomabg, new Matrix(), mPaint);//首先绘制背景图片
            Matrix matrix = new Matrix();
            // Places the code a fifth of the way down the background, 10 pixels higher.
            matrix.setTranslate(saomabg.getWidth() * 1 / 6, saomabg.getHeight() * 1 / 5 - 10);
            canvas.drawBitmap(qrcode, matrix, mPaint);//绘制二维码（指定二维码绘制的位置）
            Paint paint = mPaint;
            paint.setTextSize(30);
            paint.setStrokeWidth(2);
            Matrix matrix1 = new Matrix();
            paint.setTextSize(48);
            paint.setColor(Color.BLUE);
            // Draws the shop name with its baseline 10 pixels above the top of the code, starting
            // a third of the way across.
            canvas.drawText(shopname, saomabg.getWidth() * 1 / 3, saomabg.getHeight() * 1 / 5 - 20, paint);
            // With an amount, a red label is drawn at 7/10 of the height and the SN goes 35 pixels
            // lower. Without one, the SN sits at 7/10 height plus 10.
            if (isSetAmount) {
                paint.setTextSize(36);
                paint.setColor(Color.RED);
                canvas.drawText(lable1, saomabg.getWidth() * 2 / 5, saomabg.getHeight() * 7 / 10 - 10, paint);
                paint.setTextSize(32);
                paint.setColor(Color.GRAY);
                canvas.drawText("SN:" + sn, saomabg.getWidth() * 3 / 10, saomabg.getHeight() * 7 / 10 + 35, paint);
            } else {
                paint.setTextSize(32);
                paint.setColor(Color.GRAY);
                canvas.drawText("SN:" + sn, saomabg.getWidth() * 3 / 10, saomabg.getHeight() * 7 / 10 + 10, paint);
            }

            mIQRcode.setImageBitmap(resultBitmap);
        } catch (Exception e) {
            // If QR generation or drawing fails, the error is printed and the view keeps its
            // earlier image.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case LOCATION_CODE:
                // Both entries are checked because getLocation requests fine and then coarse
                // location, in that order.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    has_location_permison = true;
                    getLocation();
                } else {
                    has_location_permison = false;
                }

                break;
        }
    }

    private void getLocation() {
        // Selects the network provider only when it is enabled; no other provider is chosen here.
        if (locationManager.getProviders(true).contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        }
        // Runtime permission checks apply only from API 23; older devices take the else branch
        // with install-time permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {           //高于6.0
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                has_location_permison = false;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
            } else {
                has_location_permison = true;
                try {
                    // Registers for updates every 3000 ms or 1 m of movement; the last known
                    // location fills User right away, without waiting for the first callback.
                    locationManager.requestLocationUpdates(locationProvider, 3000, 1, locationListener);    // 监视地理位置变化
                    Location location = locationManager.getLastKnownLocation(locationProvider);
                    if (location != null) {
                        longitude = String.valueOf(location.getLongitude());
                        latitude = String.valueOf(location.getLatitude());
                        User.longitude = longitude;
                        User.latitude = latitude;
                    }
                } catch (Exception e) {
                    T.showInCenterShort(mContext, "读取位置信息出错");
                    // Any failure here requests the permissions again, and a grant brings control
                    // back through onRequestPermissionsResult into getLocation.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
                }
            }
        } else {          //低于6.0
            has_location_permison = true;
            try {
                locationManager.requestLocationUpdates(locationProvider, 3000, 1, locationListener);   // 监视地理位置变化
                Location location = locationManager.getLastKnownLocation(locationProvider);
                if (location != null) {
                    longitude = String.valueOf(location.getLongitude());
                    latitude = String.valueOf(location.getLatitude());
                    User.longitude = longitude;
                    User.latitude = latitude;
                    // Only the pre-API-23 path also copies the fix into PosData.
                    PosData.getPosData().setLatitude(latitude);
                    PosData.getPosData().setLongitude(longitude);
                }
            } catch (Exception e) {
                T.showInCenterShort(mContext, "读取位置信息出错");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so the location manager stops sending updates to this finished
        // activity.
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Each fix overwrites both the activity fields and User's coordinates, so the next placeOrder
     * sends the latest position.
     */
    public LocationListener locationListener = new LocationListener() {
        // 位置发生改变后调用
        @Override
        public void onLocationChanged(Location location) {
            // 经度
            if (location != null) {
                longitude = String.valueOf(location.getLongitude());
                // 纬度
                latitude = String.valueOf(location.getLatitude());
                User.longitude = longitude;
                User.latitude = latitude;
            }
        }

        // provider 被用户关闭后调用
        @Override
        public void onProviderDisabled(String provider) {

        }

        // provider 被用户开启后调用
        @Override
        public void onProviderEnabled(String arg0) {

        }

        // provider 状态变化时调用
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {


        }
    };


}
