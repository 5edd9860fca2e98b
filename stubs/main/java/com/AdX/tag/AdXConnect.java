// Stand-in for the AD-X tracker SDK: it records and logs the key, the start and each event it is
// given, and sends nothing anywhere.
package com.AdX.tag;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdXConnect {

    private static final String TAG = "AdXConnect";

    public static String key;
    public static Context startContext;
    public static final List<List<Object>> events = new ArrayList<List<Object>>();

    public static void setKey(String adxKey) {
        key = adxKey;
        Log.i(TAG, "key " + adxKey);
    }

    public static void getAdXConnectInstance(Context context, boolean update, int logLevel) {
        startContext = context;
        Log.i(TAG, "start update=" + update + " logLevel=" + logLevel);
    }

    public static void getAdXConnectEventInstance(Context context, String... values) {
        List<Object> event = new ArrayList<Object>();
        event.add(context);
        event.addAll(Arrays.asList(values));
        events.add(event);
        Log.i(TAG, "event " + Arrays.toString(values));
    }
}
