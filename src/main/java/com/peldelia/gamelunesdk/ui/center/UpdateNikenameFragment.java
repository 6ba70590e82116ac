/*
 * Edits the nickname, prefilled from the User in the arguments, and sends it to
 * Request.updateNickname with centerCallback(1).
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

/**
 * 修改昵称, result code 1 to the user center.
 */
public class UpdateNikenameFragment extends BaseFragment {
    private EditText edit_nikename;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflateForm(inflater, container, "peldelia_update_nikename", "peldelia_btn_confirm");
        edit_nikename = inflate.findViewById(Resource.getId(activity, "peldelia_edit_nikename"));
        // A null nickname leaves the field empty; the arguments must carry a User under "user", or
        // this cast or call fails.
        edit_nikename.setText(((User) getArguments().getSerializable("user")).getNickName());
        return inflate;
    }

    @Override
    protected void onConfirm() {
        // Trimmed, so a name of only spaces is rejected as empty and outer spaces are never sent.
        String nikename = edit_nikename.getText().toString().trim();
        if (TextUtils.isEmpty(nikename)) {
            showToast("peldelia_nikename_cannot_empty");
        } else {
            progressBar.show();
            Request.getInstance().updateNickname(activity, nikename, centerCallback(1));
        }
    }
}
