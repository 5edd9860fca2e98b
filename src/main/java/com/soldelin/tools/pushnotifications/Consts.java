package com.soldelin.tools.pushnotifications;

/**
 * General constants class
 *
 */
public class Consts {

	/** debug flag **/
    public final static boolean DEBUG = true;

    /** Name for the shared preferences **/
    public static final String PREFS_NAME = "IgPrefs";
}
