package com.tormerio.flashlight;

import android.os.Build;
import android.util.Log;

import com.tormerio.commons.utils.HSLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Flashlight manager that provides public APIs to turn on/off flashlight.
 */
public class FlashlightManager {
	private static final String TAG = FlashlightManager.class.getName();

	public static final String PREF_KEY_SUPPORT_FLASHLIGHT = "PREF_KEY_SUPPORT_FLASHLIGHT";

	/**
	 * Device types are chosen in loadDevice() from Build manufacturer and model; anything
	 * unmatched uses DEVICE_TYPE_MAJORITY.
	 */
	private static final int DEVICE_TYPE_MAJORITY = 0;
	private static final int DEVICE_TYPE_MOTO_DROID = 1;
	private static final int DEVICE_TYPE_SAMSUNG_S5830_P1000 = 2;
	private static final int DEVICE_TYPE_SAMSUNG_I500 = 3;
	@SuppressWarnings("unused")
	private static final int DEVICE_TYPE_SONY_E6653 = 4;

	private Flashlight mLightDevice = null;
	private boolean mSupportFlashlight = true;
	private boolean mOn = false;
	/**
	 * Created with the manager so a preview surface already exists when a device driver asks for
	 * one.
	 */
	private FloatWindowManager mWindowManager = new FloatWindowManager();
	private boolean initialized = false;
	/**
	 * Copy-on-write so a listener may add or remove listeners from inside its callback without a
	 * ConcurrentModificationException.
	 */
	private final List<FlashlightStatusListener> mListeners = new CopyOnWriteArrayList<FlashlightStatusListener>();

	private static FlashlightManager sInstance;

	/**
	 * Synchronized so only one manager is built; each construction adds another floating window.
	 */
	public synchronized static FlashlightManager getInstance() {
		if (sInstance == null) {
			sInstance = new FlashlightManager();
		}
		return sInstance;
	}

	private FlashlightManager() {
		mWindowManager.createFloatWindow();
	}

	/**
	 * Should be called before calling turnOn, this will check the device info
	 * and prepare the light device to be turned on/off.
	 */
	public boolean init() {
		if (initialized)
			return true;
		// A device kept from an earlier failed open is retried without running device detection
		// again.
		if (mLightDevice != null) {
			initialized = mLightDevice.openCamera();
			return initialized;
		}
		if (!loadDevice()) {
			return false;
		}
		// For majority devices the probe in getFlashlight() already opened the camera, so this
		// returns at once.
		if (!mLightDevice.openCamera()) {
			return false;
		}
		// Surface callbacks are registered only after the camera is open, so surface events have a
		// camera to attach the preview to.
		if (mLightDevice instanceof FlashlightTorchMode) {
			((FlashlightTorchMode) mLightDevice).initSurfaceView();
		}
		initialized = true;
		return initialized;
	}

	/**
	 * Gets the error info for flashlight.
	 */
	public ErrorInfo getErrorInfo() {
		// Needs a loaded device; release() sets it to null.
		return mLightDevice.getError();
	}

	/**
	 * Turns on the flashlight, call to {@link #init()} is required.
	 * 
	 * @return If succeeded or failed.
	 */
	public boolean turnOn() {
		if (mLightDevice == null) {
			init();
		}
		boolean result = mLightDevice.turnOn();
		// State and listeners change only when the device reports success.
		if (result) {
			mOn = true;
			notifyListeners(true);
		}
		return result;
	}

	/**
	 * Turns off the flashlight.
	 * 
	 * @return If succeeded.
	 */
	public boolean turnOff() {
		// With no device loaded nothing can be lit, so this counts as success and listeners still
		// hear "off".
		boolean result = true;
		if (null != mLightDevice)
			result = mLightDevice.turnOff();
		if (result) {
			mOn = false;
			notifyListeners(false);
		}
		return result;
	}

	private void notifyListeners(boolean isOn) {
		for (FlashlightStatusListener listener : mListeners) {
			listener.flashlightStatusChanged(isOn);
		}
	}

	/**
	 * Checks if the device supports flashlight.
	 */
	public boolean supportFlashlight() {
		return mSupportFlashlight;
	}

