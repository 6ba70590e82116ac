/*
 * Checks small helpers against the Robolectric application context: the error log format, token
 * expiry checks, email and parameter helpers, tap throttling, and HttpRequest's MD5 hex output.
 */
package com.peldelia.gamelunesdk.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.peldelia.gamelunesdk.http.HttpRequest;

import org.json.JSONObject;
import com.DORROVIO.GameTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UtilTest extends GameTestCase {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void errorLogIsTheInsideOfAJsonArray() throws Exception {
        // An empty log reads as the empty string, so wrapping it in brackets still gives a valid
        // empty array.
        assertEquals("", Util.readLog(context));
        // The quotes in the message must be escaped, and the null ids in the next entry must still
        // give an entry that parses.
        Util.addLog(context, "10001", "7", "open-7", "url=a, \"quoted\"");
        Util.addLog(context, "10001", null, null, "url=b");
        // readLog gives the entries without the surrounding brackets, so the upload body supplies
        // them.
        JSONObject upload = new JSONObject("{\"os\":\"android\",\"logs\":[" + Util.readLog(context) + "]}");
        assertEquals(2, upload.getJSONArray("logs").length());
        assertEquals("url=a, \"quoted\"", upload.getJSONArray("logs").getJSONObject(0).getString("msg"));
    }

    @Test
    public void tokensExpireAtTheirEpochSecond() {
        // Epoch seconds, like the stored expiries. One second past counts as expired (true) and a
        // minute ahead as still valid (false).
        int now = (int) (System.currentTimeMillis() / 1000);
        assertTrue(Util.isAccessToken(now - 1));
        assertFalse(Util.isAccessToken(now + 60));
        assertTrue(Util.isRefreshToken(now - 1));
        assertFalse(Util.isRefreshToken(now + 60));
    }

    @Test
    public void checksUsedByTheScreens() {
        assertTrue(Util.isEmail("mira@example.com"));
        assertFalse(Util.isEmail("mira-at-example"));
        assertEquals("", Util.getPara(context, "unset"));
        Util.savePara(context, "set", "v2");
        assertEquals("v2", Util.getPara(context, "set"));
        // Clears the previous tap before each first tap. Two taps in a row make the second one a
        // fast click.
        passLastTap();
        assertFalse(Util.isFastClick());
        assertTrue(Util.isFastClick());
        passLastTap();
        assertFalse(Util.isFastClick());
    }

    @Test
    public void md5KeepsLeadingZeros() {
        // The expected digest begins with eight zero digits, so only the full 32-character form
        // matches.
        assertEquals("0000000018e6137ac2caab16074784a6", new HttpRequest(context).md5("jk8ssl"));
    }
}
