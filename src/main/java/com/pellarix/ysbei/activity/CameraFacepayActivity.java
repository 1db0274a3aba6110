/*
 * Runs a face-payment screen: a tap starts a seven-second countdown, then one camera preview frame
 * is grabbed, cropped to a centered square, saved as a JPEG, re-read downsampled, Base64-encoded
 * and posted with the caller's parameters to the trade endpoint. The string field progress carries
 * state between taps: "start" before the first try, "restart" after a rejected payment, and "end"
 * after success or a non-success response, when the next tap just closes the screen. Control
 * passes from takePhoto to DelayDownTimer, takePhotoPicture, a worker thread running cropImage,
 * then back on the UI thread to sendImageView and submitpay, whose response handler sets progress.
 */
package com.pellarix.ysbei.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.View.RoundImageView;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.camera.CameraProxy;
import com.pellarix.ysbei.camera.CameraRoundPreview;
import com.pellarix.ysbei.globle.Urls;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pellarix.ysbei.utils.BitmapUtil;
import com.pellarix.ysbei.utils.FileUtils;
import com.pellarix.ysbei.utils.ImageUtil;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraFacepayActivity extends BaseActivity implements View.OnClickListener {
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA

    };
    private static final int REQUEST_PERMISSIONS_CODE = 1;
    private Context mContext;
    private int mType = 0;
    private CameraRoundPreview mCameraPreview;
    private SurfaceHolder mSurfaceHolder;
    private CameraManager mCameraManager;
    private ImageReader mImageReader;
    private CameraDevice mCameraDevice;
    private TextView mStartText;
    private LinearLayout mStartsubmit;
    private LinearLayout mLLtitle, mLLamout;
    private TextView mTVamout;
    private String amountstr;
    private LinearLayout mLLcomplete;
    private TextView mBott;
    private Bitmap mCropBitmap;
    private RoundImageView mCorpImageView;
    /**
     * Filled by InitCameraInfo from the camera ID list; only BACKId is handed to the preview.
     */
    String BACKId, FRONTId;
    /**
     * Countdown before capture. It is null when none has been started or after one has fired, and
     * onStart checks that before restarting it.
     */
    private DelayDownTimer sms;
    private CaptureRequest.Builder mPreviewBuilder;
    private CameraCaptureSession mCameraCaptureSession;
    private Handler childHandler;
    private Handler mainHandler;
    /**
     * Request fields passed in by the caller under the "params" extra; sendImageView adds "image"
     * and submitpay adds "chanCode" to this same map.
     */
    private HashMap<String, String> params;
    /**
     * Flow state read by takePhoto and written by the submit response handler: "start", "restart"
     * or "end".
     */
    private String progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_facepay);
        mContext = this;
        actionBarShowLeftArrow(true);
        actionBarsetTitle("刷脸付款");
        Intent intent = getIntent();
        mType = intent.getIntExtra("take_type", 0);
        amountstr = intent.getStringExtra("amount");
        // A take_type of 10 locks the screen to portrait; other values leave orientation
        // unchanged.
        if (mType == 10) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//控制竖屏
        }
        Bundle bd = getIntent().getExtras();
        // The caller must supply a HashMap under "params"; if it is null, the later put of the
        // image in sendImageView fails.
        params = (HashMap<String, String>) bd.get("params");
        progress = "start";
        initView();
        InitCameraInfo();
    }

    private void initView() {
        mLLtitle = (LinearLayout) findViewById(R.id.ll_face_title);
        mBott = (TextView) findViewById(R.id.tv_face_bott_info);
        mLLamout = (LinearLayout) findViewById(R.id.ll_face_amout);
        mCorpImageView = (RoundImageView) findViewById(R.id.iv_corp_roundimage);
        mLLamout.setVisibility(View.GONE);
        mTVamout = (TextView) findViewById(R.id.tv_face_amount);
        mTVamout.setText(amountstr);
        mLLcomplete = (LinearLayout) findViewById(R.id.ll_face_complete);
        mLLcomplete.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        } else {
            mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        }
        mCameraPreview = (CameraRoundPreview) findViewById(R.id.camerapay_preview);
        mCameraPreview.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Context.getDrawable(int) exists from API 21, so older devices go through Resources
            // instead.
            mCameraPreview.setBackground(getDrawable(R.color.transparent));
        } else {
            mCameraPreview.setBackground(getResources().getDrawable(R.color.transparent));
        }
        mSurfaceHolder = mCameraPreview.getHolder();
        mSurfaceHolder.setKeepScreenOn(true);
        mStartText = (TextView) findViewById(R.id.tv_camera_take);
        mStartsubmit = (LinearLayout) findViewById(R.id.ll_cp_submit);
        mCameraPreview.setOnClickListener(this);
        mStartsubmit.setOnClickListener(this);
        // The Handler is built on the UI thread, so the runnable already runs there; after 500 ms
        // it makes the preview visible again.
        new Handler().postDelayed(new Runnable() {//500ms后显示预览
            @Override
            public void run() {
                CameraFacepayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCameraPreview.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 500);

    }

    private void InitCameraInfo() {
        //初始化 FRONTId   BACKId
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Starts empty so that if listing the IDs throws, the loop below does nothing and both
            // IDs stay null.
            String[] cameraIds = new String[0];
            try {
                cameraIds = mCameraManager.getCameraIdList();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            // ID "0" is stored as FRONTId and "1" as BACKId; any other IDs are ignored.
            for (String i : cameraIds) {
                if (i.equals("0")) {
                    FRONTId = i;
                } else if (i.equals("1")) {
                    BACKId = i;
                }
            }
        }
        // Below API 21, or when no camera has ID "1", this passes null.
        mCameraPreview.cameraId = BACKId;
    }

    void CloseCamera() {
        // Nulling the field makes later calls from sendImageView, the success branch and onDestroy
        // do nothing.
        if (mCameraDevice != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mCameraDevice.close();
            }
            mCameraDevice = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camerapay_preview:
                break;
            case R.id.tv_camera_take:
                takePhoto();
                break;
            case R.id.ll_cp_submit:
                takePhoto();
                break;
            default:
                break;
        }
    }

    /**
     * Handles each tap on the submit area. In "end" it only closes the screen; in "restart" it
     * first restores the prompt views and restarts the preview that sendImageView released. The
     * submit control stays disabled until the HTTP request's onFinish re-enables it.
     */
    private void takePhoto() {
        if ("end".equals(progress)) {
            finish();
            return;
        }
        if ("restart".equals(progress)) {
            mLLamout.setVisibility(View.GONE);
            mLLtitle.setVisibility(View.VISIBLE);
            mBott.setVisibility(View.VISIBLE);
            mCameraPreview.setEnabled(true);
            mCameraPreview.addCallback();
            mCameraPreview.startPreview();
        }
        mStartsubmit.setEnabled(false);
        mCameraPreview.setVisibility(View.VISIBLE);
        mCameraPreview.runflag = true;
        mCameraPreview.setEnabled(true);
        mCameraPreview.retake = true;
        mStartText.setText("正在验证，请保持稳定");
        // 7000 ms in total with a tick every 1000 ms; each tap creates a fresh timer whose
        // onFinish triggers the capture.
        sms = new DelayDownTimer(7000, 1000);
        sms.start();
    }

    /**
     * Grabs exactly one frame: the one-shot callback fires for the next preview frame only, the
     * preview is stopped so the picture freezes, and decoding runs on a new thread to keep the UI
     * thread free.
     */
    private void takePhotoPicture() {
        mCameraPreview.setEnabled(false);
        Camera mCamera = CameraProxy.getCamera();
        Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {
                // The size is read here so the raw frame bytes are decoded with the dimensions
                // they were produced at.
                Camera.Size size = camera.getParameters().getPreviewSize(); //获取预览大小
                camera.stopPreview();//停止预览
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final int w = size.width;
                        final int h = size.height;
                        Bitmap bitmap = ImageUtil.getBitmapFromByte(data, w, h);
                        cropImage(bitmap);
                    }
                }).start();
            }
        };
        mCamera.setOneShotPreviewCallback(previewCallback);
    }

    /**
     * Cuts the largest centered square out of the frame. For 640x480, w > h so size = 480, x = 320
     * - 240 = 80, y = 0; for 480x640, size = 480, x = 0, y = 80. This runs on the worker thread,
     * so the result reaches sendImageView through runOnUiThread.
     */
    private void cropImage(final Bitmap mBitmap) {
        int x = 0, y = 0;//裁剪原点
        int w = 0, h = 0;//原bitmap宽高
        int size = 0;//正方形边长
        h = mBitmap.getHeight();//获取高度
        w = mBitmap.getWidth();
        if (w > h) {
            size = mBitmap.getHeight();//取高度为正方形边长
            x = w / 2 - h / 2;//从中间开始截取
            y = 0;//y从0开始
        } else {
            size = mBitmap.getWidth();//取宽度为正方形边长
            x = 0; //x从0开始
            y = h / 2 - (w / 2);//从中间开始截取
        }

        System.out.println("x:" + x + "y:" + y + "w:" + w + "h:" + h);
        mCropBitmap = Bitmap.createBitmap(mBitmap, x, y, size, size);//创建正方形
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendImageView(mCropBitmap);
            }
        });
    }

    /**
     * Persists the square crop, reloads it at reduced size, swaps the live preview for the
     * captured face and starts the payment request.
     */
    private void sendImageView(Bitmap mBitmap) {
        System.out.println("sendImage");
        if (mBitmap == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.crop_fail), Toast.LENGTH_SHORT).show();
            System.out.println("获取裁剪照片失败");
            return;
        }
        //保存图片
        File dir = getFilesDir();
        // The picture goes to DCIM under the app's internal files directory, and the file name
        // below is fixed, so every capture reuses the same path.
        String dcimDir = dir.getAbsolutePath() + "/";
        dcimDir += Environment.DIRECTORY_DCIM + "/";
        File dcimFile = new File(dcimDir);
        if (!dcimFile.getParentFile().exists()) {
            dcimFile.getParentFile().mkdirs();
        }
        if (!dcimFile.exists()) {
            dcimFile.mkdir();
        }
        if (FileUtils.createOrExistsDir(dcimDir)) {
            String FileName = new StringBuffer()
                    .append(dcimDir).append("CardCamera").append("_").append("facepay")
                    .append(".jpg").toString();//保存路径+文件名
            System.out.println("保存照片格式jpg");
            if (ImageUtil.save(mBitmap, FileName, Bitmap.CompressFormat.JPEG)) {
                System.out.println("保存照片格式jpg成功");
                if (!TextUtils.isEmpty(FileName)) {
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    // The first decode reads only the dimensions without allocating pixels, so the
                    // sample size can be computed from the saved width.
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(FileName, option);
                    // Targets a width of about 640 px: a 1920-wide file gives 3, which the decoder
                    // rounds down to the power of two 2; anything under 640 wide gives 0, which is
                    // treated as 1.
                    option.inSampleSize = option.outWidth / 640;
                    option.inJustDecodeBounds = false;
                    option.inDither = false;
                    option.inPreferredConfig = null;
                    option.inPurgeable = true;
                    option.inInputShareable = true;
                    Bitmap rotateBmp = BitmapFactory.decodeFile(FileName, option);
                    String bitmap2String = BitmapUtil.Bitmap2String(rotateBmp);//转base64
                    // Hides the live preview and prompts and shows the captured face next to the
                    // amount while the request runs.
                    mCameraPreview.setVisibility(View.INVISIBLE);
                    mLLtitle.setVisibility(View.GONE);
                    mBott.setVisibility(View.GONE);
                    mCorpImageView.setImageBitmap(rotateBmp);
                    mLLamout.setVisibility(View.VISIBLE);
                    // The camera is closed and released before the request, which is why takePhoto
                    // must restart the preview when progress is "restart".
                    CloseCamera();//关闭Camera
                    mCameraPreview.release();
                    params.put("image", bitmap2String);
                    submitpay(params);
                }
            }
        } else {
            // Reached when the DCIM directory cannot be created; nothing is saved or sent.
            Toast.makeText(mContext, "创建文件失败,检查存储权限是否开启", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mCameraPreview != null) {
            mCameraPreview.onStart();
        }
        // A countdown stopped with the camera starts over with it.
        if (sms != null) sms.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling keeps the capture from firing while the screen is not visible.
        if (sms != null) sms.cancel();
        if (mCameraPreview != null) {
            mCameraPreview.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CloseCamera();//关闭Camera
    }

    //刷脸付款
    private void submitpay(HashMap<String, String> params) {
        // Adds the fixed channel code "01" to the shared map before sending.
        params.put("chanCode", "01");
        // Posts to Urls.TRADE_PRD; onStart shows a loading dialog, and onFinish hides it and
        // re-enables the submit control whatever the outcome.
        MyHttpClient.post(mContext, Urls.TRADE_PRD, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Logger.json(bytes);
                try {
                    BasicResponse basicResponse = new BasicResponse(bytes, mContext);
                    BasicResponse mResult = basicResponse.getResult();
                    // An unparseable result returns without changing progress; onFinish still
                    // re-enables the submit control.
                    if (mResult == null)
                        return;
                    if (mResult.isSuccess()) {
                        JSONObject JsonBody = new JSONObject();
                        try {
                            // A successful response still carries a business result: "0000"
                            // completes the payment, "07" offers to open face payment, and any
                            // other code shows the message and allows a retry.
                            JsonBody = mResult.getJsonBody().optJSONObject("result");
                            if (null != JsonBody) {
                                String code = JsonBody.optString("resultCode");
                                String msg = JsonBody.optString("message");
                                if ("0000".equals(code)) {
                                    T.showInCenterShort(mContext, msg);
                                    mLLamout.setVisibility(View.GONE);
                                    mLLcomplete.setVisibility(View.VISIBLE);
                                    // From now on the next tap just closes the screen.
                                    progress = "end";
                                    mStartText.setText("完成");
                                    CloseCamera();//关闭Camera
                                    mCameraPreview.release();
                                    mStartsubmit.setEnabled(true);
                                } else if ("07".equals(code)) {
                                    videoPayOpen(msg);
                                    progress = "restart";
                                    mStartsubmit.setEnabled(true);
                                } else {
                                    T.showCustomeFail(mContext, msg);
                                    progress = "restart";
                                    mStartsubmit.setEnabled(true);
                                }
                            } else {
                                // Without a "result" object, the top-level RSPMSG and RSPCOD are
                                // shown and a retry is allowed.
                                String message = mResult.getJsonBody().getString("RSPMSG");
                                String code = mResult.getJsonBody().getString("RSPCOD");
                                T.showCustomeFail(mContext, message + "返回代码：" + code);
                                progress = "restart";
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        // A non-success response ends the flow; the next tap closes the screen.
                        T.showInCenterLong(mContext, mResult.getMsg());
                        mStartText.setText("支付失败" + mResult.getMsg());
                        progress = "end";
                        mStartsubmit.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure only shows the error text; progress keeps its previous value.
                T.showInCenterShort(mContext, throwable.getMessage());
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingDialog();
                mStartsubmit.setEnabled(true);
            }
        });

    }


    /**
     * Asks whether to open face payment. Confirming starts FaceVideoActivity with a title extra
     * and closes this screen; cancelling only dismisses, leaving the "restart" state set by the
     * caller, so the next tap retries.
     */
    private void videoPayOpen(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(msg);
        builder.setMessage("点确定进入开通刷脸支付");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 开通刷脸付款
                Intent intent = new Intent(CameraFacepayActivity.this, FaceVideoActivity.class);
                intent.putExtra("title", "开通刷脸支付");
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /* 倒计时 */
    class DelayDownTimer extends CountDownTimer {

        public DelayDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished / 1000 truncates, so 6500 ms remaining shows 6.
            mStartText.setText("正在验证，请保持稳定" + millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Cleared first so a later onStart does not restart a countdown that has already fired
            // its capture.
            sms = null;
            takePhotoPicture();
            mStartText.setText("完成验证 正在支付..");
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
