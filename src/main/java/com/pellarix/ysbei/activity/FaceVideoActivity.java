/*
 * Runs a face capture screen for enabling face payment. A tap starts a seven-second countdown.
 * When it ends, one camera preview frame is grabbed, cropped to a centred square and saved as a
 * JPEG in app storage. The JPEG is then re-read at reduced size, Base64-encoded and posted with
 * the user's customer id and mobile. Control goes onClick → takePhoto → DelayDownTimer.onFinish →
 * takePhotoPicture, then to a worker thread for decoding and cropping, then back to the UI thread
 * for sendImageView, gotoRegist and submitRegist. The timer field sms is shared by the click
 * handler, the timer itself and the lifecycle callbacks, which cancel it on stop and restart it on
 * start.
 */
package com.pellarix.ysbei.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.camera.CameraProxy;
import com.pellarix.ysbei.camera.CameraRoundPreview;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pellarix.ysbei.utils.BitmapUtil;
import com.pellarix.ysbei.utils.FileUtils;
import com.pellarix.ysbei.utils.ImageUtil;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceVideoActivity extends AppCompatActivity implements View.OnClickListener {

    private ActionBar mActionbar;
    private Context mContext;
    private CameraManager mCameraManager;
    private CameraDevice mCameraDevice;
    /**
     * Camera ids picked by InitCameraInfo; each stays null when no listed id matches, and only
     * BACKId is handed to the preview.
     */
    private String FRONTId;
    private String BACKId;

    private CameraRoundPreview mCameraPreview;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Null before the first tap and again once a countdown finishes, so onStart only restarts a
     * capture that was still pending when the screen stopped.
     */
    private DelayDownTimer sms;//倒数计时器

    private TextView mStartText;
    private LinearLayout mStartsubmit;
    private Camera.Parameters parame;
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
    };
    private static final int REQUEST_PERMISSIONS_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_video);
        mContext = this;
        mActionbar = getSupportActionBar();
        mActionbar.setTitle("开通刷脸支付");
        mActionbar.setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // initView must run first, because InitCameraInfo reads mCameraManager and mCameraPreview,
        // which are only assigned there.
        initView();
        InitCameraInfo();
    }
    private void InitCameraInfo() {
        // Below Lollipop the id loop is skipped, so BACKId stays null and the preview gets a null
        // cameraId.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] cameraIds = new String[0];
            try {
                // If listing fails, the empty array is kept and no id is picked.
                cameraIds = mCameraManager.getCameraIdList();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            for (String cameraId : cameraIds) {
                // LENS_FACING_FRONT is 0 and LENS_FACING_BACK is 1, so this matches the ids "0"
                // and "1" by string; any other id is ignored.
                if (cameraId.equals(CameraCharacteristics.LENS_FACING_FRONT + "")) {
                    FRONTId = cameraId;
                } else if (cameraId.equals(CameraCharacteristics.LENS_FACING_BACK + "")) {
                    BACKId = cameraId;
                }
            }
        }
        mCameraPreview.cameraId=BACKId;
    }

    private void initView() {
        mCameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        mCameraPreview = (CameraRoundPreview) findViewById(R.id.camerapay_videopreview);
        mCameraPreview.setVisibility(View.VISIBLE);
        mCameraPreview.setBackground(getDrawable(R.color.transparent));
        mSurfaceHolder = mCameraPreview.getHolder();
        mSurfaceHolder.setKeepScreenOn(true);
        //start vedio
        mStartText = (TextView) findViewById(R.id.tv_camera_vediotake);
        mStartsubmit = (LinearLayout) findViewById(R.id.ll_cp_vediosubmit);
        mCameraPreview.setOnClickListener(this);
        mStartText.setOnClickListener(this);
        mStartsubmit.setOnClickListener(this);

        // A Handler built here posts to the main thread, so 500 ms after setup the preview is made
        // visible again.
        Handler temHandler = new Handler();
        temHandler.postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCameraPreview.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 500);

    }
    /**
     * close camera
     */
    void CloseCamera() {
        // Nulling the field makes a second call do nothing.
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Tapping the preview itself does nothing; the text and the submit layout both start
            // the same countdown.
            case R.id.camerapay_videopreview:
                break;
            case R.id.tv_camera_vediotake:
                takePhoto();
                break;
            case R.id.ll_cp_vediosubmit:
                takePhoto();
                break;
        }
    }
    //拍照入口
    private void takePhoto() {
        // Re-enables the preview, which takePhotoPicture disables, so a tap after a capture can
        // start another round.
        mCameraPreview.setVisibility(View.VISIBLE);
        mCameraPreview.runflag = true;
        mCameraPreview.setEnabled(true);
        mCameraPreview.retake = true;
        mStartText.setText("正在验证，请保持稳定");
        // 7000 ms in total with 1000 ms ticks; onFinish triggers the capture. A new tap starts over.
        if (sms != null) sms.cancel();
        sms = new DelayDownTimer(7000, 1000);
        sms.start();
    }

    /**
     * 拍照
     */
    private void takePhotoPicture() {
        // Stays disabled until the next takePhoto call.
        mCameraPreview.setEnabled(false);

        // The callback fires once, for the next preview frame only, so each finished countdown
        // yields one frame.
        CameraProxy.getCamera().setOneShotPreviewCallback(new Camera.PreviewCallback() {

            public void onPreviewFrame(final byte[] bytes, Camera camera) {

                // The size is read from the camera because the raw frame bytes carry no dimensions
                // of their own.
                final Camera.Size previewSize = camera.getParameters().getPreviewSize();
                camera.stopPreview();
                // Decoding and cropping run off the UI thread; cropImage posts its result back to
                // it.
                new Thread(new Runnable() {
                    public void run() {
                        int height = previewSize.height;
                        int width = previewSize.width;
                        Bitmap bitmap = ImageUtil.getBitmapFromByte(bytes, width, height);
                        cropImage(bitmap);
                    }
                }).start();
            }
        });
    }
    /*
    图片采样、剪切
     */
    private void cropImage(Bitmap bitmap) {
        // Cuts the largest centred square: the shorter side becomes the edge, and the offset along
        // the longer side is half the difference. For 640x480, widthVideo 320 and heightVideo 240
        // give wi2 80, so the crop is 480x480 from x 80, y 0; for 480x640 it is 480x480 from x 0,
        // y 80.
        Bitmap mCropBitmap = null;
        int xx = 0, yy = 0;
        int widthVideo = bitmap.getWidth() / 2;
        int heightVideo = bitmap.getHeight() / 2;

        int widthvd = bitmap.getWidth();
        int heightvd = bitmap.getHeight();

        int wi = heightVideo - widthVideo;
        int wi2 = widthVideo - heightVideo;


        int newWidth = widthvd;
        int newHeight = heightvd;



        // 以中心为基准裁出正方形
        if (widthvd > heightvd) {

            newWidth = bitmap.getHeight();
            newHeight =newWidth;

            xx = wi2;
            yy = 0;
        } else {
            newWidth = bitmap.getWidth();
            newHeight =newWidth;
            xx = 0;
            yy = wi;
        }
        mCropBitmap = Bitmap.createBitmap(bitmap, xx, yy, newWidth, newHeight);
        final Bitmap finalMCropBitmap = mCropBitmap;
        // Saving and upload continue on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendImageView(finalMCropBitmap);
            }
        });
    }
    /*
    * 保存裁剪后的图片并开始上传
     */
    private void sendImageView(Bitmap bitmap) {
        // Runs on the UI thread, so the folder work, the JPEG write, and the later decode and
        // Base64 encode in gotoRegist all happen there.
        System.out.println("sendImage");
        if (bitmap == null) {
            //没有抠图
            Toast.makeText(getApplicationContext(), getString(R.string.crop_fail), Toast.LENGTH_SHORT).show();
            System.out.println("获取裁剪照片失败");
            finish();
        }
        // 保存在应用自己的目录内
        File file = getFilesDir();
        String mRootSavePath = file.getAbsolutePath();
        String mSavePath = mRootSavePath + "/";
        String imageDir = mSavePath + Environment.DIRECTORY_DCIM + "/";
        File mParentFile = new File(imageDir);
        // The parent and the DCIM folder are created step by step; createOrExistsDir then decides
        // whether saving goes ahead.
        if (!mParentFile.getParentFile().exists()) {
            mParentFile.getParentFile().mkdirs();
        }
        if (!mParentFile.exists()) {
            mParentFile.mkdir();
        }
        if (FileUtils.createOrExistsDir(imageDir)) {
            // The file name is fixed, so every capture targets the same path,
            // <app files>/DCIM/CardCamera_facepay.jpg.
            String imagePath = new StringBuffer().append(imageDir).append("CardCamera").append("_").append("facepay" + ".jpg").toString();
            System.out.println("保存照片格式jpg");
            // If the JPEG write fails, nothing is uploaded and no message is shown.
            if (ImageUtil.save(bitmap, imagePath, Bitmap.CompressFormat.JPEG)) {
                System.out.println("保存照片格式jpg成功");
                gotoRegist(imagePath);
            }
        } else {
            // Reached only when the DCIM folder could not be made.
            Toast.makeText(mContext,"创建文件失败,检查存储权限是否开启",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Re-reads the saved JPEG at reduced scale and passes it Base64-encoded under the key "image";
     * an empty path does nothing.
     */
    private void gotoRegist(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {//如果路径不为空
            BitmapFactory.Options options = new BitmapFactory.Options();

            // This first decode only fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            // Integer division aims at roughly 640 px wide. A 1280-wide file gives 2 and halves
            // each side; a 480-wide square gives 0, which the decoder treats as 1, so it is read
            // at full size.
            options.inSampleSize = options.outWidth / 640;
            options.inJustDecodeBounds = false;
            options.inDither = false;
            // A null config lets the decoder choose the pixel format.
            options.inPreferredConfig = null;
            options.inPurgeable = true;
            options.inInputShareable = true;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

            String imgB64 = BitmapUtil.Bitmap2String(bitmap);

            HashMap<String, String>map=new HashMap<>();
            map.put("image",imgB64);
            submitRegist(map);
        }
    }

    /**
     * Adds the customer id and mobile from User and channel code "01" to the image map, then posts
     * it to OD0004.json; the reply is only reported as messages.
     */
    private void submitRegist(HashMap<String, String>map) {
        map.put("custId", User.uCustId);
        map.put("custMobile",User.uAccount);
        map.put("chanCode","01");
        MyHttpClient.post(mContext, "OD0004.json",map, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.json(responseBody);
                try {
                    BasicResponse mInfor = new BasicResponse(responseBody,mContext);
                    BasicResponse mResult = mInfor.getResult();
                    // A null result ends handling with no message.
                    if (mResult == null) {
                        return;
                    }
                    if (mResult.isSuccess()) {
                        JSONObject json = new JSONObject();
                        try {
                            // On success the nested "result" object decides the message:
                            // resultCode "0000" shows the server message with a prompt to go back
                            // and order again, and any other code shows it as a failure.
                            JSONObject body = mResult.getJsonBody().getJSONObject("result");
                            if (body != null) {
                                String resultCode = body.getString("resultCode");
                                String message = body.getString("message");
                                if ("0000".equals(resultCode)) {
                                    T.showInCenterShort(mContext, message+"请返回重新下单");
                                } else {
                                    T.showCustomeFail(mContext, message);
                                }
                            } else {
                                // This branch shows RSPMSG with the RSPCOD code appended.
                                String body_RSPMSG = mResult.getJsonBody().getString("RSPMSG");
                                String body_RSPCOD = mResult.getJsonBody().getString("RSPCOD");
                                T.showCustomeFail(mContext, body_RSPMSG + "返回代码："+ body_RSPCOD);
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // A failed top-level result shows its message for the longer duration.
                        T.showInCenterLong(mContext, mResult.getMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure shows the throwable's message as is.
                T.showInCenterShort(mContext, error.getMessage());
            }
        });
    }

    /**
     * camera start and destory
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The preview is started before the countdown is restarted, the reverse of onStop, which
        // cancels the countdown before stopping the preview.
        if (mCameraPreview != null) {
            mCameraPreview.onStart();
        }
        // A countdown stopped with the camera starts over with it.
        if (sms != null) sms.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling first keeps onFinish from asking the camera for a frame after the preview has
        // stopped.
        if (sms != null) sms.cancel();
        if (mCameraPreview != null) {
            mCameraPreview.onStop();
        }
    }
    @Override
    protected void onDestroy() {
        // Closes the camera2 device handle if one is held; the preview's own camera is handled in
        // onStop.
        super.onDestroy();
        //关闭摄像头
        CloseCamera();
    }

    //按钮倒计时显示

    class DelayDownTimer extends CountDownTimer {
        /**
         * Each tick updates the prompt; finishing triggers the single frame capture.
         */
        public DelayDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long l) {
            // The remaining time is truncated to whole seconds, e.g. 6500 ms shows 6秒.
            mStartText.setText("正在验证，请保持稳定" + String.valueOf(l / 1000) + "秒");
        }
        @Override
        public void onFinish() {
            // Cleared first so a later onStart does not restart a countdown that already fired and
            // capture again.
            sms = null;
            takePhotoPicture();
            // The prompt invites a new tap; the capture itself completes asynchronously after this
            // text is set.
            mStartText.setText("点击重开始验证");
        }
    }
}
