/*
 * Shows a reminder when it fires. It reads the alarm id from the launching intent, starts
 * MyService and loads that row's time and text from user_alarm. It then copies them into
 * user_done, deletes the row and shows a dialog that can't be cancelled. The dialog's button
 * deletes the row again, stops MyService, dismisses and finishes. Both onCreate and the button
 * send the "com.selmeria.note.widget" broadcast that AppWidget handles, so the widget is rebuilt
 * from the rows that remain.
 */
package com.selmeria.studys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.beltevik.mobile.lmkh.widget.TipDialogView;

public class Alarm extends Activity {
	private long alarm_id;
	private DatabaseHelper dbHelper;
	String mtime="";
	String mtext="";
	private AlertDialog dialog;

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Together these flags let the reminder appear over the lock screen, switch the screen on
		// and hide the keyguard.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		// Precondition: the intent carries extras with a long "alarm_id". If the key is missing,
		// the value reads as 0 and matches no row.
		alarm_id=getIntent().getExtras().getLong("alarm_id");
		
		Intent intentSV=new Intent(Alarm.this,MyService.class);
		startService(intentSV);
		
		
		dbHelper=new DatabaseHelper(Alarm.this,"ideal.sql");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("user_alarm", null, "id=?", new String[]{alarm_id+""},null, null, null);
		// If no row has this id, mtime and mtext stay "", and nothing is written to user_done.
		if(cursor.moveToFirst()){
			mtime=cursor.getString(cursor.getColumnIndex("mtime"));
			mtext=cursor.getString(cursor.getColumnIndex("mtext"));
		}
		System.out.println("mtime-->"+mtime+"mtext-->"+mtext);

		cursor.close();
		db.close();
		// Only a row that was found is copied into the history table; addData reads the mtime and
		// mtext fields filled just above.
		if(mtime.length()>0) addData();
		// The cast to int holds because EditTime makes ids from epoch seconds, which fit in an
		// int.
		deleteData((int)alarm_id);
		showDialog(mtext);

		// refresh the desktop widget
		Intent mWidgetIntent = new Intent();
		mWidgetIntent.setAction("com.selmeria.note.widget");

		sendBroadcast(mWidgetIntent);				
	}

	public void showDialog(String content) {
		// show() is called before setContentView on the window, so the TipDialogView replaces the
		// dialog's built-in layout.
		dialog = new AlertDialog.Builder(Alarm.this).create();// 创建窗口
		dialog.setCancelable(false);
		dialog.show();
		// 设置自定义内容
		TipDialogView tipDialogView = new TipDialogView(Alarm.this);
		tipDialogView.addData("您有一个备忘提醒",content,new View.OnClickListener() {
			public void onClick(View v) {
				// The row was already deleted in onCreate, so this DELETE matches nothing unless
				// the row was added back meanwhile.
				deleteData((int)alarm_id);
				Intent intentSV=new Intent(Alarm.this,MyService.class);
				stopService(intentSV);
				
				dialog.dismiss();
				// refresh the desktop widget
				Intent mWidgetIntent = new Intent();
				mWidgetIntent.setAction("com.selmeria.note.widget");
				
				sendBroadcast(mWidgetIntent);
				Alarm.this.finish();
			}
		});
		dialog.getWindow().setContentView(tipDialogView);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	public void addData(){
		ContentValues values =new ContentValues();
		values.put("mtime", mtime);
		values.put("mtext", mtext);
		SQLiteDatabase db=dbHelper.getWritableDatabase();		
		db.insert("user_done", null, values);
		db.close();	
	}

	/**
	 * The id is written into the SQL as a decimal integer, so no quoting or binding is involved.
	 */
	public void deleteData(int alarmId){
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		db.execSQL("DELETE FROM user_alarm WHERE id="+Integer.toString(alarmId));
		db.close();
	}
}
