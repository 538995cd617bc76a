/*
 * Checks the "myself" area: the profile card, the profile editor, the portrait upload, ring and
 * silent-period settings, the password change, member alerts and the eye-rest interval. Each test
 * calls signUp first, which registers a fresh user with a new phone, so no test depends on
 * another's account. Results are checked in up to three places: the views, the server fields read
 * back through remote(fno, field), and the SharedPreferences files the screens write. The
 * failure-path tests point F.HOST at an address where no server answers, after the screen is open,
 * so only the request under test fails.
 */
package com.beltevik.mobile.lmkh.act.myself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.beltevik.mobile.lmkh.AppTestBase;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.utils.imges.PhotoSelectDialog;

public class MyselfTest extends AppTestBase {
	/**
	 * The value register returns; remote looks up server fields by it.
	 */
	String fno;

	/** Registers 老张 through the app, which logs him in. */
	void signUp() throws Exception {
		fno = register("老张", newPhone(), "pw123", "女");
	}

	<T extends Activity> T fromConfig(int row, Class<T> c) throws Exception {
		signUp();
		// Each settings test reaches its screen through MyConfig with a freshly signed-up user;
		// next returns the activity started by the row's click.
		Robolectric.buildActivity(MyConfig.class).setup().get().findViewById(row).performClick();
		return next(c);
	}

