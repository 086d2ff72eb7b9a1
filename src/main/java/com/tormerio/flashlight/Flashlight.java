package com.tormerio.flashlight;

import android.view.SurfaceView;

/**
 * This class is responsible for turning on/off flashlight of a specific device.
 */
public abstract class Flashlight {

	/**
	 * Set by each subclass in {@link #openCamera()}.
	 */
	protected ErrorInfo errorInfo;

	/**
	 * Returns true when the flash can be driven; on false, getError() tells why.
	 */
	public abstract boolean openCamera();

	public abstract void closeCamera();

	public abstract boolean turnOn();

	public abstract boolean turnOff();

	public abstract void setSurfaceView(SurfaceView surfaceView);

	public abstract ErrorInfo getError();

}
