// Stand-in for the Crashlytics NDK kit of Fabric: a kit with no behaviour.
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {
}
