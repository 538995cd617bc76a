package com.beltevik.mobile.lmkh.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltevik.mobile.lmkh.AppTestBase;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.family.FamilyAct;
import com.beltevik.mobile.lmkh.act.memo.MemoAct;
import com.beltevik.mobile.lmkh.act.myself.MyselfAct;
import com.beltevik.mobile.lmkh.act.remaind.RemaindListAg;
import com.beltevik.mobile.lmkh.act.system.InitLoginRegistAct;
import com.beltevik.mobile.lmkh.act.watch.WatchListAg;
import com.beltevik.mobile.lmkh.service.LocationService;
import com.beltevik.mobile.lmkh.service.User;
import com.selmeria.studys.AlarmReceiver;
import com.selmeria.studys.DatabaseHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

public class FrameTest extends AppTestBase {
	/**
	 * Shadows of the application, notification and alarm services, used to read what the app
	 * started, posted or scheduled.
	 */
	final ShadowApplication sapp = shadowOf(app);
	final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	final ShadowNotificationManager notes = shadowOf(nm);
	final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	String familyNo;

	@Before
	public void registerAndLogIn() throws Exception {
		// ExitHelp holds static state; it is reset so a value left by an earlier test doesn't
		// carry over.
		FrameAg.ExitHelp.setExit(false);
		familyNo = register("小林", newPhone(), "pw1234", "男");
	}

	/** The aliases the push stand-in holds (it keeps them private). */
	@SuppressWarnings("unchecked")
	static Collection<String> aliases() throws Exception {
		// Reads the private aliases field of the PushAgent singleton by reflection; the cast
		// assumes it holds strings.
		Field f = PushAgent.class.getDeclaredField("aliases");
		f.setAccessible(true);
		return (Collection<String>) f.get(PushAgent.getInstance(RuntimeEnvironment.getApplication()));
	}

	String alias() {
		// The alias the app is expected to register: LMKH, a newline, then the family number and
		// the device id run together.
		return "LMKH\n" + familyNo + F.getDeviceId(app);
	}

