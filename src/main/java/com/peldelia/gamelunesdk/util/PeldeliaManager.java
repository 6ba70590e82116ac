/*
 * Tracks SDK activities in push order so they can be finished newest first, either one at a time
 * or all together.
 */
package com.peldelia.gamelunesdk.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the SDK's open activities, newest on top.
 */
public class PeldeliaManager {
    private static PeldeliaManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static synchronized PeldeliaManager getPeldeliaManager() {
        if (instance == null) {
            instance = new PeldeliaManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // There is no duplicate check: an activity added twice stays in twice, and one removal
        // drops only the earlier entry.
        activityStack.add(activity);
    }

    /**
     * Finishes the newest activity.
     */
    public void finishActivity() {
        if (!activityStack.isEmpty()) {
            finishActivity(activityStack.lastElement());
        }
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Removed before finish, so the loop in finishAllActivity shrinks the stack on each
            // pass and ends; the isFinishing check keeps finish from being called twice.
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        while (!activityStack.isEmpty()) {
            finishActivity(activityStack.lastElement());
        }
    }
}
