/*
 * Exercises the 看护 features end to end. Users are created and linked through direct soap calls
 * before login, because the screens load that state when created. The tests then drive FrameAg's
 * care tab, WatchAct, UserInfoAct, AddKanHuAct, GeoFenceAct, SystemSettingAct and LocationService,
 * and read the server's lists and fence back through soap. watchTab caches the tab in the field
 * tab, so all lookups within one test share one FrameAg. Screens opened by a click are built from
 * the intent that click started.
 */
package com.beltevik.mobile.lmkh.act.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.beltevik.mobile.lmkh.AppTestBase;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.FrameAg;
import com.beltevik.mobile.lmkh.act.family.FamilyAct;
import com.beltevik.mobile.lmkh.act.family.UserInfoAct;
import com.beltevik.mobile.lmkh.act.map.GeoFenceAct;
import com.beltevik.mobile.lmkh.act.myself.SystemSettingAct;
import com.beltevik.mobile.lmkh.adapter.MSelectPeople2Adapter;
import com.beltevik.mobile.lmkh.adapter.MSelectPeopleAdapter;
import com.beltevik.mobile.lmkh.jsonclass.Data_PeopleList.PeopleData;
import com.beltevik.mobile.lmkh.service.LocationService;
import com.mdx.mobile.adapter.MAdapter;

public class WatchTest extends AppTestBase {
	/**
	 * Account numbers of the two users made before each test; a is the carer in most tests and b
	 * the person cared for.
	 */
	String a, b;

	@Before
	public void users() throws Exception {
		a = newUser("阿甲", newPhone());
		b = newUser("阿乙", newPhone());
	}

	/** from cares for to. */
	private static void care(String from, String to) throws Exception {
		// Linking takes two calls: from applies with type 0, then to accepts with type 1; the link
		// exists only after both succeed.
		soap("applyforcare", "userid", from, "password", PW, "fphone", "", "fid", to, "type", "0");
		soap("agreecare", "userid", to, "password", PW, "careid", from, "type", "1");
	}

	private static void at(String fno, String lng, String lat) throws Exception {
		// Reports fno's position through the index call; the returned page is ignored, only the
		// stored position matters to later checks.
		soap("index", "user_name", fno, "password", PW, "lng", lng, "lat", lat, "page", "1", "page_per", "100");
	}

	private static JSONArray list(String method, String fno) throws Exception {
		// Returns the retval array of a list call; getJSONArray throws if the reply has no such
		// array, which fails the test.
		return soap(method, "user_name", fno, "password", PW).getJSONArray("retval");
	}

