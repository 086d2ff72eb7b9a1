package com.tormerio.commons.utils;

import android.util.Log;

/**
 * Stand-in for the maker's log helper, which is not served: logs through android.util.Log.
 */
public class HSLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
