/*
 * Shows the help screen. It displays the installed version, sets up a header whose right button
 * closes the screen, and offers two View-taking handlers. showHelp opens the help topic list, and
 * checkVersion runs a version check.
 */
package com.beltevik.mobile.lmkh.act.system;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mdx.mobile.activity.MActivity;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.utils.GetVersion;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

/**
 * 描述 app 帮助
 */
public class HelpAct extends MActivity {


	HeadLayout headview;
	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.main_help2);

		GetVersion getVersion=new GetVersion(HelpAct.this);
		TextView versionText= (TextView)findViewById(R.id.versionText);
		// The label shows the version string exactly as GetVersion reports it.
		versionText.setText("当前版本："+getVersion.getCurrentVersion());

		headview = (HeadLayout)findViewById(R.id.headLayout);
		headview.setBackBtnVisable();// 显示返回按钮
		headview.setBackTitle("帮助");
		headview.setRightText("返回");
		headview.setRightOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void showHelp(View view){
		Intent intent = new Intent();
		intent.setClass(HelpAct.this, HelpListAct.class);
		startActivity(intent);
	}

	public void checkVersion(View view){
		AsyncCheckVersion checkVersion = new AsyncCheckVersion(this);
		// An AsyncTask instance can execute only once, so each click creates a new checker.
		checkVersion.execute(1);
	}

}
