package com.beltevik.mobile.lmkh.act.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beltevik.mobile.api.WebService;
import com.beltevik.mobile.lmkh.AppTestBase;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.FrameAg;
import com.beltevik.mobile.lmkh.act.TipAct;
import com.beltevik.mobile.lmkh.service.User;
import com.beltevik.mobile.lmkh.service.UserInfo;
import com.beltevik.mobile.test.TestWebService;
import com.mdx.mobile.Frame;

public class AccountTest extends AppTestBase {
	final Application app = RuntimeEnvironment.getApplication();
	InitLoginRegistAct group;

	@Before
	public void clear() {
		Frame.HANDLES.clear();
		F.user = null;
	}

	static String newPhone() {
		return "139" + (10000000 + new Random().nextInt(90000000));
	}

	/** Has the stand-in send an SMS code to phone and returns it. */
	String sms(String phone) throws Exception {
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		p.put("phone", phone);
		new WebService().requestService("getSMSCode", p, false);
		return server.smsCode(phone);
	}

	/** Registers through User.register (which logs the app in); returns the family number. */
	String register(String phone, String pw) throws Exception {
		new User(app).register("张三", phone, pw, sms(phone), "男");
		return F.USERNAME;
	}

	/** Opens the login/register screen on the given tab; returns that tab's screen. */
	<T> T tab(int id, Class<T> c) {
		group = Robolectric.buildActivity(InitLoginRegistAct.class).setup().get();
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
		type(reg, R.id.password_re, code);
		type(reg, R.id.password, "pw");
		((CheckBox) reg.findViewById(R.id.register_agree)).setChecked(true);
		return reg;
	}

	/** Waits for a dialog to show; returns it. */
	Dialog dialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	void toast(final String s) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	Intent started() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(app).getNextStartedActivity();
	}

	static String cls(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void logIn() throws Exception {
		String phone = newPhone();
		String fno = register(phone, "pw1");
		new User(app).setUserInfo(false, null, null);
		LogAct log = login(fno, phone, "pw1");
		Button b = (Button) log.findViewById(R.id.loginBtn);
		assertTrue(b.isEnabled());
		b.performClick();
		Dialog d = dialog();
		assertEquals("登录成功", text(d, R.id.error_title));
		d.findViewById(R.id.bt_submit_sure).performClick();
		assertEquals(FrameAg.class.getName(), cls(started()));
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
		new AsyncTaskLogin(fno, "pw1", tab(R.id.login, LogAct.class)).execute(1);
		assertEquals("登录成功", text(dialog(), R.id.error_title));
		assertTrue(new User(app).is_login());
	}

	@Test
	public void emptyFieldKeepsButtonsDisabled() {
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
		assertFalse(b.isEnabled());
	}

	@Test
	public void registerOpensGuide() throws Exception {
		String phone = newPhone();
		form(phone, sms(phone)).findViewById(R.id.register_submit).performClick();
		assertEquals(TipAct.class.getName(), cls(started()));
		assertTrue(group.isFinishing());
		assertTrue(new User(app).is_login());
		assertEquals(phone, new User(app).getUserInfo().get("phone"));
		assertEquals("1", new User(app).getUserInfo().get("sex"));
	}

	@Test
	public void wrongSmsCodeGivesServerError() throws Exception {
		String phone = newPhone();
		String code = sms(phone);
		form(phone, code.equals("111111") ? "222222" : "111111").findViewById(R.id.register_submit).performClick();
		assertEquals("手机号或验证码输入有误", text(dialog(), R.id.error_title));
		assertFalse(new User(app).is_login());
	}

	@Test
	public void badPhoneGivesToast() throws Exception {
		form("12345678901", "123456").findViewById(R.id.register_submit).performClick();
		toast("请输入有效的手机号");
	}

	@Test
	public void agreementShows() throws Exception {
		tab(R.id.register, RegisterAct.class).RegNotice(null);
		Dialog d = dialog();
		assertEquals("用户注册协议", text(d, R.id.reg_notice_title));
		assertTrue(text(d, R.id.reg_notice_content).startsWith("欢迎注册亲情关怀"));
	}

	@Test
	public void guideLeadsToFrameAg() throws Exception {
		TipAct tip = Robolectric.buildActivity(TipAct.class).setup().get();
		tip.findViewById(R.id.btn_sure).performClick();
		assertEquals(View.GONE, tip.findViewById(R.id.lv_first).getVisibility());
		assertEquals(View.VISIBLE, tip.findViewById(R.id.lv_second).getVisibility());
		tip.findViewById(R.id.btn_watch).performClick();
		assertEquals(FrameAg.class.getName(), cls(started()));
	}

	@Test
	public void sessionTakenElsewhereLogsOut() throws Exception {
		String phone = newPhone();
		String fno = register(phone, "pw1");
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		p.put("username", fno);
		p.put("password", "pw1");
		p.put("isbn", "other-device");
		assertTrue(new WebService().requestService("android_login", p, false).getBoolean("done"));
		Robolectric.buildActivity(FrameAg.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // FamilyAct loads after a delay
		Dialog d = dialog();
		assertEquals("您的账号已在其他设备登录，请重新登录", text(d, R.id.error_title));
		assertEquals("知道啦", text(d, R.id.bt_submit_sure));
		shadowOf(app).clearNextStartedActivities();
		d.findViewById(R.id.bt_submit_sure).performClick();
		assertFalse(new User(app).is_login());
		assertEquals(InitLoginRegistAct.class.getName(), cls(started()));
	}

	@Test
	public void autoLoginOpensFrameAg() throws Exception {
		register(newPhone(), "pw1");
		new User(app).setUserInfo(false, null, null);
		new UserInfo(tab(R.id.login, LogAct.class)).autoLogin();
		assertEquals(FrameAg.class.getName(), cls(started()));
		assertTrue(new User(app).is_login());
		assertTrue(group.isFinishing());
	}

	@Test
	public void serviceSelfCheckRuns() throws Exception {
		new TestWebService().test();
	}
}
