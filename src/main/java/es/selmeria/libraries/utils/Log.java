package es.selmeria.libraries.utils;

import cat.barcelonavisual.constants.BVConstants;

/**
 * Same calls as android.util.Log, but they write only while BVConstants.USE_LOG is true. With it
 * false every call does nothing.
 */
public class Log {

	public static void d(String tag, String msg) {
		if (BVConstants.USE_LOG) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (BVConstants.USE_LOG) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (BVConstants.USE_LOG) {
			android.util.Log.e(tag, msg, tr);
		}
	}

	public static void i(String tag, String msg) {
		if (BVConstants.USE_LOG) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (BVConstants.USE_LOG) {
			android.util.Log.v(tag, msg);
		}
	}
}
