/*
 * Drives the reminders tab of FrameAg and its three sub-tabs: system messages, incoming requests
 * and memo reminders. Data is seeded through soap, outside the screens, before the viewing user
 * logs in, and open() then shows the chosen sub-tab and waits for its list. Tests check row text,
 * the toasts shown after answering or clearing, server lists read back through soap, and the badge
 * counters stored in the "pushmsgnum" preferences. The @After step switches tabs before teardown,
 * so every test that opens the frame leaves it safely.
 */
package com.beltevik.mobile.lmkh.act.remaind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.beltevik.mobile.lmkh.AppTestBase;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.FrameAg;

/** A tall screen, so the three request rows are all on it. */
@Config(qualifiers = "h800dp")
public class RemaindTest extends AppTestBase {
	FrameAg frame;

	/** Opens the main frame on the reminders tab, then sub-tab tab; returns its list once loaded. */
	ListView open(int tab, int list) throws Exception {
		frame = start(FrameAg.class, null).get();
		((RadioGroup) frame.findViewById(R.id.toolbar)).check(R.id.remaind);
		group().findViewById(tab).performClick();
		// The sub-tab's list lives in the group's current activity, not in the group itself.
		return loaded((ListView) group().getCurrentActivity().findViewById(list));
	}

	/** The reminders tab reports to FrameAg when it leaves the window: leave it before FrameAg is destroyed. */
	@After
	public void backToFamilyTab() {
		if (frame != null) {
			((RadioGroup) frame.findViewById(R.id.toolbar)).check(R.id.family);
		}
	}

	RemaindListAg group() {
		// The cast only holds while the reminders tab is checked; after switching to another
		// toolbar tab it throws a ClassCastException.
		return (RemaindListAg) frame.getCurrentActivity();
	}

	@Test
	public void systemReminders() throws Exception {
		a = register("甲");
		b = register("乙");
		soap("applyforcare", "userid", b, "password", PW, "fid", a, "fphone", "", "type", "0");
		login(a);
		// The request and its approval go through the service, so the second user's system list is
		// already filled when the screen loads.
		soap("agreecare", "user_name", a, "password", PW, "careid", b, "type", "1");
		login(b);
		String r = rows(open(R.id.radiogroup_sys, R.id.sysmsg_listview));
		// contains is used because the rows carry further columns besides these texts.
		assertTrue(r, r.contains("定位提醒|") && r.contains("|无法获取 甲 的位置|"));
		assertTrue(r, r.contains("系统通知|") && r.contains("|甲 已接受您的看护申请|"));
	}

	String a, b;

