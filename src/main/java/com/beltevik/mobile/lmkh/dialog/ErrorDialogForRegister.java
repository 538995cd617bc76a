/*
 * Shows an error message in a dialog whose buttons can take caller-supplied text and click
 * handlers. create() binds the views. setSureBt() and setCancBt() install custom labels or
 * listeners. setMsg() writes the message and, depending on the ErrMsg type, installs default
 * close-on-click listeners. The two *_defined flags are shared between these calls, so a custom
 * listener is never replaced by a default one, whichever order setMsg() and the setters are called
 * in. Type 0 uses only the confirm button; type 1 also shows the cancel button.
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

/**
 * 程序运行ERROR弹出框
 * */

public class ErrorDialogForRegister extends MDialog implements MsgDialog {

	private TextView error_title;
	private Button bt_submit_cancel;
	private Button bt_submit_sure;
	private Context context;
	/**
	 * Set true by setSureBt() once a custom listener is installed, which stops setMsg() from
	 * overwriting it with the default close listener.
	 */
	private boolean bt_submit_sure_defined = false;
	private boolean bt_submit_cancel_defined = false;

	public ErrorDialogForRegister(Context context) {
		super(context, R.style.RDialog);
		this.context = context;
	}

	@Override
	public void setMsg(InitConfig.ErrMsg em) {
		error_title.setText(em.msg);

		// Example: type 0 wires only confirm. Type 1 runs the same code, then shows and wires
		// cancel. Any other type changes only the message text.
		switch (em.type) {
		case 0:
		case 1:
			if (!bt_submit_sure_defined)
				bt_submit_sure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel();
						dismiss();
					}
				});
			// Type 0 stops here, so the cancel button keeps whatever visibility it already has.
			if (em.type == 0)
				break;
			bt_submit_cancel.setVisibility(View.VISIBLE);
			if (!bt_submit_cancel_defined)
				bt_submit_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel();
						dismiss();
					}
				});
			break;

		default:
			break;
		}
	}

	@Override
	@SuppressLint("Override")
	public void create() {
		this.setContentView(R.layout.error_register);
		bt_submit_sure = (Button) findViewById(R.id.bt_submit_sure);
		bt_submit_sure.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					bt_submit_sure
							.setBackgroundResource(R.color.btu_down_bule);
					break;
				case MotionEvent.ACTION_UP:
					bt_submit_sure.setBackgroundResource(R.color.white);
					break;
				default:
					break;
				}
				return false;
			}
		});
		bt_submit_cancel = (Button) findViewById(R.id.bt_submit_canel);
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
		error_title = (TextView) findViewById(R.id.error_title);
	}

	/**
	 * A null text keeps the current label and a null listener keeps the current handler. This must
	 * be called after create(), because the button is bound there.
	 */
	public void setSureBt(String s, View.OnClickListener oc) {
		if (s != null)
			bt_submit_sure.setText(s);
		if (oc != null) {
			bt_submit_sure.setOnClickListener(oc);
			bt_submit_sure_defined = true;
		}

	}

	public void setCancBt(String s, View.OnClickListener oc) {
		if (s != null)
			bt_submit_cancel.setText(s);
		if (oc != null) {
			bt_submit_cancel.setOnClickListener(oc);
			bt_submit_cancel_defined = true;
		}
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
