package com.tormerio.app.framework;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the maker's Application base, which is not served: once the host has created the
 * application, getContext() returns its context.
 */
public class HSApplication extends Application {
	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}
}
