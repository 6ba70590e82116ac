/*
 * Drives the SDK's login screens by tapping views found by resource name and typing into their
 * fields. It then checks what the user and the game see: toasts, the stored user, the
 * LoginCallback message and the float button. Taps go through click(), which spaces them a second
 * apart so the fast-click guard never drops one. Direct performClick calls appear only where a tap
 * must be quick or must not run the main looper. Flows that need the server wait with await,
 * because their answers come from request threads.
 */
package com.peldelia.gamelunesdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.DORROVIO.GameTestCase;
import com.peldelia.gamelunesdk.PeldeLiaSDK;
import com.peldelia.gamelunesdk.PeldeLiaSDKDo;
import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.db.dao.UserDao;
import com.peldelia.gamelunesdk.ui.center.UserCenterActivity;
import com.peldelia.gamelunesdk.util.Constants;
import com.peldelia.gamelunesdk.util.GLApplication;
import com.peldelia.gamelunesdk.util.Resource;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


public class LoginScreensTest extends GameTestCase {

    @Test
    public void guestLoginStoresTheUserAndShowsTheFloatButton() {
        // The message is compared whole, so the field order and names are fixed: openId, then
        // userName holding the nickname, then token holding the access token.
        String message = loginAsGuest();
        User user = GLApplication.getInstance().getUser();
        assertEquals("{\"openId\":\"" + user.getOpenId() + "\",\"userName\":\"" + user.getNickName()
                + "\",\"token\":\"" + user.getAccessToken() + "\"}", message);
        assertEquals(Constants.AccountType_Guest, user.getUserType());
        assertEquals(user.getUserId(), UserDao.getInstance(game).getLast().getUserId());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(user.getNickName() + ", welcome"));
        assertNotNull(floatButton());
    }

    @Test
    public void accountLoginRefusesEmptyFieldsAndWrongPasswords() {
        String[] account = register("hana");
        // The empty-field toasts are read right after the tap, with no wait, which shows that
        // these checks happen on the screen before any request is sent.
        LoginActivity login = standardLogin("", "x");
        assertEquals(game.getString(Resource.getString(game, "peldelia_username_cannot_empty")), ShadowToast.getTextOfLatestToast());
        ((EditText) view(login, "peldelia_edit_username")).setText("hana");
        ((EditText) view(login, "peldelia_edit_password")).setText("");
        click(view(login, "peldelia_btn_login"));
        assertEquals(game.getString(Resource.getString(game, "peldelia_password_cannot_empty")), ShadowToast.getTextOfLatestToast());

        // The screen this call opens is not kept. The wrong-password toast comes from the server's
        // answer, and the first login screen must still be open afterwards.
        standardLogin(account[0], "wrong");
        await(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        // With the right password, the user is logged in, the game receives its LoginCallback and
        // this screen finishes.
        login = standardLogin(account[0], account[1]);
        awaitLoggedIn(account[0]);
        assertTrue(lastMessage("LoginCallback").contains(GLApplication.getInstance().getUser().getOpenId()));
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgottenPasswordSetsANewOneAndLogsIn() {
        String[] account = register("mira");
        LoginActivity login = standardLogin("", "");
        click(view(login, "peldelia_txt_forget_password"));
        EditText email = view(login, "peldelia_edit_email");
        TextView sendCode = view(login, "peldelia_txt_send_code");
        click(sendCode);
        assertEquals(game.getString(Resource.getString(game, "peldelia_email_cannot_empty")), ShadowToast.getTextOfLatestToast());
        // A string with no @ is refused as an email before any code is sent.
        email.setText("mira-at-example");
        click(sendCode);
        assertEquals(game.getString(Resource.getString(game, "peldelia_email_input_true")), ShadowToast.getTextOfLatestToast());
        email.setText(account[2]);
        click(sendCode);
        // Once the code is on its way, the send button is disabled and reads 60.
        await(() -> !sendCode.isEnabled());
        assertEquals("60", sendCode.getText().toString());
        String code = server().mails.get(account[2]).replaceAll("\\D", "");

        click(view(login, "peldelia_btn_password_reset"));
        assertEquals(game.getString(Resource.getString(game, "peldelia_code_cannot_empty")), ShadowToast.getTextOfLatestToast());
        ((EditText) view(login, "peldelia_edt_code")).setText(code);
        click(view(login, "peldelia_btn_password_reset"));
        // A correct code swaps in the new-password screen, recognised by its second password
        // field, and that screen names the account.
        await(() -> view(login, "peldelia_edit_password_again") != null);
        assertEquals("mira", ((TextView) view(login, "peldelia_txt_username")).getText().toString());

        ((EditText) view(login, "peldelia_edit_password")).setText("brand-new");
        ((EditText) view(login, "peldelia_edit_password_again")).setText("brand-nwe");
        // The two passwords differ by two swapped letters, so confirm must refuse them.
        click(view(login, "peldelia_btn_confirm"));
        assertEquals(game.getString(Resource.getString(game, "peldelia_password_not_same")), ShadowToast.getTextOfLatestToast());
        ((EditText) view(login, "peldelia_edit_password_again")).setText("brand-new");
        // Clearing the user first means that awaitLoggedIn can pass only once the reset itself has
        // logged mira in.
        GLApplication.getInstance().clearUser();
        click(view(login, "peldelia_btn_confirm"));
        awaitLoggedIn("mira");
        assertTrue(login.isFinishing());

        // Logging out and back in with the new password shows that the reset reached the server.
        PeldeLiaSDK.getInstance().GLLogout();
        standardLogin("mira", "brand-new");
        awaitLoggedIn("mira");
    }

    @Test
    public void forgottenPasswordAnswersOutliveAPausedScreenAndSkipAClosedOne() {
        String[] account = register("noor");
        LoginActivity login = standardLogin("", "");
        click(view(login, "peldelia_txt_forget_password"));
        ((EditText) view(login, "peldelia_edit_email")).setText(account[2]);
        click(view(login, "peldelia_txt_send_code"));
        await(() -> !view(login, "peldelia_txt_send_code").isEnabled());
        ((EditText) view(login, "peldelia_edt_code")).setText(server().mails.get(account[2]).replaceAll("\\D", ""));
        // The game goes to the background while the code is checked: the next screen still comes.
        passLastTap();
        // performClick is used instead of click so the main looper does not run before the state
        // is saved; the reset request is still in flight while the screen is paused.
        view(login, "peldelia_btn_password_reset").performClick();
        new Instrumentation().callActivityOnSaveInstanceState(login, new Bundle());
        await(() -> view(login, "peldelia_edit_password_again") != null);

        // The login closes while a new code is on its way: the answer finds no screen to update.
        PeldeLiaSDK.getInstance().openLog();
        // openLog, just above, makes each answer write a ResponseInfo line; with the screen gone,
        // that line is the only sign that the answer arrived.
        LoginActivity closing = standardLogin("", "");
        click(view(closing, "peldelia_txt_forget_password"));
        ((EditText) view(closing, "peldelia_edit_email")).setText(account[2]);
        // Log lines written before the tap are skipped, so only this request's answer ends the
        // wait.
        int logs = ShadowLog.getLogsForTag(Constants.TAG).size();
        passLastTap();
        view(closing, "peldelia_txt_send_code").performClick();
        // The screen is destroyed right after the tap, before the main looper runs, so the answer
        // comes back to a destroyed screen.
        new Instrumentation().callActivityOnDestroy(closing);
        await(() -> ShadowLog.getLogsForTag(Constants.TAG).stream().skip(logs)
                .anyMatch(log -> log.msg.startsWith("ResponseInfo")));
    }

    @Test
    public void floatButtonDimsDragsAndOpensTheUserCenter() throws Exception {
        loginAsGuest();
        ImageView button = floatButton();
        // Fully shown while in use: the view is opaque and its image is not faded.
        assertTrue(button.getAlpha() >= 1f);
        assertEquals(255, button.getImageAlpha());
        // Left alone, the button must dim by itself to an alpha of 0.4.
        await(() -> button.getAlpha() < 1f);
        assertEquals(0.4f, button.getAlpha(), 0.001f);

        // A drag from x 5 to x 200 must be consumed by the button and leave it at x 195. It must
        // also start no activity, so the drag is not taken as a tap.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 300, 0)));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 300, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        assertEquals(195, params.x);
        assertNull(shadowOf(game).getNextStartedActivity());

        // A real tap must open the user center and take the float button off the screen.
        button.performClick();
        started(game, UserCenterActivity.class);
        assertNull(floatButton());
    }

    @Test
    public void floatButtonFollowsItsSwitchAndStyle() {
        start();
        // The style is set before login and must decide which drawable the button is created from.
        PeldeLiaSDK.getInstance().GLSetFloatButtonStyle(PeldeLiaSDKDo.FloatButtonStyle_White);
        loginAsGuest();
        assertEquals(Resource.getDrawable(game, "peldelia_float_white"),
                shadowOf(floatButton().getDrawable()).getCreatedFromResId());
        PeldeLiaSDK.getInstance().GLSetFloatButtonStyle(PeldeLiaSDKDo.FloatButtonStyle_Black);
        PeldeLiaSDK.getInstance().GLLogout();
        // With the switch off, a new guest login shows no button. The switch is turned back on in
        // finally because the SDK instance carries over into later tests.
        PeldeLiaSDK.getInstance().GLIsFloatButton(false);
        try {
            loginAsGuest();
            assertNull(floatButton());
        } finally {
            PeldeLiaSDK.getInstance().GLIsFloatButton(true);
        }
    }

    @Test
    public void threeQuickTapsOnATitleShowTheVersion() {
        LoginActivity login = openLogin();
        View title = view(login, "peldelia_btn_title");
        // Taps spaced a second apart by click() do not add up, so no toast appears.
        click(title);
        click(title);
        click(title);
        assertNull(ShadowToast.getTextOfLatestToast());
        // These two taps come at the same uptime as the last click, making three quick taps that
        // must toast the version; which version appears depends on isDebug.
        title.performClick();
        title.performClick();
        assertEquals(PeldeLiaSDK.isDebug() ? Constants.SDK_VERSION_DV : Constants.SDK_VERSION, ShadowToast.getTextOfLatestToast());
        // After openDebug, three more quick taps must show the debug version.
        PeldeLiaSDK.getInstance().openDebug();
        title.performClick();
        title.performClick();
        title.performClick();
        assertEquals(Constants.SDK_VERSION_DV, ShadowToast.getTextOfLatestToast());
    }
}
