/*
 * Lets the user write a reminder, pick its date and time, and choose whether it should ring. The
 * chosen moment starts five minutes from now. It is kept twice, in the year through minute fields
 * and in mAlarmCalendar, and both pickers update both copies. The set button inserts a user_alarm
 * row, schedules a broadcast to AlarmReceiver when the toggle is on, and sends the widget refresh.
 * The header's right button saves nothing and returns a "remind_time" string with result code 3;
 * discard just finishes.
 */
package com.selmeria.studys;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EditTime extends Activity {
	private DatabaseHelper dbHelper;
	private Calendar mCalendar ;
	private AlarmManager mAlarm;
	private Calendar mAlarmCalendar;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;	
    /**
     * This is static, so it holds the id of the most recent save and is shared by every instance
     * of this screen.
     */
    static long alarm_id=0;
	
	private Button dateBtn = null;
	private Button timeBtn = null;
	private Button isAlarmBtn = null;
	private EditText mText = null;
	private TextView seemText = null;
	
	private Button setBtn = null;
	private Button discardBtn = null;
	
	private String click_key = "";
	/**
	 * This counts clicks on the toggle; its parity sets isAlarm (odd is 1, even is 0), so it
	 * starts off.
	 */
	private int isAlarmNum = 0;
	private long isAlarm = 0;
	
	private Date beginTime;
	private Date currentTime;
	
	private HeadLayout headLayout;

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		dbHelper=new DatabaseHelper(EditTime.this,"ideal.sql");
		
		mCalendar = Calendar.getInstance();
		
		// default to five minutes from now
		Date tempDate=new Date(mCalendar.getTimeInMillis()+5*60*1000);
		// For example, if it is now 9:58, the default becomes 10:03, and the date moves forward
		// too when this crosses midnight.
		mCalendar.setTime(tempDate);
		
		year = mCalendar.get(Calendar.YEAR);
		month = mCalendar.get(Calendar.MONTH);
		day = mCalendar.get(Calendar.DAY_OF_MONTH);
		hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		minute = mCalendar.get(Calendar.MINUTE);
		
		click_key = getIntent().getStringExtra("click_key");
		setContentView(R.layout.settime);
		headLayout = (HeadLayout) findViewById(R.id.headLayout);
		headLayout.setBackBtnVisable();
		headLayout.setBackTitle("选择时间");
		headLayout.setRightText("确定");
		headLayout.setRightOnClick(new View.OnClickListener(){

			public void onClick(View v) {
				Intent intent = new Intent();
				// Month is stored from zero, hence the +1. Values are not zero-padded, so 9:05
				// comes out as "9:5".
				intent.putExtra("remind_time", year+"-"+(month+1)+"-"+day+" "+hour+":"+minute );
				setResult(3,intent);
				EditTime.this.finish();	
			}
			
		});
		
		dateBtn = (Button) findViewById(R.id.Date);
		timeBtn = (Button) findViewById(R.id.Time);
		isAlarmBtn = (Button) findViewById(R.id.isAlarm);
		mText = (EditText) findViewById(R.id.mText);
		mText.setText(getIntent().getStringExtra("text"));
		setBtn = (Button)findViewById(R.id.set);
		discardBtn = (Button)findViewById(R.id.discard);
		Calendar CurrentCalendar =Calendar.getInstance();
		dateBtn.setText(CurrentCalendar.get(Calendar.YEAR) + "年" + (CurrentCalendar.get(Calendar.MONTH)+1) + "月"
        		+ CurrentCalendar.get(Calendar.DATE) + "日");
		timeBtn.setText(CurrentCalendar.get(Calendar.HOUR_OF_DAY) + "时" + CurrentCalendar.get(Calendar.MINUTE) + "分");
        mAlarmCalendar=Calendar.getInstance();
		dateBtn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				mCalendar = Calendar.getInstance();
				new DatePickerDialog(EditTime.this,new DatePickerDialog.OnDateSetListener(){

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mAlarmCalendar.set(Calendar.YEAR, year);
						mAlarmCalendar.set(Calendar.MONTH, monthOfYear);
						mAlarmCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						EditTime.this.year=year;
						EditTime.this.month=monthOfYear;
						EditTime.this.day=dayOfMonth;
						// Here year is the callback parameter, while month and day are the fields
						// set just above, so all three show the picked date.
						dateBtn.setText(year+"年"+(month+1)+"月"+day+"日");							
						
						System.out.println(year + "年" + (monthOfYear+1) + "月"
				        		+ dayOfMonth + "日");				
					}					
				},year,month,day).show();							
			}			
		});
		
		timeBtn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				mCalendar =Calendar.getInstance();
				 // Passing false makes the picker use a 12-hour display.
				 new TimePickerDialog(EditTime.this,
		 	                new TimePickerDialog.OnTimeSetListener(){
		 	                	public void onTimeSet(TimePicker view, 
		 	                	int hourOfDay, int minute) {
		 	                		mAlarmCalendar.set(
		 	                		Calendar.HOUR_OF_DAY, hourOfDay);
		 	                		mAlarmCalendar.set(Calendar.MINUTE,minute);
		 	                		mAlarmCalendar.set(Calendar.SECOND, 0);
		 	                		mAlarmCalendar.set(Calendar.MILLISECOND,0);
		 	                		EditTime.this.hour=hourOfDay;
		 	                		EditTime.this.minute=minute;
		 	                		// Here minute is the callback parameter, which hides the field
		 	                		// of the same name.
		 	                		timeBtn.setText(hourOfDay + "时" + minute + "分");
		 	                		System.out.println(hourOfDay + "时" + minute + "分");
		 	                	}
		 	                }
		 	                ,hour,minute,false).show();	 	            
			}			
		});
		// toggles the alarm checkbox on each click
		isAlarmBtn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				isAlarmNum+=1;
				if(isAlarmNum%2==0){
					isAlarmBtn.setBackgroundResource(R.drawable.checknull);
					isAlarm=0;
				}else{
					isAlarmBtn.setBackgroundResource(R.drawable.check);
					isAlarm=1;
				}
				
			}			
		});		
		// This seeds mAlarmCalendar with the default time. The listeners above run only on later
		// clicks, so this runs first.
		mAlarmCalendar.set(Calendar.YEAR, year);
		mAlarmCalendar.set(Calendar.MONTH, month);								
		mAlarmCalendar.set(Calendar.DAY_OF_MONTH, day);							
		mAlarmCalendar.set(Calendar.HOUR_OF_DAY, hour);
		mAlarmCalendar.set(Calendar.MINUTE,minute);
		mAlarmCalendar.set(Calendar.SECOND, 0);
		mAlarmCalendar.set(Calendar.MILLISECOND,0);
		setBtn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// The id is the current epoch time in seconds. The (int) request-code cast below
				// keeps its value as long as it stays under Integer.MAX_VALUE.
				alarm_id = System.currentTimeMillis() / 1000;
				ContentValues values = new ContentValues();
				values.put("mtext", mText.getText().toString());
				// Zero-padded fields in this pattern are what BootAlarm's parse and substring
				// splitting rely on; for example, minute 5 becomes "05分".
				values.put("mtime", new SimpleDateFormat("yyyy年MM月dd日HH时mm分").format(mAlarmCalendar.getTime()));
				values.put("isalarm", isAlarm);
				values.put("id", alarm_id);
				dbHelper.getWritableDatabase().insert("user_alarm", null, values);
				// Closing the helper also closes the writable database it opened for the insert.
				dbHelper.close();
				if (isAlarm == 1) {
					Intent intent = new Intent(EditTime.this, AlarmReceiver.class);
					intent.putExtra("alarm_id", alarm_id);
					mAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
					// Using the id as the request code gives each reminder its own PendingIntent,
					// so it does not replace another reminder's alarm.
					mAlarm.set(AlarmManager.RTC_WAKEUP, mAlarmCalendar.getTimeInMillis(), PendingIntent.getBroadcast(EditTime.this, (int) alarm_id, intent, 0));
				}
				sendBroadcast(new Intent("com.selmeria.note.widget"));
				finish();
			}
			
		});
		discardBtn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				EditTime.this.finish();
			}
			
		});		
	}
	
	private void init() {
		
	}

}
