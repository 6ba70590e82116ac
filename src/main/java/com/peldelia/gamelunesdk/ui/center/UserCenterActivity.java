package com.peldelia.gamelunesdk.ui.center;

import android.os.Bundle;

import com.peldelia.gamelunesdk.impl.UserCenterCallBackValue;
import com.peldelia.gamelunesdk.ui.BaseActivity;
import com.peldelia.gamelunesdk.util.Resource;

/**
 * The user center, started by PeldeLiaSDK.GLUserCenter and the float button.
 */
public class UserCenterActivity extends BaseActivity implements UserCenterCallBackValue {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// BaseActivity.onCreate sizes peldelia_parent, so the content view is set first.
		setContentView(Resource.getLayout(this, "peldelia_activity"));
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null && !isFinishing()) {
			showUserCenter();
		}
	}

	/**
	 * A fresh center reads the upgraded user and shows the GL layout.
	 */
	@Override
	public void accountUpgradeChange() {
		showUserCenter();
	}

	private void showUserCenter() {
		getSupportFragmentManager().beginTransaction().replace(Resource.getId(this, "peldelia_parent"),
				new UserCenterFragment(), "UserCenterFragment").commit();
	}
}
