/*
 * Tab host for signed-out users, switching its content area between the login and register
 * screens.
 */
package com.beltevik.mobile.lmkh.act.system;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.mdx.mobile.activity.MActivityGroup;
import com.mdx.mobile.widget.AMLayout;
import com.beltevik.mobile.lmkh.R;

/**
 * 未登录时的入口: 登录 / 注册 两个页签
 */
public class InitLoginRegistAct extends MActivityGroup {
	private RadioGroup mToolBar;

	/**
	 * Each child is registered under a view id. The checked radio button's id goes to setCurrent
	 * unchanged, the same kind of id the children were added under.
	 */
	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.init_l_r_act);
		setId("FrameRegLog");
		setContentLayout((AMLayout) findViewById(R.id.content));
		addChild(R.id.login, "login", new Intent(this, LogAct.class));
		addChild(R.id.register, "register", new Intent(this, RegisterAct.class));
		mToolBar = (RadioGroup) findViewById(R.id.toolbar_reglog);
		mToolBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setCurrent(checkedId);
			}
		});
	}
}