	/** b asks a to be family, to care for a and to be cared for by a; a opens the requests tab. */
	ListView requests() throws Exception {
		a = register("甲");
		b = register("乙");
		// Sent in this order; incomingRequests shows them newest first.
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
		// Each row shows name, number and request text, followed by the refuse and accept labels.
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
		// Once answered, a row shows its status in place of the two buttons.
		assertEquals(r + "申请被看护|已拒绝|\n" + r + "申请看护您|已接受|\n" + r + "申请添加您为家人|已接受|\n", rows(lv));
		// Waits for all three toasts, since each answer completes on its own.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() == 3;
			}
		});
		assertTrue(ShadowToast.showedToast("已接受申请") && ShadowToast.showedToast("已拒绝申请"));
		assertTrue(soap("index", "user_name", a, "password", PW).toString().contains(b));
		assertTrue(soap("watch_watchmylist", "user_name", a, "password", PW).toString().contains(b));
		// The refused request was row 0, so this list stays empty while the other two now hold the
		// second user.
		assertEquals("[]", soap("watch_mywatchlist", "user_name", a, "password", PW).get("retval").toString());
	}

	@Test
	public void memoReminders() throws Exception {
		a = register("甲");
		b = register("乙");
		family(a, b);
		login(b);
		soap("addRemind", "userid", a, "password", PW, "friend_fno", b, "content", "记得吃药", "time", "2030-1-5 9:3");
		ListView lv = open(R.id.radiogroup_remaind, R.id.memomsg_listview);
		assertEquals("甲|2030-01-05 09:03|记得吃药|\n", rows(lv));
		// cleared, the list shows a later memo when the sub-tab is shown again
		clear();
		soap("addRemind", "userid", a, "password", PW, "friend_fno", b, "content", "记得量血压", "time", "2030-1-6 9:3");
		group().findViewById(R.id.radiogroup_sys).performClick();
		group().findViewById(R.id.radiogroup_remaind).performClick();
		// Switching away and back reloads the same ListView, which now holds only the later memo.
		assertEquals("甲|2030-01-06 09:03|记得量血压|\n", rows(loaded(lv)));
	}

	/** Clear on the requests tab drops the answered requests, keeps the pending one. */
	@Test
	public void clearKeepsPending() throws Exception {
		ListView lv = requests();
		lv.getChildAt(2).findViewById(R.id.btn_sysmsg_refuse).performClick();
		// Each answer is confirmed by its toast before the next click, so the requests do not
		// overlap.
		toast("已拒绝申请");
		lv.getChildAt(1).findViewById(R.id.btn_sysmsg_accept).performClick();
		toast("已接受申请");
		clear();
		assertEquals("乙|" + b + "|申请被看护|拒绝|接受|\n", rows(lv));
		// The server also keeps just the pending request, so clearing reached the service.
		assertEquals(1, soap("remaind_addmsglist", "user_name", a, "password", PW).getJSONArray("retval").length());
	}

	@Test
	public void clearEmptyList() throws Exception {
		register("丙");
		ListView lv = open(R.id.radiogroup_add, R.id.addmsg_listview);
		clear();
		assertEquals("", rows(lv));
		// A fresh user has no requests; clearing still toasts, and the empty-state image is shown.
		assertEquals(View.VISIBLE, group().getCurrentActivity().findViewById(R.id.iv_nondata).getVisibility());
	}

	void clear() throws Exception {
		// The group's header button is the clear action.
		group().findViewById(R.id.button).performClick();
		toast("已清空");
	}

	@Test
	public void openingSubTabsResetsCounters() throws Exception {
		register("丁");
		app.getSharedPreferences("pushmsgnum", 0).edit().putInt("sys_remind_num", 2).putInt("add_remind_num", 1)
				.putInt("memo_remind_num", 3).commit();
		open(R.id.radiogroup_sys, R.id.sysmsg_listview);
		// The main badge is the sum 2 + 1 + 3 = 6, and the three sub-tab badges follow.
		assertEquals("6|2|1|3|", badges());
		group().findViewById(R.id.radiogroup_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the requests sub-tab is opened, only the memo count of 3 remains, on the main
		// badge and on its own sub-tab.
		assertEquals("3|3|", badges());
		group().findViewById(R.id.radiogroup_remaind).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", badges());
		app.getSharedPreferences("pushmsgnum", 0).edit().putInt("memo_remind_num", 4).commit();
		((RadioGroup) frame.findViewById(R.id.toolbar)).check(R.id.memo);
		shadowOf(Looper.getMainLooper()).idle();
		// Checking the memo toolbar tab resets the counter set to 4 just above to 0.
		assertEquals(0, app.getSharedPreferences("pushmsgnum", 0).getInt("memo_remind_num", -1));
	}

	/** The visible badges: main tab, then the three sub-tabs. */
	String badges() {
		StringBuilder b = new StringBuilder();
		// The main badge sits on the frame, the sub-tab badges on the group.
		texts(frame.findViewById(R.id.tv_remind_num), b);
		for (int id : new int[] { R.id.tv_sys_remind_num, R.id.tv_add_remind_num, R.id.tv_memo_remind_num }) {
			texts(group().findViewById(id), b);
		}
		return b.toString();
	}
}
