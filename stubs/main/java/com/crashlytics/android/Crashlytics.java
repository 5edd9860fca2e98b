// Stand-in for the Crashlytics kit of Fabric: a kit with no behaviour.
package com.crashlytics.android;

public class Crashlytics {
}
