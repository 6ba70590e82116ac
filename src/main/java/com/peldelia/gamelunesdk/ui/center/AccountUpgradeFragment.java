/*
 * Validates the upgrade form in a fixed order, then sends username, password and email to
 * Request.accountUpgrade with centerCallback(4) as the answer handler.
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
import com.peldelia.gamelunesdk.util.Util;

/**
 * 账户升级: a guest account gets a username, password and email and becomes a GL account; result
 * code 4 to the user center.
 */
public class AccountUpgradeFragment extends BaseFragment {
    private EditText edit_username, edit_password, edit_password_again, edit_email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflateForm(inflater, container, "peldelia_account_upgrade", "peldelia_btn_confirm");
        edit_username = inflate.findViewById(Resource.getId(activity, "peldelia_edit_username"));
        edit_password = inflate.findViewById(Resource.getId(activity, "peldelia_edit_password"));
        edit_password_again = inflate.findViewById(Resource.getId(activity, "peldelia_edit_password_again"));
        edit_email = inflate.findViewById(Resource.getId(activity, "peldelia_edit_email"));
        return inflate;
    }

    @Override
    protected void onConfirm() {
        // Username and email are trimmed; passwords are compared exactly as typed.
        String username = edit_username.getText().toString().trim();
        String password = edit_password.getText().toString();
        String email = edit_email.getText().toString().trim();
        // Only the first failing check shows its toast. Example: an empty username together with a
        // bad email shows just peldelia_username_cannot_empty.
        if (TextUtils.isEmpty(username)) {
            showToast("peldelia_username_cannot_empty");
        } else if (TextUtils.isEmpty(password)) {
            showToast("peldelia_password_cannot_empty");
        } else if (!password.equals(edit_password_again.getText().toString())) {
            showToast("peldelia_password_not_same");
        } else if (TextUtils.isEmpty(email)) {
            showToast("peldelia_email_cannot_empty");
        } else if (!Util.isEmail(email)) {
            showToast("peldelia_email_input_true");
        } else {
            progressBar.show();
            // Unlike the login forms, the spinner is not handed to Request, and nothing in this
            // fragment cancels it. The 4 is this form's code among the center forms, which use 1
            // to 4.
            Request.getInstance().accountUpgrade(activity, username, password, email, centerCallback(4));
        }
    }
}
