package com.DORROVIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.peldelia.gamelunesdk.util.Resource;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * Drives the app as a person and the game's scripts would, against the SDK server stand-in.
 */
public final class TestGame {
    private static SdkServer server;

    public static SdkServer server() {
        try {
            if (server == null) {
                server = SdkServer.startAsProxy();
            }
            return server;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The game's start, as the launcher does it. */
    public static UnityPlayerNativeActivity start() {
        server();
        return Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
    }

    /** Runs the main looper until done holds: requests answer on their own threads. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                new CountDownLatch(1).await(10, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** A tap, late enough not to count as a fast click. */
    public static void click(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    public static <T extends View> T view(Activity activity, String id) {
        return activity.findViewById(Resource.getId(activity, id));
    }

    /** The activity that from started last, created and shown. */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The last message the game received from the given method. */
    public static String lastMessage(String method) {
        for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
            if (UnityPlayer.messages.get(i)[1].equals(method)) {
                return UnityPlayer.messages.get(i)[2];
            }
        }
        return null;
    }
}
