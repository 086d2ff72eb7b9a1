package com.tormerio.flashlight;

import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceView;

import java.util.List;

/**
 * Flashlight for majority devices that supports FLASH_MODE_ON
 */
public class FlashlightOnMode extends Flashlight {

	// Camera is just for using flashlight.
	// To use flashlight, the following operations of camera are required(the
	// order matters a lot):
	// 1. camera = Camera.open();
	// 2. camera.setParameters(xxx), xxx should be with a flash mode like
	// FLASH_MODE_ON in this case.
	// 3. camera.startPreview();
	private Camera camera = null;
	/**
	 * Keeps the preview/autofocus loop in turnOn() running; cleared by turnOff() or by any
	 * exception inside the loop.
	 */
	private volatile boolean bAutoGoon = true;

	/**
	 * The lifetime of camera object should be managed by caller, so we create
	 * camera in {@link #openCamera()} and release camera in
	 * {@link #closeCamera()}
	 */
	@Override
	public boolean openCamera() {
		// Opens the camera and checks for FLASH_MODE_ON; the camera stays held even when false is
		// returned, so callers must close it.
		return isAvailable();
	}

	@Override
	public void closeCamera() {
		releaseCamera();
	}

	@Override
	public boolean turnOn() {
		if (null == camera)
			return false;
		bAutoGoon = true;
		setFlashModeOn();
		// Restarts preview and autofocus every 50 ms to keep the flash lit; the first exception
		// ends the loop, including the one from a null camera after closeCamera().
		new Thread() {
			public void run() {
				while (bAutoGoon) {
					try {
						camera.startPreview();
						camera.autoFocus(null);
						Thread.sleep(50);
					} catch (Exception e) {
						bAutoGoon = false;
						e.printStackTrace();
						break;
					}
				}

			};
		}.start();
		// With a camera open, reports success without checking whether FLASH_MODE_ON was applied.
		return true;
	}

	@Override
	public boolean turnOff() {
		// Clearing the flag ends the background loop after its current pass.
		bAutoGoon = false;
		setFlashModeOff();
		return true;
	}

	@Override
	public ErrorInfo getError() {
		return errorInfo;
	}

	@Override
	public void setSurfaceView(SurfaceView surfaceView) {

	}

	private boolean isAvailable() {
		if (null != camera)
			return true;
		errorInfo = ErrorInfo.FLASHLIGHT_NOT_EXIST;
		try {
			camera = Camera.open();
			if (null == camera) {
				// The no-argument open returns null when there is no back-facing camera, so from
				// API 9 every camera index is tried.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					int count = Camera.getNumberOfCameras();
					for (int i = 0; i < count; i++) {
						camera = Camera.open(i);
						if (camera != null)
							break;
					}
				}
			}
		} catch (RuntimeException e) {
			errorInfo = ErrorInfo.FLASHLIGHT_USING;
			e.printStackTrace();
			return false;
		}
		if (null == camera) {
			errorInfo = ErrorInfo.FLASHLIGHT_NOT_EXIST;
			return false;
		}
		try {
			Camera.Parameters localParams = camera.getParameters();
			// Without parameters support cannot be checked, so the camera is accepted while
			// errorInfo stays FLASHLIGHT_NOT_EXIST.
			if (null == localParams)
				return true;
			List<String> flashs = localParams.getSupportedFlashModes();
			if (null != flashs && flashs.contains(Camera.Parameters.FLASH_MODE_ON)) {
				errorInfo = ErrorInfo.FLASHLIGHT_OK;
				return true;
			}
			return false;

		} catch (RuntimeException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void setFlashModeOn() {
		if (null == camera)
			return;
		try {
			Camera.Parameters localParams = camera.getParameters();
			if (null != localParams) {
				List<String> flashs = localParams.getSupportedFlashModes();
				if (null != flashs && flashs.contains(Camera.Parameters.FLASH_MODE_ON)) {
					localParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					camera.setParameters(localParams);
					camera.startPreview();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setFlashModeOff() {
		if (null == camera)
			return;
		try {
			Camera.Parameters localParams = camera.getParameters();
			if (null != localParams) {
				List<String> flashs = localParams.getSupportedFlashModes();
				if (null != flashs && flashs.contains(Camera.Parameters.FLASH_MODE_OFF)) {
					localParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(localParams);
					camera.stopPreview();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void releaseCamera() {
		if (null == camera)
			return;
		try {
			camera.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		camera = null;
	}
}
