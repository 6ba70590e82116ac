/*
 * Takes a new email and a verification code and sends them to Request.updateEmail, answering
 * through centerCallback(3).
 */
package com.peldelia.gamelunesdk.ui.center;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.http.Request;
import com.peldelia.gamelunesdk.ui.BaseFragment;
import com.peldelia.gamelunesdk.util.Resource;
import com.peldelia.gamelunesdk.util.Util;

/**
 * 修改邮箱 with the code the center asked for, result code 3 to the user center.
 */
public class UpdateEmailFragment extends BaseFragment {
    private EditText edit_email, edit_code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflateForm(inflater, container, "peldelia_update_email", "peldelia_btn_confirm");
        edit_email = inflate.findViewById(Resource.getId(activity, "peldelia_edit_email"));
        edit_code = inflate.findViewById(Resource.getId(activity, "peldelia_edt_code"));
        // The arguments must carry a User under "user". Its current email becomes the hint, so the
        // field starts empty and the old address shows only as a hint.
        edit_email.setHint(((User) getArguments().getSerializable("user")).getEmail());
        return inflate;
    }

    @Override
    protected void onConfirm() {
        String email = edit_email.getText().toString().trim();
        String code = edit_code.getText().toString().trim();
        // The checks run in order: email empty, email format, then code empty. Both fields are
        // trimmed first, so a code of only spaces counts as empty.
        if (TextUtils.isEmpty(email)) {
            showToast("peldelia_email_cannot_empty");
        } else if (!Util.isEmail(email)) {
            showToast("peldelia_email_input_true");
        } else if (TextUtils.isEmpty(code)) {
            showToast("peldelia_code_cannot_empty");
        } else {
            progressBar.show();
            Request.getInstance().updateEmail(activity, code, email, centerCallback(3));
        }
    }
}
