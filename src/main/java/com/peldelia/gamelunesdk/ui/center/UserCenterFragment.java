/*
 * Shows the account screen for the most recently stored user and wires its controls to
 * sub-screens, logout and closing. onCreateView reads the user from UserDao, inflates one of two
 * layouts by account type, then initViewGL or initViewDevice fills the type-specific views before
 * the nickname is set. The email link chains getCodeUpdateEmail and refreshToken through HTTP
 * callbacks that share the progress bar and the user field, which is replaced after a token
 * refresh or an activity result.
 */
package com.peldelia.gamelunesdk.ui.center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldelia.gamelunesdk.PeldeLiaSDK;
import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.db.dao.UserDao;
import com.peldelia.gamelunesdk.http.HttpCallbackListener;
import com.peldelia.gamelunesdk.http.HttpConstants;
import com.peldelia.gamelunesdk.http.HttpRequest;
import com.peldelia.gamelunesdk.http.Request;
import com.peldelia.gamelunesdk.impl.UserCenterCallBackValue;
import com.peldelia.gamelunesdk.ui.BaseFragment;
import com.peldelia.gamelunesdk.util.Constants;
import com.peldelia.gamelunesdk.util.PeldeliaManager;
import com.peldelia.gamelunesdk.util.Resource;
import com.peldelia.gamelunesdk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener{

    private ImageButton imgbtn_close;
    private Button btn_logout,btn_account_upgrade;
    private ImageView img_head;
    private TextView txt_nikename;
    /**
     * Account shown on screen; set in onCreateView, replaced by refreshToken and onActivityResult,
     * and passed under "user" to every sub-screen.
     */
    private User user;
    /**
     * Root view kept so initViewGL and initViewDevice can look up their views after onCreateView
     * has inflated it.
     */
    private View inflate;

    /**
     * These stay null on the device layout, so onClick's equals checks against them never match
     * for non-GL accounts.
     */
    private TextView txt_password_update,txt_email_update;
    private ImageView img_update,img_device,img_facebook,img_google;


    /**
     * With no stored user, the SDK logs out and null is returned, so the fragment has no view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        user = UserDao.getInstance(activity).getLast();
        // The DAO is closed right after reading; the rest of this class works on the in-memory
        // user.
        UserDao.getInstance(activity).close();
        if (user == null){
            PeldeLiaSDK.getInstance().GLLogout();
            return null;
        }
        // Only GL accounts get the full layout; every other type, Guest and social logins
        // included, gets the device layout.
        if (user.getUserType().equals(Constants.AccountType_GL)){
            inflate = inflater.inflate(Resource.getLayout(activity, "peldelia_usercenter"), container, false);
        }else {
            inflate = inflater.inflate(Resource.getLayout(activity, "peldelia_usercenter_device"), container, false);
        }
        initVersion(inflate);
        imgbtn_close = inflate.findViewById(Resource.getId(activity,"peldelia_imgbtn_close"));
        img_head = inflate.findViewById(Resource.getId(activity,"peldelia_img_head"));
        txt_nikename = inflate.findViewById(Resource.getId(activity,"peldelia_txt_nikename"));
        btn_logout = inflate.findViewById(Resource.getId(activity,"peldelia_btn_logout"));
        btn_logout.setOnClickListener(this);
        imgbtn_close.setOnClickListener(this);
        // The type check repeats here because both init methods set img_head, which must be looked
        // up first.
        if (user.getUserType().equals(Constants.AccountType_GL)) {
            initViewGL();
        }else {
            initViewDevice();
        }
        txt_nikename.setText(user.getNickName());
        return inflate;
    }

    /**
     * Picks the avatar by account type; any type other than Google Play Games, Facebook or Naver,
     * such as Guest, gets the _v avatar. The upgrade button exists only in this layout.
     */
    private void initViewDevice(){
        if (user.getUserType().equals(Constants.AccountType_GooglePlayGame)){
            img_head.setImageResource(Resource.getDrawable(activity,"peldelia_head_portrait_img_g"));
        }else if (user.getUserType().equals(Constants.AccountType_Facebook)){
            img_head.setImageResource(Resource.getDrawable(activity,"peldelia_head_portrait_img_f"));
        }else if (user.getUserType().equals(Constants.AccountType_Naver)){
            img_head.setImageResource(Resource.getDrawable(activity,"peldelia_head_portrait_img_n"));
        }else {
            img_head.setImageResource(Resource.getDrawable(activity,"peldelia_head_portrait_img_v"));
        }
        btn_account_upgrade = inflate.findViewById(Resource.getId(activity,"peldelia_btn_account_upgrade"));
        btn_account_upgrade.setOnClickListener(this);
    }

    /**
     * Fills the GL layout: username, underlined edit links and binding icons.
     */
    private void initViewGL(){
        TextView txt_username = inflate.findViewById(Resource.getId(activity,"peldelia_txt_username"));
        img_update = inflate.findViewById(Resource.getId(activity,"peldelia_img_update"));
        txt_password_update = inflate.findViewById(Resource.getId(activity,"peldelia_txt_password_update"));
        txt_email_update = inflate.findViewById(Resource.getId(activity,"peldelia_txt_email_update"));
        img_device = inflate.findViewById(Resource.getId(activity,"peldelia_img_device"));
        img_facebook = inflate.findViewById(Resource.getId(activity,"peldelia_img_facebook"));
        img_google = inflate.findViewById(Resource.getId(activity,"peldelia_img_google"));
        txt_username.setText(user.getUsername());
        img_update.setOnClickListener(this);
        txt_password_update.setOnClickListener(this);
        txt_email_update.setOnClickListener(this);
        img_head.setImageResource(Resource.getDrawable(activity,"peldelia_head_portrait_img"));
        // setFlags replaces all paint flags with underline alone, so anti-aliasing is turned back
        // on afterwards.
        txt_password_update.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt_password_update.getPaint().setAntiAlias(true);
        txt_email_update.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt_email_update.getPaint().setAntiAlias(true);
        // The bind string is JSON with boolean keys device, facebook, google_play_game and naver;
        // a true value swaps that icon for its _b variant. A missing key or unparseable string
        // throws, leaving the icons not yet reached at their layout defaults.
        try {
            JSONObject jsonObject = new JSONObject(user.getUserBind());
            if (jsonObject.getBoolean("device")){
                img_device.setImageResource(Resource.getDrawable(activity,"peldelia_phone_small_b"));
            }
            if (jsonObject.getBoolean("facebook")){
                img_facebook.setImageResource(Resource.getDrawable(activity,"peldelia_facebook_small_b"));
            }
            if (jsonObject.getBoolean("google_play_game")){
                img_google.setImageResource(Resource.getDrawable(activity,"peldelia_playgame_small_b"));
            }
            // The Naver binding is drawn into img_google and, checked last, wins when both it and
            // google_play_game are true.
            if (jsonObject.getBoolean("naver")){
                img_google.setImageResource(Resource.getDrawable(activity,"peldelia_naver_small_b"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Close is handled before the fast-click guard so it always responds: it posts float-button
     * creation to the UI thread and finishes the activity. Other taps are ignored while
     * Util.isFastClick returns true.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(imgbtn_close)){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PeldeLiaSDK.getInstance().createFloatButton();
                }
            });
            PeldeliaManager.getPeldeliaManager().finishActivity();
        }else if (!Util.isFastClick()) {
            // Sub-screens replace peldelia_parent and go on the back stack so Back returns here.
            // Each one receives the current user under "user".
            if (v.equals(img_update)) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                UpdateNikenameFragment fragment = new UpdateNikenameFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("user",user);
                fragment.setArguments(bundle);
                transaction.replace(Resource.getId(activity, "peldelia_parent"), fragment);
                transaction.addToBackStack("UpdateNikenameFragment");
                transaction.commit();
            }else if (v.equals(btn_logout)){
                PeldeLiaSDK.getInstance().GLLogout();
            }else if (v.equals(txt_password_update)){
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                UpdatePasswordFragment fragment = new UpdatePasswordFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("user",user);
                fragment.setArguments(bundle);
                transaction.replace(Resource.getId(activity, "peldelia_parent"), fragment);
                transaction.addToBackStack("UpdatePasswordFragment");
                transaction.commit();
            }else if (v.equals(txt_email_update)){
                // When both Util.isAccessToken and Util.isRefreshToken return true, a toast shows
                // and the user goes to shortcut login; when only the first does, refreshToken runs
                // before the email code request; otherwise the request runs directly.
                if (Util.isAccessToken(user.getAccessExpires())){
                    if (Util.isRefreshToken(user.getRefreshExpires())){
                        Toast.makeText(activity, Resource.getString(activity,"peldelia_tips_login_token_overdue"),Toast.LENGTH_LONG).show();
                        skipShortcutLoginFragment(user);
                    }else {
                        // The bar shown here is closed by whichever HTTP callback ends the chain.
                        progressBar.show();
                        refreshToken();
                    }
                }else {
                    progressBar.show();
                    getCodeUpdateEmail();
                }
            }else if (v.equals(btn_account_upgrade)){
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                AccountUpgradeFragment fragment = new AccountUpgradeFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("user",user);
                fragment.setArguments(bundle);
                transaction.replace(Resource.getId(activity, "peldelia_parent"), fragment);
                transaction.addToBackStack("AccountUpgradeFragment");
                transaction.commit();
            }
        }
    }

    /**
     * Requests an email-change code and, on success, opens UpdateEmailFragment on the back stack
     * with the current user.
     */
    private void getCodeUpdateEmail(){
        Request.getInstance().getCodeUpdateEmail(activity, new HttpCallbackListener() {
            @Override
            public void onSuccess(String url, String data, String time) {
                // With no progress bar the callback does nothing, so no transaction is attempted.
                if (progressBar == null) return;
                progressBar.cancel();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                UpdateEmailFragment fragment = new UpdateEmailFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("user",user);
                fragment.setArguments(bundle);
                transaction.replace(Resource.getId(activity, "peldelia_parent"), fragment);
                transaction.addToBackStack("UpdateEmailFragment");
                // commitAllowingStateLoss lets the transaction run even if the callback arrives
                // after the fragment state was saved, where commit would throw.
                transaction.commitAllowingStateLoss();
            }

            @Override
            public void onFailure(String url, int statusCode, HttpRequest.Error error) {
                if (progressBar == null) return;
                // The GL_FAILURE / res 4 pair triggers a token refresh and leaves the progress bar up
                // for refreshToken to close. Any other failure closes it here.
                if (statusCode == HttpConstants.GL_FAILURE && error.res == 4){
                    refreshToken();
                }else{
                    progressBar.cancel();
                }
            }
        });
    }

    /**
     * Sends the stored refresh token and user id; on success the parsed user replaces the field,
     * is written through changeUserDB, and getCodeUpdateEmail is retried with the progress bar
     * still showing.
     */
    private void refreshToken(){
        Request.getInstance().reflushTokenLogin(activity,user.getRefreshToken(),user.getUserId(), new HttpCallbackListener() {
            @Override
            public void onSuccess(String url, String data, String time) {
                try {
                    user = Request.getInstance().paresJsonForUser(data,time);
                    Request.getInstance().changeUserDB(user,activity);
                    getCodeUpdateEmail();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.cancel();
                }

            }

            @Override
            public void onFailure(String url, int statusCode, HttpRequest.Error error) {
                if (progressBar != null) progressBar.cancel();
                // Only the GL_FAILURE / res 4 pair shows the server message and goes to shortcut login.
                // Other failures just close the progress bar.
                if (statusCode == HttpConstants.GL_FAILURE && error.res == 4){
                    Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show();
                    skipShortcutLoginFragment(user);
                }
            }
        });
    }

    /**
     * Only RESULT_OK results are handled; the returned intent carries the updated user under
     * "user". Request code 1 refreshes the nickname; code 4 pops the back stack immediately and
     * notifies the host activity, which must implement UserCenterCallBackValue or the cast throws
     * ClassCastException.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            Toast.makeText(activity,Resource.getString(activity,"peldelia_update_ok"),Toast.LENGTH_LONG).show();
            user = (User) data.getSerializableExtra("user");
            if (requestCode == 1){
                txt_nikename.setText(user.getNickName());
            }else if (requestCode == 4){
                getFragmentManager().popBackStackImmediate();
                ((UserCenterCallBackValue)activity).accountUpgradeChange();
            }
        }
    }
}
