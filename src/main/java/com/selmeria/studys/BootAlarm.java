/*
 * Registers reminders with AlarmManager again, then moves on to FrameAg and finishes without
 * showing anything itself. It scans every user_alarm row. For each row with isalarm 1 whose mtime
 * lies in the future, it splits the mtime text into fields, builds a Calendar and sets an
 * RTC_WAKEUP broadcast to AlarmReceiver with the row's id as the alarm_id extra. Along the way it
 * tracks the earliest future time in tempTime and stores that row's first column in
 * F.Alarming_index. The fields are scratch values that each row overwrites.
 */
package com.selmeria.studys;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.act.FrameAg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BootAlarm extends Activity {
	
	Intent intent;
	private DatabaseHelper dbHelper;
	private Calendar btAlarmCalendar;
	private AlarmManager mAlarm;
	PendingIntent pendingIntent;
	String time = "";
	String year = "";
	String month = "";
	String day = "";
	String hour = "";
	String minute = "";
	int myear = 0;
	int mmonth = 0;
	int mday = 0;
	int mhour = 0;
	int mminute = 0;
	long tempTime=0;
	long beginTime = 0;
	int cursorNum=0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("BootAlarm--->booting");
		// This pattern must match the one EditTime uses when it writes mtime, or parse fails.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
		dbHelper = new DatabaseHelper(BootAlarm.this, "ideal.sql");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("user_alarm", null, null, null, null, null, null);
		btAlarmCalendar = Calendar.getInstance();
		Date currentTime=new Date();
		while(cursor.moveToNext()){			
			if(cursor.getLong(cursor.getColumnIndex("isalarm"))==1){
				try {
					beginTime=sdf.parse(cursor.getString(cursor.getColumnIndex("mtime"))).getTime();
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Only times still in the future are scheduled; rows already past due are skipped
				// and left in the table.
				if(beginTime>currentTime.getTime()){
					cursorNum=cursorNum+1;
					// The first future row seeds tempTime. Later rows replace it when they are
					// earlier or equal, so a tie goes to the later row. For example, times of
					// 10:00, 9:00 and 9:00 end on the third row.
					if(cursorNum==1){
						tempTime=beginTime;
						F.Alarming_index=cursor.getInt(0);
					}else{
						if(beginTime<=tempTime){
							tempTime=beginTime;
							F.Alarming_index=cursor.getInt(0);
						}
					}	
					System.out.println("NoteActivity.Alarming_index-->"+NoteActivity.Alarming_index);
				btAlarmCalendar = Calendar.getInstance();		
				time = cursor.getString(cursor.getColumnIndex("mtime"));
				// The fields are taken from between the unit characters. For example, text ending
				// in "08时30分" yields hour 8 and minute 30.
				year = time.substring(0, time.indexOf("年"));
				myear=Integer.valueOf(year);						
				month = time.substring(time.indexOf("年") + 1,time.indexOf("月"));
				// Calendar months start at zero, so month text "03" becomes 2.
				mmonth=Integer.valueOf(month)-1;
				day = time.substring(time.indexOf("月") + 1, time.indexOf("日"));
				mday=Integer.valueOf(day);
				hour = time.substring(time.indexOf("日") + 1,time.indexOf("时"));
				mhour=Integer.valueOf(hour);
				minute = time.substring(time.indexOf("时") + 1,time.indexOf("分"));		
				mminute=Integer.valueOf(minute);
				
				System.out.println(myear+"年"+mmonth+"月"+mday+"日"+mhour+"时"+mminute);
				btAlarmCalendar.set(Calendar.YEAR, myear);
				btAlarmCalendar.set(Calendar.MONTH, mmonth);
				btAlarmCalendar.set(Calendar.DAY_OF_MONTH, mday);
				btAlarmCalendar.set(Calendar.HOUR_OF_DAY,mhour);
				btAlarmCalendar.set(Calendar.MINUTE,mminute);
				// Zeroing seconds and milliseconds makes the alarm fire exactly on the stored
				// minute.
				btAlarmCalendar.set(Calendar.SECOND, 0);
				btAlarmCalendar.set(Calendar.MILLISECOND, 0);
				mAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
				intent = new Intent(BootAlarm.this, AlarmReceiver.class);
				// The id is put as a long because Alarm reads it back with getLong.
				intent.putExtra("alarm_id", cursor.getLong(cursor.getColumnIndex("id")));
				// The request code is the note id (column id), so each reminder gets its own
				// PendingIntent. Scheduling the same id again replaces the earlier alarm.
				pendingIntent = PendingIntent.getBroadcast(BootAlarm.this, cursor.getInt(cursor.getColumnIndex("id")),intent, 0);
				mAlarm.set(AlarmManager.RTC_WAKEUP,btAlarmCalendar.getTimeInMillis(), pendingIntent);
				}	
			}
		}
		cursor.close();
		db.close();
		
		Intent intent=new Intent(BootAlarm.this,FrameAg.class);
		startActivity(intent);
		finish();
	}

}
