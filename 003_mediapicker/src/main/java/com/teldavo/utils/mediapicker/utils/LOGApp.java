/*
 * Wraps android.util.Log and System.out so that each call does nothing while the static ENABLE_LOG
 * flag is false. The flag is public and mutable, so any code can turn logging off for the whole
 * process.
 */
package com.teldavo.utils.mediapicker.utils;

import android.util.Log;

public class LOGApp {

	public static boolean ENABLE_LOG = true;

	public static void v(String strTag, String strMessage) {
		if (ENABLE_LOG)
			Log.v(strTag, strMessage);
	}

	public static void d(String strTag, String strMessage) {
		if (ENABLE_LOG)
			Log.d(strTag, strMessage);
	}

	public static void e(String strTag, String strMessage) {
		if (ENABLE_LOG)
			Log.e(strTag, strMessage);
	}

	public static void w(String strTag, String strMessage) {
		if (ENABLE_LOG)
			Log.w(strTag, strMessage);
	}
	
	public static void i(String strTag, String strMessage) {
		if (ENABLE_LOG)
			Log.i(strTag, strMessage);
	}

    public static void println(String strMessage) {
        if (ENABLE_LOG)
            System.out.println(strMessage);
    }

}
