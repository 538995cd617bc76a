/*
 * Loads the "remaind_syslist" list and shows it. Page requests from PageListView go to dataLoad,
 * and the first one goes through dataLoadByDelay. Each successful response adds a new
 * RemaindSysAdapter and ends paging, so the list holds a single page. resume() asks the list view
 * to reload instead of calling dataLoad itself. clear(), called by RemaindListAg after a delete,
 * detaches the adapter and shows the empty image.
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
import com.beltevik.mobile.lmkh.adapter.RemaindSysAdapter;
import com.beltevik.mobile.lmkh.jsonclass.Data_Remaind_syslist;
import com.beltevik.mobile.lmkh.utils.http.Updateone2jsonc;
import com.beltevik.mobile.lmkh.widget.FootLoadingShow;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

public class SysRemaindAct extends MActivity {
	HeadLayout headview;
	PageListView listview;
	int mPage;
	/**
	 * loaddelay is true only for the first page request, which goes through dataLoadByDelay.
	 */
	boolean loaddelay = true, firstload = true;

	private ImageView iv_nondata;

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.frame_remaind_sys);
		setId("SysRemaindAct");
		iv_nondata = (ImageView) findViewById(R.id.iv_nondata);
		listview = (PageListView) findViewById(R.id.sysmsg_listview);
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
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs 500 ms after each resume and hands the reload to the list view.
				listview.reload();
			}
		}, 500);
	}

	@Override
	public void disposeMessage(Son son) throws Exception {
		if (son.mgetmethod.equals("remaind_syslist")) {
			Data_Remaind_syslist sondata = (Data_Remaind_syslist) son.build;
			if (sondata.done.equals("true")) {
				// No adapter is reused: every successful response passes a new one to addData.
				listview.addData(new RemaindSysAdapter(this, sondata.sysdatalist));
				listview.endPage();
				iv_nondata
						.setVisibility(sondata.sysdatalist.size() == 0 ? View.VISIBLE
								: View.INVISIBLE);
			} else {
				iv_nondata.setVisibility(View.VISIBLE);
				Toast.makeText(this, sondata.msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void disposeMsg(int type, Object obj) {
		super.disposeMsg(type, obj);
		// Adds nothing to the base class; no message types are handled here.
		switch (type) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void dataLoad(int[] types) {
		// types is ignored; every call sends the list request with the stored user credentials.
		loadData(new Updateone[] { new Updateone2jsonc("remaind_syslist",
				new String[][] {
						{ "methodId", "remaind_syslist" },
						{ "user_name",
								F.getUserInfo(SysRemaindAct.this).getFamily_no() },
						{ "password",
								F.getUserInfo(SysRemaindAct.this).getPassword() }, }) });
	}
	public void clear(){
		listview.setAdapter(null);
		iv_nondata.setVisibility(View.VISIBLE);
	}
}
