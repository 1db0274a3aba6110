package com.pellarix.ysbei.camera;

import android.app.Activity;
import android.content.Intent;

/**
 * Takes a photo (an ID card, a bank card, a shop front...) with CameraActivity:
 * IDCardCamera.create(activity).openCamera(requestCode), then in onActivityResult
 * IDCardCamera.getImagePath(data) gives the saved JPEG.
 */
public class IDCardCamera {
    static final String TAKE_TYPE = "take_type";
    static final String IMAGE_PATH = "image_path";
    private final Activity mActivity;

    private IDCardCamera(Activity activity) {
        mActivity = activity;
    }

    public static IDCardCamera create(Activity activity) {
        return new IDCardCamera(activity);
    }

    /** Starts the camera for result; requestCode also names the photo, so each kind keeps its own file. */
    public void openCamera(int requestCode) {
        Intent intent = new Intent(mActivity, CameraActivity.class);
        intent.putExtra(TAKE_TYPE, requestCode);
        mActivity.startActivityForResult(intent, requestCode);
    }

    /** The path of the photo in a RESULT_OK answer of CameraActivity. */
    public static String getImagePath(Intent data) {
        return data.getStringExtra(IMAGE_PATH);
    }
}
