package com.beltevik.mobile.lmkh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Context;
import android.content.Intent;

import com.beltevik.mobile.api.WebService;
import com.beltevik.mobile.lmkh.act.FrameAg;
import com.beltevik.mobile.lmkh.act.LoadingAct;
import com.beltevik.mobile.lmkh.act.system.InitLoginRegistAct;
import com.beltevik.mobile.lmkh.act.system.LogAct;
import com.mdx.mobile.Frame;

public class StartTest extends AppTestBase {
	@Test
	public void notLoggedInOpensLoginScreen() {
		// No looper idling is done here, so LoadingAct must finish and queue the next start during
		// setup itself.
		LoadingAct loading = Robolectric.buildActivity(LoadingAct.class).setup().get();
		assertTrue(loading.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(InitLoginRegistAct.class.getName(), next.getComponent().getClassName());
		InitLoginRegistAct group = Robolectric.buildActivity(InitLoginRegistAct.class, next).setup().get();
		assertTrue(group.getCurrentActivity() instanceof LogAct);
		// Exactly one FrameRegLog handle must exist; pointAtServer cleared HANDLES, so earlier
		// tests don't add to the count.
		assertTrue(Frame.HANDLES.get("FrameRegLog").size() == 1);
	}

	@Test
	public void loggedInStartsFrameAg() {
		// commit writes synchronously, so LoadingAct reads the saved login when it is created.
		app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("family_no", "12345678")
				.putString("password", "pw").putBoolean("is_login", true).commit();
		LoadingAct loading = Robolectric.buildActivity(LoadingAct.class).setup().get();
		assertTrue(loading.isFinishing());
		assertEquals(FrameAg.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("12345678", F.USERNAME);
	}

	@Test
	public void soapRoundTrip() throws Exception {
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		p.put("name1", "demo");
		p.put("name2", "往返");
		JSONObject r = new WebService().requestService("test", p);
		assertTrue(r.getBoolean("done"));
		// The expected message lists the parameters in insertion order, which LinkedHashMap keeps,
		// and keeps the non-ASCII value intact.
		assertEquals("服务正常 name1=demo name2=往返", r.getString("msg"));
	}
}
