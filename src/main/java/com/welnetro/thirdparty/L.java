/*
 * Forwards debug messages with their tag straight to Android's Log.d.
 */
package com.welnetro.thirdparty;

import android.util.Log;

/**
 * 日志输出
 */
public class L {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
