/*
 * Tests a memo app with timed reminders. Notes are written straight into the user_alarm table of
 * ideal.sql, optionally with an AlarmManager alarm whose request code is the note id. The tests
 * then drive NoteActivity, EditTime, HaveDone, Alarm, BootAlarm, AlarmReceiver, MyService and the
 * home-screen widget. Results are read back from the tables through rows, from the shadow alarm
 * manager, and from recorded broadcasts, dialogs and toasts. Every NoteActivity opened is kept in
 * notes so stopTicks can end its TimeThread after each test, since the thread would otherwise
 * outlive it.
 */
package com.selmeria.studys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.beltevik.mobile.lmkh.AppTestBase;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.FrameAg;
import com.beltevik.mobile.lmkh.utils.UMMessageFilter;

public class NoteTest extends AppTestBase {
	/**
	 * Action of the broadcast that asks the widget to redraw; widgetSent looks for it, and the
	 * widget test sends it by hand.
	 */
	static final String WIDGET = "com.selmeria.note.widget";
	final ShadowApplication sapp = shadowOf(app);
	final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	/**
	 * Filled by open and ticksStopWhenPaused; stopTicks clears the handler of each one.
	 */
	final List<NoteActivity> notes = new ArrayList<NoteActivity>();

	/** Stores a note the way EditTime and ADD_REMIND do; armed ones get their alarm too. */
	void note(String text, long minutes, long id, boolean armed) {
		ContentValues v = new ContentValues();
		v.put("mtext", text);
		// mtime is stored as text to the minute, so seconds are dropped and time left shown later
		// can be one minute short, e.g. 60 minutes reading as 59.
		v.put("mtime", new SimpleDateFormat("yyyy年MM月dd日HH时mm分").format(new Date(System.currentTimeMillis() + minutes * 60000)));
		// isalarm is 1 even for unarmed notes; armed only decides whether an alarm is scheduled.
		v.put("isalarm", 1);
		v.put("id", id);
		new DatabaseHelper(app, "ideal.sql").getWritableDatabase().insert("user_alarm", null, v);
		if (armed) {
			// The PendingIntent request code is the note id cast to int, which is how
			// deleteNoteThatIsNotTheFirstRow tells id 6's alarm apart.
			Intent i = new Intent(app, AlarmReceiver.class).putExtra("alarm_id", id);
			((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + minutes * 60000, PendingIntent.getBroadcast(app, (int) id, i, 0));
		}
	}

	String rows(String table) {
		// Ordered by _id, i.e. insertion order, so the result lists texts oldest first, each
		// followed by ';'.
		Cursor c = new DatabaseHelper(app, "ideal.sql").getReadableDatabase().query(table, null, null, null, null, null, "_id");
		StringBuilder b = new StringBuilder();
		while (c.moveToNext()) {
			b.append(c.getString(c.getColumnIndex("mtext"))).append(';');
		}
		c.close();
		return b.toString();
	}

	NoteActivity open() {
		NoteActivity a = Robolectric.buildActivity(NoteActivity.class).setup().get();
		notes.add(a);
		return a;
	}

	static String item(ListView lv, int pos, String key) {
		// Adapter items are maps; String.valueOf turns a missing key into the text null instead of
		// throwing.
		return String.valueOf(((java.util.Map<?, ?>) lv.getAdapter().getItem(pos)).get(key));
	}

	boolean widgetSent() {
		// Scans every broadcast sent during the test, so a send at any earlier point counts.
		for (Intent i : sapp.getBroadcastIntents()) {
			if (WIDGET.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** NoteActivity's TimeThread runs until the screen pauses: drop its handler so the thread stops at its next tick. */
	@After
	public void stopTicks() throws Exception {
		Field f = NoteActivity.class.getDeclaredField("mHandler");
		f.setAccessible(true);
		for (NoteActivity a : notes) {
			f.set(a, null);
		}
		// All live threads are scanned because the test keeps no reference to the TimeThread
		// instances.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof NoteActivity.TimeThread) {
				// With mHandler null the thread's next use of it throws; this handler swallows
				// that so the thread ends quietly, and join waits up to 3 s for it.
				t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					public void uncaughtException(Thread t, Throwable e) {
					}
				});
				t.join(3000);
			}
		}
	}

