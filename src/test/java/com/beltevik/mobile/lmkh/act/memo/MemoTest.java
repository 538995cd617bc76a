/*
 * Exercises the memo screens under Robolectric against the test service. Setup links two fresh
 * users as family and logs in the first, and memos() seeds a reminder through soap before opening
 * MemoAct. pick and back replay a start-for-result round trip, so each pick must be followed by
 * back with the same pair. chooseMember and when chain them to fill AddRemindAct, and tests then
 * check list rows, toasts and server state.
 */
package com.beltevik.mobile.lmkh.act.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.beltevik.mobile.lmkh.AppTestBase;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.remaind.RemaindAct;
import com.selmeria.studys.EditTime;

public class MemoTest extends AppTestBase {
	String a, b;

	@Before
	public void users() throws Exception {
		a = register("甲");
		b = register("乙");
		// family needs both users to exist, and login comes last so every screen below runs as the
		// first user.
		family(a, b);
		login(a);
	}

	ListView memos() throws Exception {
		// The time is sent unpadded, yet myMemos expects "2030-01-05 09:03", so the list shows it
		// zero-padded.
		soap("addRemind", "userid", a, "password", PW, "friend_fno", b, "content", "记得吃药", "time", "2030-1-5 9:3");
		return loaded((ListView) Robolectric.buildActivity(MemoAct.class).setup().get().findViewById(R.id.plv_content));
	}

	@Test
	public void myMemos() throws Exception {
		// One row per memo, with columns joined by "|" and ended by a newline; the memo the first
		// user sent appears in the sender's own list.
		assertEquals("记得吃药|2030-01-05 09:03|\n", rows(memos()));
	}

	@Test
	public void deleteMemo() throws Exception {
		ListView lv = memos();
		// The last check reads the server's list, so the delete must reach the service and not
		// only the adapter.
		lv.getChildAt(0).performLongClick();
		confirm("是否删除备忘?");
		toast("删除成功");
		assertEquals("", rows(lv));
		assertEquals(0, soap("getMemoList", "family_no", a, "password", PW).getJSONArray("retval").length());
	}

	/** Clicks view id of from, opens the screen it starts for a result. */
	static <T extends Activity> T pick(Activity from, int id, Class<T> c) {
		from.findViewById(id).performClick();
		// Takes the next intent the caller started for a result; if the click started none, this
		// is null and the test fails here.
		Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(c.getName(), i.getComponent().getClassName());
		// The callee must be built from this exact intent, because back passes to.getIntent() to
		// receiveResult, which finds the pending request by it.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Hands the result of to (now finished) back to from. */
	static void back(Activity from, Activity to) {
		assertTrue(to.isFinishing());
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/** From the memo tab's "添加", opens AddRemindAct and picks the family member there. */
	AddRemindAct chooseMember(MemoAct memo) throws Exception {
		memo.findViewById(R.id.button).performClick();
		AddRemindAct add = next(AddRemindAct.class);
		FamilyListAct fam = pick(add, R.id.li_choose_family, FamilyListAct.class);
		// The second user is the only family member, so row 0 is that user.
		loaded((ListView) fam.findViewById(R.id.family_listview)).getChildAt(0).findViewById(R.id.image_left).performClick();
		back(add, fam);
		assertEquals("乙", text(add, R.id.tv_choose_family));
		return add;
	}

	/** Sets the date and time in EditTime's pickers, takes them back with its header button (result 3). */
	static void when(Activity add, int y, int mon, int d, int h, int min) {
		EditTime time = pick(add, R.id.li_choose_time, EditTime.class);
		time.findViewById(R.id.Date).performClick();
		DatePickerDialog dd = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so (2030, 0, 5, 9, 3) gives 2030-01-05 09:03.
		dd.updateDate(y, mon, d);
		dd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		time.findViewById(R.id.Time).performClick();
		TimePickerDialog td = (TimePickerDialog) ShadowDialog.getLatestDialog();
		td.updateTime(h, min);
		td.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		time.findViewById(R.id.button).performClick();
		back(add, time);
	}

	@Test
	public void addReminder() throws Exception {
		MemoAct memo = Robolectric.buildActivity(MemoAct.class).setup().get();
		// Captured before adding and final so the Callable below can read it; this same MemoAct
		// list must show the new memo later.
		final ListView sent = loaded((ListView) memo.findViewById(R.id.plv_content));
		AddRemindAct add = chooseMember(memo);
		ModifyAct mod = pick(add, R.id.li_content, ModifyAct.class);
		((EditText) mod.findViewById(R.id.et_remind_content)).setText("量血压");
		mod.findViewById(R.id.button).performClick();
		back(add, mod);
		when(add, 2030, 0, 5, 9, 3);
		add.findViewById(R.id.button).performClick();
		toast("添加成功");
		assertTrue(add.isFinishing());
		until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(sent).contains("量血压|");
			}
		});
		login(b);
		// The recipient's list shows sender, padded time and content, in that order.
		String r = rows(loaded((ListView) Robolectric.buildActivity(RemaindAct.class).setup().get().findViewById(R.id.memomsg_listview)));
		assertEquals("甲|2030-01-05 09:03|量血压|\n", r);
	}

	@Test
	public void addReminderChecks() throws Exception {
		AddRemindAct add = Robolectric.buildActivity(AddRemindAct.class).setup().get();
		add.findViewById(R.id.button).performClick();
		// One press shows both toasts, so the member check and the time check each run.
		assertTrue(ShadowToast.showedToast("请选择提醒家人") && ShadowToast.showedToast("请设置提醒时间"));
		add = chooseMember(Robolectric.buildActivity(MemoAct.class).setup().get());
		// 2000-01-01 is in the past, so the form refuses it and stays open.
		when(add, 2000, 0, 1, 9, 3);
		add.findViewById(R.id.button).performClick();
		assertEquals("时间选择有误", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}
}
