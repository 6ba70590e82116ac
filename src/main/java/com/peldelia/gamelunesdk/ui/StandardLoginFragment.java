/*
 * Checks the username and password, then asks Request for an auth code and passes it with the
 * credentials to standardLogin. The forget-password link swaps this form for ForgetPasssFragment
 * in peldelia_parent.
 */
package com.peldelia.gamelunesdk.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.peldelia.gamelunesdk.http.HttpCallbackListener;
import com.peldelia.gamelunesdk.http.HttpRequest;
import com.peldelia.gamelunesdk.http.Request;
import com.peldelia.gamelunesdk.util.Resource;
import com.peldelia.gamelunesdk.util.Util;

import org.json.JSONObject;

/**
 * 账号登录：用户名和密码，忘记密码入口
 */
public class StandardLoginFragment extends BaseFragment {
	private EditText edit_username, edit_password;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflate = inflateForm(inflater, container, "peldelia_standardlogin", "peldelia_btn_login");
		edit_username = inflate.findViewById(Resource.getId(activity, "peldelia_edit_username"));
		edit_password = inflate.findViewById(Resource.getId(activity, "peldelia_edit_password"));
		inflate.findViewById(Resource.getId(activity, "peldelia_txt_forget_password")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Util.isFastClick()) {
					FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
					beginTransaction.replace(Resource.getId(activity, "peldelia_parent"), new ForgetPasssFragment());
					// Putting the swap on the back stack lets Back return to this login form.
					beginTransaction.addToBackStack("ForgetPasssFragment");
					beginTransaction.commit();
				}
			}
		});
		return inflate;
	}

	@Override
	protected void onConfirm() {
		// The username is trimmed, but the password is kept as typed, spaces included.
		final String username = edit_username.getText().toString().trim();
		final String password = edit_password.getText().toString();
		if (TextUtils.isEmpty(username)) {
			showToast("peldelia_username_cannot_empty");
		} else if (TextUtils.isEmpty(password)) {
			showToast("peldelia_password_cannot_empty");
		} else {
			// As for device login: an auth code first, then the login, which closes the dialog.
			progressBar.show();
			Request.getInstance().getAuthCode(activity, new HttpCallbackListener() {
				@Override
				public void onSuccess(String url, String data, String time) {
					// When progressBar is null, the answer is dropped: no login request and no
					// toast.
					if (progressBar == null) return;
					try {
						// data must be a JSON object with a string authCode. A parse error or a
						// missing key lands in the catch, which only cancels the spinner and shows
						// the user no message.
						JSONObject authCode = new JSONObject(data);
						// From here the spinner belongs to standardLogin, which receives it; this
						// callback does not cancel it on success.
						Request.getInstance().standardLogin(activity, progressBar, username, password, authCode.getString("authCode"));
					} catch (Exception e) {
						e.printStackTrace();
						progressBar.cancel();
					}
				}

				@Override
				public void onFailure(String url, int statusCode, HttpRequest.Error error) {
					if (progressBar == null) return;
					progressBar.cancel();
					Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
