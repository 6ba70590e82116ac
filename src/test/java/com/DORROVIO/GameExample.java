/*
 * Calls the game's entry points once, in the order a session might use them, and prints what each
 * one gives back instead of asserting it. A single run's output therefore shows the keyboard,
 * clipboard, URL, device, login and payment answers together. Every step after start() runs
 * against the activity that start() creates. Main-looper idles and the wait on the login message
 * take the place of the frames a running game would give the SDK.
 */
package com.DORROVIO;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.peldelia.gamelunesdk.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game's start, doing Unity's part and no more: the SDK server stand-in runs as the HTTP
 * proxy, UnityPlayerNativeActivity is launched, and the entry points are called as the game's
 * scripts call them. Run it with: mvn -B test -Dtest=GameExample
 */
public class GameExample extends GameTestCase {

    @Test
    public void play() {
        start();
        System.out.println("started: " + UnityPlayerNativeActivity.GetUnityPlayer());

        AndroidKeyboard.open("Hello", 0);
        // The keyboard dialog appears only once the main looper runs, so its state and its focused
        // field are read after the idle.
        shadowOf(getMainLooper()).idle();
        System.out.println("keyboard visible: " + AndroidKeyboard.isVisible() + ", text: " + AndroidKeyboard.getText());
        ((EditText) ShadowDialog.getLatestDialog().getCurrentFocus()).setText("Hello, world");
        System.out.println("typed: " + AndroidKeyboard.getText());
        AndroidKeyboard.close();
        shadowOf(getMainLooper()).idle();
        System.out.println("closed: done " + AndroidKeyboard.isDone() + ", canceled " + AndroidKeyboard.isCanceled());

        MoblieInterFace.CopyText("see you at 8");
        System.out.println("pasted: " + MoblieInterFace.PasteText());
        MoblieInterFace.OpenUrl("https://example.com/news");
        System.out.println("opened: " + shadowOf(game).getNextStartedActivity());
        System.out.println("wifi: " + MoblieInterFace.IsWifi() + ", keyboard size: " + MoblieInterFace.GetKeyBoardSize()
                + ", language: " + MoblieInterFace.LangType() + ", time zone: " + MoblieInterFace.TimeZone());

        MoblieInterFace.Login();
        LoginActivity login = started(game, LoginActivity.class);
        click(view(login, "peldelia_btn_login_device"));
        // The guest login answers from a request thread, so the looper keeps running until a
        // LoginCallback has arrived.
        await(() -> lastMessage("LoginCallback") != null);
        System.out.println("login: " + lastMessage("LoginCallback"));

        // Each payment answer is read right after its call, with no wait.
        MoblieInterFace.WechatPay("order-1");
        System.out.println("wechat pay: " + lastMessage("PayCallback"));
        MoblieInterFace.Alipay("order-2");
        System.out.println("alipay: " + lastMessage("PayCallback"));
    }
}
