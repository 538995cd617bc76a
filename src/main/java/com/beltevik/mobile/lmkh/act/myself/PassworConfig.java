/*
 * Password-change screen: three inputs are wrapped in PasswordChangeBean, and the submit button is
 * enabled only while all three are non-empty. Tapping it passes the family number and the three
 * inputs to User.ChangePassWord, whose callback either shows an error dialog or, in Done, starts
 * an AnsycTaskCommon. That task's doInBackground posts chagePassWord with a signed sn value. Its
 * done shows success or failure in a dialog and, on success, stores the new password through
 * setUserInfo.
 */
package com.beltevik.mobile.lmkh.act.myself;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mdx.mobile.InitConfig;
import com.mdx.mobile.activity.MActivity;
import com.beltevik.mobile.api.Secret;
import com.beltevik.mobile.api.WebService;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.system.AnsycTaskCommon;
import com.beltevik.mobile.lmkh.dialog.ErrorDialogForRegister;
import com.beltevik.mobile.lmkh.service.User;
import com.beltevik.mobile.lmkh.utils.DateValidate;
import com.beltevik.mobile.lmkh.utils.bean.PasswordChangeBean;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PassworConfig extends MActivity {
	HeadLayout headview;
	PasswordChangeBean passwordChangeBean;
	Button password_change;
	private User user;

	@Override
	protected void create(Bundle savedInstanceState) {

		/*个人中心->修改密码*/
		setContentView(R.layout.passwordconfig);
		
		user = new User(this);
		headview = (HeadLayout) findViewById(R.id.headLayout);
		headview.setBackBtnVisable();
		headview.setBackTitle("修改密码");
		headview.setRightText("返回");
		headview.setRightOnClick(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				PassworConfig.this.finish();
			}
		});
		password_change = (Button) findViewById(R.id.password_change);
		
		/*输入密码*/
		passwordChangeBean = new PasswordChangeBean(
				(EditText) findViewById(R.id.input_password_org),
				(EditText) findViewById(R.id.input_password_new),
				(EditText) findViewById(R.id.input_password_ag));
		// Each field gets its own watcher, but each watcher checks all three fields; for example,
		// filling two of the three keeps the button disabled. Until the first edit, the button
		// keeps its enabled state from the layout.
		for (EditText ed : passwordChangeBean.getInputList()) {
			ed.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					boolean is_ok = true;
					for (EditText ed : passwordChangeBean.getInputList()) {
						if (!DateValidate.isNotEmpty(ed.getText().toString()))
							is_ok = false;
					}
					password_change.setEnabled(is_ok);
				}
			});
		}
		
		/*完成*/
		password_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation field is passed only to ChangePassWord; the background request
				// later sends just the old and new passwords.
				user.ChangePassWord(user.getUserInfo().get("family_no"),
						passwordChangeBean.getInput_password_org().getText()
								.toString(), passwordChangeBean
								.getInput_password_new().getText().toString(),
						passwordChangeBean.getInput_password_ag().getText()
								.toString(), new User.CallBack() {

							@Override
							public void OnErrorDialog(String Msg) {
								// The text from ChangePassWord is shown as a type 0 message, in
								// the same create, setMsg, show order used for the final result.
								ErrorDialogForRegister errorDialog = new ErrorDialogForRegister(
										PassworConfig.this);
								InitConfig.ErrMsg msg = new InitConfig.ErrMsg();
								msg.type = 0;
								msg.msg = Msg;
								errorDialog.create();
								errorDialog.setMsg(msg);
								errorDialog.show();
							}

							@Override
							public void Done() {
								AnsycTaskCommon ansycTaskCommon = new AnsycTaskCommon(
										new AnsycTaskCommon.Action() {

											@Override
											public void done(JSONObject result)
													throws JSONException {
												// The message starts as 修改失败, so a null result,
												// meaning the request threw, is also reported as a
												// failure.
												ErrorDialogForRegister errorDialog = new ErrorDialogForRegister(
														PassworConfig.this);
												InitConfig.ErrMsg msg = new InitConfig.ErrMsg();
												msg.type = 0;
												msg.msg = "修改失败";
												if (result != null) {
													if (result
															.getBoolean("done")) {
														msg.msg = "修改成功";
														// 更新本地保存的密码
														JSONObject row = new JSONObject();
														row.put("retval",
																new JSONObject());
														// F.user is cleared, then setUserInfo receives true,
														// the new password and a row whose retval is an
														// empty object.
														F.user = null;
														user.setUserInfo(
																true,
																passwordChangeBean
																		.getInput_password_new()
																		.getText()
																		.toString(),
																row);
													} else {
														msg.msg = "修改失败";
													}
												}
												errorDialog.create();
												errorDialog.setMsg(msg);
												errorDialog.show();
											}

											@Override
											public JSONObject doInBackground() {
												WebService webService = new WebService();
												LinkedHashMap<String, String> parm = new LinkedHashMap<String, String>();
												// The fields are read again here rather than
												// captured at tap time, so the request carries
												// whatever they hold when the task runs.
												String familyno = user
														.getUserInfo().get(
																"family_no");
												String password_old = passwordChangeBean
														.getInput_password_org()
														.getText().toString();
												String password_new = passwordChangeBean
														.getInput_password_new()
														.getText().toString();
												parm.put("family_no", familyno);
												parm.put("password_old",
														password_old);
												parm.put("password_new",
														password_new);
												JSONObject result = null;
												Secret secret = new Secret();
												try {
													// sn signs familyno, old and new password joined
													// with no separator, in that order; for example
													// 1001, "ab" and "cd" sign the bytes of "1001abcd",
													// encoded in the platform default charset.
													parm.put(
															"sn",
															secret.encode(
																	"CHANGEME",
																	(familyno
																			+ password_old + password_new)
																			.getBytes()));
													// Any exception from signing or the request is only
													// logged, so result stays null and done reports
													// failure.
													result = webService
															.requestService(
																	"chagePassWord",
																	parm);
												} catch (Exception e) {
													Log.e("LOG", "登陆异常");
													e.printStackTrace();
												}
												return result;
											}

										});
								ansycTaskCommon.execute();
							}
						});
			}
		});
	}
}
