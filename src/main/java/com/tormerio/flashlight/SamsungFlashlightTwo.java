/*
 * Uses the legacy android.hardware.Camera API to turn the flash into a torch. turnOn opens the
 * camera if needed through isAvailable and, when a SurfaceView has been supplied, attaches a
 * preview surface callback to it. It then sets torch mode, starts the preview and starts a
 * self-repeating autofocus loop. turnOff and closeCamera both go through releaseCamera, which
 * switches the flash off and frees the camera. All of these methods share mCamera, and a null
 * value means no camera is held. openCamera is only a probe: it records errorInfo and leaves no
 * camera open.
 */
package com.tormerio.flashlight;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class SamsungFlashlightTwo extends Flashlight implements Camera.AutoFocusCallback {
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private SurfaceView surfaceView;

    // Re-arms autofocus after each cycle so the torch stays lit on these devices
    private Camera.AutoFocusCallback mLoopFocus = new Camera.AutoFocusCallback() {
        // Each finished focus cycle asks for another with this same callback, so focusing repeats
        // until releaseCamera cancels it. Any exception, for example from a camera that is already
        // released, is swallowed and ends the loop.
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                mCamera.autoFocus(mLoopFocus);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Runs on the main looper and handles the single message that turnOn posts 100 ms after
     * starting, issuing one extra autofocus with no callback.
     */
    private Handler autoFocusContinueHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {
                mCamera.autoFocus(null);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Opens the camera, sets its flash off and releases it at once, so a successful probe leaves
     * mCamera null. A RuntimeException from open is recorded as FLASHLIGHT_USING and the method
     * returns false.
     */
    public boolean openCamera() {
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            errorInfo = ErrorInfo.FLASHLIGHT_USING;
            return false;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
        mCamera.release();
        mCamera = null;
        errorInfo = ErrorInfo.FLASHLIGHT_OK;

        return true;
    }

    public void closeCamera() {
        releaseCamera();
    }

    /**
     * Returns false if the camera cannot be opened or a step throws.
     */
    @Override
    public boolean turnOn() {
        if (isAvailable()) {
            // Torch mode is applied before startPreview, and the autofocus loop starts only once
            // the preview is running.
            Camera.Parameters cameraParameter = mCamera.getParameters();
            try {
                cameraParameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(cameraParameter);
                mCamera.startPreview();
                mCamera.autoFocus(mLoopFocus);
                autoFocusContinueHandler.sendEmptyMessageDelayed(0, 100);
            } catch (Exception e) {
                return false;
            }
            return true;
        }
        return false;
    }

    public boolean turnOff() {
        releaseCamera();
        return true;
    }

    public ErrorInfo getError() {
        return errorInfo;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void onAutoFocus(boolean success, Camera camera) {
    }

    private SurfaceHolder.Callback camPrevSurfaceCallback = new SurfaceHolder.Callback() {

        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        // Binds the preview to mHolder, which isAvailable assigns before it registers this
        // callback.
        public void surfaceCreated(SurfaceHolder holder) {
            if (null != mCamera) {
                try {
                    mCamera.setPreviewDisplay(mHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Restarts the preview whenever the surface format or size changes.
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (null != mCamera) {
                try {
                    mCamera.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void releaseCamera() {
        // The null check lets turnOff and closeCamera be called repeatedly without effect.
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
        // Cancelling autofocus stops the mLoopFocus cycle. Clearing mCamera afterwards makes the
        // next turnOn open a new camera.
        mCamera.cancelAutoFocus();
        mCamera.release();
        mCamera = null;
    }

    public void setFlashModeOn() {
        Camera.Parameters parameters;

        try {
            parameters = mCamera.getParameters();
            List<String> flashs = parameters.getSupportedFlashModes();
            if (null != flashs) {
                // Sets the flash mode only when the device lists it as supported. A null list
                // changes nothing, and any exception, including one from a null mCamera, is
                // printed.
                if (flashs.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    mCamera.setParameters(parameters);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFlashModeOff() {
        Camera.Parameters parameters;

        try {
            parameters = mCamera.getParameters();
            List<String> flashs = parameters.getSupportedFlashModes();
            if (null != flashs) {
                if (flashs.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(parameters);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isAvailable() {
        // Reuses an open camera and returns false only if opening fails. Errors while setting up
        // the holder are printed, and the method still returns true.
        if (null == mCamera) {
            try {
                mCamera = Camera.open();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        try {
            mHolder = surfaceView.getHolder();
            mHolder.addCallback(camPrevSurfaceCallback);
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
