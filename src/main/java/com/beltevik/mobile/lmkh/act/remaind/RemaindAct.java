/*
 * Loads the "remaind_memomsglist" list and shows it through a single RemaindMemoAdapter. That
 * adapter is created on the first successful response and refreshed with mNotify after that.
 * resume() and page requests both end in dataLoad, which always sends the same list request.
 * Message 0 and clear() both detach the adapter and reset isOnResum, so the next response builds a
 * new adapter.
 */
package com.beltevik.mobile.lmkh.act.remaind;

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
import com.beltevik.mobile.lmkh.adapter.RemaindMemoAdapter;
import com.beltevik.mobile.lmkh.jsonclass.Data_Remaind_memomsglist;
import com.beltevik.mobile.lmkh.utils.http.Updateone2jsonc;
import com.beltevik.mobile.lmkh.widget.FootLoadingShow;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

public class RemaindAct extends MActivity {
	HeadLayout headview;
	PageListView listview;
	private ImageView iv_nondata;
	boolean loaddelay = true, firstload = true;
	int mPage;
	private RemaindMemoAdapter adapter;
	/**
	 * Stays false until an adapter exists. It decides whether a response creates the adapter or
	 * refreshes it.
	 */
	private boolean isOnResum = false;

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.frame_remaind);
		setId("RemaindAct");
		listview = (PageListView) findViewById(R.id.memomsg_listview);
		iv_nondata = (ImageView) findViewById(R.id.iv_nondata);
		listview.setLoadData(new PageListView.PageRun() {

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
		LoadShow = false;
		listview.setLoadView(new FootLoadingShow(this));
	}

	@Override
	protected void resume() {
		// Reloads the list 500 ms after each resume.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dataLoad(null);
			}
		}, 500);
	}

	@Override
	public void disposeMessage(Son son) throws Exception {
		if (son.mgetmethod.equals("remaind_memomsglist")) {
			Data_Remaind_memomsglist sondata = (Data_Remaind_memomsglist) son.build;
			if (sondata.done.equals("true")) {
				if (isOnResum) {
					adapter.mNotify(sondata.addmsglist);
				} else {
					adapter = new RemaindMemoAdapter(this, sondata.addmsglist);
					listview.addData(adapter);
					isOnResum = true;
				}
				// endPage runs after every successful response, so this list is always treated as
				// a single page.
				listview.endPage();
				iv_nondata
						.setVisibility(sondata.addmsglist.size() == 0 ? View.VISIBLE
								: View.INVISIBLE);
			} else {
				iv_nondata.setVisibility(View.VISIBLE);
				Toast.makeText(this, sondata.msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void dataLoad(int[] types) {
		// types is ignored; every call sends the list request with the stored user credentials.
		loadData(new Updateone[] { new Updateone2jsonc("remaind_memomsglist",
				new String[][] {
						{ "methodId", "remaind_memomsglist" },
						{ "user_name",
								F.getUserInfo(RemaindAct.this).getFamily_no() },
						{ "password",
								F.getUserInfo(RemaindAct.this).getPassword() }, }) });
	}

	@Override
	public void disposeMsg(int type, Object obj) {
		super.disposeMsg(type, obj);
		switch (type) {
		case 0:
			// Same reset as clear(): with isOnResum false, the next response builds a new adapter
			// instead of calling mNotify on the detached one.
			listview.setAdapter(null);
			isOnResum = false;
			iv_nondata.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void clear() {
		listview.setAdapter(null);
		isOnResum = false;
		iv_nondata.setVisibility(View.VISIBLE);
	}
}
