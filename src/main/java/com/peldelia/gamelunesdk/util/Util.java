package com.peldelia.gamelunesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Patterns;

import com.peldelia.gamelunesdk.pojo.GLInitParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class Util {
    /** Manifest meta-data that holds the game id. */
    public static final String META_GAME_ID = "peldelia_game_id";
    /** Asset that holds the game's RSA public key (X.509, Base64). */
    public static final String ASSET_PUBLIC_KEY = "peldelia_public_key";
    private static final long FAST_CLICK_DELAY = 500;
    private static long lastClickTime = -FAST_CLICK_DELAY;

    /**
     * Reads the game id from the manifest and the game's public key from the assets.
     */
    public static void loadInitParams(Context context, GLInitParam param)
            throws IOException, PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
        param.setGameId(String.valueOf(info.metaData.get(META_GAME_ID)));
        param.setGamePublicKey(read(context.getAssets().open(ASSET_PUBLIC_KEY)).trim());
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Appends one failed request to the error log, comma-separated, so that the file is the
     * inside of a JSON array.
     */
    public static synchronized void addLog(Context context, String gameId, String userId,
                                           String openId, String msg) {
        try {
            JSONObject log = new JSONObject();
            log.put("gid", gameId);
            log.put("uid", userId);
            log.put("openId", openId);
            log.put("time", System.currentTimeMillis() / 1000);
            log.put("msg", msg);
            File file = newFile(context, Constants.LOG_CACHE, Constants.LOG);
            String entry = (file.length() > 0 ? "," : "") + log.toString();
            FileOutputStream out = new FileOutputStream(file, true);
            out.write(entry.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The error log, or "" when there is none.
     */
    public static synchronized String readLog(Context context) {
        File file = newFile(context, Constants.LOG_CACHE, Constants.LOG);
        try {
            return file.exists() ? read(new FileInputStream(file)) : "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static File newFile(Context context, String dir, String name) {
        File folder = new File(context.getFilesDir(), Constants.FILE_CACHE + File.separator + dir);
        folder.mkdirs();
        return new File(folder, name);
    }

    /**
     * The request body as it goes to the server: Base64 of the JSON, as HttpRequest.rsa signs it.
     */
    public static String encode(String data) {
        return Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
    }

    public static String getPara(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void savePara(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static boolean isEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True for a click that comes too soon after the last one taken.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < FAST_CLICK_DELAY) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * True once the access token's expiry (epoch seconds) has passed.
     */
    public static boolean isAccessToken(int expires) {
        return isExpired(expires);
    }

    /**
     * True once the refresh token's expiry (epoch seconds) has passed.
     */
    public static boolean isRefreshToken(int expires) {
        return isExpired(expires);
    }

    private static boolean isExpired(int expires) {
        return System.currentTimeMillis() / 1000 >= expires;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
