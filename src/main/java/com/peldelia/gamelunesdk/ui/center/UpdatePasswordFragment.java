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
 * 修改密码, result code 2 to the user center.
 */
public class UpdatePasswordFragment extends BaseFragment implements View.OnClickListener {
    private ImageButton imgbtn_back;
    private EditText edit_old_password, edit_password, edit_password_again;
    private Button btn_confirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(Resource.getLayout(activity, "peldelia_update_password"), container, false);
        initVersion(inflate);
        imgbtn_back = (ImageButton) inflate.findViewById(Resource.getId(activity, "peldelia_imgbtn_back"));
        edit_old_password = (EditText) inflate.findViewById(Resource.getId(activity, "peldelia_edit_old_password"));
        edit_password = (EditText) inflate.findViewById(Resource.getId(activity, "peldelia_edit_password"));
        edit_password_again = (EditText) inflate.findViewById(Resource.getId(activity, "peldelia_edit_password_again"));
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
            String oldPassword = edit_old_password.getText().toString();
            String password = edit_password.getText().toString();
            if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(password)) {
                Toast.makeText(activity, Resource.getString(activity, "peldelia_password_cannot_empty"), Toast.LENGTH_SHORT).show();
            } else if (!password.equals(edit_password_again.getText().toString())) {
                Toast.makeText(activity, Resource.getString(activity, "peldelia_password_not_same"), Toast.LENGTH_SHORT).show();
            } else {
                progressBar.show();
                Request.getInstance().updatePassword(activity, oldPassword, password, centerCallback(2));
            }
        }
    }
}
