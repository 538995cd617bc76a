/*
 * Shows one help article. It reads the first entry of the "articleIds" string list from the
 * launching intent, sets up the header, and starts AsyncTaskHelpContent to fill the helpContent
 * view.
 */
package com.beltevik.mobile.lmkh.act.system;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mdx.mobile.activity.MActivity;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

import java.util.ArrayList;

/**
 * App帮助内容
 */
public class HelpContentAct extends MActivity {

	HeadLayout headview;
	@Override
	protected void create(Bundle savedInstanceState) {
		Intent intent = getIntent();
		ArrayList<String> intentParams = intent.getStringArrayListExtra("articleIds");
		// The intent must carry a non-empty "articleIds" list, and only its first id is used.
		String articleId = intentParams.get(0);
		// 显示内容布局
		setContentView(R.layout.help_content);
		TextView view = (TextView)findViewById(R.id.helpContent);
		// 顶部条
		headview = (HeadLayout)findViewById(R.id.headLayout);
		headview.setBackBtnVisable();// 显示返回按钮
		headview.setBackTitle("帮助");
		headview.setRightText("返回");
		headview.setRightOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The task casts this context to an Activity and looks up helpContent after it finishes,
		// which is why the layout is set before the task starts.
		AsyncTaskHelpContent task = new AsyncTaskHelpContent(this,articleId);
		task.execute(1);
	}
}
