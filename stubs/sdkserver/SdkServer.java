/*
 * Each request goes through handle, which strips leading slashes from the path, URL-decodes the
 * query pairs (a pair with no name before '=' is dropped), decodes the Base64 body to JSON, and
 * passes all three to answer, which picks the case by path. A path no case knows gets a bare 404,
 * and a Refusal becomes a res of its own with the refusal's fields as data. Accounts are kept by
 * uid and looked up by field, and every case that needs a login checks the query's uid and token
 * through authed. An auth code is removed when a login uses it, and a mailed code is removed only
 * once it is checked right. handle and addAd both lock the instance, so the maps and lists change
 * under that one lock.
 */
package sdkserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's server, which is not rebuilt here: accounts, tokens, codes, orders, logs
 * and ads kept in memory. It listens on a free loopback port and is reached as the JVM's HTTP proxy
 * (http.proxyHost / http.proxyPort), so the SDK's own URLs arrive as absolute request targets.
 * Bodies are Base64 of JSON, as Util.encode writes them. Answers are {"res":0,"time":..,"data":..};
 * a refusal is {"res":N,"time":..,"data":{"type":..,"error":..,"message":..}}, res 4 meaning the
 * token is not valid. Mails are not sent: each is printed and kept in {@link #mails}.
 */
public class SdkServer {
    static final int ACCESS_SECONDS = 2 * 3600;
    static final int REFRESH_SECONDS = 30 * 24 * 3600;

    /** Last mail to each address. */
    public final Map<String, String> mails = new HashMap<>();
    /** Every error log entry received. */
    public final List<Object> logs = new ArrayList<>();
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final List<String> authCodes = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<JSONObject> ads = new ArrayList<>();
    private int adVer = 1;
    private int nextUid = 1000;

    /** A refused call: the res, type, error and message of the answer. */
    static class Refusal extends Exception {
        final int res;
        final String error;

        Refusal(int res, String error, String message) {
            super(message);
            this.res = res;
            this.error = error;
        }
    }

    /**
     * Starts the server on a free loopback port and points the JVM's HTTP proxy at it.
     */
    public static SdkServer startAsProxy() throws IOException {
        SdkServer s = new SdkServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
        return s;
    }

    private SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds an ad to the config; the config gets a new version. */
    public synchronized void addAd(String img, String url) {
        JSONObject ad = new JSONObject();
        ad.put("id", String.valueOf(ads.size() + 1));
        ad.put("img", img);
        ad.put("url", url);
        ads.add(ad);
        adVer++;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath().replaceAll("^/+", "");
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JSONObject body = raw.isEmpty() ? new JSONObject()
                : JSON.parseObject(new String(Base64.getMimeDecoder().decode(raw), StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject();
        answer.put("time", now());
        try {
            Object data = answer(path, query, body);
            if (data == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            answer.put("res", 0);
            answer.put("data", data);
        } catch (Refusal r) {
            JSONObject data = new JSONObject();
            data.put("type", r.res);
            data.put("error", r.error);
            data.put("message", r.getMessage());
            answer.put("res", r.res);
            answer.put("data", data);
        }
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        System.out.println("SdkServer " + path + " " + body + " -> " + answer);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private Object answer(String path, Map<String, String> q, JSONObject b) throws Refusal {
        switch (path) {
            case "auth/getAuthCode": {
                String code = token();
                authCodes.add(code);
                return obj("authCode", code);
            }
            case "login/bydevice": {
                useAuthCode(b);
                String device = need(b, "device");
                JSONObject a = find("device", device);
                if (a == null) {
                    a = newAccount("Guest", "Guest" + nextUid);
                    a.put("device", device);
                    a.getJSONObject("bind").put("device", true);
                }
                return login(a);
            }
            case "login/bypwd": {
                useAuthCode(b);
                JSONObject a = find("user", need(b, "user"));
                if (a == null || !a.getString("pwd").equals(b.getString("pwd"))) {
                    throw new Refusal(2, "login_failed", "Wrong username or password");
                }
                return login(a);
            }
            case "login/byThird": {
                useAuthCode(b);
                String third = need(b, "third");
                if (!third.matches("facebook|naver|google_play_game")) {
                    throw new Refusal(1, "param", "Unknown platform " + third);
                }
                String thirdId = third + ":" + need(b, "thirdInfo");
                JSONObject a = find("third", thirdId);
                if (a == null) {
                    a = newAccount(third, third + nextUid);
                    a.put("third", thirdId);
                    a.getJSONObject("bind").put(third, true);
                }
                return login(a);
            }
            case "login/bytoken":
                return userJson(authed(q));
            case "login/byreflushtoken": {
                JSONObject a = accounts.get(q.get("uid"));
                if (a == null || !a.getString("refreshToken").equals(b.getString("refreshToken"))
                        || a.getIntValue("refreshExpires") <= now()) {
                    throw new Refusal(4, "token", "Refresh token not valid, please log in again");
                }
                return login(a);
            }
            case "user/register": {
                JSONObject a = newAccount("GL", need(b, "user"));
                setLogin(a, b);
                return login(a);
            }
            case "user/getcodeforforgotpwd": {
                String email = need(b, "email");
                if (find("email", email) == null) {
                    throw new Refusal(3, "not_found", "No account with this email");
                }
                mail(email, "forgot:" + email);
                return obj("email", email);
            }
            case "user/exchangeforforgotpwd": {
                String email = need(b, "email");
                checkCode("forgot:" + email, b.getString("code"));
                String key = token();
                codes.put("key:" + email, key);
                return obj("key", key).fluentPut("username", find("email", email).getString("user"));
            }
            case "user/forgotpwd": {
                String email = need(b, "email");
                if (!need(b, "key").equals(codes.remove("key:" + email))) {
                    throw new Refusal(2, "key", "Key not valid");
                }
                JSONObject a = find("email", email);
                a.put("pwd", need(b, "pwd"));
                return login(a);
            }
            case "user/setnickname": {
                JSONObject a = authed(q);
                a.put("nickName", need(b, "nickName"));
                return userJson(a);
            }
            case "user/changepwd": {
                JSONObject a = authed(q);
                if (!a.getString("pwd").equals(b.getString("oldPwd"))) {
                    throw new Refusal(2, "password", "Old password is wrong");
                }
                a.put("pwd", need(b, "newPwd"));
                return userJson(a);
            }
            case "user/getCodeForChangeEmail": {
                JSONObject a = authed(q);
                mail(a.getString("email"), "email:" + a.getString("uid"));
                return obj("email", a.getString("email"));
            }
            case "user/changeemail": {
                JSONObject a = authed(q);
                checkCode("email:" + a.getString("uid"), b.getString("code"));
                a.put("email", need(b, "email"));
                return userJson(a);
            }
            case "user/complete": {
                JSONObject a = authed(q);
                if (!"Guest".equals(a.getString("type"))) {
                    throw new Refusal(1, "param", "Only a guest account can be upgraded");
                }
                String user = need(b, "user");
                if (find("user", user) != null) {
                    throw new Refusal(3, "exists", "Username already taken");
                }
                a.put("user", user);
                a.put("type", "GL");
                setLogin(a, b);
                return userJson(a);
            }
            case "pay/checkPayType":
                authed(q);
                return obj("payTypes", new String[]{"google"}).fluentPut("version", b.get("version"));
            case "pay/createOrder": {
                JSONObject order = new JSONObject(b);
                order.put("orderId", token());
                order.put("uid", authed(q).getString("uid"));
                order.put("state", "created");
                orders.put(order.getString("orderId"), order);
                return order;
            }
            case "pay/completePayment": {
                JSONObject order = order(q, b);
                order.put("state", "completed");
                return order;
            }
            case "pay/getOrderInfo":
                return order(q, b);
            case "log/sendLog": {
                authed(q);
                logs.addAll(b.getJSONArray("logs"));
                return obj("received", b.getJSONArray("logs").size());
            }
            case "ad/getAdConf":
                return obj("ver", String.valueOf(adVer)).fluentPut("conf", ads);
            default:
                return null;
        }
    }

    private JSONObject newAccount(String type, String user) throws Refusal {
        if (find("user", user) != null) {
            throw new Refusal(3, "exists", "Username already taken");
        }
        JSONObject a = new JSONObject();
        String uid = String.valueOf(nextUid++);
        a.put("uid", uid);
        a.put("openId", token());
        a.put("type", type);
        a.put("user", user);
        a.put("nickName", user);
        a.put("email", "");
        a.put("pwd", "");
        a.put("bind", obj("device", false).fluentPut("facebook", false)
                .fluentPut("google_play_game", false).fluentPut("naver", false));
        accounts.put(uid, a);
        return a;
    }

    private void setLogin(JSONObject a, JSONObject b) throws Refusal {
        String email = need(b, "email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refusal(1, "param", "Email not valid");
        }
        if (find("email", email) != null) {
            throw new Refusal(3, "exists", "Email already used");
        }
        a.put("pwd", need(b, "pwd"));
        a.put("email", email);
    }

    /** New tokens for the account, and its user JSON. */
    private JSONObject login(JSONObject a) {
        a.put("accessToken", token());
        a.put("accessExpires", now() + ACCESS_SECONDS);
        a.put("refreshToken", token());
        a.put("refreshExpires", now() + REFRESH_SECONDS);
        return userJson(a);
    }

    private JSONObject userJson(JSONObject a) {
        JSONObject token = obj("accessToken", a.get("accessToken"))
                .fluentPut("refreshToken", a.get("refreshToken"))
                .fluentPut("accessExpires", a.get("accessExpires"))
                .fluentPut("refreshExpires", a.get("refreshExpires"));
        JSONObject info = obj("uid", a.get("uid")).fluentPut("type", a.get("type"))
                .fluentPut("nickName", a.get("nickName")).fluentPut("email", a.get("email"))
                .fluentPut("user", a.get("user")).fluentPut("bind", a.get("bind"));
        return obj("openId", a.get("openId")).fluentPut("token", token).fluentPut("userInfo", info);
    }

    /** The account whose valid access token the query names; res 4 otherwise. */
    private JSONObject authed(Map<String, String> q) throws Refusal {
        JSONObject a = accounts.get(q.get("uid"));
        if (a == null || !String.valueOf(q.get("token")).equals(a.getString("accessToken"))
                || a.getIntValue("accessExpires") <= now()) {
            throw new Refusal(4, "token", "Token not valid");
        }
        return a;
    }

    private JSONObject order(Map<String, String> q, JSONObject b) throws Refusal {
        JSONObject order = orders.get(b.getString("orderId"));
        if (order == null || !order.getString("uid").equals(authed(q).getString("uid"))) {
            throw new Refusal(3, "not_found", "Unknown order");
        }
        return order;
    }

    private void useAuthCode(JSONObject b) throws Refusal {
        if (!authCodes.remove(b.getString("code"))) {
            throw new Refusal(2, "auth_code", "Auth code not valid");
        }
    }

    private void mail(String address, String purpose) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(purpose, code);
        String text = "Your code is " + code;
        mails.put(address, text);
        System.out.println("SdkServer mail to " + address + ": " + text);
    }

    private void checkCode(String purpose, String code) throws Refusal {
        if (code == null || !code.equals(codes.get(purpose))) {
            throw new Refusal(2, "code", "Code not valid");
        }
        codes.remove(purpose);
    }

    private JSONObject find(String field, String value) {
        for (JSONObject a : accounts.values()) {
            if (value.equals(a.getString(field))) {
                return a;
            }
        }
        return null;
    }

    private static String need(JSONObject b, String field) throws Refusal {
        String value = b.getString(field);
        if (value == null || value.isEmpty()) {
            throw new Refusal(1, "param", field + " is missing");
        }
        return value;
    }

    private static JSONObject obj(String key, Object value) {
        return new JSONObject().fluentPut(key, value);
    }

    private String token() {
        return new BigInteger(64, random).toString(16);
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
