/*
 * Reports whether the external storage state string equals MEDIA_MOUNTED.
 */
package com.branevia.neptunecontrol.utils;

import android.os.Environment;

public class AndroidUtils {
	/**
	 * 判断sdcard是否可用
	 * 
	 * @return
	 */
	public static boolean avaiableSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
