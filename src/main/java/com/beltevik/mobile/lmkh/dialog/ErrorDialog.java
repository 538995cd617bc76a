/*
 * Shows a server or runtime error message in a dialog with a confirm button labelled "知道啦".
 * create() inflates the layout and binds the views and listeners, so it must run before setMsg().
 * setMsg() writes the message and remembers the error code. Pressing confirm closes the dialog
 * and, when the remembered code is 3200, logs the current user out and resets the code. Both
 * buttons change their background colour while pressed.
 */
package com.beltevik.mobile.lmkh.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mdx.mobile.InitConfig;
import com.mdx.mobile.dialogs.MDialog;
import com.mdx.mobile.dialogs.MsgDialog;
import com.mdx.mobile.server.Son;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.service.User;

/**
 * 程序运行ERROR弹出框
 * */

public class ErrorDialog extends MDialog implements MsgDialog {

	private TextView error_title;
	private Button bt_submit_cancel;
	private Button bt_submit_sure;
	/**
	 * -1 means no pending code; only 3200 triggers a logout when confirm is pressed.
	 */
	private int _errorCode=-1;

	public ErrorDialog(Context context) {
		super(context, R.style.RDialog);
	}

	@Override
	public void setMsg(InitConfig.ErrMsg em) {
		error_title.setText(em.msg);
		bt_submit_sure.setText("知道啦");
		// Example: an ErrMsg with errorCode 3200 makes the next confirm press log the user out;
		// any other code only closes the dialog.
		_errorCode=em.errorCode;
	}

	@Override
	@SuppressLint("Override")
	public void create() {
		this.setContentView(R.layout.error_register);
		bt_submit_sure = (Button) findViewById(R.id.bt_submit_sure);
		bt_submit_cancel = (Button) findViewById(R.id.bt_submit_canel);
		error_title = (TextView) findViewById(R.id.error_title);
		bt_submit_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancel() runs any registered cancel listener before the dialog closes.
				cancel();
				dismiss();
				if (3200==_errorCode) {// 错误码3200时退出登录
					User user = new User(getContext());
					user.logOut();
					// Reset so that pressing confirm again on this instance, without a new
					// setMsg(), does not log out a second time.
					_errorCode=-1;
				}
			}
		});
		bt_submit_sure.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					bt_submit_sure.setBackgroundResource(R.color.btu_down_bule);
					break;
				case MotionEvent.ACTION_UP:
					bt_submit_sure.setBackgroundResource(R.color.white);
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the click listener above still
				// fires after ACTION_UP.
				return false;
			}
		});
		bt_submit_cancel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					bt_submit_cancel
							.setBackgroundResource(R.color.btu_down_bule);
					break;
				case MotionEvent.ACTION_UP:
					bt_submit_cancel.setBackgroundResource(R.color.white);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}


	@Override
	public void disposeMessage(Son son) throws Exception {

	}

	@Override
	public void dataLoad(int[] typs) {
	}

	@Override
	public void toLogin() {
	}

}
