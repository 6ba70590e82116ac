package com.DORROVIO;

import android.app.Activity;
import android.os.Bundle;

import com.peldelia.gamelunesdk.PeldeLiaCallbackListener;
import com.peldelia.gamelunesdk.PeldeLiaSDK;
import com.unity3d.player.UnityPlayer;

import payment.Alipay;
import payment.WechatPay;

/**
 * The game's activity and the app's start: it holds the Unity player, sets the SDK going and
 * passes the SDK's and the payments' answers to the game.
 */
public class UnityPlayerNativeActivity extends Activity {
	/** The game object whose scripts receive the SDK's and the payments' answers. */
	static final String GAME_OBJECT = "CoroutineHost";
	public static UnityPlayerNativeActivity s_Activity;
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_Activity = this;
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer.getView());
		PeldeLiaSDK.getInstance().GLInit(this, new PeldeLiaCallbackListener.PeldeLiaSDKCallbackListener() {
			@Override
			public void callback(int code, String data) {
				if (code == PeldeLiaSDK.LOGIN) {
					UnityPlayer.UnitySendMessage(GAME_OBJECT, "LoginCallback", data);
				} else if (code == PeldeLiaSDK.LOGOUT) {
					UnityPlayer.UnitySendMessage(GAME_OBJECT, "LogoutCallback", data);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		PeldeLiaSDK.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PeldeLiaSDK.getInstance().onPause();
	}

	@Override
	protected void onDestroy() {
		PeldeLiaSDK.getInstance().onDestroy();
		super.onDestroy();
	}

	public static UnityPlayerNativeActivity GetUnityPlayer() {
		return s_Activity;
	}

	public void Login() {
		PeldeLiaSDK.getInstance().GLLogin();
	}

	public void payWechat(String orderinfo) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, "PayCallback", WechatPay.pay(orderinfo));
	}

	public void payAliPay(String orderinfo) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, "PayCallback", Alipay.pay(orderinfo));
	}
}
