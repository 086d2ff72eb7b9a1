/*
 * Fires the flash by opening the camera, setting FLASH_MODE_ON, starting a preview and calling
 * autoFocus once. Each turnOn also posts a main-thread message that switches the flash mode back
 * to off 100 ms later. turnOff releases the camera entirely, so the next turnOn reopens it through
 * isAvailable, which also backs openCamera.
 */
package com.tormerio.flashlight;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import java.util.List;

public class SamsungFlashlightOne extends Flashlight {
	private Camera camera = null;
	/**
	 * Runs on the main looper; the null check matters because turnOff may release the camera
	 * before the delayed message arrives.
	 */
	private Handler autoFocusContinueHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (camera != null)
				setFlashModeOff();
		}

	};

	@Override
	public boolean openCamera() {
		return isAvailable();
	}

	@Override
	public void closeCamera() {
		releaseCamera();
	}

	@Override
	public boolean turnOn() {
		// Reopens the camera when an earlier turnOff released it.
		if (!isAvailable())
			return false;
		setFlashModeOn();
		// Failures from preview or autofocus are printed and true is still returned.
		try {
			camera.startPreview();
			camera.autoFocus(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The message runs setFlashModeOff 100 ms after this call.
		autoFocusContinueHandler.sendEmptyMessageDelayed(0, 100L);
		return true;
	}

	@Override
	public boolean turnOff() {
		releaseCamera();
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
		// No flash-mode check is done: any camera that opens is reported as FLASHLIGHT_OK.
		errorInfo = ErrorInfo.FLASHLIGHT_NOT_EXIST;
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			errorInfo = ErrorInfo.FLASHLIGHT_USING;
			e.printStackTrace();
			return false;
		}
		errorInfo = ErrorInfo.FLASHLIGHT_OK;
		return true;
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
			Camera.Parameters cameraParams = camera.getParameters();
			if (null != cameraParams) {
				List<String> flashs = cameraParams.getSupportedFlashModes();
				if (null != flashs && flashs.contains(Camera.Parameters.FLASH_MODE_OFF)) {
					cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(cameraParams);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Release errors are printed and the field is still nulled, so the next isAvailable opens a
	 * new camera.
	 */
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
