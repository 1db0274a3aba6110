/*
 * Shows a camera preview and, on a tap, takes one picture from the shared camera, writes its JPEG
 * bytes to a file named by the take type, and returns the file's absolute path to the caller. The
 * preview view opens the camera in onStart and releases it in onStop, and the tap reads it through
 * CameraProxy.getCamera(). A failed write restores the button and the preview so the user can try
 * again.
 */
package com.pellarix.ysbei.camera;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The photo screen of IDCardCamera: a preview and a take button. The photo is saved as
 * CardCamera_<take_type>.jpg in the app's files folder and its path returned with RESULT_OK.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener {
    private CameraRoundPreview mPreview;
    private TextView mTake;
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The take type is the caller's request code and names the file. For example, request code
        // 3 writes CardCamera_3.jpg, and a second photo of the same kind overwrites the first.
        mType = getIntent().getIntExtra(IDCardCamera.TAKE_TYPE, 0);
        mPreview = (CameraRoundPreview) findViewById(R.id.camera_preview);
        mTake = (TextView) findViewById(R.id.tv_camera_takepic);
        mTake.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPreview.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPreview.onStop();
    }

    @Override
    public void onClick(View v) {
        // Disabled at once so a second tap cannot start another takePicture while one is pending.
        // It is enabled again only when the write fails.
        mTake.setEnabled(false);
        CameraProxy.getCamera().takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                File file = new File(getFilesDir(), "CardCamera_" + mType + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                    T.showInCenterShort(CameraActivity.this, "保存照片失败");
                    mTake.setEnabled(true);
                    // Taking the picture stopped the preview, so it is restarted here for the
                    // retry; on success the screen finishes instead.
                    camera.startPreview();
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra(IDCardCamera.IMAGE_PATH, file.getAbsolutePath()));
                finish();
            }
        });
    }
}
