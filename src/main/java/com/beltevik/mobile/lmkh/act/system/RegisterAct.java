/*
 * Runs a phone-number registration screen. It binds the form widgets into a RegisterBean and keeps
 * the submit button disabled until every required field has text and the agreement box is checked.
 * On submit it checks the phone number, then hands the bean to AnsycTaskRegister. The SMS button
 * starts GetSMSCodeTask, which calls the getSMSCode web service off the main thread; on success
 * getLastSecond starts a one-second timer whose ticks reach disposeMsg through the handler list
 * stored under "RegisterAct", which shows a countdown on the button and then restores it. A second
 * route through dataLoad and disposeMessage asks for the same code via the framework loader.
 */
package com.beltevik.mobile.lmkh.act.system;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mdx.mobile.Frame;
import com.mdx.mobile.activity.MActivity;
import com.mdx.mobile.manage.Updateone;
import com.mdx.mobile.server.Son;
import com.beltevik.mobile.api.WebService;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.jsonclass.Data_Result;
import com.beltevik.mobile.lmkh.service.User;
import com.beltevik.mobile.lmkh.utils.bean.RegisterBean;
import com.beltevik.mobile.lmkh.utils.http.Updateone2jsonc;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAct extends MActivity {

	private static int secondsLeft = 0;
	/**
	 * Being static, a later getLastSecond call, even from another instance, finds and cancels the
	 * running timer before starting its own.
	 */
	private static Timer timer;
	private TimerTask timerTask;
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.register);
		// The timer task looks up handlers under this same string, so the two must stay equal or
		// the countdown never reaches disposeMsg.
		setId("RegisterAct");
		StatusSave = new HashMap<String, String>();
		HeadLayout headLeyer = (HeadLayout) findViewById(R.id.headLayout);
        headLeyer.setBackBtnVisable();
        headLeyer.setBackTitle("注册");
        headLeyer.setRightText("返回");
        headLeyer.setRightOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        
		btn_sms_code = (Button) findViewById(R.id.btn_sms_code);
		phone_number = (EditText) findViewById(R.id.phone_number);
		btn_sms_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// AsyncTask.execute must be called from the main thread; the click already arrives
				// there, so the Runnable runs at once and only doInBackground leaves the UI
				// thread.
				RegisterAct.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GetSMSCodeTask getSMS = new GetSMSCodeTask();
						getSMS.execute();
					}
				});
			}
		});
		// Any exception while wiring the form is only printed, so listeners set after the failing
		// step stay unattached.
		try {
			registerBean = new RegisterBean();
			// 填入注册界面内的各个组件
			registerBean.setNickname((EditText) findViewById(R.id.nickname));
			registerBean
					.setPhone_number((EditText) findViewById(R.id.phone_number));
			registerBean.setPassword((EditText) findViewById(R.id.password));

			registerBean
					.setPassword_re((EditText) findViewById(R.id.password_re));
			registerBean
					.setRegister_agree((CheckBox) findViewById(R.id.register_agree));
			registerBean
					.setRegister_submit((Button) findViewById(R.id.register_submit));
			sex_group = (RadioGroup) findViewById(R.id.radioGroup_sex);

			// The required EditTexts are gathered here; the loop below attaches the watcher to
			// each one.
			registerBean.setNeedItems();

			Iterator<EditText> items = registerBean.getNeedItems().iterator();

			EditText item;
			while (items.hasNext()) {
				item = items.next();
				// All required fields share one watcher, so an edit in any field re-checks the
				// whole form, not just that field.
				item.addTextChangedListener(mTextWatcher);
			}
			registerBean
					.getRegister_agree()
					.setOnCheckedChangeListener(
							new CompoundButton.OnCheckedChangeListener() {

								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									// The checkbox has no text, so the watcher is called with
									// null; afterTextChanged ignores its argument and rereads
									// every field and the box.
									mTextWatcher.afterTextChanged(null);
								}
							});

			registerBean.getRegister_submit().setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// Only the phone format is checked here; emptiness of the other fields
							// is already enforced by the disabled button.
							if (checkPhone()) {

								// With no radio button checked, getCheckedRadioButtonId returns -1
								// and findViewById gives null, so the bean then holds null for
								// sex.
								registerBean
										.setRegister_sex((RadioButton) findViewById(sex_group
												.getCheckedRadioButtonId()));
								AnsycTaskRegister ansycTaskRegister = new AnsycTaskRegister(
										registerBean, RegisterAct.this);
								ansycTaskRegister.execute(1);

							} else {
								Toast.makeText(RegisterAct.this, "请输入有效的手机号",
										Toast.LENGTH_LONG).show();
							}
						}
					});

			/**
			 * 修改注册按钮按下时的背景
			 */
			registerBean.getRegister_submit().setOnTouchListener(
					new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								registerBean.getRegister_submit()
										.setBackgroundResource(R.color.btn_down);
								break;
							case MotionEvent.ACTION_UP:
								registerBean.getRegister_submit()
										.setBackgroundResource(
												R.drawable.btn_submit);
								break;
							}
							// Returning false leaves the event unconsumed, so the click listener
							// still fires when the finger lifts.
							return false;
						}
					});
        
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Builds an untitled dialog from dialog_notice and passes it, with its title and content views
	 * and a User, to AsyncTaskNotice; the dialog is not shown in this method.
	 */
	public void RegNotice(View view){
		Dialog dialog = new Dialog(RegisterAct.this);
		LayoutInflater myinflater = (LayoutInflater) getSystemService(
    			Context.LAYOUT_INFLATER_SERVICE);
		View myView=myinflater.inflate(R.layout.dialog_notice, null);
		//去除标题的方法
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(myView);
		
		try {
		TextView title = (TextView)myView.findViewById(R.id.reg_notice_title);
		TextView content = (TextView)myView.findViewById(R.id.reg_notice_content);
		User userLogin = new User(RegisterAct.this);
		AsyncTaskNotice asyncTaskNotice = new AsyncTaskNotice(title, content,dialog,userLogin);
		asyncTaskNotice.execute(new Integer (1));
		}catch (NullPointerException e) {
			Log.e("NULL_POINT", "找不到对应的view");
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		/**
		 * 
		 * public void afterTextChanged(Editable s):字符串变化之后
		 * 
		 * public void beforeTextChanged(CharSequence s, int start, int
		 * count,int after):字符串变化之前
		 * 
		 * public void onTextChanged(CharSequence s, int start, int before, int
		 * count):字符串变化时
		 */

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Starts by assuming the fields are filled; the first empty one sets this false and
			// stops the loop, e.g. nickname "a" with an empty phone keeps the button disabled even
			// with the box checked.
			Boolean is_edit_ok = true;
			Boolean is_checkBox_ok = false;

			Iterator<EditText> items = registerBean.getNeedItems().iterator();

			while (items.hasNext()) {
				String temp = items.next().getText().toString();
				if (temp == null || temp.length() == 0) {
					is_edit_ok = false;
					break;
				}
			}

			if (registerBean.getRegister_agree() != null
					&& registerBean.getRegister_agree().isChecked() == true) {
				is_checkBox_ok = true;
			}

			if (is_edit_ok && is_checkBox_ok) {
				registerBean.getRegister_submit().setEnabled(true);
			} else {
				registerBean.getRegister_submit().setEnabled(false);
			}

		}
	};

	private String phone;
	private EditText phone_number;
	private String sm_code;
	private Button btn_sms_code;
	/**
	 * Sends methodId and the current phone text through the framework loader; its reply comes back
	 * in disposeMessage under the method name "getSMSCode".
	 */
	public void dataLoad(int... types) {
		super.dataLoad(types);
		loadData(new Updateone[] { new Updateone2jsonc("getSMSCode", new String[][] {
				{ "methodId", "getSMSCode" },
				{ "phone", phone_number.getText().toString() } }) });
	}
	/**
	 * Blocks on the network, so it is only called from doInBackground. It returns the service
	 * reply tagged error=false, or on any exception a fresh object tagged error=true; if even that
	 * tag cannot be set it returns null.
	 */
	private JSONObject getSMSCode() {
		LinkedHashMap<String, String> parments = new LinkedHashMap<String, String>();
		parments.put("phone", phone_number.getText().toString());
		WebService ws = new WebService();
		JSONObject respone = null;
		try {
			respone = ws.requestService("getSMSCode", parments, false);
			// The added flag lets onPostExecute tell a failed request apart from a reply the
			// service gave.
			respone.put("error", false);
			Log.e("SMSCODERESULT",respone.toString());
		} catch (Exception e) {
			respone = new JSONObject();
			
			try {
				respone.put("error", true);
			} catch (JSONException e1) {
				e1.printStackTrace();
				e.printStackTrace();
				respone = null;
			}
		}
		return respone;
	}
	
	private HashMap<String, String> StatusSave;


	@Override
	public void disposeMessage(final Son son) throws Exception {
		super.disposeMessage(son);
		if (son.metod.equals("getSMSCode")) {
			final Data_Result sondata = (Data_Result) son.build;
			// The result flag is compared as the string "true", not as a boolean.
			if(sondata.done.equals("true") ){
				Toast.makeText(this, "发送成功,请注意查收手机短信", Toast.LENGTH_LONG).show();
				getLastSecond();
			} else {
				Toast.makeText(this, "发送失败,请检查手机号码", Toast.LENGTH_LONG).show();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void disposeMsg(int type, Object obj) {
		super.disposeMsg(type, obj);

		// Type 1 carries the seconds left in obj, e.g. 42 shows "重新获取(42)"; type 2 puts back the
		// text, state and background.
		switch (type) {
		case 1:
			// 点击事件失效，点击按钮事件不会执行
			btn_sms_code.setEnabled(false);
			btn_sms_code.setFocusable(false);
			btn_sms_code.setClickable(false);
			btn_sms_code.setFocusableInTouchMode(false);
			btn_sms_code.setBackgroundResource(R.drawable.light_bg);// 变为灰色背景
			btn_sms_code.setText("重新获取(" + obj + ")");
			break;
		case 2:
			btn_sms_code.setText("获取验证码");
			// 点击事件开启，点击按钮事件生效
			btn_sms_code.setEnabled(true);
			btn_sms_code.setFocusable(true);
			btn_sms_code.setClickable(true);
			btn_sms_code.setFocusableInTouchMode(true);
			btn_sms_code.setBackgroundResource(R.drawable.selector_sms_code);// 恢复按钮原始背景
			break;
		default:
			break;
		}
	}

	/**
	 * 显示获取验证码的剩余时间
	 */
	private void getLastSecond() {
		// The countdown starts at 60 and is sent before decrementing, so the button shows 60 down
		// to 0 over 61 one-second ticks. After the 0 tick, secondsLeft drops to -1, the timer is cancelled
		// and message 2 restores the button. secondsLeft and timer are static, so every instance shares one
		// countdown.
		secondsLeft = 60;
		// Cancelling the earlier timer and task stops two countdowns from sending interleaved
		// ticks when a code is requested again.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask !=null) {
			timerTask.cancel();
			timerTask = null;
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// This runs on the timer thread, so the button is only touched through the handler
				// registered under "RegisterAct", which ends in disposeMsg. If no such handler
				// exists, the tick does nothing and secondsLeft is not decremented.
				if (Frame.HANDLES.get("RegisterAct") != null
						&& Frame.HANDLES.get("RegisterAct").size() > 0) {// 在这里更新带倒计时的按钮
					Frame.HANDLES.get("RegisterAct").get(0).sent(1, secondsLeft);
					Log.e("i", secondsLeft + "");
					secondsLeft--;
					if (secondsLeft < 0) {
						// Cancelling from inside run lets the current tick finish and stops all
						// later ones, so message 2 is sent once.
						timer.cancel();
						Frame.HANDLES.get("RegisterAct").get(0).sent(2, null);
					}
				}
			}
		};
		// The first tick comes one second after scheduling, then one every second.
		timer.schedule(timerTask, 1000, 1000);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private RegisterBean registerBeanTemp = null;
	private RadioGroup sex_group;

	private boolean checkPhone(){
    	// Matches exactly eleven digits starting with 1 whose second digit is 3, 5, 7 or 8:
    	// "13812345678" passes, "12812345678" and a ten-digit number fail, since matches needs the
    	// whole string to fit.
    	String telRegex = "[1][3578]\\d{9}";
		// An empty string would also fail the pattern, so this branch only returns early.
		if(TextUtils.isEmpty(phone_number.getText().toString())){ 
			return false;
	    }else {
	    	return phone_number.getText().toString().matches(telRegex); 
	    }
     }

	RegisterBean registerBean;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Moves the blocking getSMSCode call off the main thread and turns its reply into a toast and,
	 * on success, the countdown.
	 */
	private class GetSMSCodeTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			return getSMSCode();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				// error true means the request itself failed; otherwise a "code" of 0 means the
				// SMS was sent and starts the countdown, and any other code reports a bad number.
				if (result.getBoolean("error")) {
					Toast.makeText(RegisterAct.this, "未知异常，请确认网络是否通畅", Toast.LENGTH_LONG).show();
				} else if (result.getInt("code") == 0) {
					getLastSecond();
					Toast.makeText(RegisterAct.this, "发送成功,请注意查收手机短信", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(RegisterAct.this, "发送失败,请检查手机号码", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
