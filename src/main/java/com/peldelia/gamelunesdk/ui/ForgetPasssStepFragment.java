/*
 * Reads username, email and key from its arguments and shows the username. On confirm it sends
 * email, key and the new password to Request.forgetPassword.
 */
package com.peldelia.gamelunesdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.peldelia.gamelunesdk.http.Request;
import com.peldelia.gamelunesdk.util.Resource;

/**
 * Password recovery second step: the new password for the key and username of the first step.
 * Setting it logs the user in.
 */
public class ForgetPasssStepFragment extends BaseFragment {
	private EditText edit_password, edit_password_again;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflate = inflateForm(inflater, container, "peldelia_forgetpassword_step", "peldelia_btn_confirm");
		TextView txt_username = inflate.findViewById(Resource.getId(activity, "peldelia_txt_username"));
		edit_password = inflate.findViewById(Resource.getId(activity, "peldelia_edit_password"));
		edit_password_again = inflate.findViewById(Resource.getId(activity, "peldelia_edit_password_again"));
		// The arguments must hold "username"; a missing one leaves the label empty.
		txt_username.setText(getArguments().getString("username"));
		return inflate;
	}

	@Override
	protected void onConfirm() {
		// Not trimmed, so leading or trailing spaces are part of the password and must match the
		// second field exactly.
		String password = edit_password.getText().toString();
		if (TextUtils.isEmpty(password)) {
			showToast("peldelia_password_cannot_empty");
		} else if (!password.equals(edit_password_again.getText().toString())) {
			showToast("peldelia_password_not_same");
		} else {
			// The spinner is handed to forgetPassword; nothing in this fragment cancels it.
			progressBar.show();
			Request.getInstance().forgetPassword(activity, progressBar, getArguments().getString("email"),
					getArguments().getString("key"), password);
		}
	}
}
