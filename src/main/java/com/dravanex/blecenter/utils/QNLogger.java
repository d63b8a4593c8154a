/*
 * Static wrappers that pass each message unchanged to android.util.Log at error, info or debug
 * level.
 */
package com.dravanex.blecenter.utils;

import android.util.Log;

/**
 * The library's log, written to android.util.Log.
 */
public final class QNLogger {

    /**
     * Tag for the one-argument logInteriorD, which has no caller tag to use.
     */
    private static final String INTERIOR_TAG = "BleCenter";

    private QNLogger() {
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Debug detail of the library's own workings.
     */
    public static void logInteriorD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInteriorD(String msg) {
        Log.d(INTERIOR_TAG, msg);
    }

}