	@Test
	public void j56_listsNewestFirstWithTimeLeftIncludingPushNotes() throws Exception {
		note("旧事", 60, 1, false);
		// The pushed note is due 2 days, 3 hours and 10 minutes ahead, given in the push format
		// yyyy-MM-dd HH:mm.
		new UMMessageFilter().addRemind(app, "新事", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
				new Date(System.currentTimeMillis() + (2 * 24 * 60 + 3 * 60 + 10) * 60000L)), "2");
		final ListView lv = (ListView) open().findViewById(R.id.mlistview);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("新事", item(lv, 0, "mtext"));
		// Rows come newest first; minute truncation lets 10 minutes read as 10 or 11, and the
		// 60-minute note read as 0 h 60 or 1 h 0 or 1.
		assertTrue(item(lv, 0, "mtime"), item(lv, 0, "mtime").matches("2 天 3 时 1[01] 分"));
		assertTrue(item(lv, 1, "mtime"), item(lv, 1, "mtime").matches("0 天 (0 时 60|1 时 [01]) 分"));
		// The first adapter is kept so the wait proves a tick replaced it with a new one of the
		// same size.
		final Adapter first = lv.getAdapter();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != first && lv.getAdapter().getCount() == 2;
			}
		});
	}

	@Test
	public void j57_addStoresNoteArmsAlarmAndRefreshesWidget() throws Exception {
		NoteActivity n = open();
		n.findViewById(R.id.add).performClick();
		Intent i = shadowOf(n).getNextStartedActivity();
		assertEquals("click_add", i.getStringExtra("click_key"));
		EditTime e = Robolectric.buildActivity(EditTime.class, i).setup().get();
		((TextView) e.findViewById(R.id.mText)).setText("买菜");
		// Tapping isAlarm turns the alarm on, so the save stores isalarm 1 and schedules an alarm.
		e.findViewById(R.id.isAlarm).performClick();
		e.findViewById(R.id.set).performClick();
		assertTrue(e.isFinishing());
		assertEquals("买菜;", rows("user_alarm"));
		Cursor c = new DatabaseHelper(app, "ideal.sql").getReadableDatabase().query("user_alarm", null, null, null, null, null, null);
		c.moveToFirst();
		assertEquals(1, c.getInt(c.getColumnIndex("isalarm")));
		long id = c.getLong(c.getColumnIndex("id"));
		long when = new SimpleDateFormat("yyyy年MM月dd日HH时mm分").parse(c.getString(c.getColumnIndex("mtime"))).getTime();
		c.close();
		// The stored time must be about five minutes ahead, within 61 s because seconds are
		// dropped when stored.
		assertTrue(Math.abs(when - System.currentTimeMillis() - 5 * 60000) < 61000);
		ScheduledAlarm a = alarms.getNextScheduledAlarm();
		assertEquals(when, a.getTriggerAtMs());
		Intent fire = shadowOf(a.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fire.getComponent().getClassName());
		// The alarm carries the row's id column as alarm_id, which links the broadcast back to the
		// note.
		assertEquals(id, fire.getLongExtra("alarm_id", 0));
		assertTrue(widgetSent());
	}

	@Test
	public void j57_discardStoresNothing() {
		// Built without an intent, so EditTime starts with no click_key and no text.
		EditTime e = Robolectric.buildActivity(EditTime.class).setup().get();
		e.findViewById(R.id.discard).performClick();
		assertTrue(e.isFinishing());
		assertEquals("", rows("user_alarm"));
	}

	@Test
	public void j58_itemTapOpensEditTimeWithText() {
		note("取快递", 30, 3, false);
		NoteActivity n = open();
		ListView lv = (ListView) n.findViewById(R.id.mlistview);
		shadowOf(lv).performItemClick(0);
		Intent i = shadowOf(n).getNextStartedActivity();
		assertEquals("click_edit", i.getStringExtra("click_key"));
		// The edit intent passes the displayed time-left string as time.
		assertEquals(item(lv, 0, "mtime"), i.getStringExtra("time"));
		EditTime e = Robolectric.buildActivity(EditTime.class, i).setup().get();
		assertEquals("取快递", ((TextView) e.findViewById(R.id.mText)).getText().toString());
	}

	void deleteAt(NoteActivity n, int pos) {
		ListView lv = (ListView) n.findViewById(R.id.mlistview);
		// The listener is called directly with a null view; context item 0 then deletes the note
		// at that position.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
		n.onContextItemSelected(new RoboMenuItem(0));
	}

	@Test
	public void j59_deleteOneMovesItToHistory() {
		note("开会", 90, 4, true);
		deleteAt(open(), 0);
		assertEquals("", rows("user_alarm"));
		assertEquals("开会;", rows("user_done"));
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals("1", ShadowToast.getTextOfLatestToast());
		assertTrue(widgetSent());
	}

	@Test
	public void deleteNoteThatIsNotTheFirstRow() {
		note("一", 10, 5, true);
		note("二", 20, 6, true);
		note("三", 30, 7, true);
		deleteAt(open(), 1);
		// Position 1 is the middle row, so only 二 and its alarm with request code 6 are removed.
		assertEquals("一;三;", rows("user_alarm"));
		assertEquals("二;", rows("user_done"));
		assertEquals(2, alarms.getScheduledAlarms().size());
		for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
			assertTrue(shadowOf(a.operation).getRequestCode() != 6);
		}
	}

	@Test
	public void j60_deleteAllAfterConfirm() {
		note("甲", 10, 8, true);
		note("乙", 20, 9, true);
		NoteActivity n = open();
		// Menu item 3 only opens a confirm dialog; nothing is deleted until the positive button
		// runs and the looper idles.
		shadowOf(n).clickMenuItem(3);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除所有？", shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals("", rows("user_alarm"));
		assertEquals(0, ((ListView) n.findViewById(R.id.mlistview)).getAdapter().getCount());
		assertTrue(widgetSent());
		// The add button still works once the list is empty.
		n.findViewById(R.id.add).performClick();
		assertEquals("click_add", shadowOf(n).getNextStartedActivity().getStringExtra("click_key"));
	}

	@Test
	public void ticksStopWhenPaused() throws Exception {
		// Pausing right after setup should end the thread; it is also added to notes so stopTicks
		// cleans up if the wait fails.
		notes.add(Robolectric.buildActivity(NoteActivity.class).setup().pause().get());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					if (t instanceof NoteActivity.TimeThread) {
						return false;
					}
				}
				return true;
			}
		});
	}

	@Test
	public void j61_historyListsDoneNotesNewestFirst() {
		note("早", 10, 10, false);
		note("晚", 20, 11, false);
		NoteActivity n = open();
		// Deleting position 1 first keeps position 0 valid for the second delete.
		deleteAt(n, 1);
		deleteAt(n, 0);
		shadowOf(n).clickMenuItem(2);
		Intent i = shadowOf(n).getNextStartedActivity();
		HaveDone h = Robolectric.buildActivity(HaveDone.class, i).setup().get();
		ListView lv = (ListView) h.findViewById(R.id.mlistview);
		assertEquals("晚", item(lv, 0, "mtext"));
		assertEquals("早", item(lv, 1, "mtext"));
		// Back from history starts NoteActivity rather than only finishing.
		h.onBackPressed();
		assertEquals(NoteActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j62_aboutAndExit() {
		NoteActivity n = open();
		// Menu item 4 shows a toast with a custom view; item 5 finishes the screen.
		shadowOf(n).clickMenuItem(4);
		assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().contains("备忘录"));
		shadowOf(n).clickMenuItem(5);
		assertTrue(n.isFinishing());
	}

	@Test
	public void j53_alarmShowsDialogRingsAndMovesNoteToHistory() {
		note("吃药", 1, 12, false);
		// alarm_id is sent as a long, matching the extra note puts on armed alarms.
		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("alarm_id", 12L));
		Intent i = sapp.getNextStartedActivity();
		assertEquals(Alarm.class.getName(), i.getComponent().getClassName());
		Alarm a = Robolectric.buildActivity(Alarm.class, i).setup().get();
		// Creating Alarm moves the note from user_alarm to user_done and starts MyService to ring.
		assertEquals("", rows("user_alarm"));
		assertEquals("吃药;", rows("user_done"));
		Intent ring = sapp.getNextStartedService();
		assertEquals(MyService.class.getName(), ring.getComponent().getClassName());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您有一个备忘提醒", ((TextView) d.getWindow().findViewById(R.id.title)).getText().toString());
		assertEquals("吃药", ((TextView) d.getWindow().findViewById(R.id.content)).getText().toString());
		// Submitting the dialog stops MyService and finishes Alarm.
		d.getWindow().findViewById(R.id.btn_submit).performClick();
		assertEquals(MyService.class.getName(), sapp.getNextStoppedService().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertTrue(widgetSent());

		// The MediaPlayer shadow needs media info for any data source before it can prepare: 1000
		// ms long, no preparation delay, so the service's player can start looping.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource s) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		MyService s = Robolectric.buildService(MyService.class).create().get();
		assertTrue(s.player.isPlaying());
		assertTrue(s.player.isLooping());
	}

	@Test
	public void j54_bootReArmsFutureNotesAndOpensFrame() throws Exception {
		// A note one day ahead with no alarm yet; the boot broadcast starts BootAlarm, which must
		// schedule exactly one alarm for id 13.
		note("明天", 24 * 60, 13, false);
		new AlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		BootAlarm b = Robolectric.buildActivity(BootAlarm.class, sapp.getNextStartedActivity()).setup().get();
		ScheduledAlarm a = alarms.getNextScheduledAlarm();
		assertEquals(13, shadowOf(a.operation).getSavedIntent().getLongExtra("alarm_id", 0));
		// getNextScheduledAlarm removes what it returns, so a null here means only one alarm was
		// set.
		assertNull(alarms.getNextScheduledAlarm());
		assertEquals(FrameAg.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertTrue(b.isFinishing());
	}

	@Test
	public void noteWhoseTimeHasPassed() {
		// A note in the past is not re-armed by BootAlarm but is still listed with a negative day
		// count.
		note("昨天", -24 * 60, 14, false);
		Robolectric.buildActivity(BootAlarm.class).setup();
		assertNull(alarms.getNextScheduledAlarm());
		ListView lv = (ListView) open().findViewById(R.id.mlistview);
		assertEquals("昨天", item(lv, 0, "mtext"));
		assertTrue(item(lv, 0, "mtime"), item(lv, 0, "mtime").startsWith("-1 天"));
	}

	/** Robolectric leaves updateAppWidget(ComponentName, ...) to the missing system service: hand it to the widget ids. */
	@Implements(AppWidgetManager.class)
	public static class WidgetManager extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// getAppWidgetIds gives the ids of widgets made for provider, so each of them receives
			// the new views.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Test
	@Config(shadows = WidgetManager.class)
	public void j55_widgetShowsSixNotesAndOpensList() {
		for (int k = 1; k <= 7; k++) {
			// Seven notes due 1 to 7 minutes ahead, with ids 21 to 27.
			note("第" + k + "件事情要做好", k, 20 + k, false);
		}
		ShadowAppWidgetManager w = shadowOf(AppWidgetManager.getInstance(app));
		// Recreating views on each update makes getViewFor reflect the latest RemoteViews sent.
		w.setAlwaysRecreateViewsDuringUpdate(true);
		int id = w.createWidget(AppWidget.class, R.layout.widget);
		String text = ((TextView) w.getViewFor(id).findViewById(R.id.desktop_text)).getText().toString();
		assertEquals(6, text.split("\n\\* ").length - 1);
		assertTrue(text, text.startsWith("\n* 第1件事情要做..."));
		w.getViewFor(id).performClick();
		assertEquals(NoteActivity.class.getName(), sapp.getNextStartedActivity().getComponent().getClassName());
		note("第八件", 9, 28, false);
		// Deleting ids below 24 removes notes 1 to 3; with the short new note added, the list
		// starts at note 4 and ends with it uncut.
		new DatabaseHelper(app, "ideal.sql").getWritableDatabase().delete("user_alarm", "id<24", null);
		// Sending WIDGET by hand and idling the looper makes the provider redraw from the changed
		// table.
		app.sendBroadcast(new Intent(WIDGET));
		shadowOf(Looper.getMainLooper()).idle();
		text = ((TextView) w.getViewFor(id).findViewById(R.id.desktop_text)).getText().toString();
		assertTrue(text, text.startsWith("\n* 第4件事情要做...") && text.endsWith("\n* 第八件"));
		w.getViewFor(id).performClick();
		assertEquals(NoteActivity.class.getName(), sapp.getNextStartedActivity().getComponent().getClassName());
	}
}
