/*
 * Runs the first step of password recovery: the user enters an email, asks the server to send a
 * code to it, then submits the code with the email. A successful submit returns a key and a
 * username, which go with the email as arguments to ForgetPasssStepFragment, pushed onto the back
 * stack. After a code is sent, the send label becomes a 60 second countdown during which it cannot
 * be tapped. Each server answer is dropped once BaseFragment.onDestroy has cleared progressBar.
 */
package com.peldelia.gamelunesdk.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.peldelia.gamelunesdk.http.HttpCallbackListener;
import com.peldelia.gamelunesdk.http.HttpRequest;
import com.peldelia.gamelunesdk.http.Request;
import com.peldelia.gamelunesdk.util.Resource;
import com.peldelia.gamelunesdk.util.Util;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasssFragment extends BaseFragment implements View.OnClickListener{
	private ImageButton imgbtn_back;
	private EditText edit_email,edit_code;
	private TextView txt_send_code;
	private Button btn_password_reset;

	/**
	 * Seconds left on the countdown; changed only on the UI thread.
	 */
	private int second;
	/**
	 * Countdown timer, created by startCountdown and cancelled when it reaches zero or when the
	 * fragment is destroyed.
	 */
	private Timer timer;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflate = inflater.inflate(Resource.getLayout(activity, "peldelia_forgetpassword"), container, false);
		initVersion(inflate);
		imgbtn_back = inflate.findViewById(Resource.getId(activity, "peldelia_imgbtn_back"));
		edit_email = inflate.findViewById(Resource.getId(activity, "peldelia_edit_email"));
		edit_code = inflate.findViewById(Resource.getId(activity, "peldelia_edt_code"));
		txt_send_code = inflate.findViewById(Resource.getId(activity, "peldelia_txt_send_code"));
		btn_password_reset = inflate.findViewById(Resource.getId(activity, "peldelia_btn_password_reset"));
		txt_send_code.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		txt_send_code.getPaint().setAntiAlias(true);//抗锯齿
		txt_send_code.setOnClickListener(this);
		btn_password_reset.setOnClickListener(this);
		imgbtn_back.setOnClickListener(this);
		return inflate;
	}

	/**
	 * 检测邮箱是否合法
	 * @param send_code true 时只检测邮箱，false 时同时检测验证码是否为空
	 */
	private boolean isVerify(boolean send_code){
		// The email is trimmed before it is checked, and the empty check comes first, so at most
		// one toast shows. The code is only checked for emptiness and is not trimmed.
		String email = edit_email.getText().toString().trim();
		if (TextUtils.isEmpty(email)) {
			Toast.makeText(activity, Resource.getString(activity, "peldelia_email_cannot_empty"), Toast.LENGTH_SHORT).show();
			return false;
		}else if(!Util.isEmail(email)){
			Toast.makeText(activity, Resource.getString(activity, "peldelia_email_input_true"), Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!send_code){
			if(TextUtils.isEmpty(edit_code.getText().toString())){
				Toast.makeText(activity, Resource.getString(activity, "peldelia_code_cannot_empty"), Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}
	@Override
	public void onClick(View v) {
		// Back is handled before the fast-click guard, so it is never throttled; send and reset
		// are ignored when tapped too quickly.
		if(v.equals(imgbtn_back)){
			getFragmentManager().popBackStackImmediate();
		}else if(!Util.isFastClick()){
			if(v.equals(txt_send_code)){ /*点击获取验证码*/
				if(isVerify(true)){
					progressBar.show();
					Request.getInstance().getCodeForgetPassword(activity, edit_email.getText().toString().trim(), new HttpCallbackListener() {
						@Override
						public void onSuccess(String url, String data, String time) {
							if (progressBar == null) return;
							progressBar.cancel();
							// The countdown starts only after the server accepts the request; a
							// failure closes the dialog without showing a message.
							startCountdown();
						}

						@Override
						public void onFailure(String url, int statusCode, HttpRequest.Error error) {
							if (progressBar == null) return;
							progressBar.cancel();
						}
					});
				}
			}else if(v.equals(btn_password_reset)){ /*下一步*/
				if(isVerify(false)){
					progressBar.show();
					Request.getInstance().exchangeForgetPassword(activity, edit_code.getText().toString(), edit_email.getText().toString().trim(), new HttpCallbackListener() {
						@Override
						public void onSuccess(String url, String data, String time) {
							if (progressBar == null) return;
							progressBar.cancel();
							try {
								// The answer must carry key and username; if either is missing,
								// getString throws, the exception is logged and the user stays on
								// this screen with the dialog closed.
								JSONObject json = new JSONObject(data);
								FragmentManager fragmentManager = getFragmentManager();
								FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
								BaseFragment fragment = new ForgetPasssStepFragment();
								Bundle bundle = new Bundle();
								bundle.putSerializable("key", json.getString("key"));
								bundle.putSerializable("username", json.getString("username"));
								bundle.putSerializable("email", edit_email.getText().toString());
								fragment.setArguments(bundle);

								beginTransaction.replace(Resource.getId(getActivity(), "peldelia_parent"), fragment);
								beginTransaction.addToBackStack("ForgetPasssStepFragment");
								// Also when the app went to the background before the answer.
								beginTransaction.commitAllowingStateLoss();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(String url, int statusCode, HttpRequest.Error error) {
							if (progressBar == null) return;
							progressBar.cancel();
							Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// timer is null when no code was ever sent.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 倒计时
	 */
	private void startCountdown() {
		// Example: the label shows 60, then each tick subtracts one and shows 59 down to 1; the
		// sixtieth tick reaches 0, stops the timer and restores the enabled send label about 60
		// seconds after the start.
		second = 60;
		txt_send_code.setEnabled(false);
		txt_send_code.setText(String.valueOf(second));
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the timer's own thread, so both the counter and the label
				// are changed on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						second--;
						if(second > 0){
							txt_send_code.setText(String.valueOf(second));
						}else{
							timer.cancel();
							txt_send_code.setEnabled(true);
							txt_send_code.setText(Resource.getString(activity, "peldelia_code_send"));
						}
					}
				});
			}
		};
		// Daemon timer, so it does not keep the process alive. The label is disabled while
		// counting, so no second timer starts until this one is cancelled. onDestroy cancels it.
		timer = new Timer(true);
		// The first tick comes after one second, then one every second.
		timer.schedule(task,1000,1000);
	}
}
