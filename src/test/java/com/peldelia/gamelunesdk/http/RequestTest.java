package com.peldelia.gamelunesdk.http;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;

import com.DORROVIO.GameTestCase;
import com.peldelia.gamelunesdk.PeldeLiaSDK;
import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.db.DBHelper;
import com.peldelia.gamelunesdk.ui.LoginActivity;
import com.peldelia.gamelunesdk.util.Constants;
import com.peldelia.gamelunesdk.util.GLApplication;
import com.peldelia.gamelunesdk.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

public class RequestTest extends GameTestCase {
    /**
     * Taken from getInstance, so these calls go through the same shared Request that
     * GameTestCase.register also uses.
     */
    private final Request request = Request.getInstance();

    private static JSONObject json(String data) throws Exception {
        return new JSONObject(data);
    }

    /**
     * Asks the server for a fresh auth code and returns its authCode field; each third-party login
     * below fetches a code of its own.
     */
    private String authCode() throws Exception {
        Answer auth = new Answer();
        request.getAuthCode(game, auth);
        return json(auth.await().data).getString("authCode");
    }

    @Test
    public void answersReachTheListenerAndFailuresTheErrorLog() throws Exception {
        loginAsGuest();
        User user = GLApplication.getInstance().getUser();
        Answer ok = new Answer();
        // A token login with valid tokens must answer with the logged-in user's openId.
        request.tokenLogin(game, user.getAccessToken(), user.getRefreshToken(), user.getUserId(), ok);
        assertEquals(user.getOpenId(), json(ok.await().data).getString("openId"));

        Answer refused = new Answer();
        // A forged access token must fail with GL_FAILURE and error res 4. It must also clear the
        // user's access token and leave an entry containing bytoken in the log that Util.readLog
        // returns.
        request.tokenLogin(game, "forged", user.getRefreshToken(), user.getUserId(), refused);
        assertEquals(HttpConstants.GL_FAILURE, refused.await().status);
        assertEquals(4, refused.error.res);
        assertNull(GLApplication.getInstance().getUser().getAccessToken());
        assertTrue(Util.readLog(game).contains("bytoken"));

        // The next login uploads the log and drops it.
        int received = server().logs.size();
        // The count taken just above marks where this upload will land in the server's list. The
        // server is static and still holds entries from earlier tests.
        PeldeLiaSDK.getInstance().GLLogout();
        loginAsGuest();
        // readLog returns an empty string once the log file is gone or empty, so the server's
        // entry is checked only after the upload has dropped it.
        await(() -> Util.readLog(game).isEmpty());
        assertTrue(server().logs.get(received).toString().contains("bytoken"));
    }

    @Test
    public void accountCallsWithoutScreens() throws Exception {
        start();
        Answer registered = new Answer();
        request.register(game, "rex", "rex-pass", "rex@example.com", registered);
        JSONObject rex = json(registered.await().data);
        Answer taken = new Answer();
        // A second register with the same username but a new email must fail with the server's
        // message.
        request.register(game, "rex", "x", "rex2@example.com", taken);
        assertEquals("Username already taken", taken.await().error.message);

        Answer refreshed = new Answer();
        String access = rex.getJSONObject("token").getString("accessToken");
        // The refresh call takes the refresh token and uid from the register answer and must
        // return a different access token.
        request.reflushTokenLogin(game, rex.getJSONObject("token").getString("refreshToken"),
                rex.getJSONObject("userInfo").getString("uid"), refreshed);
        assertNotEquals(access, json(refreshed.await().data).getJSONObject("token").getString("accessToken"));

        Answer facebook = new Answer();
        // The third-party login takes either a plain id, as for facebook, or a map of user info,
        // as for naver; the naver answer must show that account as bound.
        request.thirdLogin(game, "facebook", "fb-42", authCode(), facebook);
        assertEquals("facebook", json(facebook.await().data).getJSONObject("userInfo").getString("type"));
        Map<String, String> info = new HashMap<>();
        info.put("id", "nv-7");
        Answer naver = new Answer();
        request.thirdLogin(game, "naver", info, authCode(), naver);
        assertTrue(json(naver.await().data).getJSONObject("userInfo").getJSONObject("bind").getBoolean("naver"));

        // This overload takes no listener, so its result shows only as the current user's type
        // changing to Google Play Games and as a LoginCallback carrying the new openId.
        request.thirdLogin(game, "google_play_game", "gp-1", authCode());
        await(() -> Constants.AccountType_GooglePlayGame.equals(GLApplication.getInstance().getUser().getUserType()));
        assertTrue(lastMessage("LoginCallback").contains(GLApplication.getInstance().getUser().getOpenId()));
    }