	boolean serviceStarted(Class<?> c) {
		// Consumes the started-services queue while searching, so a later call won't see services
		// already drained here.
		for (Intent i; (i = sapp.getNextStartedService()) != null;) {
			if (c.getName().equals(i.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void j9_fiveTabsBadgePushAliasAndLocation() throws Exception {
		// Counters are stored before FrameAg starts, so it can read them when created.
		app.getSharedPreferences("pushmsgnum", Context.MODE_PRIVATE).edit().putInt("sys_remind_num", 2)
				.putInt("add_remind_num", 1).putInt("memo_remind_num", 4).commit();
		final FrameAg f = start(FrameAg.class, null).get();
		TextView badge = (TextView) f.findViewById(R.id.tv_remind_num);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The badge shows the sum of the three counters: 2 + 1 + 4 = 7.
		assertEquals("7", badge.getText().toString());
		assertTrue(f.getCurrentActivity() instanceof FamilyAct);
		// Moves the looper clock by one second so delayed posts come due; waitFor then gives the
		// alias registration real time to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return aliases().contains(alias());
			}
		});
		PushAgent push = PushAgent.getInstance(app);
		assertTrue(push.isEnabled() && push.isRegistered());
		assertTrue(serviceStarted(LocationService.class));
		RadioGroup bar = (RadioGroup) f.findViewById(R.id.toolbar);
		// Checking a radio button switches the shown tab activity at once, without idling.
		bar.check(R.id.watch);
		assertTrue(f.getCurrentActivity() instanceof WatchListAg);
		bar.check(R.id.remaind);
		assertTrue(f.getCurrentActivity() instanceof RemaindListAg);
		bar.check(R.id.memo);
		assertTrue(f.getCurrentActivity() instanceof MemoAct);
		bar.check(R.id.myself);
		assertTrue(f.getCurrentActivity() instanceof MyselfAct);
		bar.check(R.id.family);
		assertTrue(f.getCurrentActivity() instanceof FamilyAct);
	}

	@Test
	public void shownTabIsKeptWhenRecreated() throws Exception {
		ActivityController<FrameAg> c = start(FrameAg.class, null);
		((RadioGroup) c.get().findViewById(R.id.toolbar)).check(R.id.memo);
		// recreate carries the saved state across, so the memo tab comes back instead of the
		// default family tab.
		c.recreate();
		assertTrue(c.get().getCurrentActivity() instanceof MemoAct);
	}

	@Test
	public void j10_doubleBackLeavesAndReturnShowsLoadingUntilFamilyLoads() throws Exception {
		ActivityController<FrameAg> c = start(FrameAg.class, null);
		final FrameAg f = c.get();
		((RadioGroup) f.findViewById(R.id.toolbar)).check(R.id.memo);
		// Cleared so the assertions below see only starts caused by the back presses.
		sapp.clearNextStartedActivities();
		f.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出界面", ShadowToast.getTextOfLatestToast());
		assertEquals(null, sapp.getNextStartedActivity());
		f.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second back press starts a HOME-category intent, so the app goes to the background
		// rather than finishing.
		assertTrue(sapp.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		// Walks the lifecycle that a return from the home screen goes through.
		c.pause().stop().restart().start().resume();
		final View loading = f.findViewById(R.id.loading_view);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// While the loading view shows, the content area is hidden.
		assertEquals(View.GONE, f.findViewById(R.id.re_content).getVisibility());
		assertTrue(f.getCurrentActivity() instanceof FamilyAct);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loading.getVisibility() == View.GONE;
			}
		});
		assertEquals(View.VISIBLE, f.findViewById(R.id.re_content).getVisibility());
		// After the family tab has loaded, isShowLoadingView is stored as false; the default of
		// true makes a missing value fail the check.
		assertFalse(app.getSharedPreferences("pushmsgnum", 0).getBoolean("isShowLoadingView", true));
	}

	@Test
	public void logOutRemovesAlias() throws Exception {
		FrameAg f = start(FrameAg.class, null).get();
		final PushAgent push = PushAgent.getInstance(app);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return push.isRegistered() && aliases().contains(alias());
			}
		});
		// registration done, its callback posts FrameAg's second alias task: let that task end before logging out
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		// A no-op queued on the serial AsyncTask executor; waiting for it means every task queued
		// before it, the alias task included, has ended.
		FutureTask<Void> after = new FutureTask<Void>(new Runnable() {
			public void run() {
			}
		}, null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get();
		new User(f).logOut();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !aliases().contains(alias());
			}
		});
		// Logging out also opens InitLoginRegistAct.
		assertEquals(InitLoginRegistAct.class.getName(), sapp.getNextStartedActivity().getComponent().getClassName());
	}

	/** Hands a custom message to the push channel, as the push service would. */
	void push(String family, String type, String msg) throws Exception {
		JSONObject custom = new JSONObject().put("familyno", family).put("msgtype", type).put("msg", msg);
		// The custom payload travels as a JSON string inside body; deliver must accept the message
		// for the test to go on.
		assertTrue(PushAgent.getInstance(app).deliver(new UMessage(new JSONObject().put("display_type", "custom")
				.put("body", new JSONObject().put("custom", custom.toString())))));
		// Runs what the push handler posted to the main thread, so its effects can be checked
		// right after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	Notification only() {
		// Asserts exactly one notification, then cancels all so the next push starts from none.
		assertEquals(1, notes.getAllNotifications().size());
		Notification n = notes.getAllNotifications().get(0);
		nm.cancelAll();
		return n;
	}

	int counter(String key) {
		// Returns 0 when the counter was never written.
		return app.getSharedPreferences("pushmsgnum", 0).getInt(key, 0);
	}

	/** The note database's pending reminders as "text|time|id;". */
	String alarmRows() {
		// Opens ideal.sql through DatabaseHelper, which creates empty tables if the app has not
		// made the file yet; id is read as a string.
		Cursor c = new DatabaseHelper(app, "ideal.sql").getReadableDatabase().query("user_alarm", null, null, null, null, null, null);
		StringBuilder b = new StringBuilder();
		while (c.moveToNext()) {
			b.append(c.getString(c.getColumnIndex("mtext"))).append('|').append(c.getString(c.getColumnIndex("mtime"))).append('|')
					.append(c.getString(c.getColumnIndex("id"))).append(';');
		}
		c.close();
		return b.toString();
	}

	@Test
	public void j49_pushPostsNotificationWithRingSettingsAndRaisesBadge() throws Exception {
		// the silent period 00:00-23:59 set below holds from 00:01 to 23:58: wait past 00:00 if need be
		for (Calendar n = Calendar.getInstance(); (n.get(Calendar.HOUR_OF_DAY) * 60 + n.get(Calendar.MINUTE) + 2) % 1440 < 3; n = Calendar.getInstance()) {
			Thread.sleep(1000);
		}
		ActivityController<FrameAg> c = start(FrameAg.class, null);
		// The settings are written after FrameAg has started, so they take effect when each push
		// message arrives.
		app.getSharedPreferences("ringconfig", 0).edit().putBoolean("memo_is_shake", false).commit();
		app.getSharedPreferences("silenttimeconfig", 0).edit().putInt("silent_start_hour", 0)
				.putInt("silent_end_hour", 23).putInt("silent_end_minute", 59).commit();
		push(familyNo, "INVITATION", "{\"fromcarename\":\"小王\"}");
		Notification n = only();
		assertEquals("小王请求看护您", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The invitation's notification plays sound only, while CARE_OUT below gets no defaults at
		// all.
		assertEquals(Notification.DEFAULT_SOUND, n.defaults);
		assertEquals(RemaindListAg.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// An invitation raises add_remind_num; CARE_OUT raises sys_remind_num.
		assertEquals(1, counter("add_remind_num"));
		push(familyNo, "CARE_OUT", "{\"tocarename\":\"老李\"}");
		n = only();
		assertEquals("老李离开看护范围", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(0, n.defaults);
		assertEquals(1, counter("sys_remind_num"));
		// Pause and resume make FrameAg show the counters again: 1 + 1 = 2.
		c.pause().resume();
		assertEquals("2", ((TextView) c.get().findViewById(R.id.tv_remind_num)).getText().toString());
	}

	@Test
	public void pushForAnotherFamilyIsIgnored() throws Exception {
		start(FrameAg.class, null);
		// Messages for a familyno other than the logged-in user leave no notification, counter,
		// row or alarm.
		push("00000000", "INVITATION", "{\"fromcarename\":\"小王\"}");
		push("00000000", "ADD_REMIND", "{\"tcontent\":\"别人的\",\"ttime\":\"2999-01-01 08:00\",\"id\":\"5\"}");
		assertEquals(0, notes.getAllNotifications().size());
		assertEquals(0, counter("add_remind_num"));
		assertEquals("", alarmRows());
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void j50_j51_addRemindStoresAndArmsAlarmDeleteRemindCancelsIt() throws Exception {
		start(FrameAg.class, null);
		// 90 minutes ahead, cut to a whole minute so the minute-precision text in the message
		// gives back the same instant: at 10:17:42 this is 11:47:00.
		Date when = new Date((System.currentTimeMillis() / 60000 + 90) * 60000);
		push(familyNo, "ADD_REMIND", "{\"tcontent\":\"吃药\",\"ttime\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(when)
				+ "\",\"id\":\"41\"}");
		// The row stores the time in a Chinese date format, while the message uses yyyy-MM-dd
		// HH:mm.
		String row = "吃药|" + new SimpleDateFormat("yyyy年MM月dd日HH时mm分").format(when) + "|41;";
		assertEquals(row, alarmRows());
		ScheduledAlarm a = alarms.peekNextScheduledAlarm();
		assertEquals(when.getTime(), a.getTriggerAtMs());
		// The reminder id 41 is both the PendingIntent request code and the alarm_id extra, so the
		// same alarm can be matched again to cancel it.
		assertEquals(41, shadowOf(a.operation).getRequestCode());
		Intent fire = shadowOf(a.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fire.getComponent().getClassName());
		assertEquals(41, fire.getLongExtra("alarm_id", 0));
		// Storing a reminder broadcasts com.selmeria.note.widget; sent marks the count, so the
		// check after the delete looks at the first broadcast that the delete produced.
		assertEquals("com.selmeria.note.widget", sapp.getBroadcastIntents().get(sapp.getBroadcastIntents().size() - 1).getAction());
		int sent = sapp.getBroadcastIntents().size();
		push(familyNo, "DELETE_REMIND", "{\"id\":\"41\"}");
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals("", alarmRows());
		assertEquals("com.selmeria.note.widget", sapp.getBroadcastIntents().get(sent).getAction());
	}

	@Test
	public void remindTimeInThePastIsDropped() throws Exception {
		start(FrameAg.class, null);
		push(familyNo, "ADD_REMIND", "{\"tcontent\":\"过去\",\"ttime\":\""
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 3600000)) + "\",\"id\":\"42\"}");
		assertEquals("", alarmRows());
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void j52_startServiceStartsLocationService() throws Exception {
		start(FrameAg.class, null);
		// Cleared because FrameAg itself also starts LocationService; afterwards, only a start
		// caused by the push is found.
		sapp.clearStartedServices();
		push(familyNo, "START_SERVICE", "");
		assertTrue(serviceStarted(LocationService.class));
	}
}
