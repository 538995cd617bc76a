/*
 * Lists help topics and opens the chosen one in WebViewAct. AsyncTaskHelpList fills the ListView
 * in the background. A row click reads the article id from the tag of the row's itemTitle TextView
 * and reads the title from its text, then builds an article URL on F.HOST from them.
 */
package com.beltevik.mobile.lmkh.act.system;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mdx.mobile.activity.MActivity;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.family.WebViewAct;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

/**
 * 描述 app 帮助详细内容
 */
public class HelpListAct extends MActivity {

	HeadLayout headview;
	ListView listView;
	String[] titles={
			"标题1",
			"标题2",
			"标题3",
			"标题4"
	};
	int[] resIds={R.drawable.arrow_bw_right,
			R.drawable.arrow_bw_right,
			R.drawable.arrow_bw_right,
			R.drawable.arrow_bw_right

	};
	@Override
	protected void create(Bundle savedInstanceState) {

		setContentView(R.layout.main_help_list);
		listView = (ListView)findViewById(R.id.HelpListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				TextView textView = (TextView)view.findViewById(R.id.itemTitle);
				// Every row's itemTitle view must carry the article id as its tag, because the
				// click handler calls toString on it directly.
				String articleId = textView.getTag().toString();
				String title = textView.getText().toString();
				toHelpContent(title,articleId);
			}
		});
		// 返回按钮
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

		// This screen is passed both as the Context and as the MActivity, which the adapter
		// receives.
		AsyncTaskHelpList helplist = new AsyncTaskHelpList(this, listView, this);
		helplist.execute(1);
	}

	/**
	 * 跳转帮助详情
	 */
	private void toHelpContent(String title,String articleId) {
		String url = "http://" + F.HOST + "/index.php?app=article&act=view&article_id="+articleId;
		Intent intent = new Intent(this, WebViewAct.class);
		intent.putExtra("url", url);
		// WebViewAct receives the page address under "url" and the row title under "title".
		intent.putExtra("title", title);
		startActivity(intent);
	}
}
