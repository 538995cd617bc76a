/*
 * Lets the user type reminder text and returns it to the calling activity. Pressing "确定" passes
 * the text back under "remind_content" with result code 2 and closes the screen.
 */
package com.beltevik.mobile.lmkh.act.memo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mdx.mobile.activity.MActivity;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

public class ModifyAct extends MActivity {

	private EditText et_remind_content;
	private HeadLayout headLayout;

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.modify_act);
		init();
	}

	private void init() {
		et_remind_content = (EditText) findViewById(R.id.et_remind_content);
		headLayout = (HeadLayout) findViewById(R.id.headLayout);
		headLayout.setBackBtnVisable();
		headLayout.setBackTitle("填写提醒内容");
		headLayout.setRightText("确定");
		headLayout.setRightOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("remind_content", et_remind_content.getText().toString());
				// The caller must check for result code 2, not RESULT_OK.
				setResult(2,intent);
				finish();
			}
		});
	}
}