	private static void waitFinish(final Activity x) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return x.isFinishing();
			}
		});
	}

	/** The first cell of a care grid, once the reload 1 s after resume has filled it. */
	private static View cell(final GridView grid) throws Exception {
		// Advances the main looper clock by one second so the delayed reload posted on resume runs
		// before polling starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		});
		// Cell 0 is built fresh from the adapter; tapFirst both returns it for text checks and
		// passes it to performItemClick.
		return grid.getAdapter().getView(0, null, grid);
	}

	private WatchListAg tab;

	/** FrameAg's 看护 tab (opened once a test), as the logged-in user reaches it. */
	private WatchListAg watchTab() {
		// The first call starts FrameAg and checks the watch button, which switches the hosted
		// child; tests log in before this so the tab loads that user's data.
		if (tab == null) {
			FrameAg f = start(FrameAg.class, null).get();
			((RadioGroup) f.findViewById(R.id.toolbar)).check(R.id.watch);
			tab = (WatchListAg) f.getCurrentActivity();
		}
		return tab;
	}

	/** 看护 tab, sub-tab sub: taps the first person in the grid; returns that cell. */
	private View tapFirst(int sub) throws Exception {
		watchTab().findViewById(sub).performClick();
		// The grid belongs to the sub-tab's own activity, so it is looked up only after the radio
		// click has switched to it.
		GridView grid = (GridView) tab.getCurrentActivity().findViewById(R.id.grid_view);
		View c = cell(grid);
		grid.performItemClick(c, 0, 0);
		return c;
	}

	/** WatchAct on the person 看护 -> 我看护的 shows first (阿乙). */
	private WatchAct watch() throws Exception {
		tapFirst(R.id.radiogroup_my);
		// The title showing b's name means WatchAct has received its data, so map checks after
		// this see the loaded state.
		final WatchAct w = start(WatchAct.class, started(WatchAct.class)).get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(w, R.id.backtitle).equals("阿乙");
			}
		});
		return w;
	}

	private static AMap map(Activity x, int id) {
		return ((MapView) x.findViewById(id)).getMap();
	}

	private static int onMap(AMap m, String what) throws Exception {
		// Reads a private list field of AMap by reflection to count drawn objects; the name passed
		// must match the library's field, here polylines or markers.
		Field f = AMap.class.getDeclaredField(what);
		f.setAccessible(true);
		return ((List<?>) f.get(m)).size();
	}

	private static void waitCamera(final AMap m, final double lat) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Exact double comparison: the camera must sit on precisely the reported latitude,
				// e.g. 39.92 parsed from the string sent by at.
				return m.getCameraPosition().target.latitude == lat;
			}
		});
	}

	@Test
	public void myKanHuListsPeopleICareFor() throws Exception {
		care(a, b);
		// b reports a position, so the grid shows b online; without it b would show offline as a
		// does in the next test.
		at(b, "116.40", "39.90");
		login(a);
		View c = tapFirst(R.id.radiogroup_my);
		assertEquals("阿乙", text(c, R.id.left_proname));
		assertEquals("在线", text(c, R.id.left_isonline));
		assertEquals(b, started(WatchAct.class).getStringExtra("carerid"));
	}

	@Test
	public void kanHuMyListsPeopleWhoCareForMe() throws Exception {
		care(a, b);
		login(b);
		View c = tapFirst(R.id.radiogroup_other);
		assertTrue(tab.getCurrentActivity() instanceof KanHuMyAct);
		assertEquals("阿甲", text(c, R.id.left_proname));
		assertEquals("离线", text(c, R.id.left_isonline));
		// a never reported a position, so distance shows the placeholder rather than a number.
		assertEquals("--km", text(c, R.id.left_distance));
		Intent i = started(UserInfoAct.class);
		assertEquals(a, i.getStringExtra("family_no"));
		assertEquals("2", i.getStringExtra("deleteType"));
	}

	@Test
	public void stopBeingCaredFor() throws Exception {
		care(a, b);
		login(b);
		tapFirst(R.id.radiogroup_other);
		final UserInfoAct u = start(UserInfoAct.class, started(UserInfoAct.class)).get();
		// the profile's reply closes any dialog that shows, so it must come first
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "阿甲".equals(text(u, R.id.backtitle));
			}
		});
		// After confirmation the care link ends, the screen finishes and a's list of people it
		// watches is empty on the server.
		u.findViewById(R.id.button).performClick();
		confirm("是否取消被看护？");
		waitFinish(u);
		assertEquals("已取消被看护", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list("watch_mywatchlist", a).length());
	}

	/** a, family of b, picks option in the 看护 tab's chooser; returns the candidate screen once its list is filled. */
	private AddKanHuAct chooser(int option, int type) throws Exception {
		// family must link the users before login so the candidate list already includes b.
		family(a, b);
		login(a);
		WatchListAg g = watchTab();
		g.findViewById(R.id.button).performClick();
		// The add button opens the li_choose panel; option is one of its two entries and decides
		// the type extra.
		assertEquals(View.VISIBLE, g.findViewById(R.id.li_choose).getVisibility());
		g.findViewById(option).performClick();
		Intent i = started(AddKanHuAct.class);
		// A default of -1 makes a missing type extra fail the comparison.
		assertEquals(type, i.getIntExtra("type", -1));
		AddKanHuAct add = Robolectric.buildActivity(AddKanHuAct.class, i).setup().get();
		// Advances the main looper by 300 ms before polling the list, so delayed work posted on
		// create can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		final ListView lv = (ListView) add.findViewById(R.id.mykanhu_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
			}
		});
		return add;
	}

	private void applyThroughChooser(int option, int type) throws Exception {
		AddKanHuAct add = chooser(option, type);
		ListView lv = (ListView) add.findViewById(R.id.mykanhu_listview);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("阿乙", text(row, R.id.leftname));
		((CheckBox) row.findViewById(R.id.cb_is_add_left)).setChecked(true);
		add.findViewById(R.id.btn_submit).performClick();
		waitFinish(add);
		assertEquals("申请已发送", ShadowToast.getTextOfLatestToast());
		JSONObject req = list("remaind_addmsglist", b).getJSONObject(0);
		assertEquals(a, req.getString("rfamilyno"));
		// The chooser entry decides what b receives: type 1 yields a request with rtype 2, type 0
		// one with rtype 3.
		assertEquals(type == 1 ? "2" : "3", req.getString("rtype"));
	}

	@Test
	public void askToCareForFamily() throws Exception {
		applyThroughChooser(R.id.tv_apply_for_care, 1);
	}

	/** A row reused for other people shows their own picks; only the one picked is asked. */
	@Test
	public void pickFollowsPersonWhenRowIsReused() throws Exception {
		// Three more family members give four candidates, so there are rows past the first to
		// reuse a view for.
		String[] others = { newUser("阿丙", newPhone()), newUser("阿丁", newPhone()), newUser("阿戊", newPhone()) };
		for (String o : others) {
			family(a, o);
		}
		AddKanHuAct add = chooser(R.id.tv_apply_for_care, 1);
		ListView lv = (ListView) add.findViewById(R.id.mykanhu_listview);
		View row = lv.getAdapter().getView(0, null, lv);
		((CheckBox) row.findViewById(R.id.cb_is_add_left)).setChecked(true);
		// Passing row as convertView for position 1 reuses the checked view; its box must show
		// position 1's own unchecked state, and reusing it for position 0 must bring the check
		// back.
		assertFalse(((CheckBox) lv.getAdapter().getView(1, row, lv).findViewById(R.id.cb_is_add_left)).isChecked());
		assertTrue(((CheckBox) lv.getAdapter().getView(0, row, lv).findViewById(R.id.cb_is_add_left)).isChecked());
		add.findViewById(R.id.btn_submit).performClick();
		waitFinish(add);
		// Counts rtype 2 requests across all four candidates; exactly one shows the reused row did
		// not add a second pick.
		int asked = 0;
		for (String o : new String[] { b, others[0], others[1], others[2] }) {
			JSONArray l = list("remaind_addmsglist", o);
			for (int i = 0; i < l.length(); i++) {
				asked += "2".equals(l.getJSONObject(i).getString("rtype")) ? 1 : 0;
			}
		}
		assertEquals(1, asked);
	}

	@Test
	public void askFamilyToCareForMe() throws Exception {
		applyThroughChooser(R.id.tv_apply_for_be_cared, 0);
	}

	@Test
	public void watchShowsPositionOrOfflineToast() throws Exception {
		care(a, b);
		login(a);
		watch();
		// b has no reported position yet, so the first WatchAct toasts; after at, a second
		// WatchAct centres the camera on 39.80.
		toast("对方离线 当前位置为很久前");
		at(b, "116.50", "39.80");
		WatchAct w = watch();
		waitCamera(map(w, R.id.watch_map), 39.80);
	}

	@Test
	public void todayFootprint() throws Exception {
		care(a, b);
		at(b, "116.40", "39.90");
		at(b, "116.41", "39.91");
		// Three positions today give one line and three markers when today's trail is drawn.
		at(b, "116.42", "39.92");
		login(a);
		WatchAct w = watch();
		final AMap m = map(w, R.id.watch_map);
		// Waiting for the camera on the latest point makes sure the initial load is done before
		// the footprint button is pressed.
		waitCamera(m, 39.92);
		w.findViewById(R.id.todayfootprint).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return onMap(m, "polylines") == 1;
			}
		});
		assertEquals(3, onMap(m, "markers"));
	}

	@Test
	public void yesterdayFootprintWithNoPositions() throws Exception {
		care(a, b);
		at(b, "116.40", "39.90");
		login(a);
		WatchAct w = watch();
		final AMap m = map(w, R.id.watch_map);
		waitCamera(m, 39.90);
		w.findViewById(R.id.yestdayfootprint).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return onMap(m, "polylines") == 1;
			}
		});
		// All positions were reported today, so yesterday's trail draws one polyline but no
		// markers, and the camera stays on the current point.
		assertEquals(0, onMap(m, "markers"));
		assertEquals(39.90, m.getCameraPosition().target.latitude, 0);
	}

	@Test
	public void stopCaring() throws Exception {
		care(a, b);
		login(a);
		WatchAct w = watch();
		w.findViewById(R.id.button).performClick();
		confirm("是否取消看护？");
		waitFinish(w);
		assertEquals("已取消看护", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list("watch_watchmylist", b).length());
	}

	@Test
	public void geoFenceBiggerSmallerSave() throws Exception {
		care(a, b);
		at(b, "116.40", "39.90");
		login(a);
		WatchAct w = watch();
		w.findViewById(R.id.setwatch).performClick();
		ActivityController<GeoFenceAct> fc = start(GeoFenceAct.class, started(GeoFenceAct.class));
		GeoFenceAct f = fc.get();
		waitCamera(map(f, R.id.map), 39.90);
		// left and come back to twice
		fc.pause().resume().pause().resume();
		// The asserts imply steps of 1 from a starting radius of 3: 3+1+1-1 gives the stored 4,
		// centred on b's position.
		f.findViewById(R.id.bigger).performClick();
		f.findViewById(R.id.bigger).performClick();
		f.findViewById(R.id.smaller).performClick();
		f.findViewById(R.id.close).performClick();
		toast("围栏设置成功");
		JSONObject fence = soap("map_getfence", "user_name", a, "password", PW, "carerid", b).getJSONObject("retval");
		assertEquals("4", fence.getString("monitor_radius"));
		assertEquals(39.90, fence.getDouble("monitor_center_lat"), 1e-9);
		// Moving b outside the saved fence makes the server post a leave message to a's system
		// list.
		at(b, "116.45", "39.95");
		assertEquals("阿乙 已离开围栏范围", list("remaind_syslist", a).getJSONObject(0).getString("msgcontent"));
		// reopened, the stored fence shows, shrinking stops at one step and a save keeps its centre
		w.findViewById(R.id.setwatch).performClick();
		f = start(GeoFenceAct.class, started(GeoFenceAct.class)).get();
		waitCamera(map(f, R.id.map), 39.90);
		// Four smaller presses from 4 reach the lower limit after three (4, 3, 2, 1) and the
		// fourth does nothing; one bigger then gives the stored 2.
		for (int i = 0; i < 4; i++) {
			f.findViewById(R.id.smaller).performClick();
		}
		f.findViewById(R.id.bigger).performClick();
		// Clears earlier toasts so the check after this save cannot match the first save's toast.
		ShadowToast.reset();
		f.findViewById(R.id.close).performClick();
		toast("围栏设置成功");
		fence = soap("map_getfence", "user_name", a, "password", PW, "carerid", b).getJSONObject("retval");
		assertEquals(39.90, fence.getDouble("monitor_center_lat"), 1e-9);
		assertEquals("2", fence.getString("monitor_radius"));
	}

	@Test
	public void locationReportingOnOff() throws Exception {
		care(a, b);
		// Clears the service's static running flag so the settings box starts unchecked.
		LocationService.ServerRun = false;
		login(b);
		SystemSettingAct s = Robolectric.buildActivity(SystemSettingAct.class).setup().get();
		CheckBox box = (CheckBox) s.findViewById(R.id.settinglocation);
		assertFalse(box.isChecked());
		box.performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the start, so the service is created by hand from the recorded
		// intent.
		LocationService svc = Robolectric.buildService(LocationService.class, started).create().get();
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(39.93);
		l.setLongitude(116.43);
		// The simulated fix reaches the service's listener once the looper idles; F.latitude then
		// holds it as a string.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("39.93", F.latitude);
		// Opening FamilyAct and advancing 300 ms lets the position go out; a then sees b online in
		// its list.
		start(FamilyAct.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return list("watch_mywatchlist", a).getJSONObject(0).getString("is_online").equals("在线");
			}
		});
		// A newly built settings screen must also show the box checked while the service runs.
		assertTrue(Robolectric.buildActivity(SystemSettingAct.class).setup().get().<CheckBox>findViewById(R.id.settinglocation).isChecked());
		box.performClick();
		assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Stopping is only recorded, so onDestroy is called directly and must clear ServerRun.
		svc.onDestroy();
		assertFalse(LocationService.ServerRun);
	}

	@Test
	public void selectPeopleAdaptersShowGivenPeople() throws Exception {
		String c = newUser("阿丙", newPhone());
		care(a, b);
		care(a, c);
		JSONArray l = list("watch_mywatchlist", a);
		// One adapter row holding two people; index 1 is the second person in the server's list
		// order.
		List<PeopleData[]> rows = Arrays.asList(new PeopleData[][] { { new PeopleData(l.getJSONObject(0)),
				new PeopleData(l.getJSONObject(1)) } });
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MAdapter<?>[] adapters = { new MSelectPeopleAdapter(host, rows, false), new MSelectPeople2Adapter(host, rows, false) };
		Class<?>[] opens = { WatchAct.class, UserInfoAct.class };
		for (int k = 0; k < 2; k++) {
			Adapter ad = adapters[k];
			View row = ad.getView(0, null, new ListView(host));
			// Rebinding the same row view must not add children, so the row keeps a single child.
			assertEquals(1, ((ViewGroup) ad.getView(0, row, new ListView(host))).getChildCount());
			assertEquals(rows.get(0)[1].nick_name, text(row, R.id.middle_proname));
			assertEquals("离线", text(row, R.id.middle_isonline));
			assertEquals(View.INVISIBLE, row.findViewById(R.id.rlay_right).getVisibility());
			row.findViewById(R.id.middle_click).performClick();
			Intent i = started(opens[k]);
			// WatchAct receives the person as carerid, UserInfoAct as family_no.
			assertEquals(rows.get(0)[1].family_no, i.getStringExtra(k == 0 ? "carerid" : "family_no"));
		}
	}
}
