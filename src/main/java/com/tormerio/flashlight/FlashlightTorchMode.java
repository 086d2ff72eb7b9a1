/*
 * Lights the flash through an android.hardware.Camera set to FLASH_MODE_TORCH, keeping a camera
 * preview running on a SurfaceView supplied by setSurfaceView, which FlashlightManager fills with
 * its 1x1 floating view. The view must be set before openCamera, which opens the camera, checks
 * torch support and starts the preview on that view's holder. turnOn and turnOff only switch the
 * flash mode on the open camera, and closeCamera stops the preview and releases it. Once
 * initSurfaceView registers this object as a holder callback, surface changes restart the preview
 * and surface destruction releases the camera, so the shared errorInfo and mCamera can change
 * outside the Flashlight calls.
 */
package com.tormerio.flashlight;

import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tormerio.commons.utils.HSLog;

import java.io.IOException;
import java.util.List;

public class FlashlightTorchMode extends Flashlight implements SurfaceHolder.Callback {

	private static final String TAG = FlashlightTorchMode.class.getName();
	// Camera is just for using flashlight.
	// To use flashlight, the following operations of camera id required(the
	// order is important)
	// 1. camera = Camera.open();
	// 2. setPreviewDisplay(xxx), xxx can be SurfaceHolder or SurfaceTexture
	// 3. camera.startPreview();
	private Camera mCamera = null;
	private SurfaceView mSurfaceView;

	/**
	 * The lifetime of camera object should be managed by caller, so we create
	 * camera in {@link #openCamera()} and release camera in
	 * {@link #closeCamera()}
	 */
	@Override
	public boolean openCamera() {
		HSLog.d(TAG, "openCamera");
		if (null != mCamera)
			return true;
		// Preset to NOT_EXIST so that a missing torch mode or a parameter error reports that; only
		// a listed torch mode sets OK, and an exception from open sets USING.
		errorInfo = ErrorInfo.FLASHLIGHT_NOT_EXIST;
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			errorInfo = ErrorInfo.FLASHLIGHT_USING;
			e.printStackTrace();
			return false;
		}
		try {
			Camera.Parameters localParams = mCamera.getParameters();
			// With null parameters the support check is skipped and the camera is treated as
			// usable.
			if (null != localParams) {
				List<String> flashModes = localParams.getSupportedFlashModes();
				// The camera stays open on this path; FlashlightManager calls closeCamera before
				// falling back to FlashlightOnMode.
				if (null == flashModes || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
					return false;
				else
					errorInfo = ErrorInfo.FLASHLIGHT_OK;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// mSurfaceView must already be set, because the preview needs a display target before it
		// starts.
		restartPreview(mSurfaceView.getHolder());
		return true;
	}

	@Override
	public void closeCamera() {
		HSLog.d(TAG, "closeCamera");
		if (null == mCamera)
			return;
		if (null != mSurfaceView && null != mSurfaceView.getHolder())
			mSurfaceView.getHolder().removeCallback(this);
		// The preview callback is cleared and the preview stopped before release, and the field is
		// nulled so a later openCamera opens a new camera.
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		try {
			mCamera.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mCamera = null;
	}

	@Override
	public boolean turnOn() {
		HSLog.d(TAG, "turnOn");
		if (null == mCamera)
			return false;
		try {
			Camera.Parameters localParams = mCamera.getParameters();
			if (null != localParams) {
				List<String> flashs = localParams.getSupportedFlashModes();
				if (null != flashs && flashs.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					localParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					mCamera.setParameters(localParams);
					// The elapsed nanoseconds are divided by 1e6 for the log, so 25,000,000 ns
					// prints as 25.0 ms.
					long startTime = System.nanoTime();

					// Start preview turns on the flash light and may take some time
					mCamera.startPreview();
					
					HSLog.d(TAG, "Start preview time: " + (System.nanoTime() - startTime) / 1e6f + " ms");
				}
			}
			// Returns true whenever no exception occurs, including when torch mode is not listed
			// and nothing was changed.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean turnOff() {
		HSLog.d(TAG, "turnOff");
		if (null == mCamera)
			return false;
		try {
			Camera.Parameters localParams = mCamera.getParameters();
			if (null != localParams) {
				List<String> flashModes = localParams.getSupportedFlashModes();
				if (null != flashModes && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
					localParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(localParams);
				}
			}
			// Only the flash mode changes here; the preview keeps running until closeCamera or
			// surfaceDestroyed stops it.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public ErrorInfo getError() {
		return errorInfo;
	}

	/**
	 * FlashlightManager calls this after a successful openCamera, so the surface callbacks below
	 * act on an open camera.
	 */
	public void initSurfaceView() {
		// Add a surfaceHolder to give the camera a preview surface to receive
		// preview images
		if (null == mSurfaceView)
			return;
		HSLog.d(TAG, "initSurfaceView");
		mSurfaceView.getHolder().addCallback(this);
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		HSLog.d(TAG, "initSurfaceView end");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		HSLog.d(TAG, "surfaceChanged");
		// Below Honeycomb a size change does not restart the preview; the preview started in
		// surfaceCreated is kept.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			restartPreview(holder);
		}
	}

	/**
	 * A failed stop is only logged, since the preview may not be running yet; mCamera must be
	 * non-null.
	 */
	public void restartPreview(SurfaceHolder holder) {
		HSLog.d(TAG, "restartPreview");
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
			HSLog.d(TAG, "Error stopping camera preview: " + e.getMessage());
		}
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			HSLog.d(Constants.GLOBAL_TAG, "Error starting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		HSLog.d(TAG, "surfaceCreated");
		try {
			// Any exception here, including one from a null camera, is only printed.
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		HSLog.d(TAG, "surfaceDestroyed");
		if (null == mCamera)
			return;
		if (null != mSurfaceView && null != mSurfaceView.getHolder())
			mSurfaceView.getHolder().removeCallback(this);
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		// Unlike closeCamera, release is not guarded, and afterwards turnOn returns false until
		// openCamera runs again.
		mCamera.release();
		mCamera = null;
	}

	@Override
	public void setSurfaceView(SurfaceView surfaceView) {
		HSLog.d(TAG, "setSurfaceView");
		mSurfaceView = surfaceView;
		// With a camera already open, the new holder becomes its preview display at once.
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(mSurfaceView.getHolder());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
