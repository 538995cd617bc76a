/*
 * Sends the registration form held by a RegisterBean to User.register in the background. Back on
 * the main thread, a result whose flag is "0" shows an error dialog, and any other flag opens
 * TipAct and closes the handle "FrameRegLog". A request that throws leaves the result null, and
 * then nothing is shown.
 */
package com.beltevik.mobile.lmkh.act.system;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.mdx.mobile.Frame;
import com.mdx.mobile.InitConfig;
import com.beltevik.mobile.lmkh.dialog.ErrorDialogForRegister;
import com.beltevik.mobile.lmkh.service.User;
import com.beltevik.mobile.lmkh.utils.bean.RegisterBean;

import java.util.HashMap;

public class AnsycTaskRegister extends AsyncTask<Integer, String, HashMap<String, String>> {

	private RegisterBean registerBean;
	private Context context;

	public AnsycTaskRegister(RegisterBean registerBean,Context context) {
		this.registerBean = registerBean;
		this.context = context;
	}

	@Override
	protected HashMap<String, String> doInBackground(Integer... params) {

		HashMap<String, String> Result = new HashMap<String, String>();
		User userLogin = new User(context);

		try {
			// The arguments go in this order: nickname, phone number, password, repeated password,
			// sex. Each one is read as text from the bean's input fields.
			Result = userLogin.register(registerBean.getNickname().getText()
					.toString(), registerBean.getPhone_number()
					.getText().toString(), registerBean.getPassword().getText()
					.toString(), registerBean.getPassword_re()
					.getText().toString(), registerBean.getRegister_sex()
					.getText().toString());
		} catch (Exception e) {
			Log.e("注册异常", "异常 注册");
			// A null result tells onPostExecute that the request itself failed, so the flag check
			// below is skipped.
			Result = null;
			e.printStackTrace();
		}

		return Result;
	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {

		if (null != result) {

			// A flag of "0" means the server rejected the registration, and any other value is
			// treated as success.
			if (result.get("flag").equals("0")) {

				ErrorDialogForRegister errorDialog = new ErrorDialogForRegister(context);

				errorDialog.create();
				InitConfig.ErrMsg msg = new InitConfig.ErrMsg();
				msg.type = 0;
				// Server code "3100" is replaced by a fixed message about a wrong phone number or
				// verification code. Every other failure shows the server's own msg.
				msg.msg = "3100".equals(result.get("code"))?"手机号或验证码输入有误":result.get("msg");
				errorDialog.setMsg(msg);
				errorDialog.show();

			} else {
				Intent intent = new Intent();
				intent.setClassName(context, "com.beltevik.mobile.lmkh.act.TipAct");
				context.startActivity(intent);
				// The "FrameRegLog" handle is closed after TipAct has been started.
				Frame.HANDLES.close("FrameRegLog");
			}

		}
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

}
