/*
 * Shows the family's memo list in a paged list view and deletes memos through the same remote-call
 * path. The page-load callback requests "getMemoList", and disposeMessage turns each reply into a
 * new MemoListAdapter appended to the list. A delete first stores the chosen memo in deleteData,
 * then sends "deleteMemo" with that memo's id. When the server confirms, the same object is
 * removed from the current adapter. The header's "添加" button opens AddRemindAct, and refresh() or
 * message 1 reloads the list.
 */
package com.beltevik.mobile.lmkh.act.memo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mdx.mobile.activity.MActivity;
import com.mdx.mobile.manage.Updateone;
import com.mdx.mobile.server.Son;
import com.mdx.mobile.widget.PageListView;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.adapter.MemoListAdapter;
import com.beltevik.mobile.lmkh.jsonclass.Data_Remaind_memomsglist;
import com.beltevik.mobile.lmkh.jsonclass.Data_Result;
import com.beltevik.mobile.lmkh.utils.http.Updateone2jsonc;
import com.beltevik.mobile.lmkh.widget.FootLoadingShow;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

import java.util.List;

/**
 * 备忘
 */
public class MemoAct extends MActivity {
	/**
	 * Static so that refresh() can reach the list view without an instance; it holds the view of
	 * whichever MemoAct was created last.
	 */
	private static PageListView plv_content;
	HeadLayout headview;
	/**
	 * Page number last handed to the load callback by PageListView.
	 */
	protected int mPage = 0;

	private ImageView iv_nondata;
	private Data_Remaind_memomsglist.momeMsgData deleteData;
	private MemoListAdapter adapter;
	/**
	 * True until the first page request, so only that first request goes through dataLoadByDelay.
	 */
	protected boolean loaddelay = true;

	/*
	 * Act创建时执行的方法
	 */
	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.frame_memo);
		setId("MemoAct");
		plv_content = (PageListView) findViewById(R.id.plv_content);
		headview = (HeadLayout) findViewById(R.id.headLayout);
		iv_nondata = (ImageView) findViewById(R.id.iv_nondata);
		headview.setBackBtnVisable();
		headview.setBackTitle("备忘");
		headview.setRightText("添加");
		headview.setRightOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemoAct.this, AddRemindAct.class);
				startActivity(intent);
			}
		});
		// Every page request from the list view lands here: the first one is loaded through
		// dataLoadByDelay(null), and every later one through dataLoad().
		plv_content.setLoadData(new PageListView.PageRun() {

			@Override
			public void run(int page) {
				mPage = page;
				if (loaddelay) {
					dataLoadByDelay(null);
					loaddelay = false;
				} else {
					dataLoad();
				}

			}
		});
		// Turns off the activity's own loading indicator; the list shows FootLoadingShow as its
		// footer instead.
		LoadShow = false;
		plv_content.setLoadView(new FootLoadingShow(this));
		plv_content.start(1);

	}

	/**
	 * 处理页面消息：0 删除备忘，1 重新加载列表
	 */
	@Override
	public void disposeMsg(int what, Object object) {
		super.disposeMsg(what, object);
		switch (what) {
		// The sender passes the memo to delete as the object, and dataLoad(0) sends it to the
		// server.
		case 0:
			deleteData = (Data_Remaind_memomsglist.momeMsgData) object;
			dataLoad(0);
			break;
		case 1:
			plv_content.reload();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			dataLoad(0);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void disposeMessage(Son son) throws Exception {
		if (son.metod.equals("getMemoList")) {
			Data_Remaind_memomsglist sondata = (Data_Remaind_memomsglist) son.build;
			// On success the page is appended and endPage() is called. The "no data" image shows
			// only when this reply's list is empty, or when the server reports failure.
			if ("true".equals(sondata.done)) {
				List<Data_Remaind_memomsglist.momeMsgData> dataList = sondata.addmsglist;
				adapter = new MemoListAdapter(this, dataList);
				plv_content.addData(adapter);
				plv_content.endPage();
				iv_nondata.setVisibility(sondata.addmsglist.size() == 0 ? View.VISIBLE : View.INVISIBLE);
			} else {
				iv_nondata.setVisibility(View.VISIBLE);
			}
		}
		if (son.metod.equals("deleteMemo")) {
			Data_Result sondata = (Data_Result) son.build;
			// The row is removed only after the server confirms; the server's message is shown as
			// a toast either way.
			if ("true".equals(sondata.done)) {
				adapter.remove(deleteData);
			}
			Toast.makeText(this, sondata.msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 页面远程加载数据的调用,这里更具type调用不同的加载数据方式
	 */
	@Override
	public void dataLoad(int... type) {
		// Type null requests the memo list. Type 0 sends "deleteMemo" using the id in deleteData,
		// so deleteData must be set before the call. Both requests carry the family number and
		// password of the current user.
		if (type == null) {
			loadData(new Updateone[] { new Updateone2jsonc("getMemoList", new String[][] { { "methodId", "getMemoList" },
					{ "family_no", F.getUserInfo(this).getFamily_no() },
					{ "password", F.getUserInfo(this).getPassword() } }) });
		} else {
			switch (type[0]) {
			case 0:
				loadData(new Updateone[] { new Updateone2jsonc("deleteMemo", new String[][] { { "methodId", "deleteMemo" },
						{ "family_no", F.getUserInfo(this).getFamily_no() },
						{ "password", F.getUserInfo(this).getPassword() }, { "type", "0" },
						{ "memo_id", deleteData.id } }) });
				break;
			}
		}
	}

	/**
	 * 刷新页面数据
	 */
	public static void refresh() {
		if (plv_content != null) {
			plv_content.reload();
		}
	}

	/**
	 * 删除指定的备忘
	 */
	public void delete(Data_Remaind_memomsglist.momeMsgData memo) {
		deleteData = memo;
		dataLoad(0);
	}
}
