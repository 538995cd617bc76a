/*
 * Holds one user's profile as plain strings and moves it between a server login reply, the
 * "userinfo" preferences file also used by User, and memory. autoLogin reads the stored family
 * number and password and, unless both are empty, signs them and posts android_login from an
 * AsyncTask. On success the reply becomes F.user and is written back with is_login set to true.
 * When the task ends it calls closeWidthOut("FrameAg") and starts FrameAg on success or the
 * login/register screen otherwise.
 */
package com.beltevik.mobile.lmkh.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.mdx.mobile.Frame;
import com.beltevik.mobile.api.Secret;
import com.beltevik.mobile.api.WebService;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.act.FrameAg;
import com.beltevik.mobile.lmkh.act.system.InitLoginRegistAct;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CommitPrefEdits")
public class UserInfo {
	// person_sign 签名  portrait 头像  background_image 背景
	private String nickname;
	private String gender;
	private String phone;
	private String password;
	private String family_no;
	private String birthday;
	private String person_sign;
	private String portrait;
	private String background_image;
	private Context				_mContext;

	public UserInfo(Context c) {
		this._mContext = c;
	}

	/**
	 * optString gives an empty string for missing keys, so fields are never null here; if retval
	 * itself is missing, every field stays null after the stack trace prints.
	 */
	public UserInfo(Context c, JSONObject jsonObj) {
		this._mContext = c;
		
		try {
			JSONObject retval = jsonObj.getJSONObject("retval");
			this.nickname = retval.optString("nickname");
			this.gender = retval.optString("gender");
			this.phone = retval.optString("phone");
			this.password = retval.optString("password");
			this.family_no = retval.optString("family_no");
			this.birthday = retval.optString("birthday");
			this.person_sign = retval.optString("person_sign");
			this.portrait = retval.optString("portrait");
			this.background_image = retval.optString("background_image");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This constructor sets no Context, so getUser, storeUser and autoLogin need an instance made
	 * with one of the other constructors.
	 */
	public UserInfo(String nickname, String gender, String phone,
			String password, String family_no, String birthday,
			String person_sign, String portrait, String background_image) {
		this.nickname = nickname;
		this.gender = gender;
		this.phone = phone;
		this.password = password;
		this.family_no = family_no;
		this.birthday = birthday;
		this.person_sign = person_sign;
		this.portrait = portrait;
		this.background_image = background_image;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFamily_no() {
		return family_no;
	}

	public void setFamily_no(String family_no) {
		this.family_no = family_no;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPerson_sign() {
		return person_sign;
	}

	public void setPerson_sign(String person_sign) {
		this.person_sign = person_sign;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getBackground_image() {
		return background_image;
	}

	public void setBackground_image(String background_image) {
		this.background_image = background_image;
	}

	/**
	 * Missing keys read as empty strings, which autoLogin relies on to detect that no credentials
	 * are saved.
	 */
	public UserInfo getUser() {
		SharedPreferences sharedPreferences = _mContext
				.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		UserInfo user = new UserInfo(
				sharedPreferences.getString("nickname", ""),
				sharedPreferences.getString("gender", ""),
				sharedPreferences.getString("phone", ""),
				sharedPreferences.getString("password", ""),
				sharedPreferences.getString("family_no", ""),
				sharedPreferences.getString("birthday", ""),
				sharedPreferences.getString("person_sign", ""),
				sharedPreferences.getString("portrait", ""),
				sharedPreferences.getString("background_image", ""));
		return user;
	}

	/**
	 * Writes every field unconditionally and forces is_login to true, unlike User.setUserInfo,
	 * which skips empty values.
	 */
	public boolean storeUser(UserInfo user) {
		SharedPreferences sharedPreferences = _mContext
				.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("nickname", user.getNickname());
		editor.putString("gender", user.getGender());
		editor.putString("phone", user.getPhone());
		editor.putString("password", user.getPassword());
		editor.putString("family_no", user.getFamily_no());
		editor.putString("birthday", user.getBirthday());
		editor.putString("person_sign", user.getPerson_sign());
		editor.putString("portrait", user.getPortrait());
		editor.putString("background_image", user.getBackground_image());
		editor.putBoolean("is_login", true);
		return editor.commit();
	}

	/**
	 *  自动登录
	 *  
	 * */
	public void autoLogin() {
		UserInfo user = this.getUser();

		// The login screen opens only when both are empty; if just one is empty, a login is still
		// attempted with it.
		if ("".equals(user.getFamily_no()) && "".equals(user.getPassword())) {

			Intent intent = new Intent(_mContext, InitLoginRegistAct.class);
			_mContext.startActivity(intent);

		} else {
			login(user.getFamily_no(), user.getPassword());
		}
	}

	private WebService webService;
	public void login(String username, String password) {
		
		// A fresh instance is made per call, and the task reads this field from its background
		// thread.
		webService = new WebService();
		AutoLoginTask autoLoginTask = new AutoLoginTask();
		// execute runs doInBackground off the main thread and onPostExecute back on it, so this
		// method returns before the result is known.
		autoLoginTask.execute(username, password);
	}
	
	class AutoLoginTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b = false;
			
			LinkedHashMap<String, String> parments = new LinkedHashMap<String, String>();
			parments.put("username", params[0]);
			parments.put("password", params[1]);
			
			try {
				// Unlike User.login, only username and password are signed, with no device id or
				// phone number.
				String sn = Secret.encode("<sign-key>", (params[0] + params[1]).getBytes());
				parments.put("sn", sn);
				
				JSONObject jsonboject = webService.requestService("android_login", parments);
				
				if(jsonboject.getBoolean("done")) {
					F.user = new UserInfo(_mContext, jsonboject);
					F.USERNAME = params[0];
					F.PASSWORD = params[1];
					// The request's credentials overwrite whatever the reply held, so the values
					// saved are the ones that just succeeded.
					F.user.setFamily_no(params[0]);
					F.user.setPassword(params[1]);
					// b is true only when "done" is true and the commit succeeds; any exception,
					// including a missing "done", leaves it false.
					b = F.user.storeUser(F.user);
				}
			} catch (Exception e) {
				b = false;
			}
			
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			Frame.HANDLES.closeWidthOut("FrameAg");
			
			// Starts the main screen on true and the login/register screen on false, after the
			// earlier screens were closed.
			Intent intent = new Intent(_mContext, result ? FrameAg.class : InitLoginRegistAct.class);
			_mContext.startActivity(intent);
		}
	}
}
