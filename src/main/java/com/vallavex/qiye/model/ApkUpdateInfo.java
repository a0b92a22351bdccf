/*
 * Static fields describing one app update, shared by the whole process.
 */
package com.vallavex.qiye.model;

import android.content.Intent;

public class ApkUpdateInfo {
	public static String downloadURL;
	public static String packageName;
	public static String serverVersionName;
	public static String appName;
	public static String downloadDir;
	public static Intent updateIntent;
}
