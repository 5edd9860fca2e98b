/*
 * Reads the display metrics of the running foeandroid activity once, in the constructor, and
 * derives physical width, height and diagonal in inches by dividing pixel counts by densityDpi.
 * Device name, build id and OS release come straight from Build. The constructor needs
 * foeandroid.onCreate to have set the static activity first.
 */
package com.soldelin.foeandroid;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

public class AndroidDisplayMetrics {

    private Activity m_activity;
    private DisplayMetrics m_metrics;

    public AndroidDisplayMetrics()
    {
        // getActivity returns null until foeandroid.onCreate assigns it, so constructing this
        // class earlier fails on the next line.
        m_activity = foeandroid.getActivity();
        m_metrics = m_activity.getResources().getDisplayMetrics();
    }

    public int getDisplayDensity()
    {
        return m_metrics.densityDpi;
    }

    public int getScreenHeight()
    {
        return m_metrics.heightPixels;
    }

    public int getScreenWidth()
    {
        return m_metrics.widthPixels;
    }

    /**
     * Diagonal in inches from the width and height in inches; for example 3 in by 4 in gives 5 in.
     */
    public double getDisplaySize()
    {
        return Math.sqrt(Math.pow(getDisplayHeight(), 2) + Math.pow(getDisplayWidth(), 2));
    }

    public double getDisplayHeight()
    {
        // For example, 1920 pixels at 480 dpi gives 4.0 inches.
        return (double)m_metrics.heightPixels/m_metrics.densityDpi;
    }

    public double getDisplayWidth()
    {
        return (double)m_metrics.widthPixels/m_metrics.densityDpi;
    }

    public double getResulutionClass()
    {
        // Returns scaledDensity, the density factor with the user's font scale applied.
        return m_metrics.scaledDensity;
    }

    public String getName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive; when the model already starts with the manufacturer, only
        // the model is used, so the name is not repeated.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public String getDeviceID() {
        return Build.ID;
    }

    public String getOSVersion(){
        return Build.VERSION.RELEASE;
    }

    private String capitalize(String s) {
        // Null or empty input gives an empty string instead of an exception.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
