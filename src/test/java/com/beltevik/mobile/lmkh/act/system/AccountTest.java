/*
 * Covers the entry flow: the login and register tabs of InitLoginRegistAct, the login task, the
 * SMS code, the agreement dialog, the TipAct guide, a session taken over by another device,
 * auto-login, and a service self-check. tab() starts the group and stores it in a field, so tests
 * can assert that it finishes after success. Tests that log in first register a user, which logs
 * the app in, then call setUserInfo(false, null, null) so the login screen starts logged out.
 * Failure cases check that a dialog or toast appears and that is_login stays false.
 */
package com.beltevik.mobile.lmkh.act.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beltevik.mobile.lmkh.AppTestBase;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.FrameAg;
import com.beltevik.mobile.lmkh.act.TipAct;
import com.beltevik.mobile.lmkh.service.User;
import com.beltevik.mobile.lmkh.service.UserInfo;
import com.beltevik.mobile.test.TestWebService;

public class AccountTest extends AppTestBase {
	/**
	 * Set by tab; checked for isFinishing once a login or registration succeeds.
	 */
	InitLoginRegistAct group;

	/** Registers 张三 through User.register (which logs the app in); returns the family number. */
	static String register(String phone, String pw) throws Exception {
		return register("张三", phone, pw, "男");
	}

	/** Opens the login/register screen on the given tab; returns that tab's screen. */
	<T> T tab(int id, Class<T> c) {
		group = start(InitLoginRegistAct.class, null).get();
		((android.widget.RadioButton) group.findViewById(id)).setChecked(true);
		return c.cast(group.getCurrentActivity());
	}

	static void type(android.app.Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	LogAct login(String fno, String phone, String pw) {
		LogAct log = tab(R.id.login, LogAct.class);
		type(log, R.id.family_no, fno);
		type(log, R.id.phone_number, phone);
		type(log, R.id.password, pw);
		return log;
	}

	RegisterAct form(String phone, String code) {
		RegisterAct reg = tab(R.id.register, RegisterAct.class);
		type(reg, R.id.nickname, "李四");
		type(reg, R.id.phone_number, phone);
		// The code argument goes into password_re, and the agreement box is ticked so that only
		// the text fields decide whether submit is enabled.
		type(reg, R.id.password_re, code);
		type(reg, R.id.password, "pw");
		((CheckBox) reg.findViewById(R.id.register_agree)).setChecked(true);
		return reg;
	}

	/** Waits for a dialog to show; returns it. */
	Dialog dialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getLatestDialog is null until some dialog has been created, so that is checked
				// first.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void logIn() throws Exception {
		String phone = newPhone();
		String fno = register(phone, "pw1");
		// Leaves the app logged out after register logged it in, so the later is_login checks
		// reflect this test's login alone.
		new User(app).setUserInfo(false, null, null);
		LogAct log = login(fno, phone, "pw1");
		Button b = (Button) log.findViewById(R.id.loginBtn);
		assertTrue(b.isEnabled());
		b.performClick();
		confirm("登录成功");
		started(FrameAg.class);
		assertTrue(group.isFinishing());
		assertTrue(new User(app).is_login());
	}

	@Test
	public void wrongPasswordFailsLogin() throws Exception {
		String phone = newPhone();
		String fno = register(phone, "pw1");
		new User(app).setUserInfo(false, null, null);
		login(fno, phone, "bad").findViewById(R.id.loginBtn).performClick();
		assertEquals("登录失败", text(dialog(), R.id.error_title));
		assertFalse(new User(app).is_login());
	}

	@Test
	public void loginTaskShowsResult() throws Exception {
		String phone = newPhone();
		String fno = register(phone, "pw1");
		new User(app).setUserInfo(false, null, null);
		// Runs the login task directly, with LogAct as its screen, instead of pressing the button.
		new AsyncTaskLogin(fno, "pw1", tab(R.id.login, LogAct.class)).execute(1);
		assertEquals("登录成功", text(dialog(), R.id.error_title));
		assertTrue(new User(app).is_login());
	}

	@Test
	public void emptyFieldKeepsButtonsDisabled() {
		// An empty phone disables login; for registration, only the empty code keeps submit
		// disabled until one is typed.
		LogAct log = login("12345678", "", "pw");
		assertFalse(log.findViewById(R.id.loginBtn).isEnabled());
		RegisterAct reg = form(newPhone(), "");
		assertFalse(reg.findViewById(R.id.register_submit).isEnabled());
		type(reg, R.id.password_re, "123456");
		assertTrue(reg.findViewById(R.id.register_submit).isEnabled());
	}

