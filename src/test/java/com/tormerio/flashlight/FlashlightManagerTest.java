/*
 * Tests FlashlightManager under Robolectric by faking a phone and checking which driver init
 * picks, what flash mode or hardware state turnOn and turnOff leave, and which ErrorInfo and
 * listener calls result. Before each test, setUp clears the singleton and adds a recording
 * listener. Each test calls phone() before init, whose choice of driver follows the faked values.
 * Private fields are read by reflection to reach the chosen driver, its camera and the float
 * window's surface.
 */
package com.tormerio.flashlight;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.os.IHardwareService;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tormerio.app.framework.HSApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashlightManagerTest {
	/**
	 * Modes that include "torch"; with the "htc" build they are expected to select
	 * FlashlightTorchMode.
	 */
	private static final String[] TORCH = { "off", "on", "torch" };

	/**
	 * Each value the listener receives, in the order of the calls.
	 */
	private final List<Boolean> heard = new ArrayList<>();
	/**
	 * Parameters of a camera opened and released in setUp; phone() writes the supported modes into
	 * it, and tests read back from it the flash mode the manager set.
	 */
	private Camera.Parameters device;
	private FlashlightManager manager;

	@Before
	public void setUp() {
		// Without this, getInstance would return the previous test's manager with its device and
		// listeners still set.
		ReflectionHelpers.setStaticField(FlashlightManager.class, "sInstance", null);
		Camera camera = Camera.open();
		device = camera.getParameters();
		camera.release();
		manager = FlashlightManager.getInstance();
		manager.addListener(heard::add);
	}

	/**
	 * Called with no modes, it sets an empty list, which is the case noFlashIsReported relies on.
	 */
	private void phone(String manufacturer, String model, String... modes) {
		ShadowBuild.setManufacturer(manufacturer);
		ShadowBuild.setModel(model);
		shadowOf(device).setSupportedFlashModes(modes);
	}

	private Object driver() {
		return ReflectionHelpers.getField(manager, "mLightDevice");
	}

	/**
	 * The field name depends on the driver: "mCamera" in the torch-mode and SCH-I500 tests,
	 * "camera" in the flash-on and GT-S5830 tests.
	 */
	private Camera camera(String field) {
		return ReflectionHelpers.getField(driver(), field);
	}

	private SurfaceView windowSurface() {
		FloatWindowManager window = ReflectionHelpers.getField(manager, "mWindowManager");
		return window.getSurfaceView();
	}

	@Test
	public void torchPhonePreviewsOnTheFloatWindow() {
		phone("htc", "one", TORCH);
		assertTrue(manager.init());
		assertTrue(driver() instanceof FlashlightTorchMode);
		ShadowCamera camera = shadowOf(camera("mCamera"));
		assertSame(windowSurface().getHolder(), camera.getPreviewDisplay());
		assertTrue(camera.isPreviewing());
		assertEquals(ErrorInfo.FLASHLIGHT_OK, manager.getErrorInfo());
		assertTrue(manager.supportFlashlight());
	}

	@Test
	public void turnOnAndOffTellListeners() {
		phone("htc", "one", TORCH);
		List<Boolean> removed = new ArrayList<>();
		FlashlightStatusListener listener = removed::add;
		manager.addListener(listener);
		manager.removeListener(listener);
		manager.init();
		assertTrue(manager.turnOn());
		assertEquals("torch", device.getFlashMode());
		assertTrue(manager.isOn());
		assertTrue(manager.turnOff());
		assertEquals("off", device.getFlashMode());
		assertFalse(manager.isOn());
		assertEquals(Arrays.asList(true, false), heard);
		assertTrue(removed.isEmpty());
	}

	/**
	 * phone() is not called, so Build and the flash modes keep Robolectric's defaults, and with
	 * those init is expected to fall back to FlashlightOnMode.
	 */
	@Test
	public void phoneWithoutTorchFallsBackToFlashOn() throws InterruptedException {
		assertTrue(manager.init());
		assertTrue(driver() instanceof FlashlightOnMode);
		ShadowCamera camera = shadowOf(camera("camera"));
		manager.turnOn();
		assertEquals("on", device.getFlashMode());
		// Polls up to 100 times at 10 ms, about one second, and stops as soon as autofocus is
		// requested; if it never is, the assertion below fails.
		for (int i = 0; i < 100 && !camera.hasRequestedAutoFocus(); i++) {
			Thread.sleep(10);
		}
		assertTrue(camera.isPreviewing());
		assertTrue(camera.hasRequestedAutoFocus());
		manager.turnOff();
		assertEquals("off", device.getFlashMode());
	}

	@Test
	public void noFlashIsReported() {
		phone("htc", "one");
		assertFalse(manager.init());
		assertFalse(manager.supportFlashlight());
		assertEquals(ErrorInfo.FLASHLIGHT_NOT_EXIST, manager.getErrorInfo());
	}

	@Test
	public void samsungS5830FlashesThenTurnsModeOff() {
		phone("samsung", "GT-S5830", "auto", "on", "off");
		assertTrue(manager.init());
		assertTrue(driver() instanceof SamsungFlashlightOne);
		manager.turnOn();
		ShadowCamera camera = shadowOf(camera("camera"));
		assertEquals("on", device.getFlashMode());
		assertTrue(camera.isPreviewing());
		assertTrue(camera.hasRequestedAutoFocus());
		// turnOff has not run yet, so the "off" seen after idling comes from a task posted on the
		// main looper within 100 ms of turnOn.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("off", device.getFlashMode());
		manager.turnOff();
		assertTrue(camera.isReleased());
	}

	@Test
	public void samsungI500KeepsTorchWithAutofocus() {
		phone("samsung", "SCH-I500", TORCH);
		assertTrue(manager.init());
		assertSame(windowSurface(), ReflectionHelpers.getField(driver(), "surfaceView"));
		manager.turnOn();
		ShadowCamera camera = shadowOf(camera("mCamera"));
		assertEquals("torch", device.getFlashMode());
		assertTrue(camera.hasRequestedAutoFocus());
		manager.turnOff();
		assertEquals("off", device.getFlashMode());
		assertTrue(camera.isReleased());
	}

	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		static boolean busy;

		@Implementation
		protected static Camera open() {
			if (busy)
				throw new RuntimeException("Fail to connect to camera service");
			return ShadowCamera.open();
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void samsungI500WithTheCameraBusyStaysOff() {
		phone("samsung", "SCH-I500", TORCH);
		BusyCamera.busy = true;
		assertFalse(manager.init());
		assertEquals(ErrorInfo.FLASHLIGHT_USING, manager.getErrorInfo());
		assertFalse(manager.turnOn());
		assertFalse(manager.isOn());
		assertTrue(heard.isEmpty());
	}

	@Test
	public void motoDroidNeedsTheHardwareServiceThenRetriesIt() {
		phone("motorola", "droid");
		assertFalse(manager.init());
		assertEquals(ErrorInfo.FLASHLIGHT_NOT_EXIST, manager.getErrorInfo());
		IHardwareService.Stub hardware = new IHardwareService.Stub();
		ShadowServiceManager.addBinderService("hardware", IHardwareService.class, hardware);
		assertTrue(manager.init());
		manager.turnOn();
		assertTrue(hardware.isFlashlightEnabled());
		manager.turnOff();
		assertFalse(hardware.isFlashlightEnabled());
	}

	@Test
	public void releaseThenInitDetectsTheDeviceAnew() {
		phone("htc", "one", TORCH);
		manager.init();
		ShadowCamera camera = shadowOf(camera("mCamera"));
		manager.release();
		assertTrue(camera.isReleased());
		phone("samsung", "GT-P1000", TORCH);
		assertTrue(manager.init());
		assertTrue(driver() instanceof SamsungFlashlightOne);
	}

	@Test
	public void turnOffWithNoDeviceStillTellsListeners() {
		assertTrue(manager.turnOff());
		assertEquals(Arrays.asList(false), heard);
	}

	@Test
	public void floatWindowHoldsTheSurfaceUntilDismissed() {
		ShadowWindowManagerImpl windows = Shadow.extract(HSApplication.getContext().getSystemService(Context.WINDOW_SERVICE));
		FloatWindowManager window = new FloatWindowManager();
		window.createFloatWindow();
		SurfaceView surface = window.getSurfaceView();
		List<View> views = windows.getViews();
		ViewGroup added = (ViewGroup) views.get(views.size() - 1);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) added.getLayoutParams();
		assertSame(surface, added.getChildAt(0));
		assertEquals(WindowManager.LayoutParams.TYPE_PHONE, params.type);
		assertEquals(1, params.width);
		assertEquals(1, params.height);
		window.dismissFloatWindow();
		assertFalse(windows.getViews().contains(added));
		// After dismissal, getSurfaceView returns a different SurfaceView, so a surface fetched
		// earlier is no longer the current one.
		assertNotSame(surface, window.getSurfaceView());
		assertEquals(views.size(), windows.getViews().size());
	}

	/**
	 * Only dismissFloatWindow on the test thread can fail this test, because an exception in the
	 * worker ends that thread without failing the test.
	 */
	@Test
	public void floatWindowThatFailedToAddIsDismissedQuietly() throws InterruptedException {
		FloatWindowManager window = new FloatWindowManager();
		// A thread with no Looper can't add a window.
		Thread worker = new Thread(window::createFloatWindow);
		worker.start();
		worker.join();
		window.dismissFloatWindow();
	}
}
