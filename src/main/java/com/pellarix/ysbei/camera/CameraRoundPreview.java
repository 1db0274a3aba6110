package com.pellarix.ysbei.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera preview of the face and photo screens. The camera opens in onStart and is released
 * in onStop; the screens take frames from CameraProxy.getCamera().
 */
public class CameraRoundPreview extends SurfaceView implements SurfaceHolder.Callback {
    /** The camera to open, "0", "1"...; null opens camera 0. */
    public String cameraId;
    /** Set by a screen as it starts a capture; then setEnabled(true) runs the open camera's preview again. */
    public boolean runflag;
    /** Set by a screen as it starts a capture; the preview does not read it. */
    public boolean retake;

    public CameraRoundPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        addCallback();
    }

    public void addCallback() {
        getHolder().addCallback(this);
    }

    public void onStart() {
        addCallback();
        startPreview();
    }

    public void onStop() {
        release();
    }

    /** Opens the camera if it was released and (re)starts the preview. */
    public void startPreview() {
        CameraProxy.open(cameraId == null ? 0 : Integer.parseInt(cameraId));
        CameraProxy.startPreview(getHolder());
    }

    /** Releases the camera; startPreview opens it again. */
    public void release() {
        getHolder().removeCallback(this);
        CameraProxy.release();
    }

    /**
     * A capture stops the preview when it takes its frame. A screen starting the next capture
     * sets runflag and enables the view, and the open camera's preview runs again for it; a
     * released camera is opened again only by startPreview (the face-pay screen's restart).
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled && runflag && CameraProxy.getCamera() != null) {
            CameraProxy.startPreview(getHolder());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (CameraProxy.getCamera() != null) {
            CameraProxy.getCamera().stopPreview();
        }
    }
}
