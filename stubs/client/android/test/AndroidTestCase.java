// Stand-in for android.test.AndroidTestCase (the served android-test jar only throws "Stub!"): a JUnit 3 TestCase whose getContext() is the running application.
package android.test;

import android.app.ActivityThread;
import android.content.Context;

import junit.framework.TestCase;

public class AndroidTestCase extends TestCase {
	public Context getContext() {
		// Android's class returns what setContext stored; here it is always the application.
		return ActivityThread.currentApplication();
	}
}
