/*
 * Shows the rows of the user_alarm table as a list of the days, hours and minutes left until each
 * entry's stored time, and lets the user add, edit, delete or clear entries. onResume builds the
 * list from the database and starts a TimeThread; each of its once-a-second messages makes
 * mHandler rebuild the list and record in Alarming_index any alarm-flagged entry due within ten
 * seconds. Deleting one entry cancels its AlarmManager broadcast, copies it into user_done and
 * removes the row. Clearing all cancels every row's alarm and deletes the database file. Both
 * delete paths send a widget broadcast, and a leftward fling opens HaveDone through the gesture
 * detector.
 */
package com.selmeria.studys;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevik.mobile.lmkh.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class NoteActivity extends Activity implements
		GestureDetector.OnGestureListener, View.OnTouchListener {
	private TextView tvAdd;
	private Toast toastStart;
	private DatabaseHelper dbHelper;
	/**
	 * beginTime is shared by every parse in this class, so a failed parse leaves the previously
	 * parsed entry's time in place.
	 */
	private Date currentTime, beginTime = null;
	private GestureDetector mGestureDetector;
	/**
	 * Backing list for the adapter; each map holds "mtext" and "mtime", where "mtime" is the
	 * formatted remaining-time text rather than the stored date.
	 */
	private ArrayList<HashMap<String, Object>> mlistItem = null;
	private SimpleAdapter mlistItemAdapter;
	private ListView mlistview;
	/**
	 * Static, so the value outlives a single activity instance; set by the handler to column 0 of
	 * the last matching alarm-flagged row it visits.
	 */
	static int Alarming_index = 0;
	/**
	 * Position of the last long-pressed item, which onContextItemSelected uses to pick the entry
	 * to delete.
	 */
	int index = 0;
	/**
	 * Volatile so the worker sees onPause's null write; a thread exits once this field no longer
	 * refers to it, so replacing it in onResume also ends the older thread.
	 */
	private volatile TimeThread timeThread;

	// Posts a refresh message to the handler once per second until the screen pauses
	public class TimeThread extends Thread {
		/**
		 * The sleep comes first, so the first refresh arrives about one second after start; an
		 * interrupt only skips that tick's message.
		 */
		public void run() {
			do {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = 1;
					// Sending through mHandler moves the rebuild onto the thread the handler was
					// created on, the one that constructed the activity.
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (timeThread == this);
		}
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The list is emptied before rows are re-read, so each tick shows a fresh snapshot
				// and never duplicates entries.
				mlistItem.clear();
				mlistItemAdapter.notifyDataSetChanged();

				long dayTemp_last;
				long hourTemp_last;
				long minuteTemp_last;
				long interval_last;
				long dayTemp;
				long hourTemp;
				long minuteTemp;
				long interval;

				currentTime = new Date();
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				Cursor cursor = db.query("user_alarm", null, null, null, null,
						null, null);
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy年MM月dd日HH时mm分");
				// moveToLast is false on an empty table, leaving the list empty; otherwise rows
				// are visited from the cursor's end backwards, so the last row is listed first.
				if (cursor.moveToLast()) {
					String time = cursor.getString(cursor
							.getColumnIndex("mtime"));

					currentTime = new Date();
					try {
						beginTime = sdf.parse(time);
					} catch (ParseException e) {

						e.printStackTrace();
					}
					// Example: an entry 95420 s ahead gives days 95420/86400 = 1, hours 9020/3600
					// = 2, minutes 1820/60 = 30, shown as 1 天 2 时 31 分. Past times give negative
					// fields, since Java division truncates toward zero.
					interval_last = (beginTime.getTime() - currentTime.getTime()) / 1000;
					// Remember the entry whose alarm is due within 10 seconds
					if (Math.abs(beginTime.getTime() - currentTime.getTime()) < 10000
							&& cursor.getLong(cursor.getColumnIndex("isalarm")) == 1) {

						System.out.println("alarming_index-->" + Alarming_index);
						Alarming_index = cursor.getInt(0);
					}
					dayTemp_last = interval_last / (24 * 3600);
					hourTemp_last = interval_last % (24 * 3600) / 3600;
					minuteTemp_last = interval_last % 3600 / 60;

					HashMap<String, Object> map_last = new HashMap<String, Object>();

					map_last.put(
							"mtext",
							cursor.getString(cursor.getColumnIndex("mtext")));
					// The +1 rounds the partial minute up; onContextItemSelected rebuilds this
					// exact string to find the row, so all three formatting sites must stay
					// identical.
					map_last.put("mtime", dayTemp_last + " 天 " + hourTemp_last
							+ " 时 " + (minuteTemp_last + 1) + " 分");
					mlistItem.add(map_last);
					while (cursor.moveToPrevious()) {

						String text = cursor.getString(cursor
								.getColumnIndex("mtext"));
						String time1 = cursor.getString(cursor
								.getColumnIndex("mtime"));
						currentTime = new Date();
						try {
							beginTime = sdf.parse(time1);
						} catch (ParseException e) {

							e.printStackTrace();
						}
						interval = (beginTime.getTime() - currentTime.getTime()) / 1000;
						if (Math.abs(beginTime.getTime()
								- currentTime.getTime()) < 10000
								&& cursor.getLong(cursor
										.getColumnIndex("isalarm")) == 1) {
							System.out.println("alarming_index-->"
									+ Alarming_index);
							Alarming_index = cursor.getInt(0);
						}
						dayTemp = interval / (24 * 3600);
						hourTemp = interval % (24 * 3600) / 3600;
						minuteTemp = interval % 3600 / 60;

						HashMap<String, Object> map = new HashMap<String, Object>();

						map.put("mtext", text);
						map.put("mtime", dayTemp + " 天 " + hourTemp + " 时 "
								+ (minuteTemp + 1) + " 分");
						mlistItem.add(map);

					}
				}
				// A new adapter replaces the old one each tick; later notifyDataSetChanged calls
				// reach whichever adapter was set last.
				mlistItemAdapter = new SimpleAdapter(getApplicationContext(),
						mlistItem, R.layout.listviewitem, new String[] {
								"mtext", "mtime" }, new int[] { R.id.ItemText,
								R.id.ItemTime });

				mlistview.setAdapter(mlistItemAdapter);
				// The database is closed on every tick and reopened through dbHelper on the next
				// one.
				cursor.close();
				db.close();
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// Layout, views, list, helper and listeners are all recreated each time the activity
		// returns to the foreground, not just once.
		setContentView(R.layout.main);
		System.out.println("mainActivyt-->resume");

		tvAdd = (TextView) findViewById(R.id.add);

		// The toast starts without a view; the about menu item supplies one before showing it.
		toastStart = new Toast(this);
		tvAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NoteActivity.this, EditTime.class);
				intent.putExtra("click_key", "click_add");
				startActivity(intent);
			}
		});

		mGestureDetector = new GestureDetector(this);

		LinearLayout mlayout = (LinearLayout) findViewById(R.id.mainlayout);
		mlayout.setOnTouchListener(this);
		mlayout.setLongClickable(true);
		mlistview = (ListView) findViewById(R.id.mlistview);
		mlistview.setOnTouchListener(this);

		mlistview.setLongClickable(true);
		mlistItem = new ArrayList<HashMap<String, Object>>();

		// The same file name is removed by deleteTable.
		dbHelper = new DatabaseHelper(this, "ideal.sql");

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		long dayTemp_last;
		long hourTemp_last;
		long minuteTemp_last;
		long interval_last;
		long dayTemp;
		long hourTemp;
		long minuteTemp;
		long interval;

		Cursor cursor = db.query("user_alarm", null, null, null, null, null,
				null);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
		// Same conversion as in the handler, minus the ten-second alarm check.
		if (cursor.moveToLast()) {
			String time = cursor.getString(cursor.getColumnIndex("mtime"));
			currentTime = new Date();
			try {
				beginTime = sdf.parse(time);
			} catch (ParseException e) {

				e.printStackTrace();
			}
			interval_last = (beginTime.getTime() - currentTime.getTime()) / 1000;

			dayTemp_last = interval_last / (24 * 3600);
			hourTemp_last = interval_last % (24 * 3600) / 3600;
			minuteTemp_last = interval_last % 3600 / 60;

			HashMap<String, Object> map_last = new HashMap<String, Object>();

			map_last.put("mtext",
					cursor.getString(cursor.getColumnIndex("mtext")));
			map_last.put("mtime", dayTemp_last + " 天 " + hourTemp_last
					+ " 时 " + (minuteTemp_last + 1) + " 分");
			mlistItem.add(map_last);
			while (cursor.moveToPrevious()) {

				String text = cursor.getString(cursor.getColumnIndex("mtext"));
				String time1 = cursor.getString(cursor.getColumnIndex("mtime"));
				currentTime = new Date();
				try {
					beginTime = sdf.parse(time1);
				} catch (ParseException e) {

					e.printStackTrace();
				}
				interval = (beginTime.getTime() - currentTime.getTime()) / 1000;

				dayTemp = interval / (24 * 3600);
				hourTemp = interval % (24 * 3600) / 3600;
				minuteTemp = interval % 3600 / 60;

				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("mtext", text);
				map.put("mtime", dayTemp + " 天 " + hourTemp + " 时 "
						+ (minuteTemp + 1) + " 分");
				mlistItem.add(map);

			}
		}
		mlistItemAdapter = new SimpleAdapter(getApplicationContext(), mlistItem,
				R.layout.listviewitem, new String[] { "mtext", "mtime" },
				new int[] { R.id.ItemText, R.id.ItemTime });

		mlistview.setAdapter(mlistItemAdapter);
		cursor.close();
		db.close();
		// Assigning a new thread retires any earlier one at its next loop check.
		timeThread = new TimeThread();
		timeThread.start();
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The edit screen receives the displayed remaining-time text, not the stored date
				// string.
				String editText = mlistItem.get(position).get("mtext")
						.toString();
				String editTime = mlistItem.get(position).get("mtime")
						.toString();

				Intent intent_edit = new Intent(NoteActivity.this,
						EditTime.class);
				intent_edit.putExtra("click_key", "click_edit");
				intent_edit.putExtra("text", editText);
				intent_edit.putExtra("time", editTime);

				startActivity(intent_edit);
			}

		});
		mlistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the long press unconsumed, so the context menu registered
				// below still opens.
				index = position;
				return false;
			}
		});
		mlistview
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						menu.setHeaderTitle("选择操作");
						// Item ids 0 and 1 are the cases handled in onContextItemSelected.
						menu.add(0, 0, 0, "删除");
						menu.add(0, 1, 1, "取消");
					}

				});

	}

	@Override
	public void onPause() {
		super.onPause();
		timeThread = null;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			String deleteText = mlistItem.get(index).get("mtext")
					.toString();
			String deleteTime = mlistItem.get(index).get("mtime")
					.toString();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query("user_alarm", null, null, null, null,
					null, null);
			// Find the row whose text and remaining time match the selected item
			while (cursor.moveToNext()) {
				String text = cursor.getString(cursor.getColumnIndex("mtext"));
				String time = cursor.getString(cursor.getColumnIndex("mtime"));
				long interval;
				long dayTemp;
				long hourTemp;
				long minuteTemp;
				currentTime = new Date();
				try {
					beginTime = sdf.parse(time);
				} catch (ParseException e) {

					e.printStackTrace();
				}
				interval = (beginTime.getTime() - currentTime.getTime()) / 1000;
				dayTemp = interval / (24 * 3600);
				hourTemp = interval % (24 * 3600) / 3600;
				minuteTemp = interval % 3600 / 60;
				// Matching depends on this text equalling the displayed one to the minute. The
				// break below stops at the first match, so of two entries with equal text and time
				// only the first in cursor order is removed.
				String Cursortime = dayTemp + " 天 " + hourTemp + " 时 "
						+ (minuteTemp + 1) + " 分";

				AlarmManager mAlarm = (AlarmManager) this
						.getSystemService(ALARM_SERVICE);
				Intent intent = new Intent(this, AlarmReceiver.class);
				if (deleteText.equals(text) && deleteTime.equals(Cursortime)) {
					// The id column is the request code, so only a PendingIntent built with the same
					// code and receiver matches the alarm to cancel.
					PendingIntent pendingIntent = PendingIntent
							.getBroadcast(this,cursor.getInt(cursor.getColumnIndex("id")),intent,0);
					mAlarm.cancel(pendingIntent);
					// The stored date string, not the remaining-time text, is copied into
					// user_done before the row is deleted.
					addData(time,text);
					// Column 0 of the current row is passed to deleteData as the row key.
					deleteData(cursor.getInt(0));

					break;
				}

			}
			cursor.close();
			db.close();

			// Sent after the cursor and database are closed, whether or not a row matched.
			Intent mWidgetIntent = new Intent();
			mWidgetIntent.setAction("com.selmeria.note.widget");
			this.sendBroadcast(mWidgetIntent);

		// Case 0 has no break, so it falls through to this break; both paths end in the super
		// call.
		case 1:
			break;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 2 to 5 are the cases in onMenuItemSelected.
		menu.add(0, 2, 2, "查看历史").setIcon(
				android.R.drawable.ic_menu_recent_history);
		menu.add(0, 3, 3, "删除所有").setIcon(android.R.drawable.ic_menu_delete);
		menu.add(0, 4, 4, "关于我们").setIcon(android.R.drawable.ic_menu_help);
		menu.add(0, 5, 5, "退出").setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			Intent i = new Intent(this, HaveDone.class);
			startActivity(i);
			break;
		case 3:
			new AlertDialog.Builder(this).setTitle(
					"确定删除所有？").setPositiveButton("删除",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							AlarmManager mAlarm = (AlarmManager) NoteActivity.this
									.getSystemService(ALARM_SERVICE);
							Intent intent_del = new Intent(NoteActivity.this,
									AlarmReceiver.class);
							SQLiteDatabase dbClear = dbHelper
									.getReadableDatabase();
							Cursor cursor = dbClear.query("user_alarm", null,
									null, null, null, null, null);
							while (cursor.moveToNext()) {
								// Each row's id column and the same receiver intent rebuild the
								// PendingIntent used when that alarm was set, which cancel needs
								// to match.
								PendingIntent p = PendingIntent.getBroadcast(
										NoteActivity.this,
										cursor.getInt(cursor.getColumnIndex("id")),
										intent_del,0);
								mAlarm.cancel(p);
							}
							cursor.close();
							// Alarms are cancelled first because deleteTable removes the rows
							// whose ids they need; the in-memory list is then cleared to match.
							deleteTable();
							mlistItem.clear();
							mlistItemAdapter.notifyDataSetChanged();
							Intent mWidgetIntent = new Intent();
							mWidgetIntent.setAction("com.selmeria.note.widget");
							NoteActivity.this.sendBroadcast(mWidgetIntent);
						}
					}).setNegativeButton("取消", null).show();

			break;
		case 4:

			// The layout is inflated anew on each selection and set on the single reused toast.
			View view = getLayoutInflater().inflate(R.layout.toast, null);
			toastStart.setGravity(Gravity.BOTTOM, 0, 10);
			toastStart.setDuration(Toast.LENGTH_LONG);
			toastStart.setView(view);
			toastStart.show();
			break;
		case 5:
			finish();
			break;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Records a finished entry in user_done, then shows the table's new row count as a short
	 * toast.
	 */
	public void addData(String time, String text) {

		ContentValues values = new ContentValues();
		values.put("mtime", time);
		values.put("mtext", text);

		SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
		// The insert happens before the count query, so the toast includes the new row.
		dbWrite.insert("user_done", null, values);
		dbWrite.close();

		SQLiteDatabase dbRead = dbHelper.getReadableDatabase();
		Cursor cursorRead = dbRead.query("user_done", null, null, null, null,
				null, null);
		Toast.makeText(this, cursorRead.getCount() + "", Toast.LENGTH_SHORT)
				.show();
		cursorRead.close();
		dbRead.close();
	}

	/**
	 * Removes one user_alarm row by its _id; the caller has already cancelled the matching alarm.
	 */
	public void deleteData(int rowId) {
		SQLiteDatabase dbWrite = dbHelper.getReadableDatabase();
		// rowId is the row's _id; the alarm's request code is its id column.
		dbWrite.execSQL("DELETE FROM user_alarm WHERE _id="
				+ Integer.toString(rowId));
		dbWrite.close();

	}

	/**
	 * Drop errors are ignored, so a missing table still lets the database file be deleted.
	 */
	public void deleteTable() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			db.execSQL("drop table user_alarm");
		} catch (SQLException e) {
		}
		deleteDatabase("ideal.sql");
		db.close();

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		System.out.println("onfling");
		// Fires for a right-to-left swipe of more than 100 px with any nonzero horizontal speed;
		// e.g. from x=400 to x=250 gives 150 > 100, so HaveDone opens and this activity finishes.
		if (e1.getX() - e2.getX() > 100
				&& Math.abs(velocityX) > 0) {
			Intent intent = new Intent(NoteActivity.this,
					com.selmeria.studys.HaveDone.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning the detector's result lets the list still handle touches the detector leaves
		// unconsumed, such as taps and long presses.
		return mGestureDetector.onTouchEvent(event);
	}

}
