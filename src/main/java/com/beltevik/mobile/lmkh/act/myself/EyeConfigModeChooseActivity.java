/*
 * Offers mutually exclusive checkboxes for how often the eye-protection reminder fires, and stores
 * the chosen interval in the "screenTime" preferences under "remindTime". On open, the stored
 * value checks the matching box. From then on, checking any box unchecks the others and writes
 * that box's interval at once, so nothing needs to be saved on exit.
 */
package com.beltevik.mobile.lmkh.act.myself;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

public class EyeConfigModeChooseActivity extends Activity implements CompoundButton.OnCheckedChangeListener{

	private CheckBox cb_one;
	private CheckBox cb_two;
	private CheckBox cb_three;
	private CheckBox cb_none;
	private TextView tv_one;
	private TextView tv_two;
	private TextView tv_three;
	/**
	 * Interval values are multiples of 60: 900, 1800, 3600 and 172800. These exact numbers are
	 * compared against the stored long in init, so changing one changes which box a saved value
	 * restores.
	 */
	public static long oneTime = 60*15;
	public static long twoTime = 60*30;
	public static long threeTime = 60*60;
	public static long noneTime = 60*60*48;
	private HeadLayout headLayout;
	private long remindTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eyeconfig_mode);
		finder();
		// binder runs before init, so restoring a checked box fires onCheckedChanged and rewrites
		// the same value to preferences.
		binder();
		init();
	}
	
	private void init(){
		getSavedTime();
		// With nothing stored, getSavedTime yields 10, which equals none of the intervals, so no
		// box is checked.
		if(this.remindTime == EyeConfigModeChooseActivity.oneTime){
			this.cb_one.setChecked(true);
		}else if(this.remindTime == EyeConfigModeChooseActivity.twoTime){
			this.cb_two.setChecked(true);
		}else if(this.remindTime == EyeConfigModeChooseActivity.threeTime){
			this.cb_three.setChecked(true);
		}
	}
	
	private void binder(){
		this.cb_one.setOnCheckedChangeListener(this);
		this.cb_two.setOnCheckedChangeListener(this);
		this.cb_three.setOnCheckedChangeListener(this);
		this.cb_none.setOnCheckedChangeListener(this);
	}

	private void finder(){
		this.cb_one = (CheckBox) findViewById(R.id.cb_one);
		this.cb_two = (CheckBox) findViewById(R.id.cb_two);
		this.cb_three = (CheckBox) findViewById(R.id.cb_three);
		this.cb_none = (CheckBox) findViewById(R.id.cb_none);
		this.tv_one = (TextView) findViewById(R.id.tv_one);
		this.tv_two = (TextView) findViewById(R.id.tv_two);
		this.tv_three = (TextView) findViewById(R.id.tv_three);
		this.headLayout = (HeadLayout) findViewById(R.id.headLayout);
		this.headLayout.setBackTitle("视力保护设置");
		this.headLayout.setBackBtnVisable();
		headLayout.setRightText("返回");
		headLayout.setRightOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the sibling boxes fires this listener again with isChecked false, and those
		// calls are ignored. Tapping an already checked box to uncheck it therefore leaves no box
		// checked and the stored value unchanged.
		if(isChecked){
			switch (buttonView.getId()) {
			case R.id.cb_one:
				this.cb_one.setChecked(true);
				this.cb_two.setChecked(false);
				this.cb_three.setChecked(false);
				this.cb_none.setChecked(false);
				saveTime(oneTime);
				break;
			case R.id.cb_two:
				this.cb_one.setChecked(false);
				this.cb_two.setChecked(true);
				this.cb_three.setChecked(false);
				this.cb_none.setChecked(false);
				saveTime(twoTime);
				break;
			case R.id.cb_three:
				this.cb_one.setChecked(false);
				this.cb_two.setChecked(false);
				this.cb_three.setChecked(true);
				this.cb_none.setChecked(false);
				saveTime(threeTime);
				break;
			case R.id.cb_none:
				this.cb_one.setChecked(false);
				this.cb_two.setChecked(false);
				this.cb_three.setChecked(false);
				this.cb_none.setChecked(true);
				saveTime(noneTime);
				break;
			}
		}
	}
	
	private void saveTime(long time){
		SharedPreferences sharedPreferences = getSharedPreferences("screenTime", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong("remindTime", time);
		// commit() writes synchronously, so the value is on disk before the handler returns.
		editor.commit();
	}
	private void getSavedTime(){
		SharedPreferences sharedPreferences = getSharedPreferences("screenTime", Context.MODE_PRIVATE);
		this.remindTime = sharedPreferences.getLong("remindTime",10);
	}
}
