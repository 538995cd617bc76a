package com.beltevik.mobile.lmkh.act.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.beltevik.mobile.lmkh.AppTestBase;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.FrameAg;

public class FamilyTest extends AppTestBase {
	/**
	 * Static map from family number to phone, filled by register; search needs a user's phone as
	 * well as the number.
	 */
	static final HashMap<String, String> phones = new HashMap<String, String>();
	String me, old, young;
	FrameAg frame;

	/** Me at 39.90N 116.40E, family 老王 (born 1950, 10 km north) and 小李 (born 1990, 1.1 km north); logged in as me. */
	@Before
	public void users() throws Exception {
		// The app's own position; close sets it back to 0 so later tests don't inherit it.
		F.longitude = "116.40";
		F.latitude = "39.90";
		// 0.09 degrees north is about 10.01 km and 0.01 degrees about 1.11 km (roughly 111.2 km
		// per degree of latitude), the distances the grid shows.
		old = register("老王", "1950-01-01", "39.99");
		young = register("小李", "1990-01-01", "39.91");
		// me reports no position through SOAP; the app's coordinates come from F above.
		me = register("我", "1970-01-01", "0");
		family(me, old);
		family(me, young);
		login(me);
	}

	@After
	public void close() {
		F.longitude = F.latitude = "0";
	}

	/** Registers through the server's SOAP API, sets the birthday and reports a position (lat "0": none). */
	private static String register(String nick, String birthday, String lat) throws Exception {
		String phone = newPhone();
		String fno = newUser(nick, phone);
		soap("updateUserInfo", "family_no", fno, "password", PW, "nick_name", nick, "birthday", birthday, "signature", "你好");
		// An index call that carries lng and lat records the user's position; for lat "0" the lng
		// sent is 0 as well.
		soap("index", "user_name", fno, "password", PW, "orderby", "age", "lng", lat.equals("0") ? "0" : "116.40", "lat", lat,
				"page", "1", "page_per", "100");
		phones.put(fno, phone);
		return fno;
	}

	private int familyCount() throws Exception {
		// Counts me's family as the server holds them: the users array of an index call.
		return soap("index", "user_name", me, "password", PW, "orderby", "age", "lng", "0", "lat", "0", "page", "1",
				"page_per", "100").getJSONObject("retval").getJSONArray("users").length();
	}

	/** FrameAg's family tab, once its first row is shown. */
	private FamilyAct familyTab() throws Exception {
		frame = start(FrameAg.class, null).get();
		return shown((FamilyAct) frame.getCurrentActivity());
	}

