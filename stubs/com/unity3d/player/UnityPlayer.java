package com.unity3d.player;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's player, which is not rebuilt here: an empty view in place of the
 * game, and UnitySendMessage keeps and prints what the game's scripts would receive.
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Each message the game would have received, oldest first: game object, method, message. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<String[]>();

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public View getView() {
        return this;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[]{gameObject, method, message});
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
