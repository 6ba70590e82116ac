package com.peldelia.gamelunesdk.util;

import android.content.Context;

/**
 * Lets the SDK clean up (the float button) when the app crashes, then hands the crash on to the
 * handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private OncrashHandler oncrashHandler;

    public interface OncrashHandler {
        void onCrashHandler(Throwable ex);
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context, OncrashHandler oncrashHandler) {
        this.oncrashHandler = oncrashHandler;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        oncrashHandler.onCrashHandler(ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
