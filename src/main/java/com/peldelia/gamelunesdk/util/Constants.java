/*
 * Holds shared strings: the log tag, shared-preference and cache names, SDK version labels, and
 * the pay, account and bind type values. Each type group has a source-retained @StringDef
 * annotation that lets lint limit parameters to the listed values. Only the type values are final;
 * the other fields are plain statics any code can reassign.
 */
package com.peldelia.gamelunesdk.util;

import android.support.annotation.StringDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class Constants {

    public static String TAG = "peldelia";
    public static String SHARED_PREFERENCES_NAME = "peldelia";
    public static String MERCHANT_ID = "";

    public static String SP_LAN = "islan";
    public static String SP_VER = "adVer";

    public static String FILE_CACHE = "peldelia_cache";
    public static String IMAGE_CACHE = "img_cache";
    public static String LOG_CACHE = "log_cache";

    public static String LOG = "LOG";


    public static String SDK_VERSION = "1.2.7";
    public static String SDK_VERSION_TEST = "1.2.7(test)";
    public static String SDK_VERSION_DV = "1.2.7(dv)";


    public final static String PayType_Google = "google";

    /**
     * Targets parameters only and is dropped at compile time, so nothing is checked at run time.
     */
    @StringDef({PayType_Google})
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER})
    public @interface GLPayType {}

    /**
     * UserCenterFragment compares user.getUserType() against these values to choose its layout and
     * avatar.
     */
    public final static String AccountType_GL = "GL";
    public final static String AccountType_Facebook = "facebook";
    public final static String AccountType_Naver = "naver";
    public final static String AccountType_GooglePlayGame = "google_play_game";
    public final static String AccountType_Guest = "Guest";
    public final static String AccountType_GooglePlus = "googleplus";

    /**
     * AccountType_GooglePlus is not in this list, so lint would flag it as a GLAccountType
     * argument.
     */
    @StringDef({AccountType_GL,AccountType_Facebook,AccountType_Naver,AccountType_GooglePlayGame, AccountType_Guest})
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER})
    public @interface GLAccountType {}

    /**
     * Apart from GL, these strings match the keys initViewGL reads from the user's bind JSON.
     */
    public final static String BindType_GL = "GL";
    public final static String BindType_Facebook = "facebook";
    public final static String BindType_Naver = "naver";
    public final static String BindType_GooglePlayGame = "google_play_game";
    public final static String BindType_Device = "device";

    @StringDef({BindType_GL,BindType_Facebook,BindType_Naver,BindType_GooglePlayGame,BindType_Device})
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER})
    public @interface GLBindType {}


}
