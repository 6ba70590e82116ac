/*
 * Sizes SDK screens to a box that is a fixed share of the display, and recomputes it after a
 * rotation. onCreate also closes a duplicate copy that the launcher starts while the task already
 * has other activities. Enter key presses close the soft keyboard instead of reaching views.
 * Subclasses can call initVersion so that three quick taps on the title show a version toast.
 */
package com.peldelia.gamelunesdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.peldelia.gamelunesdk.PeldeLiaSDK;
import com.peldelia.gamelunesdk.util.Constants;
import com.peldelia.gamelunesdk.util.PeldeliaManager;
import com.peldelia.gamelunesdk.util.Resource;

/**
 * Base for SDK activities. Each instance is registered with PeldeliaManager in onCreate and
 * removed in onDestroy. Unless isFullScreen is set, the content is sized as a centered box.
 * isFullScreen is read inside onCreate, so a subclass must set it before super.onCreate runs, for
 * example in a field initializer.
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Size of the content box in pixels, written by initViewParent or initViewParentCenter.
	 */
	protected int windowWidth;
	protected int windowHeight;
	protected int adImageW = 100;
	protected int adImageH = 100;
	protected boolean isFullScreen = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PeldeliaManager.getPeldeliaManager().addActivity(this);
		// A launcher start that lands in a task which already has other activities below it
		// finishes at once, so tapping the app icon again does not stack another copy; onDestroy
		// still removes it from PeldeliaManager.
		if (!isTaskRoot()) {
			Intent mainIntent = getIntent();
			String action = mainIntent.getAction();
			if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
				finish();
				// Returning skips the sizing below, since the activity is already closing.
				return;
			}
		}
		if (!isFullScreen) { //如果不为全屏
			initViewParentCenter();
		}
	}

	@SuppressLint("NewApi")
	protected void initViewParent(){
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		windowWidth = size.x;
		windowHeight = size.y;
		// In landscape the box keeps 56% of the display width and 76% of its height.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			windowWidth = (int) (windowWidth * 0.56);
			windowHeight = (int) (windowHeight * 0.76);
		} else {
			windowWidth = (int) (windowWidth * 0.85);
			// In portrait the height is 90% of the already scaled width, not of the display
			// height: a 1080 by 1920 display gives a box of 918 by 826.
			windowHeight = (int) (windowWidth * 0.9);
		}

		// This variant resizes the whole window to the box and centers it, with no dimming behind
		// it, instead of resizing the peldelia_parent view.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = windowHeight;
		params.width = windowWidth;
		params.alpha = 1f;
		params.dimAmount = 0f;
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.CENTER);
	}

	@SuppressLint("NewApi")
	protected void initViewParentCenter() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		windowWidth = size.x;
		windowHeight = size.y;
		// Same arithmetic as initViewParent; only where the result is applied differs.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			windowWidth = (int) (windowWidth * 0.56);
			windowHeight = (int) (windowHeight * 0.76);
		} else {
			windowWidth = (int) (windowWidth * 0.85);
			windowHeight = (int) (windowWidth * 0.9);
		}
		// peldelia_parent must already be in the content view, and its parent must be a
		// RelativeLayout for these params to apply.
		FrameLayout peldelia_parent = findViewById(Resource.getId(this, "peldelia_parent"));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(windowWidth ,windowHeight);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		peldelia_parent.setLayoutParams(layoutParams);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PeldeliaManager.getPeldeliaManager().finishActivity(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean super_flag = true;
		// Enter is consumed for both press and release: the keyboard is hidden if it is active and
		// a view has focus, and true is returned without calling super, so no view receives the
		// key.
		if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
			InputMethodManager mImm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			View focus = getCurrentFocus();
			if (mImm.isActive() && focus != null) {
				mImm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
			super_flag = true;
		}else{
			super_flag = super.dispatchKeyEvent(event);
		}
		return super_flag;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs only when the activity handles configuration changes itself; the box is recomputed
		// from the new display size, so a rotation switches to the other ratio.
		if (!isFullScreen) { //如果不为全屏
			initViewParentCenter();
		}
	}
	/**
	 * 三击标题弹出版本号提示
	 */
	private long[] mHits;
	protected void initVersion() {
		// Holds the times of the last three taps, oldest first; it starts as zeros, so the first
		// two taps do not trigger once the device has been up longer than half a second.
		mHits = new long[3];
		ImageButton img = findViewById(Resource.getId(this, "peldelia_btn_title"));
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drop the oldest time and append the newest; the toast shows when the oldest of
				// three taps is at most 500 ms old, e.g. taps at 1000, 1200 and 1400 give 1000 >=
				// 900, so it fires.
				System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
				mHits[mHits.length - 1] = SystemClock.uptimeMillis();
				if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {
					// Release builds show SDK_VERSION; debug builds show one of two other version
					// strings.
					if (!PeldeLiaSDK.isDebug()) {
						Toast.makeText(getApplicationContext(),
								Constants.SDK_VERSION, Toast.LENGTH_SHORT).show();
					} else {
						if ("http://mx.sdkhost.example/".contains("test.sdkhost.example")) {
							Toast.makeText(getApplicationContext(),
									Constants.SDK_VERSION_TEST,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									Constants.SDK_VERSION_DV,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}

}
