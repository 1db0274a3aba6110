package com.pellarix.ysbei.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The one camera the app has open, shared by the preview and the screens that take its frames.
 */
public class CameraProxy {
    private static Camera mCamera;

    /** Opens camera cameraId, or keeps the one already open, with the preview upright in portrait. */
    public static Camera open(int cameraId) {
        if (mCamera == null) {
            mCamera = Camera.open(cameraId);
            mCamera.setDisplayOrientation(90);
        }
        return mCamera;
    }

    /** The open camera, or null when none is open. */
    public static Camera getCamera() {
        return mCamera;
    }

    /**
     * Shows the preview on holder. Before the surface exists the camera waits for it, and the
     * surface's creation calls this again.
     */
    public static void startPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.startPreview();
    }

    public static void release() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
