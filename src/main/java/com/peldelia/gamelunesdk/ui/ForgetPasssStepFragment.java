package com.peldelia.gamelunesdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.peldelia.gamelunesdk.http.Request;
import com.peldelia.gamelunesdk.util.Resource;
import com.peldelia.gamelunesdk.util.Util;

/**
 * Password recovery second step: the new password for the key and username of the first step.
 * Setting it logs the user in.
 */
public class ForgetPasssStepFragment extends BaseFragment implements View.OnClickListener {
	private ImageButton imgbtn_back;
	private EditText edit_password, edit_password_again;
	private Button btn_confirm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflate = inflater.inflate(Resource.getLayout(activity, "peldelia_forgetpassword_step"), container, false);
		initVersion(inflate);
		imgbtn_back = (ImageButton) inflate.findViewById(Resource.getId(activity, "peldelia_imgbtn_back"));
		TextView txt_username = (TextView) inflate.findViewById(Resource.getId(activity, "peldelia_txt_username"));
		edit_password = (EditText) inflate.findViewById(Resource.getId(activity, "peldelia_edit_password"));
		edit_password_again = (EditText) inflate.findViewById(Resource.getId(activity, "peldelia_edit_password_again"));
		btn_confirm = (Button) inflate.findViewById(Resource.getId(activity, "peldelia_btn_confirm"));
		txt_username.setText(getArguments().getString("username"));
		imgbtn_back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		return inflate;
	}

	@Override
	public void onClick(View v) {
		if (v.equals(imgbtn_back)) {
			getFragmentManager().popBackStackImmediate();
		} else if (v.equals(btn_confirm) && !Util.isFastClick()) {
			String password = edit_password.getText().toString();
			if (TextUtils.isEmpty(password)) {
				Toast.makeText(activity, Resource.getString(activity, "peldelia_password_cannot_empty"), Toast.LENGTH_SHORT).show();
			} else if (!password.equals(edit_password_again.getText().toString())) {
				Toast.makeText(activity, Resource.getString(activity, "peldelia_password_not_same"), Toast.LENGTH_SHORT).show();
			} else {
				progressBar.show();
				Request.getInstance().forgetPassword(activity, progressBar, getArguments().getString("email"),
						getArguments().getString("key"), password);
			}
		}
	}
}
