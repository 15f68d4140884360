/*
 * Wraps Android's warning-level Log.w with either a fixed tag or a tag given by the caller.
 */
package com.zalrovex.log;

import android.util.Log;

public class MyLog {

	public static void show(String info) {
		Log.w("测试输出", info);
	}

	public static void show(String tag, String info) {
		Log.w(tag, info);
	}

	public static void myShow(String info) {
		Log.w("MyLog", info);
	}
}
