/*
 * Keeps the signed-in user's state in the private "userinfo" SharedPreferences file and talks to
 * the web service for login, registration, the terms text and profile lookups. Each network method
 * puts its parameters into an ordered LinkedHashMap, adds a value from Secret.encode over those
 * same values joined in order, and branches on the JSON reply's "done" flag. Login and
 * registration write the reply through setUserInfo, and is_login reads the same keys back, so key
 * names must stay identical across methods. Results go back as string maps whose "flag" is "1" or
 * "0", usually with a "msg".
 */
package com.beltevik.mobile.lmkh.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.mdx.mobile.Frame;
import com.beltevik.mobile.api.Secret;
import com.beltevik.mobile.api.WebService;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.system.InitLoginRegistAct;
import com.beltevik.mobile.lmkh.utils.DateValidate;
import com.beltevik.mobile.lmkh.utils.PhoneStatueCheck;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class User {

	/**
	 * Used for resources, network checks and starting activities, so it must stay valid for the
	 * object's lifetime.
	 */
	private Context			context;
	private SharedPreferences	sharedPreferences;
	private PhoneStatueCheck	phoneStatueCheck;
	/**
	 * Shared by login, register and getNoticeInfo; the getUserInfoByFamilyNo overloads build their
	 * own instance instead.
	 */
	private WebService			webService	= new WebService();

	public User(Context _context) {
		sharedPreferences = _context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		context = _context;
		phoneStatueCheck = new PhoneStatueCheck(_context);
	}

	// 是否登陆
	public boolean is_login() {
		// All three must hold: a non-empty family_no, a stored password (only null is tested, so
		// an empty one passes), and the is_login flag set to true. logOut clears only the flag,
		// which is enough to make this return false.
		if ("".equals(sharedPreferences.getString("family_no", ""))
				|| sharedPreferences.getString("password", null) == null
				|| !sharedPreferences.getBoolean("is_login", false)) {
			return false;
		}
		return true;
	}

	/**
	 * 设置用户登陆信息
	 */
	public boolean setUserInfo(boolean is_login, String password,
			JSONObject jsonObject) {
		// Each profile field is written only when the reply has it and it is non-empty, so a blank
		// value in the reply keeps the value stored earlier instead of clearing it.
		boolean res = false;
		try {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("is_login", is_login);

			if (jsonObject != null) {
				if (jsonObject.has("retval")) {
					JSONObject retval = jsonObject.getJSONObject("retval");
					if (retval.has("portrait")
							&& DateValidate.isNotEmpty(retval
									.getString("portrait"))) {
						editor.putString("portrait",
								retval.getString("portrait"));
					}
					if (retval.has("background_image")
							&& DateValidate.isNotEmpty(retval
									.getString("background_image"))) {
						editor.putString("background_image",
								retval.getString("background_image"));
					}
					if (retval.has("person_sign")
							&& DateValidate.isNotEmpty(retval
									.getString("person_sign"))) {
						editor.putString("person_sign", retval.getString("person_sign"));
					}
					if (retval.has("nickname")
							&& DateValidate.isNotEmpty(retval
									.getString("nickname"))) {
						editor.putString("nickname", retval.getString("nickname"));
					}

					// The password is stored only inside the retval branch, so a null reply or one
					// without retval changes nothing but the is_login flag.
					if (DateValidate.isNotEmpty(password)) {
						editor.putString("password", password);
					}
					if (retval.has("gender")
							&& DateValidate.isNotEmpty(retval
									.getString("gender"))) {
						editor.putString("gender", retval.getString("gender"));
					}

					if (retval.has("phone")
							&& DateValidate.isNotEmpty(retval
									.getString("phone"))) {
						editor.putString("phone", retval.getString("phone"));
					}
					if (retval.has("family_no")
							&& DateValidate.isNotEmpty(retval
									.getString("family_no"))) {
						editor.putString("family_no",
								retval.getString("family_no"));
					}
				}
			}

			// commit writes synchronously and reports success; a JSON error before this point
			// skips the commit, so nothing is written and the method returns false.
			res = editor.commit();
		} catch (Exception e) {
			Log.e("登陆", "设置用户出错");
		}

		return res;
	}

	/**
	 * 获取用户信息
	 */
	public HashMap<String, String> getUserInfo() {
		// Callers check "flag" first: with "0" only "msg" is present. With "1", the stored gender
		// comes back under "sex", and missing text fields fall back to a placeholder while
		// password, family_no and image paths fall back to empty.
		HashMap<String, String> map = new HashMap<String, String>();
		if (!is_login()) {
			map.put("flag", "0");
			map.put("msg", "用户未登录");
		} else {
			map.put("flag", "1");
			map.put("nickname", sharedPreferences.getString("nickname", "暂无"));
			map.put("sex", sharedPreferences.getString("gender", "暂无"));
			map.put("phone", sharedPreferences.getString("phone", "暂无"));
			map.put("password", sharedPreferences.getString("password", ""));
			map.put("family_no", sharedPreferences.getString("family_no", ""));
			map.put("background_image",
					sharedPreferences.getString("background_image", ""));
			map.put("portrait", sharedPreferences.getString("portrait", ""));
		}
		return map;
	}

	/**
	 * 用户登陆请求，网络访问,带返回参数
	 * 
	 * @throws Exception
	 */
	public Map<String, String> login(String username, String password,
			String phoneNumber) throws Exception {
		// The checks run in order: no network returns flag 0 at once, and an existing login
		// returns flag 1 without contacting the server.
		Map<String, String> map = new HashMap<String, String>();
		if (!DateValidate.isNetWorkConnected(context)) {
			map.put("msg", "网络不通");
			map.put("flag", "0");
		} else if (is_login()) {
			map.put("msg", "您已经登录");
			map.put("flag", "1");
		} else {
			LinkedHashMap<String, String> parments = new LinkedHashMap<String, String>();
			parments.put("username", username);
			parments.put("password", password);
			parments.put("isbn", Frame.getDeviceid(context));
			parments.put("phoneNumber", phoneNumber);
			// The signed string is the four parameter values joined in the order they were put
			// into the map, with the device id read a second time.
			String sn = Secret.encode("<sign-key>",
					(username + password + Frame.getDeviceid(context) + phoneNumber).getBytes());
			parments.put("sn", sn);

			JSONObject jsonboject = webService.requestService("android_login",
					parments, false);
			// getBoolean throws if "done" is missing, and that exception leaves the method through
			// its throws clause.
			if (jsonboject.getBoolean("done")) {
				// F.user is cleared before the new reply is stored; flag 1 is reported only when
				// the preference commit succeeds.
				F.user = null;
				if (setUserInfo(true, password, jsonboject)) {
					map.put("msg", context.getResources().getString(
							R.string.login_success));
					map.put("flag", "1");
				} else {
					map.put("msg", context.getResources().getString(
							R.string.login_false));
					map.put("flag", "0");
				}

			} else {
				map.put("msg", context.getResources().getString(
						R.string.login_false));
				map.put("flag", "0");
			}
		}
		return map;
	}

	/**
	 * 注册
	 * 
	 * @throws Exception
	 */
	public HashMap<String, String> register(String nickname, String phone,
			String password, String password2, String sex) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		String sex_num;
		// Only the exact string "男" maps to "1" and everything else to "0"; sex must not be null
		// because equals is called on it.
		if (sex.equals("男")) {
			sex_num = "1";
		} else {
			sex_num = "0";
		}
		// code stays empty when the phone check fails; otherwise it is read before "done", so a
		// reply without "code" throws.
		String flag = "", msg = "", code = "";
		if (!DateValidate.is_phone(phone)) {
			flag = "0";
			msg = context.getResources().getString(R.string.phone_error);
		} else {
			LinkedHashMap<String, String> parm = new LinkedHashMap<String, String>();
			parm.put("nickname", nickname);
			parm.put("sex", sex_num);
			parm.put("phone", phone);
			parm.put("password", password);
			// password2 is sent as the SMS code and takes the same position in the signed string.
			parm.put("smscode", password2);
			parm.put("ibsn", Frame.getDeviceid(context));
			String sing = Secret.encode(
					"<sign-key>",
					(nickname + sex_num + phone + password + password2 + Frame
							.getDeviceid(context)).getBytes());
			parm.put("sign", sing);
			JSONObject jsonObject = webService.requestService("android_register",
					parm, false);
			code = jsonObject.getString("code");
			if (jsonObject.getBoolean("done")) {
				F.user = null;
				if (setUserInfo(true, password, jsonObject)) {
					flag = "1";
					msg = jsonObject.getString("msg");
					// F.USERNAME gets the family number from the reply rather than the phone
					// number, which matches UserInfo.autoLogin sending family_no as the username.
					F.USERNAME = jsonObject.getJSONObject("retval")
							.getString("family_no");
					F.PASSWORD = password;
				} else {
					flag = "0";
					msg = "异常！请联系开发人员";
				}
			} else {
				flag = "0";
				msg = jsonObject.getString("msg");
			}
		}
		map.put("flag", flag);
		map.put("msg", msg);
		map.put("code", code);
		return map;
	}

	/**
	 * 注册网络条款
	 * 
	 * @throws Exception
	 */
	public Map<String, String> getNoticeInfo() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		String title = "", contentString = "";
		// A non-empty cached notice_content_register is returned without a network call; nothing
		// in this class writes those keys, so fetched text is not saved here.
		if (!"".equals(sharedPreferences.getString(
				"notice_content_register", ""))) {
			title = sharedPreferences.getString("notice_title_register", "");
			contentString = sharedPreferences.getString("notice_content_register", "");
		} else {
			JSONObject jsonObject = webService.requestService("get_article_agree",null);
			if (jsonObject.getBoolean("done")) {
				title = jsonObject.getJSONObject("retval").getString("title");
				contentString = jsonObject.getJSONObject("retval").getString("content");
			}else {
				title = "暂无";
				contentString = "暂无";
			}
		}
		map.put("title", title);
		map.put("content", contentString);
		return map;
	}

	/**
	 * 验证用户登录状态 否则跳转登录页面
	 */
	public boolean ValidateUserLoginStatus() {
		// Returns true when the user is not logged in, after starting the login/register activity,
		// so callers stop their own work on true.
		boolean IsNotLogin = false;
		if (!is_login()) {
			IsNotLogin = true;
			Intent intent = new Intent(context, InitLoginRegistAct.class);
			context.startActivity(intent);
		}
		return IsNotLogin;
	}

	/**
	 * 注销登录
	 */
	public void logOut() {
		// Runs before any state is cleared; if no handler is registered under "FrameAg", get(0)
		// throws and the steps below never run.
		Frame.HANDLES.get("FrameAg").get(0).sent(-1, "");

		F.user = null;
		// With null data only is_login=false is written, so the stored profile and password remain
		// for the next login.
		setUserInfo(false, null, null);
		ValidateUserLoginStatus();
	}

	/**
	 * 通过家庭号获取用户信息
	 */
	public HashMap<String, String> getUserInfoByFamilyNo(long family_no,
			String phone) {
		// Only the family number is signed, and family_no_to is always sent empty. A missing field
		// in retval makes getString throw, which is caught and returned as flag 0 with a message.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		LinkedHashMap<String, String> parments = new LinkedHashMap<String, String>();
		parments.put("phone", phone);
		parments.put("family_no", Long.toString(family_no));
		parments.put("family_no_to", "");
		try {
			parments.put("keys",
					Secret.encode("<sign-key>",
							Long.toString(family_no).getBytes()));
			JSONObject jsonObject = new WebService().requestService(
					"getUserInfoByFamilyNo", parments);
			if (jsonObject.getBoolean("done")) {
				JSONObject jsonObject2 = jsonObject.getJSONObject("retval");
				hashMap.put("flag", "1");
				hashMap.put("gender", jsonObject2.getString("gender"));
				hashMap.put("background_image",
						jsonObject2.getString("background_image"));
				hashMap.put("birthday", jsonObject2.getString("birthday"));
				hashMap.put("birthday2", jsonObject2.getString("birthday2"));
				hashMap.put("nick_name", jsonObject2.getString("nick_name"));
				hashMap.put("is_vip", jsonObject2.getString("is_vip"));
				hashMap.put("person_sign", jsonObject2.getString("person_sign"));
				hashMap.put("portrait", jsonObject2.getString("portrait"));
			} else {
				hashMap.put("flag", "0");
			}
		} catch (Exception e) {
			hashMap.put("flag", "0");
			hashMap.put("msg", "出现异常");
		}
		return hashMap;
	}

	/**
	 * family_no is a boxed Long, so null throws a NullPointerException at the first Long.toString,
	 * outside the try block. The signed string is both numbers joined, e.g. 12 and 34 give "1234".
	 * Only the flag is returned; retval is ignored.
	 */
	public HashMap<String, String> getUserInfoByFamilyNo(Long family_no,
			long family_no_from) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		LinkedHashMap<String, String> parments = new LinkedHashMap<String, String>();
		parments.put("phone", null);
		parments.put("family_no", Long.toString(family_no));
		try {
			
			parments.put("keys", Secret.encode("<sign-key>",(Long.toString(family_no)+Long.toString(family_no_from)).getBytes()));
			parments.put("family_no_from", Long.toString(family_no_from));
			JSONObject jsonObject = new WebService().requestService("getUserInfoByFamilyNo", parments);
			if (jsonObject.getBoolean("done")) {
				hashMap.put("flag", "1");
			}else {
				hashMap.put("flag", "0");
			}
		} catch (Exception e) {
			hashMap.put("flag", "0");
			hashMap.put("msg", "出现异常");
		}

		return hashMap;
	}

	/**
	 * 修改密码
	 * */
	public void ChangePassWord(String family_no, String password_old,
			String password_new, String password_new_re, CallBack callBack) {
		// No request is sent; Done only means the local checks passed. The old password is
		// compared with the stored one through getUserInfo, and when logged out that map has no
		// "password", so the check reports a wrong original password.
		if (DateValidate.isNotEmpty(family_no)
				&& DateValidate.isNotEmpty(password_old)
				&& DateValidate.isNotEmpty(password_new)
				&& DateValidate.isNotEmpty(password_new_re)) {
			if (!password_old.equals(getUserInfo().get("password"))) {
				callBack.OnErrorDialog("原始密码错误");
			} else if (!password_new.equals(password_new_re)) {
				callBack.OnErrorDialog("两次密码不一致");
			} else {
				callBack.Done();
			}
		} else {
			callBack.OnErrorDialog("请填写完整");
		}

	}

	/**
	 * ChangePassWord calls exactly one of these methods per invocation.
	 */
	public interface CallBack {

		/**
		 * 错误提示框
		 */
		public void OnErrorDialog(String s);

		public void Done();

	}
}
