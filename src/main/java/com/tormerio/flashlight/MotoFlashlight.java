package com.tormerio.flashlight;

import android.os.IBinder;
import android.view.SurfaceView;

import java.lang.reflect.Method;

/**
 * {@link Flashlight} implementation specifically built for Moto.
 */
public class MotoFlashlight extends Flashlight {
	/**
	 * Hardware service proxy and its setFlashlightEnabled method, looked up by reflection in
	 * openCamera().
	 */
	private Object svc = null;
	private Method setFlashlightEnabled = null;

	@Override
	public boolean openCamera() {

		try {
			Class sm;
			Method asInterface;
			Method getService;
			Class hwsstub;
			Object hwBinder;
			Class proxy;

			// Stays FLASHLIGHT_NOT_EXIST if any lookup below yields null or throws.
			errorInfo = ErrorInfo.FLASHLIGHT_NOT_EXIST;
			// Get class
			sm = Class.forName("android.os.ServiceManager");
			if (null == sm) {
				return false;
			}
			// Get getService method
			getService = sm.getMethod("getService", String.class);
			// Get the hardware service binder
			hwBinder = getService.invoke(null, "hardware");

			if (null == hwBinder) {
				return false;
			}

			// Try to get stub
			hwsstub = Class.forName("android.os.IHardwareService$Stub");
			if (null == hwsstub) {
				return false;
			}

			// Get stub.asInterface
			asInterface = hwsstub.getMethod("asInterface", IBinder.class);
			if (null == asInterface) {
				return false;
			}

			// Connect to service
			svc = asInterface.invoke(null, hwBinder);
			if (null == svc) {
				return false;
			}

			// Get proxy
			proxy = svc.getClass();
			if (null == proxy) {
				return false;
			}

			// Find setFlashlightEnabled method
			setFlashlightEnabled = proxy.getMethod("setFlashlightEnabled", Boolean.TYPE);
			if (null == setFlashlightEnabled) {
				return false;
			}

		} catch (Exception e) {
			errorInfo = ErrorInfo.FLASHLIGHT_NOT_EXIST;
			return false;
		}

		errorInfo = ErrorInfo.FLASHLIGHT_OK;
		return true;
	}

	@Override
	public void closeCamera() {
		// No camera is held; dropping the references makes turnOn() and turnOff() do nothing.
		svc = null;
		setFlashlightEnabled = null;

	}

	@Override
	public boolean turnOn() {
		// Before openCamera() succeeds this does nothing and reports false.
		if (null != setFlashlightEnabled) {
			// Call method to turn flashlight on
			try {
				setFlashlightEnabled.invoke(svc, true);
			} catch (Exception e) {
				return false;
			}
		}
		return null != setFlashlightEnabled;
	}

	@Override
	public boolean turnOff() {
		if (null != setFlashlightEnabled) {
			// Call method to turn flashlight off
			try {
				setFlashlightEnabled.invoke(svc, false);
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void setSurfaceView(SurfaceView surfaceView) {

	}

	@Override
	public ErrorInfo getError() {
		return errorInfo;
	}

}