	SharedPreferences prefs(String name) {
		// Reads the same private preference files the screens write, so a test can see what was
		// persisted.
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void profileCardShowsFamilyNumberAndLevel() throws Exception {
		signUp();
		ActivityController<MyselfAct> ctl = Robolectric.buildActivity(MyselfAct.class).setup();
		MyselfAct a = ctl.get();
		// shows(...) yields a Callable; calling it directly checks once, with no waiting.
		assertTrue(shows(a, R.id.user_common_info, "家人号" + fno).call());
		assertTrue(shows(a, R.id.backtitle, "老张").call());
		// Advances the main looper clock so that work posted with a delay runs before the
		// background is polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		final View age = a.findViewById(R.id.age);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(age.getBackground()).getCreatedFromResId() == R.drawable.bg_gr_gender;
			}
		});
		// A new user starts at "游客"; after setPaid, pause().resume() must bring "会员", so the test
		// relies on the level being fetched again on resume.
		assertTrue(shows(a, R.id.level, "游客").call());
		server.setPaid(fno);
		ctl.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitFor(shows(a, R.id.level, "会员"));
	}

	/** MyselfAct "编辑" → MySelfConfig; fills the fields (birthday through its date picker) and presses "确定". */
	MySelfConfig editor(String nick, int year, String sign) throws Exception {
		signUp();
		MyselfAct me = Robolectric.buildActivity(MyselfAct.class).setup().get();
		// The lookup is scoped through headLayout, and the fields below through their rows,
		// because the rows reuse the same child ids, such as user_info and button.
		me.findViewById(R.id.headLayout).findViewById(R.id.button).performClick();
		MySelfConfig c = next(MySelfConfig.class);
		((EditText) c.findViewById(R.id.nickname).findViewById(R.id.user_info)).setText(nick);
		// A year of 0 skips the date picker and leaves the birthday empty, which
		// editProfileRejectsEmptyBirthday relies on.
		if (year > 0) {
			c.findViewById(R.id.birthday).findViewById(R.id.user_info).performClick();
			DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// Month 2 is March because months count from zero, so 1950 gives "1950-03-08" on the
			// server and "1950-3-8" in userinfo.
			d.updateDate(year, 2, 8);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		((EditText) c.findViewById(R.id.person_sign).findViewById(R.id.user_info)).setText(sign);
		c.findViewById(R.id.headLayout).findViewById(R.id.button).performClick();
		return c;
	}

	@Test
	public void editProfileSavesNicknameBirthdayAndSignature() throws Exception {
		MySelfConfig c = editor("小张", 1950, "天天开心");
		toast("修改成功");
		assertTrue(c.isFinishing());
		assertEquals("小张", remote(fno, "nick_name"));
		// The server keeps the zero-padded date while the preference keeps it unpadded, so both
		// forms are checked.
		assertEquals("1950-03-08", remote(fno, "birthday"));
		assertEquals("天天开心", remote(fno, "person_sign"));
		assertEquals("1950-3-8", prefs("userinfo").getString("birthday", ""));
	}

	@Test
	public void editProfileRejectsEmptyNickname() throws Exception {
		assertFalse(editor("", 1950, "").isFinishing());
		assertTrue(ShadowToast.showedToast("昵称不能为空!"));
	}

	@Test
	public void editProfileRejectsEmptyBirthday() throws Exception {
		assertFalse(editor("小张", 0, "").isFinishing());
		assertEquals("生日不能为空!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editProfileRejectsLongSignature() throws Exception {
		// 29 characters, one more than the 28 the toast allows.
		assertFalse(editor("小张", 1950, "12345678901234567890123456789").isFinishing());
		assertEquals("个性签名不能超过28个字符", ShadowToast.getTextOfLatestToast());
	}

	/** Edit profile: picks an 8x8 image from the album as portrait and crops it; the upload goes to host (null: the stand-in). */
	MySelfConfig pickPortrait(String host) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signUp();
		MySelfConfig c = Robolectric.buildActivity(MySelfConfig.class).setup().get();
		c.findViewById(R.id.li_head).performClick();
		Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
		PhotoSelectDialog dlg = Robolectric.buildActivity(PhotoSelectDialog.class, pick).setup().get();
		dlg.findViewById(R.id.album).performClick();
		// Feeding the picker dialog's result back makes MySelfConfig start the ACTION_PICK intent
		// asserted next.
		shadowOf(c).receiveResult(pick, shadowOf(dlg).getResultCode(), shadowOf(dlg).getResultIntent());
		Intent album = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		File img = new File(app.getCacheDir(), "me.jpg");
		FileOutputStream out = new FileOutputStream(img);
		// A real 8x8 JPEG is written, so the chosen uri decodes to a bitmap whose width of 8
		// portraitIsPickedUploadedAndShown can check.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Intent got = new Intent().setData(Uri.fromFile(img));
		if (host != null) {
			// The host is set before the results are delivered, so the upload that follows uses
			// it.
			F.HOST = host;
		}
		shadowOf(c).receiveResult(album, Activity.RESULT_OK, got);
		// Answers the next started request with the same uri intent; only after this second result
		// does the upload run.
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK, got);
		return c;
	}

	@Test
	public void portraitUploadWithoutServerSaysFailed() throws Exception {
		MySelfConfig c = pickPortrait("127.0.0.1:1");
		toast("上传失败");
		assertFalse(c.isFinishing());
	}

	@Test
	public void portraitIsPickedUploadedAndShown() throws Exception {
		MySelfConfig c = pickPortrait(null);
		toast("图片已更新");
		assertTrue(c.isFinishing());
		assertEquals(8, ((BitmapDrawable) ((ImageView) c.findViewById(R.id.portrait)).getDrawable()).getBitmap().getWidth());
		String path = remote(fno, "portrait");
		// The server stores a URL under the host's /upload/ path, and userinfo must hold the same
		// string; path is the failure message.
		assertTrue(path, path.startsWith("http://" + F.HOST + "/upload/"));
		assertEquals(path, prefs("userinfo").getString("portrait", ""));
	}

	@Test
	public void ringSwitchesAreSavedAtOnce() throws Exception {
		fromConfig(R.id.voice_config, RemindRingSettingAct.class).findViewById(R.id.cb_memo_shake).performClick();
		// The default of true makes false prove the click was written at once, with no confirm
		// step.
		assertFalse(prefs("ringconfig").getBoolean("memo_is_shake", true));
	}

	/** Sets the latest time picker (start, then end) and confirms it. */
	static void pickTime(int h, int m) {
		// Confirming the start picker opens the end picker, so the second call gets the newer
		// dialog.
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(h, m);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void silentPeriodIsSaved() throws Exception {
		RemindRingSettingAct r = fromConfig(R.id.voice_config, RemindRingSettingAct.class);
		r.findViewById(R.id.rl_time).performClick();
		pickTime(8, 5);
		pickTime(17, 30);
		// Times are zero-padded, so 8:05 shows as "08:05".
		assertTrue(shows(r, R.id.tv_time, "08:05 ~ 17:30").call());
		assertEquals("08:05 ~ 17:30", prefs("silenttimeconfig").getString("silent_time", ""));
	}

	@Test
	public void silentPeriodEndBeforeStartIsRejected() throws Exception {
		fromConfig(R.id.voice_config, RemindRingSettingAct.class).findViewById(R.id.rl_time).performClick();
		pickTime(22, 30);
		pickTime(7, 0);
		assertEquals("结束时间需大于开始时间~", ShadowToast.getTextOfLatestToast());
		// An end time before the start time leaves the key unwritten, not merely unchanged.
		assertFalse(prefs("silenttimeconfig").contains("silent_time"));
	}

	/** MyConfig → PassworConfig with the three fields filled; presses "确认修改" and waits for the dialog. */
	void password(String old, String nw, String again, String says) throws Exception {
		password(fromConfig(R.id.password_config, PassworConfig.class), old, nw, again, says);
	}

	void password(PassworConfig p, String old, String nw, String again, String says) throws Exception {
		((EditText) p.findViewById(R.id.input_password_org)).setText(old);
		((EditText) p.findViewById(R.id.input_password_new)).setText(nw);
		((EditText) p.findViewById(R.id.input_password_ag)).setText(again);
		// The old and new fields are never empty in these calls, so whether the button is enabled
		// follows the confirm field alone.
		assertEquals(again.length() > 0, p.findViewById(R.id.password_change).isEnabled());
		// with a field empty the button stays disabled; the code's own check stands behind it
		p.findViewById(R.id.password_change).performClick();
		waitFor(shows(null, R.id.error_title, says));
	}

	@Test
	public void passwordIsChanged() throws Exception {
		password("pw123", "pw456", "pw456", "修改成功");
		assertEquals("pw456", prefs("userinfo").getString("password", ""));
		// a later call of the same session carries the new password
		Robolectric.buildActivity(MyConfig.class).setup().get().findViewById(R.id.vip_config).performClick();
		MemberSettingAct m = next(MemberSettingAct.class);
		// Waits until the loaded settings have checked the box, so the click toggles the loaded
		// state.
		waitFor(checked(m, R.id.outOfControl));
		m.findViewById(R.id.outOfControl).performClick();
		toast("设置成功");
	}

	@Test
	public void passwordChangeWithoutServerSaysFailed() throws Exception {
		PassworConfig p = fromConfig(R.id.password_config, PassworConfig.class);
		// Set after the screen is open, so only the change request fails; the saved password stays
		// "pw123".
		F.HOST = "127.0.0.1:1";
		password(p, "pw123", "pw456", "pw456", "修改失败");
		assertEquals("pw123", prefs("userinfo").getString("password", ""));
	}

	@Test
	public void passwordChangeNeedsAllFields() throws Exception {
		password("pw123", "pw456", "", "请填写完整");
	}

	@Test
	public void passwordChangeRejectsWrongOldPassword() throws Exception {
		password("nope", "pw456", "pw456", "原始密码错误");
		assertEquals("pw123", prefs("userinfo").getString("password", ""));
	}

	@Test
	public void passwordChangeRejectsDifferentNewPasswords() throws Exception {
		password("pw123", "pw456", "pw789", "两次密码不一致");
	}

	static Callable<Boolean> checked(final Activity a, final int id) {
		// Returned as a Callable so that waitFor can poll it, or call() can check it once.
		return new Callable<Boolean>() {
			public Boolean call() {
				return ((CheckBox) a.findViewById(id)).isChecked();
			}
		};
	}

	@Test
	public void memberAlertIsSwitched() throws Exception {
		MemberSettingAct m = fromConfig(R.id.vip_config, MemberSettingAct.class);
		waitFor(checked(m, R.id.outOfControl));
		m.findViewById(R.id.outOfControl).performClick();
		toast("设置成功");
		// The default of true makes false prove the switch was saved.
		assertFalse(prefs("memberconfig").getBoolean("outOfControl", true));
		MemberSettingAct again = Robolectric.buildActivity(MemberSettingAct.class).setup().get();
		// cannotLocate being checked shows that loading is done; only then is outOfControl read,
		// and it must still be off.
		waitFor(checked(again, R.id.cannotLocate));
		assertFalse(checked(again, R.id.outOfControl).call());
	}

	@Test
	public void eyeIntervalIsChosen() throws Exception {
		EyeConfigModeChooseActivity e = fromConfig(R.id.eye_config, EyeConfigModeChooseActivity.class);
		e.findViewById(R.id.cb_two).performClick();
		assertTrue(checked(e, R.id.cb_two).call());
		// The default of 0 shows that the second option's value was written.
		assertEquals(1800L, prefs("screenTime").getLong("remindTime", 0));
	}
}
