package com.soldelin.foeandroid;

import java.util.Locale;

public class System {
	
	/** return @link{String} country code or 'en' on failure */
	public static String getRegion() {
		// Devices with no country set return an empty string, which falls back to "en".
		String result = Locale.getDefault().getCountry().toLowerCase();

		if (result.isEmpty()) {
			result = "en";
		}

		return result;
	}

	/** return @link{String} language code or 'en' on failure */
	public static String getLanguage() {
		// An empty language falls back to "en".
		String result = Locale.getDefault().getLanguage().toLowerCase();

		if (result.isEmpty()) {
			result = "en";
		}

		return result;
	}
}
