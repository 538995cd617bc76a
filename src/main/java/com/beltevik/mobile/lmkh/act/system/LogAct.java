/*
 * Login screen that collects a family number, phone number and password, keeps the login button
 * enabled only while LoginChangeBean accepts the three fields, and runs User.login off the main
 * thread through AnsycTaskCommonHashMap. The result map's "msg" is always shown in an
 * ErrorDialogForRegister. When "flag" is "1", the dialog's confirm button opens FrameAg and closes
 * the "FrameRegLog" handle. create must run before loginOnClick, because it builds user and btn.
 */
package com.beltevik.mobile.lmkh.act.system;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mdx.mobile.Frame;
import com.mdx.mobile.InitConfig;
import com.mdx.mobile.activity.MActivity;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.FrameAg;
import com.beltevik.mobile.lmkh.dialog.ErrorDialogForRegister;
import com.beltevik.mobile.lmkh.service.User;
import com.beltevik.mobile.lmkh.utils.bean.LoginChangeBean;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LogAct extends MActivity
{
	/**
	 * Set by loginOnClick just before the task starts and read in doInBackground, so the
	 * background thread works on copied strings instead of touching the views.
	 */
	private String username;
	private String phoneNumber;
	private String password;
	private User user;
	private Button btn;
	private LoginChangeBean loginChangeBean;
	private String  familyNo;
	@Override
	protected void create(Bundle savedInstanceState)
	{
		setContentView(R.layout.login);

		HeadLayout headLeyer = (HeadLayout) findViewById(R.id.headLayout);
		headLeyer.setBackBtnVisable();
		headLeyer.setBackTitle("登录");
		headLeyer.setRightText("返回");

		headLeyer.setRightOnClick(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LogAct.this.finish();

			}
		});

		user = new User(this);
		btn  = (Button) findViewById(R.id.loginBtn);
		
		// Gives the button pressed feedback by switching its background on press and release.
		btn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btn.setBackgroundResource(R.color.btn_down);
					break;
				case MotionEvent.ACTION_UP:
					btn.setBackgroundResource(R.drawable.btn_submit);
					break;
				}
				// Returning false leaves the event unconsumed, so the button's normal click
				// handling still runs.
				return false;
			}
		});
		listEditChange();
	}
 	/**
 	 * 编辑的实现
 	 */
	private void listEditChange()
	{
		EditText familyNoTextView = (EditText) findViewById(R.id.family_no);
		EditText phoneNumberTextView = (EditText) findViewById(R.id.phone_number);
		EditText passwordTextView = (EditText) findViewById(R.id.password);
		
		// This list, in this order, is the state LoginChangeBean checks on every edit.
		List<EditText> editArray= new ArrayList<EditText>();
	
		editArray.add(familyNoTextView);
		editArray.add(phoneNumberTextView);
		editArray.add(passwordTextView);
		
		loginChangeBean  = new LoginChangeBean(editArray);
		for(EditText e : editArray)
		{
			e.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
					// Runs after a change to any of the three fields, so the button's enabled
					// state always reflects all of them together, not only the field just edited.
					btn.setEnabled(loginChangeBean.afterChange());
				}
			});
		}
	}
	
	public void loginOnClick(View view)
	{
		final TextView  familyNoTextView = (TextView) findViewById(R.id.family_no);
		final TextView phoneNumberTextView = (TextView) findViewById(R.id.phone_number);
		TextView passwordTextView = (TextView) findViewById(R.id.password);
		final Button button = (Button) findViewById(R.id.loginBtn);
		
		// The family number fills both username and familyNo, and it is sent to User.login as the
		// user name.
		username = familyNo = familyNoTextView.getText().toString();
		phoneNumber = phoneNumberTextView.getText().toString();
		password = passwordTextView.getText().toString();
		
		AnsycTaskCommonHashMap ansycTaskCommon = new AnsycTaskCommonHashMap(new AnsycTaskCommonHashMap.Action()
		{
			@SuppressLint("NewApi")
			@Override
			public void done(HashMap<String, String> result) throws Exception
			{
			
				// The dialog is built and shown for every result, success or not; only the confirm
				// action depends on the flag.
				ErrorDialogForRegister errorDialog = new ErrorDialogForRegister(LogAct.this);
				InitConfig.ErrMsg errMsg = new InitConfig.ErrMsg();
				errorDialog.create();
				errMsg.type = 0;
				errMsg.msg = result.get("msg");
				errorDialog.setMsg(errMsg);
				
				// Calling equals on the literal tolerates a missing flag, such as the failure map
				// below that holds only "msg".
				if( "1".equals(result.get("flag")))
				{
					errorDialog.setSureBt(null, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
					        Intent intent = new Intent();
					        intent.setClass(LogAct.this, FrameAg.class);
					        startActivity(intent);
							Frame.HANDLES.close("FrameRegLog");
						}
					});

				}
				errorDialog.show();
			}

			@Override
			public HashMap<String, String> doInBackground() throws Exception
			{
					HashMap<String, String> res = new  HashMap<String, String>();
					
					try
					{
						res = (HashMap<String, String>) user.login(username, password,phoneNumber);
						return res;
					} catch (Exception e)
					{
						// On any login exception, the map carries only the login_false string as
						// "msg", so done shows it without a confirm action.
						res.put("msg",LogAct.this.getResources().getString(R.string.login_false));
					}
				return res;
			}

			
		});
		ansycTaskCommon.execute(new Integer(1));
	}


	
}