	/** a, once its grid shows a row. */
	private static FamilyAct shown(final FamilyAct a) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = a.listview;
				// Header rows are not counted, so this waits for at least one data row.
				return l.getAdapter() != null && l.getAdapter().getCount() > l.getHeaderViewsCount();
			}
		});
		return a;
	}

	/** Another tab, then the family tab again (it reloads on resume); returns the family tab. */
	private FamilyAct tabAgain() {
		RadioGroup bar = (RadioGroup) frame.findViewById(R.id.toolbar);
		bar.check(R.id.memo);
		bar.check(R.id.family);
		return (FamilyAct) frame.getCurrentActivity();
	}

	private static View row(FamilyAct a) {
		ListView l = a.listview;
		// The first row after the headers; it holds users in its left and middle slots.
		return l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
	}

	/** Header 添加 -> search dialog, fields filled, 确定 clicked. */
	private static Dialog search(FamilyAct a, String phone, String fno) {
		// R.id.button in the tab is the 添加 header button that opens the search dialog.
		a.findViewById(R.id.button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.telnumber)).setText(phone);
		((EditText) d.findViewById(R.id.familynumber)).setText(fno);
		d.findViewById(R.id.bt_submit).performClick();
		return d;
	}

	/** Opens the profile started next, once it is shown. */
	private UserInfoAct profile() throws Exception {
		final UserInfoAct a = start(UserInfoAct.class, started(UserInfoAct.class)).get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// relaLay's user_info is filled once the profile has loaded.
				return text(a.relaLay, R.id.user_info).length() > 0;
			}
		});
		return a;
	}

	/** Tap on 老王 in the family grid. */
	private UserInfoAct profileOfOld() throws Exception {
		row(familyTab()).findViewById(R.id.left_click).performClick();
		return profile();
	}

	/** J11: the family grid, by age first, then by distance. */
	@Test
	public void familyListSortedByAgeOrDistance() throws Exception {
		final FamilyAct a = familyTab();
		View row = row(a);
		// By age: 老王, born 1950, comes before 小李, born 1990.
		assertEquals("老王", text(row, R.id.left_proname));
		assertEquals("小李", text(row, R.id.middle_proname));
		assertEquals("在线", text(row, R.id.left_isonline));
		assertEquals("1.11km", text(row, R.id.middle_distance));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_nondata).getVisibility());
		// By distance, 小李 at 1.11 km comes first and 老王 at 10.01 km second.
		a.findViewById(R.id.radiogroup_bydistance).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "小李".equals(text(row(a), R.id.left_proname));
			}
		});
		assertEquals("10.01km", text(row(a), R.id.middle_distance));
	}

	/** J12: the banner rotates on its timer; a tap opens WebViewAct on the ad's page. */
	@Test
	public void adBannerRotatesAndOpensAd() throws Exception {
		FamilyAct a = familyTab();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.viewPagerView);
		assertEquals(2, pager.getAdapter().getCount());
		until(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getCurrentItem() == 1;
			}
		});
		pager.getChildAt(0).performClick();
		Intent i = started(WebViewAct.class);
		assertEquals("孩子上下学看护", i.getStringExtra("title"));
		WebViewAct w = start(WebViewAct.class, i).get();
		assertEquals("http://" + F.HOST + "/index.php?app=article&act=view&article_id=13",
				shadowOf((WebView) w.findViewById(R.id.wv_content)).getLastLoadedUrl());
	}

	/** J13: 添加 -> search by phone and family number -> the found user's profile. */
	@Test
	public void searchOpensProfile() throws Exception {
		Dialog d = search(familyTab(), phones.get(old), old);
		Intent i = started(UserInfoAct.class);
		assertEquals(old, i.getStringExtra("family_no"));
		// A profile opened from search gets deleteType "0".
		assertEquals("0", i.getStringExtra("deleteType"));
		assertFalse(d.isShowing());
	}

	/** J13 checks: empty fields, and a family number nobody has. */
	@Test
	public void searchChecksAndUnknownNumber() throws Exception {
		FamilyAct a = familyTab();
		search(a, "", "");
		// The phone is checked first, then the family number.
		assertEquals("请填写手机号~", ShadowToast.getTextOfLatestToast());
		Dialog d = search(a, "13800000000", "");
		assertEquals("请填写家人号~", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.familynumber)).setText("1");
		d.findViewById(R.id.bt_submit).performClick();
		toast("没有找到该用户");
		assertTrue(d.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** J14: a family member's profile, from the grid. */
	@Test
	public void profileOfFamilyMember() throws Exception {
		soap("updateUserImg", "family_no", old, "password", PW, "type", "0", "path", "http://" + F.HOST + "/img/ad1.png");
		final UserInfoAct a = profileOfOld();
		assertEquals("老王", text(a, R.id.backtitle));
		assertEquals("1950-01-01", text(a.bunner, R.id.age));
		assertEquals(old, text(a.familyLay, R.id.user_info));
		assertEquals("你好", text(a.signLay, R.id.user_info));
		assertEquals("家人", text(a.relaLay, R.id.user_info));
		// A family member gets a hidden add button and a visible 删除; a stranger gets the opposite.
		assertEquals(View.GONE, a.li_add_button.getVisibility());
		assertEquals("删除", text(a, R.id.button));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) a.bunner.findViewById(R.id.portrait)).getDrawable() != null;
			}
		});
	}

	/** J15: a stranger found by search -> 加为家人 -> a pending request the stranger sees. */
	@Test
	public void addStrangerAsFamily() throws Exception {
		String stranger = register("路人", "1980-05-05", "0");
		search(familyTab(), phones.get(stranger), stranger);
		UserInfoAct a = profile();
		assertEquals("陌生人", text(a.relaLay, R.id.user_info));
		assertEquals(View.VISIBLE, a.li_add_button.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.button).getVisibility());
		a.addfriend.performClick();
		confirm("确定加为家人?");
		toast("申请已发送");
		assertTrue(a.isFinishing());
		// The stranger's pending list holds the request from me, with rstate 0.
		JSONObject r = soap("remaind_addmsglist", "user_name", stranger, "password", PW).getJSONArray("retval").getJSONObject(0);
		assertEquals(me, r.getString("rfamilyno"));
		assertEquals("0", r.getString("rstate"));
	}

	/** J16: 删除 on a family member's profile; then AsyncDeleteFamily for the other one; the list is empty (J11's empty image).
	 * J11: a member who joins later shows on the tab again. */
	@Test
	public void deleteFamilyMembers() throws Exception {
		UserInfoAct a = profileOfOld();
		a.findViewById(R.id.button).performClick();
		confirm("删除后无法恢复,是否确定删除？");
		toast("已删除家人");
		assertTrue(a.isFinishing());
		// Only 小李 is left.
		assertEquals(1, familyCount());
		final HashMap<String, String> res = new HashMap<String, String>();
		// Deletes the other member through the async task directly; the callback fills res, which
		// the wait below polls.
		new AsyncDeleteFamily(app, young, new AsyncDeleteFamily.CallBack() {
			public void updateView(HashMap<String, String> d) {
				res.putAll(d);
			}
		}).execute();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !res.isEmpty();
			}
		});
		assertEquals("true", res.get("done"));
		// The tab reloads on resume, so switching away and back shows the empty image.
		final FamilyAct f = tabAgain();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return f.findViewById(R.id.iv_nondata).getVisibility() == View.VISIBLE;
			}
		});
		// Linking 老王 again brings him back on the next reload.
		family(me, old);
		assertEquals("老王", text(row(shown(tabAgain())), R.id.left_proname));
		assertEquals(View.INVISIBLE, f.findViewById(R.id.iv_nondata).getVisibility());
	}
}
