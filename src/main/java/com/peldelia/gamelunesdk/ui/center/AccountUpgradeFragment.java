package com.peldelia.gamelunesdk.ui.center;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.peldelia.gamelunesdk.http.Request;
import com.peldelia.gamelunesdk.ui.BaseFragment;
import com.peldelia.gamelunesdk.util.Resource;
import com.peldelia.gamelunesdk.util.Util;

/**
 * 账户升级: a guest account gets a username, password and email and becomes a GL account; result
 * code 4 to the user center.
 */
public class AccountUpgradeFragment extends BaseFragment implements View.OnClickListener {
    private ImageButton imgbtn_back;
    private EditText edit_username, edit_password, edit_password_again, edit_email;
    private Button btn_confirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(Resource.getLayout(activity, "peldelia_account_upgrade"), container, false);
        initVersion(inflate);
        imgbtn_back = (ImageButton) inflate.findViewById(Resource.getId(activity, "peldelia_imgbtn_back"));
        edit_username = (EditText) inflate.findViewById(Resource.getId(activity, "peldelia_edit_username"));
        edit_password = (EditText) inflate.findViewById(Resource.getId(activity, "peldelia_edit_password"));
        edit_password_again = (EditText) inflate.findViewById(Resource.getId(activity, "peldelia_edit_password_again"));
        edit_email = (EditText) inflate.findViewById(Resource.getId(activity, "peldelia_edit_email"));
        btn_confirm = (Button) inflate.findViewById(Resource.getId(activity, "peldelia_btn_confirm"));
        imgbtn_back.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(imgbtn_back)) {
            getFragmentManager().popBackStackImmediate();
        } else if (v.equals(btn_confirm) && !Util.isFastClick()) {
            String username = edit_username.getText().toString().trim();
            String password = edit_password.getText().toString();
            String email = edit_email.getText().toString().trim();
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(activity, Resource.getString(activity, "peldelia_username_cannot_empty"), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(activity, Resource.getString(activity, "peldelia_password_cannot_empty"), Toast.LENGTH_SHORT).show();
            } else if (!password.equals(edit_password_again.getText().toString())) {
                Toast.makeText(activity, Resource.getString(activity, "peldelia_password_not_same"), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(email)) {
                Toast.makeText(activity, Resource.getString(activity, "peldelia_email_cannot_empty"), Toast.LENGTH_SHORT).show();
            } else if (!Util.isEmail(email)) {
                Toast.makeText(activity, Resource.getString(activity, "peldelia_email_input_true"), Toast.LENGTH_SHORT).show();
            } else {
                progressBar.show();
                Request.getInstance().accountUpgrade(activity, username, password, email, centerCallback(4));
            }
        }
    }
}
