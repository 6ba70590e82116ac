package com.peldelia.gamelunesdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.peldelia.gamelunesdk.PeldeLiaSDK;
import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.db.dao.UserDao;
import com.peldelia.gamelunesdk.http.HttpCallbackListener;
import com.peldelia.gamelunesdk.http.HttpRequest;
import com.peldelia.gamelunesdk.http.Request;
import com.peldelia.gamelunesdk.util.Constants;
import com.peldelia.gamelunesdk.util.CustomProgressBar;
import com.peldelia.gamelunesdk.util.GLApplication;
import com.peldelia.gamelunesdk.util.Resource;
import com.peldelia.gamelunesdk.util.Util;

import org.json.JSONException;

/**
 * Base for SDK fragments. activity, application and progressBar are set in onCreate, so they are
 * null before it runs. progressBar and application are null again after onDestroy, so a request
 * that answers after that finds progressBar null and leaves the gone screen alone.
 */
public class BaseFragment extends Fragment {
    protected FragmentActivity activity;
    protected CustomProgressBar progressBar;//弹出框
    protected GLApplication application;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        application = GLApplication.getInstance();
        progressBar = new CustomProgressBar(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        progressBar = null;
        application = null;
        mHits = null;
    }


    /**
     * 三击标题弹出版本号提示
     */
    private long[] mHits;
    protected void initVersion(View inflate) {
        mHits = new long[3];
        ImageButton img = inflate.findViewById(Resource.getId(
                getActivity(), "peldelia_btn_title"));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same three-clicks-within-500-ms check as BaseActivity, with a separate mHits per
                // fragment.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if(mHits[0] >= (SystemClock.uptimeMillis() - 500)){
                    if (!PeldeLiaSDK.isDebug()) {
                        Toast.makeText(getActivity(),Constants.SDK_VERSION, Toast.LENGTH_LONG).show();
                    } else {
                        if ("http://mx.sdkhost.example/".contains("test.sdkhost.example")) {
                            Toast.makeText(getActivity(),
                                    Constants.SDK_VERSION_TEST,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(),
                                    Constants.SDK_VERSION_DV,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    protected void popAllFragment() {
        int num = activity.getSupportFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < num; i++) {
            getActivity().getSupportFragmentManager().getBackStackEntryAt(i);
        }

    }

    /**
     * Removes the user's local record by ID and closes the DAO before logging out through the SDK.
     */
    protected void skipShortcutLoginFragment(User user) {
        UserDao userDao = UserDao.getInstance(activity);
        userDao.deleteById(user.getUserId());
        userDao.close();
        PeldeLiaSDK.getInstance().GLLogout();
    }

    /**
     * Shows LoginSelectFragment in peldelia_parent. It uses "LoginSelectFragment" as both the tag
     * and the back-stack name, so findFragmentByTag can locate it.
     */
    protected void skipLoginSelectFragment() {
        popAllFragment();
        FragmentTransaction beginTransaction = activity
                .getSupportFragmentManager().beginTransaction();
        BaseFragment fragment = new LoginSelectFragment();
        beginTransaction.replace(Resource.getId(activity, "peldelia_parent"),
                fragment, "LoginSelectFragment");
        beginTransaction.addToBackStack("LoginSelectFragment");
        beginTransaction.commit();
    }

    /**
     * Inflates a form screen: the title shows the version on three taps, peldelia_imgbtn_back pops
     * the screen and the confirm button calls onConfirm, unless it is a fast click.
     */
    protected View inflateForm(LayoutInflater inflater, ViewGroup container, String layout, String confirmId) {
        View inflate = inflater.inflate(Resource.getLayout(activity, layout), container, false);
        initVersion(inflate);
        inflate.findViewById(Resource.getId(activity, "peldelia_imgbtn_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStackImmediate();
            }
        });
        inflate.findViewById(Resource.getId(activity, confirmId)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isFastClick()) {
                    onConfirm();
                }
            }
        });
        return inflate;
    }

    /**
     * The confirm button of a screen made by inflateForm.
     */
    protected void onConfirm() {
    }

    /**
     * Shows the string of the given name.
     */
    protected void showToast(String name) {
        Toast.makeText(activity, Resource.getString(activity, name), Toast.LENGTH_SHORT).show();
    }

    /**
     * Answer of a user center change: the server's user is saved, this screen is popped and the
     * user goes to UserCenterFragment as the result of requestCode. A failure shows the server's
     * message.
     */
    protected HttpCallbackListener centerCallback(final int requestCode) {
        return new HttpCallbackListener() {
            @Override
            public void onSuccess(String url, String data, String time) {
                if (progressBar == null) return;
                progressBar.cancel();
                try {
                    User user = Request.getInstance().paresJsonForUser(data, time);
                    Request.getInstance().changeUserDB(user, activity);
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.popBackStackImmediate();
                    fragmentManager.findFragmentByTag("UserCenterFragment").onActivityResult(requestCode,
                            Activity.RESULT_OK, new Intent().putExtra("user", user));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String url, int statusCode, HttpRequest.Error error) {
                if (progressBar == null) return;
                progressBar.cancel();
                Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show();
            }
        };
    }

}
