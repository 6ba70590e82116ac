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
 * 修改昵称, result code 1 to the user center.
 */
public class UpdateNikenameFragment extends BaseFragment implements View.OnClickListener {
    private ImageButton imgbtn_back;
    private EditText edit_nikename;
    private Button btn_confirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(Resource.getLayout(activity, "peldelia_update_nikename"), container, false);
        initVersion(inflate);
        imgbtn_back = (ImageButton) inflate.findViewById(Resource.getId(activity, "peldelia_imgbtn_back"));
        edit_nikename = (EditText) inflate.findViewById(Resource.getId(activity, "peldelia_edit_nikename"));
        btn_confirm = (Button) inflate.findViewById(Resource.getId(activity, "peldelia_btn_confirm"));
        edit_nikename.setText(((User) getArguments().getSerializable("user")).getNickName());
        imgbtn_back.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(imgbtn_back)) {
            getFragmentManager().popBackStackImmediate();
        } else if (v.equals(btn_confirm) && !Util.isFastClick()) {
            String nikename = edit_nikename.getText().toString().trim();
            if (TextUtils.isEmpty(nikename)) {
                Toast.makeText(activity, Resource.getString(activity, "peldelia_nikename_cannot_empty"), Toast.LENGTH_SHORT).show();
            } else {
                progressBar.show();
                Request.getInstance().updateNickname(activity, nikename, centerCallback(1));
            }
        }
    }
}
