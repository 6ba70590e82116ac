package com.DORROVIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.peldelia.gamelunesdk.PeldeLiaSDK;
import com.peldelia.gamelunesdk.http.HttpCallbackListener;
import com.peldelia.gamelunesdk.http.HttpRequest;
import com.peldelia.gamelunesdk.http.Request;
import com.peldelia.gamelunesdk.ui.LoginActivity;
import com.peldelia.gamelunesdk.util.GLApplication;
import com.peldelia.gamelunesdk.util.Resource;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * Drives the app as a person and the game's scripts would, against the SDK server stand-in.
 * The SDK's singletons live on across tests, so each test ends as the game closing does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
    private static SdkServer server;
    /** Uptime of the last tap: uptime never goes back, though each test starts a new clock. */
    private static long lastTap;
    protected ActivityController<UnityPlayerNativeActivity> gameController;
    protected UnityPlayerNativeActivity game;

    @After
    public void closeGame() {
        PeldeLiaSDK.getInstance().onDestroy();
    }

    protected static SdkServer server() {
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
    protected UnityPlayerNativeActivity start() {
        server();
        gameController = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        game = gameController.get();
        return game;
    }

    /** Runs the main looper until done holds: requests answer from their own threads. */
    protected static void await(BooleanSupplier done) {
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

    /** Moves the clock a second past the last tap, so the next is no fast click. */
    protected static void passLastTap() {
        long now = SystemClock.uptimeMillis();
        lastTap = Math.max(now, lastTap) + 1000;
        ShadowSystemClock.advanceBy(Duration.ofMillis(lastTap - now));
    }

    /** A tap, late enough not to count as a fast click. */
    protected static void click(View v) {
        passLastTap();
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static <T extends View> T view(Activity activity, String id) {
        return activity.findViewById(Resource.getId(activity, id));
    }

    /** The activity that from started last, created and shown. */
    protected static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The last message the game received through the given method. */
    protected static String lastMessage(String method) {
        for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
            if (UnityPlayer.messages.get(i)[1].equals(method)) {
                return UnityPlayer.messages.get(i)[2];
            }
        }
        return null;
    }

    /** The game's login, as its scripts call it; answers the login screen. */
    protected LoginActivity openLogin() {
        if (game == null) {
            start();
        }
        MoblieInterFace.Login();
        return started(game, LoginActivity.class);
    }

    /** Guest login from the game's start; answers the game's login message. */
    protected String loginAsGuest() {
        int before = UnityPlayer.messages.size();
        click(view(openLogin(), "peldelia_btn_login_device"));
        await(() -> UnityPlayer.messages.size() > before);
        return lastMessage("LoginCallback");
    }

    /** The SDK's float button over the game, or null. */
    protected ImageView floatButton() {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        for (View v : wm.getViews()) {
            if (v instanceof ImageView) {
                return (ImageView) v;
            }
        }
        return null;
    }

    /** Keeps a request's answer: the data, or the status and error of a failure. */
    public static class Answer implements HttpCallbackListener {
        public volatile String data;
        public volatile int status;
        public volatile HttpRequest.Error error;

        @Override
        public void onSuccess(String url, String data, String time) {
            this.data = data;
        }

        @Override
        public void onFailure(String url, int statusCode, HttpRequest.Error error) {
            this.status = statusCode;
            this.error = error;
        }

        public Answer await() {
            GameTestCase.await(() -> data != null || error != null);
            return this;
        }
    }

    /** A new GL account on the server: username, password, email. */
    protected String[] register(String name) {
        if (game == null) {
            start();
        }
        String[] account = {name, "secret-" + name, name + "@example.com"};
        Answer answer = new Answer();
        Request.getInstance().register(game, account[0], account[1], account[2], answer);
        assertEquals(null, answer.await().error);
        return account;
    }

    /** Account login through the login screens; answers the login screen. */
    protected LoginActivity standardLogin(String user, String password) {
        LoginActivity login = openLogin();
        click(view(login, "peldelia_btn_login_standard"));
        ((EditText) view(login, "peldelia_edit_username")).setText(user);
        ((EditText) view(login, "peldelia_edit_password")).setText(password);
        click(view(login, "peldelia_btn_login"));
        return login;
    }

    /** Waits for the given account to be the logged-in one. */
    protected static void awaitLoggedIn(String user) {
        await(() -> user.equals(GLApplication.getInstance().getUser().getUsername()));
    }
}
