/*
 * Runs the flashlight library as an app would, on a Robolectric device whose manufacturer, model
 * and flash modes come from -D properties. It first fakes the device through Build, the camera
 * parameters and, for one manufacturer, a "hardware" binder service. It then drives the manager
 * through init, turnOn and turnOff, printing each result beside the flash mode and service state
 * that call left.
 */
package com.tormerio.flashlight;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Build;
import android.os.IHardwareService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;

import java.time.Duration;

/**
 * The library as an app calls it, on a device set from -D properties:
 * mvn -q test -Dtest=FlashlightExample [-Dmanufacturer=samsung -Dmodel=GT-S5830] [-Dmodes=auto,on,off]
 */
@RunWith(RobolectricTestRunner.class)
public class FlashlightExample {

	@Test
	public void run() {
		// The host's part: the device.
		String manufacturer = System.getProperty("manufacturer", Build.MANUFACTURER);
		String modes = System.getProperty("modes", "off,on,torch");
		ShadowBuild.setManufacturer(manufacturer);
		ShadowBuild.setModel(System.getProperty("model", Build.MODEL));
		Camera camera = Camera.open();
		Camera.Parameters device = camera.getParameters();
		// An empty -Dmodes= gives no modes at all, because "".split(",") would instead return
		// [""], a single mode named "".
		shadowOf(device).setSupportedFlashModes(modes.isEmpty() ? new String[0] : modes.split(","));
		camera.release();
		IHardwareService.Stub hardware = new IHardwareService.Stub();
		// Only the manufacturer in Constants.MOTO_MANUFACTOR, compared ignoring case, gets the
		// service registered; for any other the stub stays unregistered and shows() reports false
		// for it.
		if (Constants.MOTO_MANUFACTOR.equalsIgnoreCase(manufacturer)) {
			ShadowServiceManager.addBinderService("hardware", IHardwareService.class, hardware);
		}
		System.out.println("Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", flash modes: " + device.getSupportedFlashModes());

		// The app's part.
		FlashlightManager manager = FlashlightManager.getInstance();
		manager.addListener(on -> System.out.println("listener heard: " + on));
		boolean ready = manager.init();
		System.out.println("init(): " + ready);
		if (!ready) {
			System.out.println("getErrorInfo(): " + manager.getErrorInfo() + ", supportFlashlight(): " + manager.supportFlashlight());
			return;
		}
		System.out.println("getErrorInfo(): " + manager.getErrorInfo());
		System.out.println("turnOn(): " + manager.turnOn() + ", isOn(): " + manager.isOn() + shows(device, hardware));
		// Runs the main-looper tasks due within 100 ms, so any delayed step posted after turnOn
		// shows up in the next printed line.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		System.out.println("100 ms later" + shows(device, hardware));
		System.out.println("turnOff(): " + manager.turnOff() + ", isOn(): " + manager.isOn() + shows(device, hardware));
		manager.release();
	}

	private static String shows(Camera.Parameters device, IHardwareService.Stub hardware) {
		return ", flash mode: " + device.getFlashMode() + ", hardware flashlight: " + hardware.isFlashlightEnabled();
	}
}
