/*
 * Offers two ways to log in, each reachable from a text button and an image button. The standard
 * one pushes StandardLoginFragment. The device one fetches an auth code and hands it to
 * Request.deviceLogin together with the progress dialog. onActivityResult passes results on to the
 * fragment whose tag is stored in currentFragment.
 */
package com.peldelia.gamelunesdk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.peldelia.gamelunesdk.http.HttpCallbackListener;
import com.peldelia.gamelunesdk.http.HttpConstants;
import com.peldelia.gamelunesdk.http.HttpRequest;
import com.peldelia.gamelunesdk.http.Request;
import com.peldelia.gamelunesdk.util.Resource;
import com.peldelia.gamelunesdk.util.Util;

import org.json.JSONObject;

/**
 * 登录方式选择：标准登录或设备登录
 */
public class LoginSelectFragment extends BaseFragment implements
		View.OnClickListener{

	private ImageButton imgbtn_login_device;
	private ImageButton imgbtn_login_standard;
	private Button btn_login_device;
	private Button btn_login_standard;
	/**
	 * Tag of the fragment that receives forwarded activity results; null or empty means none.
	 */
	private String currentFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflate = inflater.inflate(Resource.getLayout(activity, "peldelia_loginselect"), container, false);
		initVersion(inflate);
		btn_login_standard = inflate.findViewById(Resource.getId(activity, "peldelia_btn_login_standard"));
		btn_login_device = inflate.findViewById(Resource.getId(activity, "peldelia_btn_login_device"));
		imgbtn_login_standard = inflate.findViewById(Resource.getId(activity, "peldelia_imgbtn_login_standard"));
		imgbtn_login_device = inflate.findViewById(Resource.getId(activity, "peldelia_imgbtn_login_device"));

		btn_login_standard.setOnClickListener(this);
		btn_login_device.setOnClickListener(this);
		imgbtn_login_standard.setOnClickListener(this);
		imgbtn_login_device.setOnClickListener(this);
		return inflate;
	}
	@Override /*Button点击事件*/
	public void onClick(View v) {
		// Cleared on every click, even one that the fast-click guard drops.
		currentFragment = "";
		if(!Util.isFastClick()){
			if (v.equals(btn_login_standard) || v.equals(imgbtn_login_standard)) {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
				BaseFragment fragment = new StandardLoginFragment();
				// No tag is given; the back-stack name lets Back return to this screen.
				beginTransaction.replace(Resource.getId(getActivity(), "peldelia_parent"), fragment);
				beginTransaction.addToBackStack("StandardLoginFragment");
				// A plain commit, since it runs from a click while the fragment is resumed.
				beginTransaction.commit();
			}else if (v.equals(btn_login_device) || v.equals(imgbtn_login_device)) {
				// The dialog stays open through both requests; here it is closed only on a failure
				// or an answer without authCode, and otherwise it is passed to deviceLogin.
				progressBar.show();
				Request.getInstance().getAuthCode(activity, new HttpCallbackListener() {
					@Override
					public void onSuccess(String url, String data, String time) {
						if (progressBar == null) return;
						try {
							JSONObject authCode = new JSONObject(data);
							Request.getInstance().deviceLogin(activity,progressBar, authCode.getString("authCode"));
						} catch (Exception e) {
							// If authCode is missing, the exception is only logged and the dialog
							// is closed.
							e.printStackTrace();
							progressBar.cancel();
						}
					}
					@SuppressLint("ShowToast")
					@Override
					public void onFailure(String url, int statusCode, HttpRequest.Error error) {
						if (progressBar == null) return;
						progressBar.cancel();
						// Only GL_FAILURE failures show the server message; other failures
						// just close the dialog.
						if(statusCode == HttpConstants.GL_FAILURE){
							Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	/**
	 * Not a Fragment callback; returns true for Back to mark it handled and false for any other
	 * key.
	 */
	public boolean onKeyDown(int keyCoder,KeyEvent keyEvent){
		if(keyCoder == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return false;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("123456","onActivityResult OtherLoginFragment: requestCode:"+requestCode+"      resultCode:"+resultCode+"intent:"+data+"   currentFragment:"+currentFragment);
		// TextUtils.isEmpty treats null as empty, so nothing is forwarded while the field is null
		// or empty.
		if(!TextUtils.isEmpty(currentFragment)){
			Fragment findFragmentByTag = activity.getSupportFragmentManager().findFragmentByTag(currentFragment);
			findFragmentByTag.onActivityResult(requestCode, resultCode, data);
		}
	}
}