	/**
	 * Checks if the flashlight is ON for the current running session but not
	 * ensuring for the whole device lifetime.
	 */
	public boolean isOn() {
		return mOn;
	}

	/**
	 * Releases the light device; {@link #init()} has to be called again before use.
	 */
	public void release() {
		// Clearing the flag makes the next init() run full device detection, since the device is
		// dropped too.
		initialized = false;
		if (mLightDevice != null) {
			mLightDevice.closeCamera();
			mLightDevice = null;
		}
	}

	public void addListener(FlashlightStatusListener listener) {
		mListeners.add(listener);
	}

	public void removeListener(FlashlightStatusListener listener) {
		mListeners.remove(listener);
	}

	private boolean loadDevice() {
		int sdkInt = Build.VERSION.SDK_INT;
		String manufacturer = Build.MANUFACTURER;
		String brand = Build.BRAND;
		String model = Build.MODEL;

		HSLog.d(TAG, "System SDK version: " + sdkInt);
		HSLog.d(TAG, "Manufacturer: " + manufacturer);
		HSLog.d(TAG, "Brand: " + brand);
		HSLog.d(TAG, "Model: " + model);

		// Only the listed Samsung and Motorola models get dedicated drivers; all others probe
		// torch mode, then flash-on mode.
		if (Constants.SAM_SUNG_MANUFACTOR.equalsIgnoreCase(manufacturer)) {
			if (Constants.SAMSUNG_GT_S5830.equalsIgnoreCase(model) || Constants.SAMSUNG_GT_P1000.equalsIgnoreCase(model)) {
				return loadDevice(DEVICE_TYPE_SAMSUNG_S5830_P1000);
			} else if (Constants.SAMSUNG_SCH_I500.equalsIgnoreCase(model)) {
				return loadDevice(DEVICE_TYPE_SAMSUNG_I500);
			}
		}

		if (Constants.MOTO_MANUFACTOR.equalsIgnoreCase(manufacturer) && Constants.MOTO_DROID.equalsIgnoreCase(model)) {
			return loadDevice(DEVICE_TYPE_MOTO_DROID);
		}
		return loadDevice(DEVICE_TYPE_MAJORITY);
	}

	/**
	 * Every branch except MAJORITY reports success; their hardware is only checked later in
	 * openCamera().
	 */
	private boolean loadDevice(int deviceType) {
		Log.d(TAG, "loadDevice deviceType is " + deviceType);
		boolean isLoad = true;
		switch (deviceType) {
		case DEVICE_TYPE_MAJORITY:
			isLoad = getFlashlight();
			break;
		case DEVICE_TYPE_MOTO_DROID:
			mLightDevice = new MotoFlashlight();
			break;
		case DEVICE_TYPE_SAMSUNG_S5830_P1000:
			mLightDevice = new SamsungFlashlightOne();
			break;
		case DEVICE_TYPE_SAMSUNG_I500:
			mLightDevice = new SamsungFlashlightTwo();
			mLightDevice.setSurfaceView(mWindowManager.getSurfaceView());
			break;
		default:
			break;
		}
		return isLoad;
	}

	private boolean getFlashlight() {
		HSLog.d(TAG, "getFlashlight");
		mLightDevice = new FlashlightTorchMode();// Torch is the default way.
		// Both candidates are opened here to test support, and a failed one is closed so the
		// camera is free for the next.
		mLightDevice.closeCamera();
		mLightDevice.setSurfaceView(mWindowManager.getSurfaceView());
		boolean isLoad = true;
		if (!mLightDevice.openCamera()) {
			// try another flash mode, to be compatible
			HSLog.d(TAG, "Trying to get flashlight supporting FLASH_MODE_ON");
			// Release the camera held by the torch attempt before flash-on mode opens it again.
			mLightDevice.closeCamera();
			mLightDevice = new FlashlightOnMode();
			mLightDevice.setSurfaceView(mWindowManager.getSurfaceView());
			if (!mLightDevice.openCamera()) {
				// Both modes failed: report no flashlight support and leave the camera released.
				mSupportFlashlight = false;
				isLoad = false;
				mLightDevice.closeCamera();
			}
		}
		return isLoad;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return new CloneNotSupportedException();
	}
}
