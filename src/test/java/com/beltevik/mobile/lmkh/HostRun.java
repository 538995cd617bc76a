/*
 * A manual runner rather than a check: it asserts nothing. It starts the launcher activity, waits
 * about 3 s for it to start another one, and prints the shown texts of each screen. It follows the
 * chain for at most five screens and stops when no further start occurs.
 */
package com.beltevik.mobile.lmkh;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The app's host: launches the manifest's launcher activity against -Dhost and prints the screens that open. */
@RunWith(RobolectricTestRunner.class)
public class HostRun {
	@Test
	public void run() throws Exception {
		// Without -Dhost, the current F.HOST is kept.
		F.HOST = System.getProperty("host", F.HOST);
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int hop = 0; intent != null && hop < 5; hop++) {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity a = Robolectric.buildActivity(c, intent).setup().get();
			// Reset so the loop below waits only for a start made by this screen.
			intent = null;
			// 60 rounds of idling plus a 50 ms sleep give background work about 3 s to start the
			// next screen.
			for (int i = 0; i < 60 && intent == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
				intent = shadowOf(app).getNextStartedActivity();
			}
			System.out.println("screen: " + c.getName() + (a.isFinishing() ? " (finished)" : ""));
			print(a.getWindow().getDecorView());
		}
	}

	private static void print(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Empty fields print their hint instead; views with neither text nor hint are left
			// out.
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0) {
				System.out.println("  " + v.getClass().getSimpleName() + ": " + s);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i));
			}
		}
	}
}
