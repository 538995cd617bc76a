/*
 * Startup gate: it builds a User and, only when ValidateUserLoginStatus returns false, copies the
 * stored family number and password into F and opens FrameAg. In every case this activity then
 * finishes.
 */
package com.beltevik.mobile.lmkh.act;

import android.content.Intent;
import android.os.Bundle;

import com.mdx.mobile.activity.MActivity;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.service.User;

public class LoadingAct extends MActivity {

	@Override
	protected void create(Bundle savedInstanceState) {
		setId("LoadingAct");
		setContentView(R.layout.loading);

		User user = new User(LoadingAct.this);

		if (!user.ValidateUserLoginStatus()) {
			F.USERNAME = user.getUserInfo().get("family_no");
			F.PASSWORD = user.getUserInfo().get("password");
			// 跳转
			Intent intent = new Intent(LoadingAct.this, FrameAg.class);
			startActivity(intent);
		}
		finish();
	}

}