	@Test
	public void smsCodeIsSentAndButtonCountsDown() throws Exception {
		final String phone = newPhone();
		RegisterAct reg = tab(R.id.register, RegisterAct.class);
		type(reg, R.id.phone_number, phone);
		final Button b = (Button) reg.findViewById(R.id.btn_sms_code);
		b.performClick();
		toast("发送成功,请注意查收手机短信");
		assertNotNull(server.smsCode(phone));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return b.getText().toString().startsWith("重新获取(");
			}
		});
		// While the countdown label shows, the button stays disabled.
		assertFalse(b.isEnabled());
	}

	@Test
	public void registerOpensGuide() throws Exception {
		String phone = newPhone();
		form(phone, sms(phone)).findViewById(R.id.register_submit).performClick();
		started(TipAct.class);
		assertTrue(group.isFinishing());
		assertTrue(new User(app).is_login());
		assertEquals(phone, new User(app).getUserInfo().get("phone"));
		// The form never touches the sex field, so "1" is what registration stores by default.
		assertEquals("1", new User(app).getUserInfo().get("sex"));
	}

	@Test
	public void wrongSmsCodeGivesServerError() throws Exception {
		String phone = newPhone();
		String code = sms(phone);
		// Picks a code certain to differ from the one sent: 222222 if the real code is 111111,
		// otherwise 111111.
		form(phone, code.equals("111111") ? "222222" : "111111").findViewById(R.id.register_submit).performClick();
		assertEquals("手机号或验证码输入有误", text(dialog(), R.id.error_title));
		assertFalse(new User(app).is_login());
	}

	@Test
	public void registerWithoutServerStaysOnForm() throws Exception {
		RegisterAct reg = form(newPhone(), "123456");
		// Set after the form is filled, so only the submit request fails.
		F.HOST = "127.0.0.1:1";
		reg.findViewById(R.id.register_submit).performClick();
		// Sleeps about one second in all while draining the main looper, giving a background reply
		// time to arrive; then nothing must have started.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		assertFalse(group.isFinishing());
	}

	@Test
	public void badPhoneGivesToast() throws Exception {
		form("12345678901", "123456").findViewById(R.id.register_submit).performClick();
		toast("请输入有效的手机号");
	}

	@Test
	public void agreementShows() throws Exception {
		// Opens the agreement directly, rather than through a click.
		tab(R.id.register, RegisterAct.class).RegNotice(null);
		Dialog d = dialog();
		assertEquals("用户注册协议", text(d, R.id.reg_notice_title));
		assertTrue(text(d, R.id.reg_notice_content).startsWith("欢迎注册亲情关怀"));
	}

	@Test
	public void guideLeadsToFrameAg() throws Exception {
		TipAct tip = Robolectric.buildActivity(TipAct.class).setup().get();
		tip.findViewById(R.id.btn_sure).performClick();
		// btn_sure turns the guide from its first page to its second, whose btn_watch opens
		// FrameAg.
		assertEquals(View.GONE, tip.findViewById(R.id.lv_first).getVisibility());
		assertEquals(View.VISIBLE, tip.findViewById(R.id.lv_second).getVisibility());
		tip.findViewById(R.id.btn_watch).performClick();
		started(FrameAg.class);
	}

	@Test
	public void sessionTakenElsewhereLogsOut() throws Exception {
		String phone = newPhone();
		String fno = register(phone, "pw1");
		// Logging the same account in with another device id through the service takes over the
		// session.
		assertTrue(soap("android_login", "username", fno, "password", "pw1", "isbn", "other-device").getBoolean("done"));
		start(FrameAg.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // FamilyAct loads after a delay
		Dialog d = dialog();
		assertEquals("您的账号已在其他设备登录，请重新登录", text(d, R.id.error_title));
		assertEquals("知道啦", text(d, R.id.bt_submit_sure));
		// Clears earlier starts so that started checks only the screen opened by the dialog's
		// button.
		shadowOf(app).clearNextStartedActivities();
		d.findViewById(R.id.bt_submit_sure).performClick();
		assertFalse(new User(app).is_login());
		started(InitLoginRegistAct.class);
	}

	@Test
	public void autoLoginOpensFrameAg() throws Exception {
		register(newPhone(), "pw1");
		new User(app).setUserInfo(false, null, null);
		// With the login flag cleared, autoLogin still signs in, opens FrameAg and finishes the
		// group.
		new UserInfo(tab(R.id.login, LogAct.class)).autoLogin();
		started(FrameAg.class);
		assertTrue(new User(app).is_login());
		assertTrue(group.isFinishing());
	}

	@Test
	public void serviceSelfCheckRuns() throws Exception {
		new TestWebService().test();
	}
}
