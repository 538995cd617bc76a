/*
 * Hosts SysRemaindAct, AddRemaindAct and RemaindAct as children switched by a radio-group tool
 * bar. It shows per-tab unread counts kept in the "pushmsgnum" preferences. Switching tabs or
 * leaving the window zeroes counts, refreshes the badges and sends message 3 to the first
 * "FrameAg" handle. The header's right button sends "deleteRemind" with a type picked by the
 * current tab: 2 for the system tab, 1 for the add tab, 0 for the memo tab. A "true" response
 * calls that child's clear().
 */
package com.beltevik.mobile.lmkh.act.remaind;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mdx.mobile.Frame;
import com.mdx.mobile.activity.MActivityGroup;
import com.mdx.mobile.manage.Updateone;
import com.mdx.mobile.server.Son;
import com.mdx.mobile.widget.AMLayout;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.jsonclass.Data_Result;
import com.beltevik.mobile.lmkh.utils.http.Updateone2jsonc;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

public class RemaindListAg extends MActivityGroup {
	HeadLayout headview;
	private RadioGroup mToolBar;
	private AMLayout layout;
	private TextView tv_sys_remind_num, tv_add_remind_num, tv_memo_remind_num;
	private int sys_remind_num, add_remind_num, memo_remind_num;
	/**
	 * Starts at -1, which means no delete has been chosen yet; dataLoad sends it as the
	 * deleteRemind type.
	 */
	private int type = -1;

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.remaindlistag);
		setId("RemaindListAg");
		headview = (HeadLayout) findViewById(R.id.headLayout);
		headview.setBackBtnVisable();
		headview.setBackTitle("提醒");
		headview.setRightText("清空");
		tv_sys_remind_num = (TextView) findViewById(R.id.tv_sys_remind_num);
		tv_add_remind_num = (TextView) findViewById(R.id.tv_add_remind_num);
		tv_memo_remind_num = (TextView) findViewById(R.id.tv_memo_remind_num);
		getPushMsgConfig();
		headview.setRightOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the current tab matches none of the three, type keeps its earlier value, so
				// the request is skipped only while it is still -1.
				switch (getCurrentId()) {
				case R.id.radiogroup_sys:
					type = 2;
					break;
				case R.id.radiogroup_add:
					type = 1;
					break;
				case R.id.radiogroup_remaind:
					type = 0;
					break;
				}
				if (-1 != type) {
					dataLoad(null);
				}
			}
		});
		layout = (AMLayout) findViewById(R.id.content);
		setContentLayout(layout);
		mToolBar = (RadioGroup) findViewById(R.id.radiogroup_remaindag);
		Intent intent = new Intent(this, SysRemaindAct.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		addChild(R.id.radiogroup_sys, "radiogroup_sys", intent);
		intent = new Intent(this, AddRemaindAct.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		addChild(R.id.radiogroup_add, "radiogroup_add", intent);
		intent = new Intent(this, RemaindAct.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		addChild(R.id.radiogroup_remaind, "radiogroup_remaind", intent);
		mToolBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SharedPreferences sharedPreferences = getSharedPreferences(
						"pushmsgnum", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// getCurrentId still returns the tab being left here, because setCurrent runs
				// last. Its count is zeroed together with the newly checked tab's count below.
				switch (getCurrentId()) {
				case R.id.radiogroup_sys:
					editor.putInt("sys_remind_num", 0);
					break;
				case R.id.radiogroup_add:
					editor.putInt("add_remind_num", 0);
					break;
				case R.id.radiogroup_remaind:
					editor.putInt("memo_remind_num", 0);
					break;
				}
				switch (checkedId) {
				case R.id.radiogroup_sys:
					editor.putInt("sys_remind_num", 0);
					break;
				case R.id.radiogroup_add:
					editor.putInt("add_remind_num", 0);
					break;
				case R.id.radiogroup_remaind:
					editor.putInt("memo_remind_num", 0);
					break;
				}
				// commit writes before getPushMsgConfig reads the counts back, so the badges show
				// the zeroed values.
				editor.commit();
				getPushMsgConfig();
				// Needs a handle registered under "FrameAg"; message 3 goes to the first one.
				Frame.HANDLES.get("FrameAg").get(0).sent(
						3, "");
				setCurrent(checkedId);
			}
		});
		LoadShow = false;
	}

	@Override
	public void dataLoad(int[] types) {
		super.dataLoad(types);
		// Only a null types array sends the delete request, using the type chosen by the right
		// button.
		if (types == null) {
			loadData(new Updateone[] { new Updateone2jsonc("deleteRemind",
					new String[][] {
							{ "methodId", "deleteRemind" },
							{ "user_name",F.getUserInfo(RemaindListAg.this).getFamily_no() },
							{ "password",F.getUserInfo(RemaindListAg.this).getPassword() },
							{ "type", String.valueOf(type) } }) });
		}
	}

	@Override
	public void disposeMessage(Son son) throws Exception {
		super.disposeMessage(son);
		if (son.metod.equals("deleteRemind")) {
			Data_Result sondata = (Data_Result) son.build;
			// The done check covers only the switch; the server message is shown whatever the
			// result. The cast must match the child hosted on the current tab.
			if ("true".equals(sondata.done))
			switch (getCurrentId()) {
			case R.id.radiogroup_sys:
				type = 2;
				((SysRemaindAct) getCurrentActivity()).clear();
				break;
			case R.id.radiogroup_add:
				type = 1;
				((AddRemaindAct) getCurrentActivity()).clear();

				break;
			case R.id.radiogroup_remaind:
				type = 0;
				((RemaindAct) getCurrentActivity()).clear();
				break;
			}
			Toast.makeText(this, sondata.msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void disposeMsg(int type, Object obj) {
		switch (type) {
		// Message 1 refreshes the badges from the stored counts before the base class handles the
		// message.
		case 1:
			getPushMsgConfig();
			break;
		}
		super.disposeMsg(type, obj);
	}

	public void getPushMsgConfig() {
		SharedPreferences sharedPreferences = getSharedPreferences("pushmsgnum",
				Activity.MODE_PRIVATE);
		sys_remind_num = sharedPreferences.getInt("sys_remind_num", 0);
		add_remind_num = sharedPreferences.getInt("add_remind_num", 0);
		memo_remind_num = sharedPreferences.getInt("memo_remind_num", 0);
		// A non-zero count shows its number, for example 3 shows "3". Zero hides the badge with
		// INVISIBLE, so it keeps its space in the layout.
		if (sys_remind_num != 0) {
			tv_sys_remind_num.setVisibility(View.VISIBLE);
			tv_sys_remind_num.setText(sys_remind_num + "");
		} else {
			tv_sys_remind_num.setVisibility(View.INVISIBLE);
		}
		if (add_remind_num != 0) {
			tv_add_remind_num.setVisibility(View.VISIBLE);
			tv_add_remind_num.setText(add_remind_num + "");
		} else {
			tv_add_remind_num.setVisibility(View.INVISIBLE);
		}
		if (memo_remind_num != 0) {
			tv_memo_remind_num.setVisibility(View.VISIBLE);
			tv_memo_remind_num.setText(memo_remind_num + "");
		} else {
			tv_memo_remind_num.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPushMsgConfig();
	}

	@Override
	public void onDetachedFromWindow() {
		SharedPreferences sharedPreferences = getSharedPreferences("pushmsgnum",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Zeroes the current tab's count in the same way as a tab switch before the window goes
		// away.
		switch (getCurrentId()) {
		case R.id.radiogroup_sys:
			editor.putInt("sys_remind_num", 0);
			break;
		case R.id.radiogroup_add:
			editor.putInt("add_remind_num", 0);
			break;
		case R.id.radiogroup_remaind:
			editor.putInt("memo_remind_num", 0);
			break;
		}
		editor.commit();
		getPushMsgConfig();
		Frame.HANDLES.get("FrameAg").get(0).sent(
				3, "");
		super.onDetachedFromWindow();
	}
}
