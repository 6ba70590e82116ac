package com.peldelia.gamelunesdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler on the main looper that hands each message to the given callback, so answers of the
 * request threads reach the UI thread.
 */
public class WeakHandler {
    private final Handler handler;

    public WeakHandler(Handler.Callback callback) {
        handler = new Handler(Looper.getMainLooper(), callback);
    }

    public boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    public Handler getHandler() {
        return handler;
    }
}
