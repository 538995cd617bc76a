/*
 * Shows two member switches, out-of-control alert and cannot-locate alert, and keeps them in step
 * with the server. On create it requests "getMemberConfig" and sets both checkboxes from the
 * reply. Only after that does it attach listeners, so toggling a box sends "userPushConfig" with
 * that switch's type and new state. When the server accepts, both flags are also stored in the
 * "memberconfig" preferences.
 */
package com.beltevik.mobile.lmkh.act.myself;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.mdx.mobile.activity.MActivity;
import com.mdx.mobile.manage.Updateone;
import com.mdx.mobile.server.Son;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.jsonclass.Data_Config;
import com.beltevik.mobile.lmkh.jsonclass.Data_Result;
import com.beltevik.mobile.lmkh.utils.http.Updateone2jsonc;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

public class MemberSettingAct extends MActivity {

	private HeadLayout headLayout;
	private CheckBox outOfControl;
	private CheckBox cannotLocate;
	private boolean isoutOfControl;
	private boolean isCannotLocate;
	/**
	 * Which switch the next "userPushConfig" request concerns: 0 for out-of-control, 1 for
	 * cannot-locate. It stays -1 until a box is toggled.
	 */
	private int type = -1;
	private String isRemind = "true"; // 提交给服务器的开关值

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.act_memeber_setting_layout);
		init();
	}

	private void init() {
		headLayout = (HeadLayout) findViewById(R.id.headLayout);
		outOfControl = (CheckBox) findViewById(R.id.outOfControl);
		cannotLocate = (CheckBox) findViewById(R.id.cannotLocate);
		headLayout.setBackBtnVisable();
		headLayout.setBackTitle("会员功能开关");
		headLayout.setRightText("返回");
		headLayout.setRightOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Type 1 fetches the current switch states; type 0 is sent only from the checkbox
		// listeners.
		dataLoad(1);

	}

	@Override
	public void dataLoad(int... type) {
		super.dataLoad(type);
		if (type != null) {
			switch (type[0]) {
			case 0:
				loadData(new Updateone[] { new Updateone2jsonc("userPushConfig", new String[][] {
						{ "methodId", "userPushConfig" }, { "family_no", F.getUserInfo(this).getFamily_no() },
						{ "password", F.getUserInfo(this).getPassword() }, { "type", String.valueOf(this.type) },
						{ "isRemind", this.isRemind } }) });
				break;
			case 1:
				loadData(new Updateone[] { new Updateone2jsonc("getMemberConfig", new String[][] {
						{ "methodId", "getMemberConfig" }, { "family_no", F.getUserInfo(this).getFamily_no() } }) });
				break;
			}
		}

	}

	@Override
	public void disposeMessage(Son son) throws Exception {
		super.disposeMessage(son);
		// A reply with no parsed body is ignored.
		if (son.build != null) {
			if (son.metod.equals("userPushConfig")) {
				Data_Result dataResult = (Data_Result) son.build;
				// If the server refuses, the toast still shows, the checkbox and field keep the
				// new state, and the preferences keep their old values.
				if (dataResult.done.equals("true")) {
					storeOutOfControl(this.isoutOfControl);
					storeCannotLocate(this.isCannotLocate);
				}
				Toast.makeText(this, dataResult.msg, Toast.LENGTH_SHORT).show();
			}
			if (son.metod.equals("getMemberConfig")) {
				Data_Config dataResult = (Data_Config) son.build;
				this.isoutOfControl = dataResult.remindout;
				this.isCannotLocate = dataResult.unlocated;
				// States are set while no listener is attached, so showing the server values sends
				// no update back.
				outOfControl.setChecked(this.isoutOfControl);
				cannotLocate.setChecked(this.isCannotLocate);
				outOfControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Example: checking the first box sets type 0 and isRemind "1", then sends
						// userPushConfig with type "0" and isRemind "1".
						type = 0;
						isoutOfControl = isChecked;
						// Both switches are sent as "1" or "0".
						isRemind = isChecked ? "1" : "0";
						dataLoad(0);
					}
				});
				cannotLocate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						type = 1;
						isCannotLocate = isChecked;
						isRemind = isChecked ? "1" : "0";
						dataLoad(0);
					}
				});
			}
		}
	}

	/**
	 * 从应用配置文件中获取会员功能开关设置
	 */
	public void getConfig() {
		SharedPreferences sharedPreferences = getSharedPreferences("memberconfig", Context.MODE_PRIVATE);
		isoutOfControl = sharedPreferences.getBoolean("outOfControl", false);
		isCannotLocate = sharedPreferences.getBoolean("cannotLocate", true);
	}

	/**
	 * 当会员功能脱离设置 在应用中的存贮是否勾选状态
	 */
	private void storeOutOfControl(boolean flag) {
		SharedPreferences sharedPreferences = getSharedPreferences("memberconfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("outOfControl", flag);
		editor.commit();
	}

	/**
	 * 当会员功能不能定位设置 在应用中的存贮是否勾选状态
	 */
	private void storeCannotLocate(boolean flag) {
		SharedPreferences sharedPreferences = getSharedPreferences("memberconfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("cannotLocate", flag);
		editor.commit();
	}
}
