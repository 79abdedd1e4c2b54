/*
 * Stand-in for the China Mobile statistics SDK class com.chinaMobile.MobileAgent,
 * which is not available to this build. It only logs what it is told.
 */
package com.chinaMobile;

import android.content.Context;
import android.util.Log;

public class MobileAgent {

	private static final String TAG = "MobileAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}
}
