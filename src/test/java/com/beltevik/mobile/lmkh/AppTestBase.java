package com.beltevik.mobile.lmkh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevik.mobile.api.WebService;
import com.beltevik.mobile.lmkh.service.User;
import com.mdx.mobile.Frame;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String PW = "pw";
	/**
	 * Started once per JVM on a free port (0) and kept across tests, so users from earlier tests
	 * stay on it; newPhone gives each registration a fresh number.
	 */
	protected static StandInServer server;
	/**
	 * Static so the static start helper can record controllers; cleared before each test and
	 * destroyed after it.
	 */
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	protected final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void pointAtServer() throws Exception {
		if (server == null) {
			server = StandInServer.start(0);
		}
		F.HOST = "127.0.0.1:" + server.port();
		// Frame.HANDLES and F.user are static and outlive a test, so they are reset here to keep
		// one test's registrations and login out of the next.
		Frame.HANDLES.clear();
		F.user = null;
		screens.clear();
	}

	/** Destroys the screens start() built, which stops their timers. */
	@After
	public void destroyScreens() {
		for (ActivityController<?> s : screens) {
			s.destroy();
		}
	}

	/**
	 * Polls up to 500 times with 20 ms sleeps, about 10 s of wall time plus idling. Each round
	 * first runs all due main-looper tasks, so results that background threads posted are
	 * delivered before c is checked.
	 */
	protected static void waitFor(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// On timeout, the failure message says whether the latest dialog is still showing and
		// gives its visible texts plus the latest toast, to show where the flow stopped.
		Dialog d = ShadowDialog.getLatestDialog();
		StringBuilder b = new StringBuilder();
		if (d != null) {
			texts(d.getWindow().getDecorView(), b);
		}
		fail("timed out; last dialog " + (d == null ? null : d.isShowing() + " " + b) + "; last toast " + ShadowToast.getTextOfLatestToast());
	}

	/** waitFor that also lets the screens' delayed posts come due (the looper clock moves 100 ms a round). */
	protected static void until(final Callable<Boolean> c) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Advancing the looper clock fires postDelayed work; across 500 rounds the clock
				// can move by up to 50 s.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return c.call();
			}
		});
	}

	/** A SOAP call to the stand-in: method, then parameter names and values. */
	protected static JSONObject soap(String method, String... kv) throws Exception {
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		// kv must alternate name and value; an odd length throws on the last name. LinkedHashMap
		// keeps the parameters in the order given.
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return new WebService().requestService(method, p, false);
	}

	protected static String newPhone() {
		// Always eleven digits starting with 13: the random part runs from 100000000 to 999999999,
		// so it is always nine digits.
		return "13" + (100000000 + new Random().nextInt(900000000));
	}

	/** Has the stand-in send an SMS code to phone; returns it. */
	protected static String sms(String phone) throws Exception {
		soap("getSMSCode", "phone", phone);
		return server.smsCode(phone);
	}

	/** A user registered at the stand-in only (password PW); the app stays as it is. Returns the family number. */
	protected static String newUser(String nick, String phone) throws Exception {
		return soap("android_register", "nickname", nick, "sex", "1", "phone", phone, "password", PW, "smscode", sms(phone))
				.getJSONObject("retval").getString("family_no");
	}

	/** Registers through the app's User.register, which logs the app in; returns the family number. */
	protected static String register(String nick, String phone, String pw, String sex) throws Exception {
		// flag "1" marks a successful registration; F.USERNAME then holds the family number the
		// app is logged in with.
		assertEquals("1", new User(RuntimeEnvironment.getApplication()).register(nick, phone, pw, sms(phone), sex).get("flag"));
		return F.USERNAME;
	}

	/** A user registered through the app (a new phone, password PW, male); the app is logged in as him. */
	protected static String register(String nick) throws Exception {
		return register(nick, newPhone(), PW, "男");
	}

	/** Logs the app in as fno (password PW) through User.login. */
	protected static void login(String fno) throws Exception {
		User u = new User(RuntimeEnvironment.getApplication());
		u.setUserInfo(false, null, null);
		assertEquals("1", u.login(fno, PW, "").get("flag"));
	}

	/** Field key of user fno, as the stand-in holds it. */
	protected static String remote(String fno, String key) {
		return new User(RuntimeEnvironment.getApplication()).getUserInfoByFamilyNo(Long.parseLong(fno), "").get(key);
	}

	/** a asks b to be family, b agrees. */
	protected static void family(String a, String b) throws Exception {
		// Both calls pass type 2; b agrees to the request that a made, so the request must come
		// first.
		soap("applyforcare", "userid", a, "password", PW, "fphone", "", "fid", b, "type", "2");
		soap("agreecare", "userid", b, "password", PW, "careid", a, "type", "2");
	}

	/** Builds and shows screen c (intent i, or null); it is destroyed after the test. */
	protected static <T extends Activity> ActivityController<T> start(Class<T> c, Intent i) {
		// setup() runs create, start, post-create, resume and visible, so the screen is fully
		// shown on return.
		ActivityController<T> s = Robolectric.buildActivity(c, i).setup();
		screens.add(s);
		return s;
	}

	/** Waits for the next screen started, checks its class; returns its intent. */
	protected static Intent started(Class<?> c) throws Exception {
		final ShadowApplication a = shadowOf(RuntimeEnvironment.getApplication());
		until(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so getNextStartedActivity below takes the same
				// one.
				return a.peekNextStartedActivity() != null;
			}
		});
		Intent i = a.getNextStartedActivity();
		// Starts are taken oldest first, so an older queued intent for another class fails this
		// check.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The next screen started, built and shown. */
	protected static <T extends Activity> T next(Class<T> c) throws Exception {
		// The activity built here is not added to screens, so it is not destroyed after the test.
		return Robolectric.buildActivity(c, started(c)).setup().get();
	}

	/** The text of view id in where (an activity, a dialog or a view); null without such a view. */
	protected static String text(Object where, int id) {
		// Any where that is not an Activity or a Dialog must be a View, else the cast throws; a
		// view found under id must be a TextView.
		View v = where instanceof Activity ? ((Activity) where).findViewById(id)
				: where instanceof Dialog ? ((Dialog) where).findViewById(id) : ((View) where).findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	/** True once view id of where (null: of the dialog showing last) reads s. */
	protected static Callable<Boolean> shows(final Object where, final int id, final String s) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// With where null, only a dialog that is still showing counts, so a dismissed
				// dialog with the same text does not end the wait.
				Object w = where != null ? where : d != null && d.isShowing() ? d : null;
				return w != null && s.equals(text(w, id));
			}
		};
	}

	protected static void toast(final String s) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so an earlier toast reading s that was
				// followed by another one does not count.
				return s.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits for the dialog saying msg, then presses its 确定. */
	protected static void confirm(String msg) throws Exception {
		until(shows(null, R.id.error_title, msg));
		// The button is looked up on the latest dialog, which is the one that shows just matched.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_submit_sure).performClick();
	}

	/** lv, once its adapter is set. */
	protected static ListView loaded(final ListView lv) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null;
			}
		});
		return lv;
	}

	/** The visible texts of the list's rows, one row a line. */
	protected static String rows(ListView lv) {
		StringBuilder b = new StringBuilder();
		// getAdapter includes header rows when the list has headers, so their texts appear too;
		// passing a null convertView builds a fresh row for every position.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			texts(lv.getAdapter().getView(i, null, lv), b);
			b.append('\n');
		}
		return b.toString();
	}

	/** Appends the visible texts under v, each followed by '|'. */
	protected static void texts(View v, StringBuilder b) {
		// A hidden view is skipped together with everything under it; only each view's own
		// visibility is checked.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextViews as well, so their texts are included.
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}
}
