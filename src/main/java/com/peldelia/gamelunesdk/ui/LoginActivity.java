package com.peldelia.gamelunesdk.ui;

import android.os.Bundle;

import com.peldelia.gamelunesdk.util.Resource;

/**
 * The SDK's login screens, started by PeldeLiaSDK.GLLogin; it opens on LoginSelectFragment.
 */
public class LoginActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// BaseActivity.onCreate sizes peldelia_parent, so the content view is set first.
		setContentView(Resource.getLayout(this, "peldelia_activity"));
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null && !isFinishing()) {
			getSupportFragmentManager().beginTransaction().replace(Resource.getId(this, "peldelia_parent"),
					new LoginSelectFragment(), "LoginSelectFragment").commit();
		}
	}
}
