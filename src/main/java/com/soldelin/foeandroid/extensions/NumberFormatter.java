/*
 * Formats an int using the device default locale's digit grouping.
 */
package com.soldelin.foeandroid.extensions;

import java.text.NumberFormat;

public class NumberFormatter {
	public static String formatWithLocale(int number) {
		return NumberFormat.getInstance().format(number);
	}
}
