package com.beltevik.mobile.lmkh.act.remaind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltevik.mobile.api.WebService;
import com.beltevik.mobile.lmkh.AppTestBase;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.FrameAg;
import com.beltevik.mobile.lmkh.service.User;
import com.mdx.mobile.Frame;

/** A tall screen, so the three request rows are all on it. */
@Config(qualifiers = "h800dp")
public class RemaindTest extends AppTestBase {
	public static final String PW = "123456";
	final Application app = RuntimeEnvironment.getApplication();
	FrameAg frame;

	/** Registers a user through the app's User.register (then logged in); returns his family number. */
	public static String register(String nick) throws Exception {
		String phone = "13" + (100000000 + new Random().nextInt(899999999));
		soap("getSMSCode", "phone", phone);
		new User(RuntimeEnvironment.getApplication()).register(nick, phone, PW, server.smsCode(phone), "男");
		return F.USERNAME;
	}

	public static void login(String fno) throws Exception {
		User u = new User(RuntimeEnvironment.getApplication());
		u.setUserInfo(false, null, null);
		u.login(fno, PW, "");
	}

	public static JSONObject soap(String method, String... kv) throws Exception {
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return new WebService().requestService(method, p, false);
	}

	/** The visible texts of the list's rows, one row a line. */
	public static String rows(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			texts(lv.getAdapter().getView(i, null, lv), b);
			b.append('\n');
		}
		return b.toString();
	}

	public static void texts(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** waitFor that also lets the screens' delayed posts come due (the looper clock moves 100 ms a round). */
	public static void until(final Callable<Boolean> c) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return c.call();
			}
		});
	}

	public static ListView loaded(final ListView lv) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null;
			}
		});
		return lv;
	}

	public static void toast(final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Before
	public void clearHandles() {
		Frame.HANDLES.clear();
	}

	/** Opens the main frame on the reminders tab, then sub-tab tab; returns its list once loaded. */
	ListView open(int tab, int list) throws Exception {
		frame = Robolectric.buildActivity(FrameAg.class).setup().get();
		((RadioGroup) frame.findViewById(R.id.toolbar)).check(R.id.remaind);
		group().findViewById(tab).performClick();
		return loaded((ListView) group().getCurrentActivity().findViewById(list));
	}

	RemaindListAg group() {
		return (RemaindListAg) frame.getCurrentActivity();
	}

	/** Makes a and b family; b is then logged in. */
	public static void family(String a, String b) throws Exception {
		login(a);
		soap("applyforcare", "userid", a, "password", PW, "fid", b, "fphone", "", "type", "2");
		login(b);
		soap("agreecare", "user_name", b, "password", PW, "careid", a, "type", "2");
	}

	@Test
	public void systemReminders() throws Exception {
		a = register("甲");
		b = register("乙");
		soap("applyforcare", "userid", b, "password", PW, "fid", a, "fphone", "", "type", "0");
		login(a);
		soap("agreecare", "user_name", a, "password", PW, "careid", b, "type", "1");
		login(b);
		String r = rows(open(R.id.radiogroup_sys, R.id.sysmsg_listview));
		assertTrue(r, r.contains("定位提醒|") && r.contains("|无法获取 甲 的位置|"));
		assertTrue(r, r.contains("系统通知|") && r.contains("|甲 已接受您的看护申请|"));
	}

	String a, b;

	/** b asks a to be family, to care for a and to be cared for by a; a opens the requests tab. */
	ListView requests() throws Exception {
		a = register("甲");
		b = register("乙");
		for (String type : new String[] { "2", "0", "1" }) {
			soap("applyforcare", "userid", b, "password", PW, "fid", a, "fphone", "", "type", type);
		}
		login(a);
		return open(R.id.radiogroup_add, R.id.addmsg_listview);
	}

	@Test
	public void incomingRequests() throws Exception {
		ListView lv = requests();
		String r = "乙|" + b + "|";
		assertEquals(r + "申请被看护|拒绝|接受|\n" + r + "申请看护您|拒绝|接受|\n" + r + "申请添加您为家人|拒绝|接受|\n", rows(lv));
	}

	/** Accepting makes the relation real: a's family list and the list of those caring for a show b. */
	@Test
	public void acceptAndRefuse() throws Exception {
		ListView lv = requests();
		lv.getChildAt(0).findViewById(R.id.btn_sysmsg_refuse).performClick();
		lv.getChildAt(1).findViewById(R.id.btn_sysmsg_accept).performClick();
		lv.getChildAt(2).findViewById(R.id.btn_sysmsg_accept).performClick();
		String r = "乙|" + b + "|";
		assertEquals(r + "申请被看护|已拒绝|\n" + r + "申请看护您|已接受|\n" + r + "申请添加您为家人|已接受|\n", rows(lv));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() == 3;
			}
		});
		assertTrue(ShadowToast.showedToast("已接受申请") && ShadowToast.showedToast("已拒绝申请"));
		assertTrue(soap("index", "user_name", a, "password", PW).toString().contains(b));
		assertTrue(soap("watch_watchmylist", "user_name", a, "password", PW).toString().contains(b));
		assertEquals("[]", soap("watch_mywatchlist", "user_name", a, "password", PW).get("retval").toString());
	}

	@Test
	public void memoReminders() throws Exception {
		a = register("甲");
		b = register("乙");
		family(a, b);
		soap("addRemind", "userid", a, "password", PW, "friend_fno", b, "content", "记得吃药", "time", "2030-1-5 9:3");
		ListView lv = open(R.id.radiogroup_remaind, R.id.memomsg_listview);
		assertEquals("甲|2030-01-05 09:03|记得吃药|\n", rows(lv));
	}

	/** Clear on the requests tab drops the answered requests, keeps the pending one. */
	@Test
	public void clearKeepsPending() throws Exception {
		ListView lv = requests();
		lv.getChildAt(2).findViewById(R.id.btn_sysmsg_refuse).performClick();
		toast("已拒绝申请");
		lv.getChildAt(1).findViewById(R.id.btn_sysmsg_accept).performClick();
		toast("已接受申请");
		clear();
		assertEquals("乙|" + b + "|申请被看护|拒绝|接受|\n", rows(lv));
		assertEquals(1, soap("remaind_addmsglist", "user_name", a, "password", PW).getJSONArray("retval").length());
	}

	@Test
	public void clearEmptyList() throws Exception {
		register("丙");
		ListView lv = open(R.id.radiogroup_add, R.id.addmsg_listview);
		clear();
		assertEquals("", rows(lv));
		assertEquals(View.VISIBLE, group().getCurrentActivity().findViewById(R.id.iv_nondata).getVisibility());
	}

	void clear() throws Exception {
		group().findViewById(R.id.button).performClick();
		toast("已清空");
	}

	@Test
	public void openingSubTabsResetsCounters() throws Exception {
		register("丁");
		app.getSharedPreferences("pushmsgnum", 0).edit().putInt("sys_remind_num", 2).putInt("add_remind_num", 1)
				.putInt("memo_remind_num", 3).commit();
		open(R.id.radiogroup_sys, R.id.sysmsg_listview);
		assertEquals("6|2|1|3|", badges());
		group().findViewById(R.id.radiogroup_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3|3|", badges());
		group().findViewById(R.id.radiogroup_remaind).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", badges());
		app.getSharedPreferences("pushmsgnum", 0).edit().putInt("memo_remind_num", 4).commit();
		((RadioGroup) frame.findViewById(R.id.toolbar)).check(R.id.memo);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, app.getSharedPreferences("pushmsgnum", 0).getInt("memo_remind_num", -1));
	}

	/** The visible badges: main tab, then the three sub-tabs. */
	String badges() {
		StringBuilder b = new StringBuilder();
		texts(frame.findViewById(R.id.tv_remind_num), b);
		for (int id : new int[] { R.id.tv_sys_remind_num, R.id.tv_add_remind_num, R.id.tv_memo_remind_num }) {
			texts(group().findViewById(id), b);
		}
		return b.toString();
	}
}
