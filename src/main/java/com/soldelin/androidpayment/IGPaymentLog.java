/*
 * Passes payment log lines straight to android.util.Log at debug, info and error level; the error
 * call can also take a throwable, whose stack trace Log then prints.
 */
package com.soldelin.androidpayment;

import android.util.Log;

/**
 * Logging of the payment library, handed to android.util.Log.
 */
public class IGPaymentLog {

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}

	public static void e(String tag, String message, Throwable throwable) {
		Log.e(tag, message, throwable);
	}
}
