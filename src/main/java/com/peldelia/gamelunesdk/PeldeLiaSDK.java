/*
 * Exposes one lazily created instance through which a game drives the SDK: init, login,
 * float-button settings, user center, logout and the lifecycle hooks, each passing straight to the
 * base class. It also holds the event codes passed to the callback listener and the switches for
 * debug mode and logging.
 */
package com.peldelia.gamelunesdk;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.peldelia.gamelunesdk.util.MLog;

public class PeldeLiaSDK extends PeldeLiaSDKDo {

    /**
     * Passed as the first callback argument when login completes; LOGOUT is passed the same way on
     * logout.
     */
    public static final int LOGIN = 1;
    public static final int LOGOUT = 3;
    private static PeldeLiaSDK peldeLiaSDK;

    /**
     * Created on the first call and reused after that; GLInit on this instance must run before
     * login or logout, which use the activity and listener it stores.
     */
    public static PeldeLiaSDK getInstance() {
        if (peldeLiaSDK == null) {
            peldeLiaSDK = new PeldeLiaSDK();
        }
        return peldeLiaSDK;
    }

    public PeldeLiaCallbackListener.PeldeLiaSDKCallbackListener getCallbackListener() {
        return callbackListener;
    }

    public void openDebug() {
        isDebug = true;
    }

    public void openLog() {
        // Sets the shared static flag and also turns on MLog output.
        isDebugLog = true;
        MLog.setLOG(isDebugLog);
    }

    /**
     * 初始化
     */
    @Override
    public void GLInit(Activity activity, PeldeLiaCallbackListener.PeldeLiaSDKCallbackListener callbackListener) {
        super.GLInit(activity, callbackListener);
    }

    /**
     * 登录
     */
    @Override
    public void GLLogin() {
        super.GLLogin();
    }

    /**
     * 设置浮标显示 || 隐藏
     */
    @Override
    public void GLIsFloatButton(boolean isFloat) {
        super.GLIsFloatButton(isFloat);
    }

    /**
     * 浮标样式设置, 现有深 || 浅两种按钮供开发选择,
     * FloatButtonStyle_Black || FloatButtonStyle_White
     */
    @Override
    public void GLSetFloatButtonStyle(@NonNull String floatButtonStyle) {
        super.GLSetFloatButtonStyle(floatButtonStyle);
    }


    /**
     * 用户中心
     */
    @Override
    public void GLUserCenter() {
        super.GLUserCenter();
    }


    /**
     * 注销
     */
    @Override
    public void GLLogout() {
        super.GLLogout();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
