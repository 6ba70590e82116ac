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

import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.http.Request;
import com.peldelia.gamelunesdk.ui.BaseFragment;
import com.peldelia.gamelunesdk.util.Resource;
import com.peldelia.gamelunesdk.util.Util;

/**
 * 修改邮箱 with the code the center asked for, result code 3 to the user center.
 */
public class UpdateEmailFragment extends BaseFragment implements View.OnClickListener {
    private ImageButton imgbtn_back;
    private EditText edit_email, edit_code;
    private Button btn_confirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(Resource.getLayout(activity, "peldelia_update_email"), container, false);
        initVersion(inflate);
        imgbtn_back = (ImageButton) inflate.findViewById(Resource.getId(activity, "peldelia_imgbtn_back"));
        edit_email = (EditText) inflate.findViewById(Resource.getId(activity, "peldelia_edit_email"));
        edit_code = (EditText) inflate.findViewById(Resource.getId(activity, "peldelia_edt_code"));
        btn_confirm = (Button) inflate.findViewById(Resource.getId(activity, "peldelia_btn_confirm"));
        edit_email.setHint(((User) getArguments().getSerializable("user")).getEmail());
        imgbtn_back.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(imgbtn_back)) {
            getFragmentManager().popBackStackImmediate();
        } else if (v.equals(btn_confirm) && !Util.isFastClick()) {
            String email = edit_email.getText().toString().trim();
            String code = edit_code.getText().toString().trim();
            if (TextUtils.isEmpty(email)) {
                Toast.makeText(activity, Resource.getString(activity, "peldelia_email_cannot_empty"), Toast.LENGTH_SHORT).show();
            } else if (!Util.isEmail(email)) {
                Toast.makeText(activity, Resource.getString(activity, "peldelia_email_input_true"), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(code)) {
                Toast.makeText(activity, Resource.getString(activity, "peldelia_code_cannot_empty"), Toast.LENGTH_SHORT).show();
            } else {
                progressBar.show();
                Request.getInstance().updateEmail(activity, code, email, centerCallback(3));
            }
        }
    }
}
