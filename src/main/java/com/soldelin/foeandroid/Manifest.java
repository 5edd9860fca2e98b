/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.soldelin.foeandroid;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.soldelin.foeandroid.permission.C2D_MESSAGE";
    }
}
