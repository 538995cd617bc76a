/*
 * Lets the user switch four ring options on or off and pick a daily silent period, saving each
 * choice to SharedPreferences as soon as it changes. create loads the stored values into fields,
 * finds the views and shows those values, and only then attaches the listeners. Each checkbox
 * change goes through onCheckedChanged to a method that commits one boolean to the "ringconfig"
 * file. Tapping the time row opens a start-time picker, and confirming it opens an end-time
 * picker. A valid end time is formatted, shown and committed with the start to the
 * "silenttimeconfig" file.
 */
package com.beltevik.mobile.lmkh.act.myself;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mdx.mobile.activity.MActivity;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RemindRingSettingAct extends MActivity implements CompoundButton.OnCheckedChangeListener {
	private HeadLayout headLayout;
	private CheckBox cb_sys_remind;
	private CheckBox cb_sys_shake;
	private CheckBox cb_memo_remind;
	private CheckBox cb_memo_shake;
	private RelativeLayout rl_time;
	private TextView tv_time;
	/**
	 * Stored switch values loaded by getConfig; they seed the checkboxes and are not updated when
	 * a box is later toggled.
	 */
	private boolean sys_is_remind;
	private boolean sys_is_shake;
	private boolean memo_is_remind;
	private boolean memo_is_shake;
	/**
	 * Last saved silent period; loaded from preferences and overwritten only when an end time
	 * passes the check in endTimeDialog, just before being committed.
	 */
	private int silent_start_hour;
	private int silent_start_minute;
	private int silent_end_hour;
	private int silent_end_minute;
	private String silent_time ;

	/**
	 * Replaced with fresh instances on each tap of the time row, so both pickers open at the
	 * current time; the start calendar holds the chosen start until the end picker reads it.
	 */
	private Calendar mCalendar_start;
	private Calendar mCalendar_end;


	/**
	 * Stay -1 until a start time is confirmed; the end picker compares its choice against them.
	 */
	private int start_hour = -1;
	private int start_minute = -1;
	
	private int end_hour = -1;
	private int end_minute = -1;
	
	private String timeStr;

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.act_remind_setting_layout);
		// init runs setChecked before binder attaches the listeners, so loading the stored state
		// does not write it straight back.
		init();
		binder();
	}
	private void binder(){
		headLayout.setBackTitle("提示音设置");
		headLayout.setBackBtnVisable();
		headLayout.setRightText("返回");
		headLayout.setRightOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cb_sys_remind.setOnCheckedChangeListener(this);
		cb_sys_shake.setOnCheckedChangeListener(this);
		cb_memo_remind.setOnCheckedChangeListener(this);
		cb_memo_shake.setOnCheckedChangeListener(this);
		rl_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("onClikc", "rl_time_OnCLick");
				mCalendar_start = Calendar.getInstance();
				mCalendar_end = Calendar.getInstance();
				// A new start picker is built only when none is showing, so repeated taps do not
				// stack dialogs.
				if(startTimePicker == null || !startTimePicker.isShowing()) {
					startTimePicker = new TimePickerDialog(RemindRingSettingAct.this, new TimePickerDialog.OnTimeSetListener() {
						
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							Log.e("onStartTimeSet", "onStartTimeSet");
							start_hour = hourOfDay;
							start_minute = minute;
							
							mCalendar_start.set(Calendar.HOUR_OF_DAY, hourOfDay);
					        mCalendar_start.set(Calendar.MINUTE, minute);
					        mCalendar_start.set(Calendar.SECOND, 0);
					        mCalendar_start.set(Calendar.MILLISECOND, 0);
					        
					        // The end picker opens only after a start is confirmed; by then
					        // endTimeDialog has built it, because it runs right after the start
					        // picker is shown.
					        endTimePicke.show();
							
						}
					}, mCalendar_start.get(Calendar.HOUR_OF_DAY), mCalendar_start.get(Calendar.MINUTE), true);
					startTimePicker.setTitle("设置静音开始时间");
					startTimePicker.show();
				}
				// Builds the end picker bound to the calendar created above, without showing it
				// yet.
				endTimeDialog();

				
			}
		});
	}

	private TimePickerDialog startTimePicker;

	private TimePickerDialog endTimePicke;
	private void endTimeDialog(){
		if(endTimePicke == null || !endTimePicke.isShowing()) {
			endTimePicke = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					Log.e("onEndTimeSet", "onEndTimeSet");
					end_hour = hourOfDay;
					end_minute = minute;
					
					// Accepts an end at or after the start within one day: with start 08:30, an
					// end of 08:30 or 09:00 passes, while start 22:00 with end 06:00 is rejected
					// with a toast and nothing is saved.
					if(!(end_hour < start_hour) && !(end_hour == start_hour && end_minute < start_minute)) {
						
						mCalendar_end.set(Calendar.HOUR_OF_DAY, hourOfDay);
				        mCalendar_end.set(Calendar.MINUTE, minute);
				        mCalendar_end.set(Calendar.SECOND, 0);
				        mCalendar_end.set(Calendar.MILLISECOND, 0);
						
						// Read back from the calendars, so the saved ints equal the hour and
						// minute just picked.
						silent_start_hour = mCalendar_start.get(Calendar.HOUR_OF_DAY); 
						silent_start_minute = mCalendar_start.get(Calendar.MINUTE);
						
						silent_end_hour = mCalendar_end.get(Calendar.HOUR_OF_DAY); 
						silent_end_minute = mCalendar_end.get(Calendar.MINUTE);
						
						
						// HH:mm pads to two digits, so 7:05 to 22:30 becomes the label 07:05 ~
						// 22:30, which is stored alongside the ints.
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					
						
						silent_time = sdf.format(mCalendar_start.getTime()) + " ~ " + sdf.format(mCalendar_end.getTime());

						tv_time.setText(silent_time);
						
						storeSilentonfig();
					} else {
						Toast.makeText(RemindRingSettingAct.this, "结束时间需大于开始时间~", Toast.LENGTH_SHORT).show();
					}
										
				}
			}, mCalendar_end.get(Calendar.HOUR_OF_DAY), mCalendar_end.get(Calendar.MINUTE), true);
			endTimePicke.setTitle("设置静音结束时间");
		}
	}
	
	
	
	private void init() {
		getConfig();
		headLayout = (HeadLayout) findViewById(R.id.headLayout);
		cb_sys_remind = (CheckBox) findViewById(R.id.cb_sys_remind);
		cb_sys_shake = (CheckBox) findViewById(R.id.cb_sys_shake);
		cb_memo_remind = (CheckBox) findViewById(R.id.cb_memo_remind);
		cb_memo_shake = (CheckBox) findViewById(R.id.cb_memo_shake);
		rl_time = (RelativeLayout) findViewById(R.id.rl_time);
		tv_time = (TextView) findViewById(R.id.tv_time);
		initConfigButtonState();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_sys_remind:
			storeSysRemindConfig(isChecked);
			break;
		case R.id.cb_sys_shake:
			storeSysShakeConfig(isChecked);
			break;
		case R.id.cb_memo_remind:
			storeMemoRemindConfig(isChecked);
			break;
		case R.id.cb_memo_shake:
			storeMemoShakeonfig(isChecked);
			break;
		default:
			break;
		}
	}

	/**
	 * Missing keys default to true for the four switches and 0 for the times, so a first run shows
	 * every box checked and a 0:0 ~ 0:0 range.
	 */
	public void getConfig() {
		// SharedPreferences 配置初始化
		SharedPreferences sharedPreferences = getSharedPreferences("ringconfig", Context.MODE_PRIVATE);
		sys_is_remind = sharedPreferences.getBoolean("sys_is_remind", true);
		sys_is_shake = sharedPreferences.getBoolean("sys_is_shake", true);
		memo_is_remind = sharedPreferences.getBoolean("memo_is_remind", true);
		memo_is_shake = sharedPreferences.getBoolean("memo_is_shake", true);
		
		SharedPreferences sharedPreferences2 = getSharedPreferences("silenttimeconfig", Context.MODE_PRIVATE);
		silent_start_hour = sharedPreferences2.getInt("silent_start_hour", 0);
		silent_start_minute = sharedPreferences2.getInt("silent_start_minute", 0);
		
		silent_end_hour = sharedPreferences2.getInt("silent_end_hour", 0);
		silent_end_minute = sharedPreferences2.getInt("silent_end_minute", 0);
		
		silent_time = sharedPreferences2.getString("silent_time", "");
	}

	private void initConfigButtonState() {
		cb_sys_remind.setChecked(sys_is_remind);
		cb_sys_shake.setChecked(sys_is_shake);
		cb_memo_remind.setChecked(memo_is_remind);
		cb_memo_shake.setChecked(memo_is_shake);
		// Built from the ints without padding, so a saved 7:05 to 22:30 shows here as 7:5 ~ 22:30,
		// unlike the HH:mm label set after picking.
		tv_time.setText(silent_start_hour + ":" + silent_start_minute + " ~ " + silent_end_hour + ":" + silent_end_minute);
	}

	/**
	 * Each store method opens the preferences file, writes one key and commits synchronously; the
	 * boolean result of commit is not checked.
	 */
	private void storeSysRemindConfig(boolean flag) {
		SharedPreferences sharedPreferences = getSharedPreferences("ringconfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("sys_is_remind", flag);
		editor.commit();
	}

	private void storeSysShakeConfig(boolean flag) {
		SharedPreferences sharedPreferences = getSharedPreferences("ringconfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("sys_is_shake", flag);
		editor.commit();
	}

	private void storeMemoRemindConfig(boolean flag) {
		SharedPreferences sharedPreferences = getSharedPreferences("ringconfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("memo_is_remind", flag);
		editor.commit();
	}

	private void storeMemoShakeonfig(boolean flag) {
		SharedPreferences sharedPreferences = getSharedPreferences("ringconfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("memo_is_shake", flag);
		editor.commit();
	}
	
	/**
	 * Writes all five silent-period keys in a single commit, so they are saved together.
	 */
	private void storeSilentonfig() {
		SharedPreferences sharedPreferences = getSharedPreferences("silenttimeconfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("silent_start_hour", silent_start_hour);
		editor.putInt("silent_start_minute", silent_start_minute);
		editor.putInt("silent_end_hour", silent_end_hour);
		editor.putInt("silent_end_minute", silent_end_minute);
		editor.putString("silent_time", silent_time);
		editor.commit();
	}

}
