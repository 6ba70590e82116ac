/*
 * Drives the user center screen through the SDK's public calls and checks what it shows, what it
 * sends and what it keeps in the local user store. Each test logs in first, as a guest or a
 * registered account, before opening the center, so the center has a current user to show. Private
 * helpers wrap the repeated steps: logging in, filling fields, reading string resources and
 * rewriting the stored tokens. Results are read from the screen's views, the latest toast, the
 * newest UserDao row and the last LogoutCallback message.
 */
package com.peldelia.gamelunesdk.ui.center;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.DORROVIO.GameTestCase;
import com.peldelia.gamelunesdk.PeldeLiaSDK;
import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.db.dao.UserDao;
import com.peldelia.gamelunesdk.http.Request;
import com.peldelia.gamelunesdk.util.GLApplication;
import com.peldelia.gamelunesdk.util.Resource;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UserCenterTest extends GameTestCase {

    /**
     * Asks the SDK to show the center, then uses started to take the UserCenterActivity launched
     * from game. Tests call it only after a login.
     */
    private UserCenterActivity openCenter() {
        PeldeLiaSDK.getInstance().GLUserCenter();
        return started(game, UserCenterActivity.class);
    }

    /**
     * Registers a new account, logs in with its first two entries (user name, then password) and
     * waits until that name is logged in. The whole array is returned because its third entry is
     * the address whose mail holds the email code.
     */
    private String[] loginAs(String name) {
        String[] account = register(name);
        standardLogin(account[0], account[1]);
        awaitLoggedIn(name);
        return account;
    }

    private static void fill(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    /**
     * Resolves a string resource by name through Resource, then reads its text. Toasts can then be
     * compared with what the SDK shows, with no copied literal.
     */
    private String text(String name) {
        return game.getString(Resource.getString(game, name));
    }

    /**
     * Compares the resource id that Robolectric's shadow reports for the ImageView's drawable with
     * the id of the named drawable. The drawable name is the assertion message, so a failure names
     * the expected image.
     */
    private void assertImage(Activity a, String id, String drawable) {
        assertEquals(drawable, Resource.getDrawable(a, drawable),
                shadowOf(((ImageView) view(a, id)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Overwrites the token fields of the newest stored user and saves it back, so the center's
     * next call sees these values. Expiries are epoch seconds, as UtilTest checks: 0 is long past
     * and Integer.MAX_VALUE far ahead.
     */
    private void storeUser(int accessExpires, String accessToken, int refreshExpires, String refreshToken) {
        User user = UserDao.getInstance(game).getLast();
        user.setAccessExpires(accessExpires);
        user.setAccessToken(accessToken);
        user.setRefreshExpires(refreshExpires);
        user.setRefreshToken(refreshToken);
        Request.getInstance().changeUserDB(user, game);
    }

    /**
     * Passes when the store is empty or when its newest user has a different id.
     */
    private void assertNotStored(User user) {
        User last = UserDao.getInstance(game).getLast();
        assertTrue(last == null || !last.getUserId().equals(user.getUserId()));
    }

    @Test
    public void centerShowsTheStoredUserByAccountType() {
        loginAsGuest();
        UserCenterActivity center = openCenter();
        // While the center is open no float button is found. It must come back once the close
        // button finishes the activity.
        assertNull(floatButton());
        assertEquals(GLApplication.getInstance().getUser().getNickName(), ((TextView) view(center, "peldelia_txt_nikename")).getText().toString());
        assertNotNull(view(center, "peldelia_btn_account_upgrade"));
        // A guest gets this portrait and an upgrade button. The registered account below gets
        // peldelia_head_portrait_img and the phone device icon.
        assertImage(center, "peldelia_img_head", "peldelia_head_portrait_img_v");
        click(view(center, "peldelia_imgbtn_close"));
        assertTrue(center.isFinishing());
        assertNotNull(floatButton());

        // Logging out first means the second login starts with no user, so the center then shows a
        // user name field for the registered account.
        PeldeLiaSDK.getInstance().GLLogout();
        loginAs("kai");
        center = openCenter();
        assertEquals("kai", ((TextView) view(center, "peldelia_txt_username")).getText().toString());
        assertImage(center, "peldelia_img_head", "peldelia_head_portrait_img");
        assertImage(center, "peldelia_img_device", "peldelia_phone_small");
    }

    @Test
    public void nicknameChangeReachesTheServerAndTheCenter() {
        loginAs("nico");
        UserCenterActivity center = openCenter();
        click(view(center, "peldelia_img_update"));
        // The empty nickname is checked right after the click, with no await, and the resource tip
        // must already be the latest toast.
        fill(center, "peldelia_edit_nikename", "");
        click(view(center, "peldelia_btn_confirm"));
        assertEquals(text("peldelia_nikename_cannot_empty"), ShadowToast.getTextOfLatestToast());
        fill(center, "peldelia_edit_nikename", "Hero");
        click(view(center, "peldelia_btn_confirm"));
        // The edit field leaving the view tree marks the end of the update. Only then are the
        // label, the toast and the store checked.
        await(() -> view(center, "peldelia_edit_nikename") == null);
        assertEquals("Hero", ((TextView) view(center, "peldelia_txt_nikename")).getText().toString());
        assertEquals(text("peldelia_update_ok"), ShadowToast.getTextOfLatestToast());
        assertEquals("Hero", UserDao.getInstance(game).getLast().getNickName());
    }

    @Test
    public void passwordChangeChecksTheOldOne() {
        String[] account = loginAs("pia");
        UserCenterActivity center = openCenter();
        click(view(center, "peldelia_txt_password_update"));
        // Both new fields match, so only the old password is wrong. The toast is then the
        // refusal's own text, which is why it is awaited as a literal and not a resource.
        fill(center, "peldelia_edit_old_password", "not-it");
        fill(center, "peldelia_edit_password", "fresh-one");
        fill(center, "peldelia_edit_password_again", "fresh-one");
        click(view(center, "peldelia_btn_confirm"));
        await(() -> "Old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        // Only the old password is refilled; both new fields still hold fresh-one.
        fill(center, "peldelia_edit_old_password", account[1]);
        click(view(center, "peldelia_btn_confirm"));
        await(() -> text("peldelia_update_ok").equals(ShadowToast.getTextOfLatestToast()));

        // Logging in again with the new password shows the change reached the account and not just
        // the screen.
        PeldeLiaSDK.getInstance().GLLogout();
        standardLogin("pia", "fresh-one");
        awaitLoggedIn("pia");
    }

    @Test
    public void emailChangeRefreshesAStaleTokenFirst() {
        String[] account = loginAs("emma");
        // Kept so the test can later show that the refresh replaced this token.
        String refresh = GLApplication.getInstance().getUser().getRefreshToken();
        // Expired by its date: refreshed before the code is asked for.
        storeUser(0, "stale", Integer.MAX_VALUE, refresh);
        UserCenterActivity center = openCenter();
        click(view(center, "peldelia_txt_email_update"));
        await(() -> view(center, "peldelia_edt_code") != null);
        assertNotEquals(refresh, UserDao.getInstance(game).getLast().getRefreshToken());

        // Refused by the server (res 4): refreshed, then the code is asked for again.
        center.getSupportFragmentManager().popBackStackImmediate();
        // The access token now passes the date check, but its value is still stale. The refresh
        // token must be read from the store because the first refresh already replaced the
        // original one.
        storeUser(Integer.MAX_VALUE, "stale", Integer.MAX_VALUE, UserDao.getInstance(game).getLast().getRefreshToken());
        // A new center is opened after the email fragment was popped off the first one.
        UserCenterActivity again = openCenter();
        click(view(again, "peldelia_txt_email_update"));
        await(() -> view(again, "peldelia_edt_code") != null);

        fill(again, "peldelia_edit_email", "emma@example.org");
        // The code is taken from the last mail kept for the account's address, keeping only its
        // digits.
        fill(again, "peldelia_edt_code", server().mails.get(account[2]).replaceAll("\\D", ""));
        click(view(again, "peldelia_btn_confirm"));
        await(() -> text("peldelia_update_ok").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("emma@example.org", UserDao.getInstance(game).getLast().getEmail());
    }

    @Test
    public void anExpiredRefreshTokenLogsOut() {
        loginAs("otto");
        User otto = GLApplication.getInstance().getUser();
        // Both dates are in the past, so the overdue tip is expected right after the click with no
        // await. The game also gets a LogoutCallback carrying the old openId.
        storeUser(0, "stale", 0, "stale");
        click(view(openCenter(), "peldelia_txt_email_update"));
        assertEquals(text("peldelia_tips_login_token_overdue"), ShadowToast.getTextOfLatestToast());
        assertEquals("{\"openId\":\"" + otto.getOpenId() + "\"}", lastMessage("LogoutCallback"));
        assertNotStored(otto);

        // One the server refuses ends the same way, with its message.
        loginAs("olga");
        User olga = GLApplication.getInstance().getUser();
        // Only the refresh token's date is valid here, so the refusal's message is awaited.
        // Afterwards the current user has a null openId.
        storeUser(0, "stale", Integer.MAX_VALUE, "stale");
        click(view(openCenter(), "peldelia_txt_email_update"));
        await(() -> "Refresh token not valid, please log in again".equals(ShadowToast.getTextOfLatestToast()));
        assertNotStored(olga);
        assertNull(GLApplication.getInstance().getUser().getOpenId());
    }

    @Test
    public void upgradedGuestGetsTheGlCenterAndCanLogIn() {
        loginAsGuest();
        UserCenterActivity center = openCenter();
        click(view(center, "peldelia_btn_account_upgrade"));
        fill(center, "peldelia_edit_username", "gus");
        fill(center, "peldelia_edit_password", "gus-pass");
        fill(center, "peldelia_edit_password_again", "gus-pass");
        // An address without a dot after the @ gets the resource tip right after the click, with
        // no await.
        fill(center, "peldelia_edit_email", "gus@example");
        click(view(center, "peldelia_btn_confirm"));
        assertEquals(text("peldelia_email_input_true"), ShadowToast.getTextOfLatestToast());
        fill(center, "peldelia_edit_email", "gus@example.com");
        click(view(center, "peldelia_btn_confirm"));
        // The user name field appearing shows that the center redrew for the upgraded account.
        await(() -> view(center, "peldelia_txt_username") != null);
        assertEquals("gus", ((TextView) view(center, "peldelia_txt_username")).getText().toString());
        assertImage(center, "peldelia_img_device", "peldelia_phone_small_b");

        // A new login with the chosen name and password shows the guest account now owns them.
        PeldeLiaSDK.getInstance().GLLogout();
        standardLogin("gus", "gus-pass");
        awaitLoggedIn("gus");
    }

    @Test
    public void logoutTellsTheGameAndClosesTheScreens() {
        loginAsGuest();
        String openId = GLApplication.getInstance().getUser().getOpenId();
        UserCenterActivity center = openCenter();
        click(view(center, "peldelia_btn_logout"));
        // Compared with the openId read before the click, since the current user's openId is null
        // afterwards.
        assertEquals("{\"openId\":\"" + openId + "\"}", lastMessage("LogoutCallback"));
        assertNull(GLApplication.getInstance().getUser().getOpenId());
        assertTrue(center.isFinishing());
    }
}
