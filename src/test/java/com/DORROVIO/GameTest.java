package com.DORROVIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.peldelia.gamelunesdk.util.GLApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class GameTest extends GameTestCase {

    @Test
    public void startShowsTheGameAndSetsTheSdkGoing() {
        start();
        assertSame(game, UnityPlayerNativeActivity.s_Activity);
        assertSame(game, UnityPlayerNativeActivity.GetUnityPlayer());
        assertSame(game, UnityPlayer.currentActivity);
        // The player's view must be the first child of the content frame, which shows that start()
        // put it on screen.
        assertSame(game.mUnityPlayer.getView(), ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
        // These are the fields that Util.loadInitParams fills from the manifest meta-data and from
        // the trimmed public-key asset.
        assertEquals("10001", GLApplication.getInstance().getInitParam().getGameId());
        assertTrue(GLApplication.getInstance().getInitParam().getGamePublicKey().startsWith("MIG"));
    }

    /**
     * Opens the keyboard, runs the main looper so the dialog is shown, and returns the focused
     * field of the newest dialog, which is the field the tests type into.
     */
    private EditText openKeyboard(String text) {
        AndroidKeyboard.open(text, 0);
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (EditText) dialog.getCurrentFocus();
    }

    @Test
    public void keyboardTypesConfirmsCancelsAndCloses() throws InterruptedException {
        start();
        EditText field = openKeyboard("hello");
        assertTrue(AndroidKeyboard.isVisible());
        assertEquals("hello", AndroidKeyboard.getText());
        assertFalse(AndroidKeyboard.isDone());
        field.setText("hello world");
        assertEquals("hello world", AndroidKeyboard.getText());

        // Enter is split into its two halves: the key-down alone must send an empty
        // InputConfirmCallback, and only the key-up must hide the keyboard, leaving it done but
        // not canceled.
        field.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("", lastMessage("InputConfirmCallback"));
        field.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertFalse(AndroidKeyboard.isVisible());
        assertTrue(AndroidKeyboard.isDone());
        assertFalse(AndroidKeyboard.isCanceled());

        field = openKeyboard("again");
        // Back, caught before the input method sees it, must end the keyboard as both done and
        // canceled.
        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AndroidKeyboard.isDone());
        assertTrue(AndroidKeyboard.isCanceled());

        openKeyboard("closing");
        // Closing the keyboard from the game's side must also count as a cancel.
        AndroidKeyboard.close();
        shadowOf(getMainLooper()).idle();
        assertFalse(AndroidKeyboard.isVisible());
        assertTrue(AndroidKeyboard.isCanceled());

        // The game's scripts open it from their own thread and poll at once.
        Thread script = new Thread(() -> AndroidKeyboard.open("polled", 0));
        script.start();
        script.join();
        // isDone must already read false here, before the main looper has run and shown anything,
        // so the done state left by the earlier close does not reach this poll.
        assertFalse(AndroidKeyboard.isDone());
        shadowOf(getMainLooper()).idle();
        assertTrue(AndroidKeyboard.isVisible());
        // The keyboard is closed again so the test leaves no dialog open.
        AndroidKeyboard.close();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void clipboardCopiesAndPastes() {
        start();
        ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        // With the clipboard cleared, PasteText must return an empty string and not null.
        assertEquals("", MoblieInterFace.PasteText());
        MoblieInterFace.CopyText("see you at 8");
        assertEquals("see you at 8", MoblieInterFace.PasteText());
    }

    @Test
    public void openUrlStartsAViewIntent() {
        start();
        MoblieInterFace.OpenUrl("https://example.com/news");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/news", intent.getDataString());
    }

    @Test
    public void deviceInfoFollowsTheDevice() {
        start();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set by hand each time: wifi reads true, mobile data reads false,
        // and no network at all also reads false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(MoblieInterFace.IsWifi());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(MoblieInterFace.IsWifi());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(MoblieInterFace.IsWifi());
        // No keyboard is up: the visible frame is the whole display.
        assertEquals(0, MoblieInterFace.GetKeyBoardSize());
        assertEquals(10, MoblieInterFace.LangType());
        assertEquals(8, MoblieInterFace.TimeZone());
    }

    @Test
    public void loginReachesTheGame() {
        String message = loginAsGuest();
        // The whole message doubles as the assertion text, so a failure shows what the game
        // received.
        assertTrue(message, message.contains("\"openId\":\"" + GLApplication.getInstance().getUser().getOpenId() + "\""));
    }

    @Test
    public void paymentsAnswerUnpaid() {
        start();
        // Both payment calls must answer at once with paid set to false and the channel name; the
        // Alipay check also confirms that the order id passed in comes back.
        MoblieInterFace.WechatPay("order-7");
        assertTrue(lastMessage("PayCallback").contains("\"paid\":false"));
        assertTrue(lastMessage("PayCallback").contains("wechat"));
        MoblieInterFace.Alipay("order-8");
        assertTrue(lastMessage("PayCallback").contains("\"order\":\"order-8\""));
        assertTrue(lastMessage("PayCallback").contains("alipay"));
    }
}
