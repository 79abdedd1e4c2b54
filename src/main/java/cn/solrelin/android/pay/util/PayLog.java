/*
 * Sends payment log messages to Android's error log under one fixed tag.
 */
package cn.solrelin.android.pay.util;

import android.util.Log;

public class PayLog {

	private static final String TAG = "PayLog";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
