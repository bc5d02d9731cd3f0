/*
 * Wraps Log.v and Log.e under the fixed tag LOGTAG, printing only when IS_DEBUG, unboxed from
 * Constants.DEBUG at class load, is true.
 */
package com.branevia.neptunecontrol.utils;

import android.util.Log;

import com.branevia.neptunecontrol.common.Constants;

/**
 * 日志输出类
 */
public class Logs {

	public final static String LOGTAG = "Audio Control";
	public static final boolean IS_DEBUG = Constants.DEBUG;

	/**
	 * DEBUG模式下输出
	 * 
	 * @param msg
	 *            需要输出的信息
	 */
	public static void v(String msg) {
		if (IS_DEBUG) {
			Log.v(LOGTAG, msg);
		}
	}

	public static void e(String msg) {
		if (IS_DEBUG) {
			Log.e(LOGTAG, msg);
		}
	}

}
