/*
 * Builds a 1x1 pixel floating window at the bottom-left corner that holds a SurfaceView, so
 * camera-based flashlights get a preview surface. FlashlightManager creates the window in its
 * constructor and passes the view to its devices through getSurfaceView, which rebuilds the window
 * when the layout reference is null. dismissFloatWindow removes the window and clears both
 * references.
 */
package com.tormerio.flashlight;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.utils.HSLog;

public class FloatWindowManager {

    private static final String TAG = FloatWindowManager.class.getName();
	private final int WIDTH_PX = 1;
	private final int HEIGHT_PX = 1;

	private static FloatWindowManager sInstance;
	private WindowManager mWindowManager;
	private RelativeLayout mFloatWindowLayout = null;
	private SurfaceView mFloatFlashLightView = null;

	/**
	 * The check is on the layout, not the view, so after a failed add each call builds a new
	 * layout and view.
	 */
	public SurfaceView getSurfaceView() {
		if (mFloatWindowLayout == null) {
			createFloatWindow();
		}
		return mFloatFlashLightView;
	}

	public void dismissFloatWindow() {
		if (mFloatWindowLayout != null) {
			getWindowManager().removeView(mFloatWindowLayout);
			mFloatWindowLayout = null;
			// Both references are cleared so that the next getSurfaceView builds a fresh window.
			mFloatFlashLightView = null;
		}
	}

	public void createFloatWindow() {
        HSLog.d(TAG, "createFloatWindow");
		WindowManager windowManager = getWindowManager();
		mFloatWindowLayout = new RelativeLayout(HSApplication.getContext());
		mFloatFlashLightView = new SurfaceView(HSApplication.getContext());

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WIDTH_PX, HEIGHT_PX);
		mFloatWindowLayout.addView(mFloatFlashLightView, layoutParams);

		WindowManager.LayoutParams smallWindowParams = new WindowManager.LayoutParams();
		smallWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		smallWindowParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch modal, so key input and touches outside the 1x1 pixel area
		// go to other windows.
		smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		smallWindowParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		smallWindowParams.width = WIDTH_PX;
		smallWindowParams.height = HEIGHT_PX;
		smallWindowParams.x = 0;
		smallWindowParams.y = 0;
		mFloatWindowLayout.setLayoutParams(smallWindowParams);
		// A failed add leaves no window to remove, and getSurfaceView() tries again; the SurfaceView
		// handed out meanwhile is not attached to a window.
		try {
			windowManager.addView(mFloatWindowLayout, smallWindowParams);
		} catch (Exception e) {
			// may catch exception when add failed
			mFloatWindowLayout = null;
		}
	}

	/**
	 * Synchronized so that the WindowManager lookup is done once and then reused.
	 */
	private synchronized WindowManager getWindowManager() {
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) HSApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}
}
