/*
 * Draws a home-screen widget listing up to six reminder texts from user_alarm. Both entry points
 * query every row, keep the first six in cursor order and shorten each one. They join the texts
 * with array_to_string into a bulleted block and make a tap open NoteActivity. onUpdate sends the
 * views to the ids the system passes in. onReceive handles only the "com.selmeria.note.widget"
 * action that Alarm and EditTime send, and updates every instance of this provider. desk_text is
 * allocated again on each call, so rows deleted since the last call leave no stale entries.
 */
package com.selmeria.studys;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RemoteViews;

import com.beltevik.mobile.lmkh.R;

public class AppWidget extends AppWidgetProvider {
	private DatabaseHelper dbHelper;
	String[] desk_text;
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate( context,  appWidgetManager,appWidgetIds);
		int Num = appWidgetIds.length;
		dbHelper = new DatabaseHelper(context, "ideal.sql");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("user_alarm", null, null,null, null,null, null);	
		int desk_num=0;
		// There are six fixed slots. Unused slots stay null, and array_to_string stops at the
		// first null.
		desk_text = new String[6];
		while (cursor.moveToNext()) {
			System.out.println("====cursor.movetonext");
			// The check runs before a row is read, so at most six rows are taken and the seventh
			// pass breaks.
			if(desk_num==6){
				break;
			}
			
			String temp_text = cursor.getString(cursor.getColumnIndex("mtext"));
			// Texts longer than seven characters are cut. For example, "abcdefghij" (10 chars)
			// becomes "abcdefg...".
			if(temp_text.length()>7){
				temp_text=temp_text.substring(0, 7)+"...";
			}
			desk_text[desk_num]=temp_text;
			System.out.println("desk_text[desk_num]"+desk_text[desk_num]);
			desk_num+=1;
		}
		cursor.close();
		db.close();
		for (int i = 0; i < Num; i++) {
			
			RemoteViews mRemoteViews=new RemoteViews(context.getPackageName(),R.layout.widget);
			mRemoteViews.setTextViewText(R.id.desktop_text, array_to_string(desk_text));
			Intent clickIntent=new Intent(context,NoteActivity.class);
			// Request code 0 and flags 0 give every widget the same PendingIntent for this intent.
			PendingIntent pdIntent=PendingIntent.getActivity(context, 0, clickIntent,0);
			mRemoteViews.setOnClickPendingIntent(R.id.widget_layout, pdIntent);
			appWidgetManager.updateAppWidget(appWidgetIds,mRemoteViews);
		}
	}
	
	@Override
	public void onReceive(Context context ,Intent intent){
		// The base class turns standard widget broadcasts, such as update requests, into calls
		// like onUpdate.
		super.onReceive(context, intent);
		String action=intent.getAction();
	
		if(action.equals("com.selmeria.note.widget")){
			dbHelper = new DatabaseHelper(context, "ideal.sql");
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query("user_alarm", null, null,null, null,null, null);
			int desk_num=0;
			desk_text = new String[6];
			System.out.println("onreceive####");
			while (cursor.moveToNext()) {
				if(desk_num==6){
					break;
				}
				String temp_text = cursor.getString(cursor.getColumnIndex("mtext"));
				if(temp_text.length()>7){
					temp_text=temp_text.substring(0, 7)+"...";
				}
				desk_text[desk_num]=temp_text;
				System.out.println("desk_text[desk_num]"+desk_text[desk_num]);
				desk_num+=1;
			}
			cursor.close();
			db.close();
			
				RemoteViews mRemoteViews=new RemoteViews(context.getPackageName(),R.layout.widget);
				mRemoteViews.setTextViewText(R.id.desktop_text, array_to_string(desk_text));
				mRemoteViews.setOnClickPendingIntent(R.id.widget_layout, PendingIntent.getActivity(context, 0, new Intent(context, NoteActivity.class), 0));
				// Updating by ComponentName reaches every placed instance of this widget without
				// needing their ids.
				AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context,AppWidget.class),mRemoteViews);
		}else{
			return;
		}
	}	
	/**
	 * Each entry gets a newline and "* " in front, so a non-empty result starts with a newline.
	 * For example, {"a","b",null,...} gives "\n* a\n* b". If the first slot is null, the result is
	 * "".
	 */
	public String array_to_string(String[] array){
		String temp_str="";
		for(int i=0;i<array.length;i++){
			if(array[i]!=null){
				temp_str+="\n* "+array[i];
				
			}else{
				break;
			}			
		}
		System.out.println("--->"+temp_str);
		return temp_str;
	}
}