    @Test
    public void payOrdersAndTheirUrls() throws Exception {
        loginAsGuest();
        User user = GLApplication.getInstance().getUser();
        Map<String, Object> check = new HashMap<>();
        Answer types = new Answer();
        request.payCheck(game, check, types);
        assertEquals(9, json(types.await().data).getInt("version"));

        Map<String, Object> order = new HashMap<>();
        order.put("productId", "gems-100");
        Answer created = new Answer();
        // One order is followed through its states. pay creates it and getOrderInfo sees it as
        // created. completePayment, given the order map that now holds its orderId, then marks it
        // completed.
        request.pay(game, order, created);
        String orderId = json(created.await().data).getString("orderId");
        Answer info = new Answer();
        request.getOrderInfo(game, orderId, info);
        assertEquals("created", json(info.await().data).getString("state"));
        order.put("orderId", orderId);
        Answer completed = new Answer();
        request.completePayment(game, order, completed);
        assertEquals("completed", json(completed.await().data).getString("state"));
        Answer unknown = new Answer();
        // An id the server never issued must fail with the server's message instead of returning a
        // state.
        request.getOrderInfo(game, "no-such-order", unknown);
        assertEquals("Unknown order", unknown.await().error.message);

        // Every URL carries this query part, which ends in a verify value; in the order view it
        // follows the user's token and uid.
        String common = "os=android&gid=10001&lan=ch&verify=";
        String view = request.getCreateOrderViewUrl(game, "gems-100");
        assertTrue(view, view.startsWith("http://api.sdkhost.example//pay/createOrderView?token="
                + user.getAccessToken() + "&uid=" + user.getUserId() + "&" + common));
        // verify must be filled in, not the text null.
        assertFalse(view.endsWith("verify=null"));
        assertTrue(request.getChooseplatformUrl(game).startsWith("http://api.sdkhost.example//social/chooseplatform?" + common));
        assertTrue(request.getSkipLoginUrl(game, "login", "view").startsWith("http://api.sdkhost.example//login/view?" + common));
    }

    /**
     * Counts the rows in the ad image table.
     */
    private long ads() {
        return DatabaseUtils.queryNumEntries(DBHelper.getInstance(game).getReadableDatabase(), DBHelper.TABLE_AD_IMAGE);
    }

    /** Asks for the ad config and waits for its answer, which openLog writes to the log. */
    private void getAdConfig() {
        // Log lines written before this call are skipped, so an answer to an earlier request
        // cannot end the wait.
        int answers = ShadowLog.getLogsForTag(Constants.TAG).size();
        request.getAdConfig(game);
        await(() -> ShadowLog.getLogsForTag(Constants.TAG).stream().skip(answers)
                .anyMatch(log -> log.msg.startsWith("ResponseInfo") && log.msg.contains("conf")));
    }

    @Test
    public void adConfigIsStoredOncePerVersion() {
        start();
        PeldeLiaSDK.getInstance().openLog();
        server().addAd("https://cdn.example/a.png", "https://example.com/a");
        // The first config saves its version and stores its one ad, giving 1 row.
        getAdConfig();
        String ver = Util.getPara(game, Constants.SP_VER);
        assertFalse(ver.isEmpty());
        assertEquals(1, ads());

        DBHelper.getInstance(game).getWritableDatabase().delete(DBHelper.TABLE_AD_IMAGE, null, null);
        // With the rows deleted by hand, the same version comes back and nothing is stored again,
        // so the count stays at 0.
        getAdConfig();
        assertEquals(0, ads());

        server().addAd("https://cdn.example/b.png", "https://example.com/b");
        // A second ad changes the version, and the server now lists both ads, so 2 rows are
        // stored.
        getAdConfig();
        assertNotEquals(ver, Util.getPara(game, Constants.SP_VER));
        assertEquals(2, ads());
    }

    @Test
    public void aServerThatStallsEndsInAFailure() throws Exception {
        start();
        String port = System.getProperty("http.proxyPort");
        // This loopback socket, with a backlog of one, is bound but never accepted from, so a
        // request sent through it as the HTTP proxy gets no answer; the call must end in
        // NETWORK_ERRO.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(stalled.getLocalPort()));
            Answer answer = new Answer();
            request.getCodeForgetPassword(game, "rex@example.com", answer);
            assertEquals(HttpConstants.NETWORK_ERRO, answer.await().status);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void closingTheGameClosesTheSdk() {
        loginAsGuest();
        // A second login screen is opened over the logged-in game; destroying the game must remove
        // the float button and finish that screen.
        LoginActivity login = openLogin();
        gameController.pause().stop().destroy();
        assertNull(floatButton());
        assertTrue(login.isFinishing());
    }
}
