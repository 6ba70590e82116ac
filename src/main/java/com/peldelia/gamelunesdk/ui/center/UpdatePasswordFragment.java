/*
 * Takes the old password and a new one typed twice and sends both to Request.updatePassword with
 * centerCallback(2).
 */
package com.peldelia.gamelunesdk.ui.center;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.peldelia.gamelunesdk.http.Request;
import com.peldelia.gamelunesdk.ui.BaseFragment;
import com.peldelia.gamelunesdk.util.Resource;

/**
 * 修改密码, result code 2 to the user center.
 */
public class UpdatePasswordFragment extends BaseFragment {
    private EditText edit_old_password, edit_password, edit_password_again;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflateForm(inflater, container, "peldelia_update_password", "peldelia_btn_confirm");
        edit_old_password = inflate.findViewById(Resource.getId(activity, "peldelia_edit_old_password"));
        edit_password = inflate.findViewById(Resource.getId(activity, "peldelia_edit_password"));
        edit_password_again = inflate.findViewById(Resource.getId(activity, "peldelia_edit_password_again"));
        return inflate;
    }

    @Override
    protected void onConfirm() {
        String oldPassword = edit_old_password.getText().toString();
        String password = edit_password.getText().toString();
        // One test covers both fields with the same toast, so the message does not say which field
        // is empty. Neither field is trimmed.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(password)) {
            showToast("peldelia_password_cannot_empty");
        } else if (!password.equals(edit_password_again.getText().toString())) {
            showToast("peldelia_password_not_same");
        } else {
            progressBar.show();
            Request.getInstance().updatePassword(activity, oldPassword, password, centerCallback(2));
        }
    }
}
