package com.peldelia.gamelunesdk.util;

import android.util.Log;

/**
 * Log switch of the SDK: nothing is written until setLOG(true).
 */
public class MLog {
    private static boolean LOG = false;

    public static void setLOG(boolean log) {
        LOG = log;
    }

    public static void i(String tag, String msg) {
        if (LOG) Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (LOG) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (LOG) Log.e(tag, msg);
    }
}
