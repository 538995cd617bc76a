/*
 * Settings menu that wires four rows to their own settings screens: ring sound, password, member
 * switches and eye protection. Each row is a layout that contains a view with id title. Each init
 * method finds its row, sets that title's text, and makes a click on the row start the matching
 * activity. No result is read back.
 */
package com.beltevik.mobile.lmkh.act.myself;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mdx.mobile.activity.MActivity;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

public class MyConfig extends MActivity {
	
	HeadLayout headview;
	RelativeLayout voice_config;
	RelativeLayout password_config;
	RelativeLayout vip_config;
	private RelativeLayout eye_config;
	
	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.myconfig);
		headview = (HeadLayout) findViewById(R.id.headLayout);
		headview.setBackBtnVisable();
		headview.setBackTitle(getResources().getString(R.string.config));

		init_voice_config();
		init_password_config();
		init_vip_config();
		init_eye_config();
	}
	
	private void init_eye_config(){
		this.eye_config = (RelativeLayout) findViewById(R.id.eye_config);
		// The title is looked up inside this row, since every row holds its own view with the same
		// id.
		TextView title = (TextView) eye_config.findViewById(R.id.title);
		title.setText("视力保护设置");
		// Only the eye-protection and member rows get the pay_blue text color; the other two keep
		// the layout's color.
		title.setTextColor(getResources().getColor(R.color.pay_blue));
		this.eye_config.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyConfig.this,EyeConfigModeChooseActivity.class);
				startActivity(intent);
			}
		});
	}

	private void init_voice_config() {
		voice_config = (RelativeLayout) findViewById(R.id.voice_config);
		TextView title = (TextView) voice_config.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.voice_config));
		voice_config.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyConfig.this, RemindRingSettingAct.class);
				startActivity(intent);
			}
		});
	}

	private void init_password_config() {
		password_config = (RelativeLayout) findViewById(R.id.password_config);
		// Password and voice titles come from string resources, while the eye-protection title is
		// set from a literal.
		TextView title = (TextView) password_config.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.password_config));
		password_config.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyConfig.this, PassworConfig.class);
				startActivity(intent);
			}
		});
	}

	private void init_vip_config() {
		vip_config = (RelativeLayout) findViewById(R.id.vip_config);
		TextView title = (TextView) vip_config.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.vip_config));
		title.setTextColor(getResources().getColor(R.color.pay_blue));
		vip_config.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyConfig.this, MemberSettingAct.class);
				startActivity(intent);
			}
		});
	}
}
