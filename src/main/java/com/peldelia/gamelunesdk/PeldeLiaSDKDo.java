/*
 * Carries out the SDK's work. GLInit stores the activity, listener and loaded init parameters and
 * sets the float button's start point; GLLogin opens LoginActivity, and startGame, run once login
 * completes, shows the float button and sends the user's openId, name and token as JSON to the
 * listener. The float button is a window-manager view whose position lives in mDownInScreenX/Y and
 * wmParams: dragging moves it, a click opens the user center, and a timer dims it after idle
 * seconds through a main-looper handler. Logout and destroy remove the button and finish the
 * tracked activities.
 */
package com.peldelia.gamelunesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.http.Request;
import com.peldelia.gamelunesdk.pojo.GLInitParam;
import com.peldelia.gamelunesdk.ui.LoginActivity;
import com.peldelia.gamelunesdk.ui.center.UserCenterActivity;
import com.peldelia.gamelunesdk.util.Constants;
import com.peldelia.gamelunesdk.util.CrashHandler;
import com.peldelia.gamelunesdk.util.GLApplication;
import com.peldelia.gamelunesdk.util.PeldeliaManager;
import com.peldelia.gamelunesdk.util.MLog;
import com.peldelia.gamelunesdk.util.Resource;
import com.peldelia.gamelunesdk.util.Util;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public abstract class PeldeLiaSDKDo {

    /**
     * Must run before every other call, since the other methods use the activity, application and
     * listener set here; if loading the params throws, the error is only printed and setInitParam
     * is skipped.
     */
    protected void GLInit(Activity activity, PeldeLiaCallbackListener.PeldeLiaSDKCallbackListener callbackListener) {
        MLog.i(Constants.TAG, "GLInit().........");
        application = GLApplication.getInstance();
        this.activity = activity;
        initFloatViewPoint();
        // On an uncaught crash the float view is taken out of the window manager first.
        CrashHandler.getInstance().init(activity, new CrashHandler.OncrashHandler() {
            @Override
            public void onCrashHandler(Throwable ex) {
                destoryFloatButton();
            }
        });
        this.callbackListener = callbackListener;
        try {
            glInitParam = new GLInitParam();
            Util.loadInitParams(activity, glInitParam);
            application.setInitParam(glInitParam);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    protected void GLLogin() {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    protected void GLLogout() {
        destoryFloatButton();
        initFloatViewPoint();
        // The openId must be read for the LOGOUT payload before clearUser empties the stored user;
        // the start point is reset above so a later button appears back in its default corner.
        callbackListener.callback(PeldeLiaSDK.LOGOUT, "{\"openId\":\"" + application.getUser().getOpenId() + "\"}");
        application.clearUser();
        PeldeliaManager.getPeldeliaManager().finishAllActivity();
    }

    protected void GLIsFloatButton(boolean isFloat) {
        // Read only by createFloatButton, so a change takes effect the next time the button is
        // created, not on a button already shown.
        this.isFloat = isFloat;
    }

    protected void GLSetFloatButtonStyle(String floatButtonStyle) {
        // Resource name looked up by createFloatView when the next button is built.
        this.floatButtonStyle = floatButtonStyle;
    }

    protected void GLUserCenter() {
        // The float button is removed while the user center is open and comes back only through
        // createFloatButton.
        activity.startActivity(new Intent(activity, UserCenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        destoryFloatButton();
    }

    protected void onResume() {

    }

    protected void onPause() {

    }

    protected void onNewIntent(Intent intent) {
        activity.setIntent(intent);
    }

    protected void onDestroy() {
        MLog.i(Constants.TAG, "PeldeliaSDKDo=onDestroy");
        destoryFloatButton();
        PeldeliaManager.getPeldeliaManager().finishAllActivity();
    }

    /**
     * Does nothing when the button is switched off or already shown, so repeated calls add only
     * one view; isLock is cleared so idleFloatView can start a new fade timer.
     */
    public void createFloatButton() {
        if (isFloat && mFloatView == null) {
            MLog.i(Constants.TAG, "PeldeliaSDKDo=createFloatButton");
            isLock = false;
            createFloatView();
            idleFloatView();
        }
    }

    public void destoryFloatButton() {
        // No effect when no button exists; otherwise the view, window manager and fade timer are
        // all dropped, so createFloatButton later rebuilds them from scratch.
        if (mFloatView != null) {
            MLog.i(Constants.TAG, "PeldeliaSDKDo=destoryFloatButton");
            mWindowManager.removeView(mFloatView);
            mWindowManager = null;
            mFloatView = null;
            if (timerFloat != null) {
                timerFloat.cancel();
                timerFloat = null;
            }
        }
    }

    /**
     * 用户使用登录界面完成登录操作, 此分发登录数据到游戏中,
     * 并开启游戏浮标
     */
    public void startGame(User data) {
        createFloatButton();
        // Finishes the activities tracked by PeldeliaManager before control returns to the game.
        PeldeliaManager.getPeldeliaManager().finishAllActivity();

        if (callbackListener != null) {
            // Only the nickname goes through JSONObject.quote, which adds the quotes and escaping;
            // openId comes from data, while the token is taken from the application's stored user.
            String msg = "{\"openId\":\"" + data.getOpenId() + "\",\"userName\":" + JSONObject.quote(data.getNickName()) + ",\"token\":\"" + application.getUser().getAccessToken() + "\"}";
            MLog.i(Constants.TAG, "responseLogin=callbackListener.callback=msg=\t" + msg);
            callbackListener.callback(PeldeLiaSDK.LOGIN, msg);
            Request.getInstance().log(activity);
        }
    }

    /**
     * 可拖动的悬浮窗
     */
    private ImageView mFloatView;

    private Activity activity;
    protected GLInitParam glInitParam;
    protected static boolean isDebug = false;
    protected static boolean isDebugLog = false;
    protected PeldeLiaCallbackListener.PeldeLiaSDKCallbackListener callbackListener;
    /**
     * 是否显示浮标
     */
    private boolean isFloat = true;
    public static final String FloatButtonStyle_Black = "peldelia_float_black";
    public static final String FloatButtonStyle_White = "peldelia_float_white";
    private String floatButtonStyle = FloatButtonStyle_Black;
    private GLApplication application;
    private Timer timerFloat;
    private int statusHeight;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams wmParams;
    /**
     * Hold the button's window position between drags, but during a drag they hold the finger's
     * offset inside the view.
     */
    private float mDownInScreenX = 15, mDownInScreenY;
    /**
     * Countdown of timer ticks before the button dims; idleFloatView sets it to 5.
     */
    private int second = 4;
    private boolean isLock;

    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface GLLan {
    }

    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface GLFloatButtonStyle {
    }

    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * Message code the fade timer sends to mHandler.
     */
    private static final int IDLE = 2;

    /***
     * 浮动窗口创建
     */
    private void createFloatView() {
        // Used to turn the raw screen Y of a touch into the window's y while dragging.
        statusHeight = Util.getStatusBarHeight(activity);
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // An application window that does not take focus, so key input keeps going to the game.
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //位置
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        //位置偏移
        wmParams.x = (int) mDownInScreenX;
        wmParams.y = (int) mDownInScreenY;
        //设置宽高
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mFloatView = new ImageView(activity);
        mWindowManager.addView(mFloatView, wmParams);
        mFloatView.setImageResource(Resource.getDrawable(activity, floatButtonStyle));
        mFloatView.setAlpha(100F);
        mFloatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        mFloatView.setOnTouchListener(new View.OnTouchListener() {
            boolean isClick;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                switch (event.getAction()) {
                    // isClick ends up true only once the finger has moved past the threshold;
                    // returning true on the up event then consumes the touch, so a drag does not
                    // also fire onClick.
                    case MotionEvent.ACTION_DOWN:
                        mDownInScreenX = event.getX();
                        mDownInScreenY = event.getY();
                        isClick = false;
                        v.setAlpha(10);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 移动超过阈值才视为拖动
                        if (Math.abs(event.getX() - mDownInScreenX) > 10 || Math.abs(event.getY() - mDownInScreenY) > 10) {
                            isClick = true;
                            // Example: finger 30,40 inside the view, raw point 250,900 and a
                            // 60-pixel status bar give a window position of x 220, y 800.
                            wmParams.x = (int) (event.getRawX() - mDownInScreenX);
                            wmParams.y = (int) (event.getRawY() - mDownInScreenY - statusHeight);
                            mWindowManager.updateViewLayout(mFloatView, wmParams);
                            handled = isClick;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After the drag the fields switch back to the window position, which
                        // createFloatView reuses if the button is rebuilt.
                        mDownInScreenX = wmParams.x;
                        mDownInScreenY = wmParams.y;
                        idleFloatView();
                        handled = isClick;
                        break;
                }
                return handled;
            }
        });
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GLUserCenter();
            }
        });
    }

    /**
     * 浮标显示界面初始化
     */
    @SuppressLint("NewApi")
    private void initFloatViewPoint() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Default start is near the bottom left; on a display 1920 pixels tall this gives y 1680
        // and x 20.
        mDownInScreenY = size.y - 240;
        mDownInScreenX = 20;
    }

    private void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == IDLE) {
                mFloatView.setAlpha(0.40F);
                isLock = false;
            }
        }
    };

    /**
     * isLock keeps a second timer from starting while one is pending. The timer first fires after
     * 1000 ms and then every 1000 ms; with second at 5 it reaches -1 on the sixth tick, so IDLE is
     * sent about six seconds later and the timer cancels itself.
     */
    private synchronized void idleFloatView() {
        if (!isLock && mFloatView != null) {
            isLock = true;
            mFloatView.setAlpha(10F);
            timerFloat = new Timer();
            timerFloat.schedule(new TimerTask() {
                @Override
                public void run() {
                    second--;
                    if (second < 0) {
                        if (mFloatView != null) {
                            // 发送Handler消息
                            Message message = new Message();
                            message.what = IDLE;
                            mHandler.sendMessage(message);
                            if (timerFloat != null) {
                                timerFloat.cancel();
                                timerFloat = null;
                            }
                        }
                    }

                }
            }, 1000, 1000);
        }
        // Reset on every call, even when locked, so each touch release restarts the countdown of a
        // timer that is already running.
        second = 5;
    }

}
