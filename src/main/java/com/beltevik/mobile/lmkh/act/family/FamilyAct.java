/*
 * Shows the user's family members as a paged list of three-per-row cells under a rotating banner
 * and a sort-order header. Loads go through the framework's loadData with an index request;
 * results arrive in disposeMessage, which fills the banner and regroups the people into rows for
 * MSelectAdapter. A TimerTask in rChangeView posts message 1 through the handler registered under
 * the id set in create, and disposeMsg answers it by advancing the banner. The sort radio buttons
 * change orderby and trigger a fresh load.
 */
package com.beltevik.mobile.lmkh.act.family;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mdx.mobile.Frame;
import com.mdx.mobile.activity.MActivity;
import com.mdx.mobile.manage.MHandler;
import com.mdx.mobile.manage.MWindows;
import com.mdx.mobile.manage.Updateone;
import com.mdx.mobile.server.Son;
import com.mdx.mobile.widget.PageListView;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.FrameAg;
import com.beltevik.mobile.lmkh.adapter.MDragChangeViewAdapter;
import com.beltevik.mobile.lmkh.adapter.MSelectAdapter;
import com.beltevik.mobile.lmkh.dialog.Family_SearchDialog;
import com.beltevik.mobile.lmkh.jsonclass.Data_Family;
import com.beltevik.mobile.lmkh.utils.http.Updateone2jsonc;
import com.beltevik.mobile.lmkh.widget.DragChangeView;
import com.beltevik.mobile.lmkh.widget.FootLoadingShow;
import com.beltevik.mobile.lmkh.widget.HeadLayout;
import com.beltevik.mobile.lmkh.widget.RChangeView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class FamilyAct extends MActivity {

	PageListView listview;
	HeadLayout headview;
	DragChangeView activ_drag_change_view;
	private RChangeView rChangeView;
	/**
	 * True until the list asks for its first page, so only that first request is delayed; later
	 * page requests load at once.
	 */
	boolean loaddelay = true;
	/**
	 * One entry per list row, each holding one to three people in server order.
	 */
	List<Data_Family.PeopleData[]> data = new ArrayList<Data_Family.PeopleData[]>();
	private MSelectAdapter adapter;
	/**
	 * Records the page the list asked for; dataLoad does not use it and always requests page 1.
	 */
	int mPage;
	public static Data_Family sondata;
	RadioGroup radiogroup_familyag;

	String orderby = "age"; // 默认按年龄排序查询家人数据

	RelativeLayout family_orderby;
	// 家人数据为空时显示
	private ImageView iv_nondata;

	/**
	 * 标识从推送接收器发广播跳转到家人列表，数据是否准备好
	 */
	private boolean isFirst;

	private boolean isOnResume = false;

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.frame_family);
		// Registers this activity under "FamilyAct", the key the banner timer uses to find its
		// handler in Frame.HANDLES.
		setId("FamilyAct");
		headview = (HeadLayout) findViewById(R.id.headLayout);
		View view = LayoutInflater.from(FamilyAct.this).inflate(
				R.layout.family_linearlayout, null);
		family_orderby = (RelativeLayout) view
				.findViewById(R.id.family_orderby);
		radiogroup_familyag = (RadioGroup) view
				.findViewById(R.id.radiogroup_familyag);
		rChangeView = (RChangeView) view.findViewById(R.id.r_change_view);

		listview = (PageListView) findViewById(R.id.family_listview);
		iv_nondata = (ImageView) findViewById(R.id.iv_nondata);
		headview.setRightText("添加");
		activ_drag_change_view = new DragChangeView(this);
		activ_drag_change_view.setAutoMove(true);
		activ_drag_change_view.setNoCurrIcon(R.drawable.di_g);
		activ_drag_change_view.setCurrIcon(R.drawable.di_sort_black);
		activ_drag_change_view.setMoveIcon(R.drawable.di_sort_black);
		activ_drag_change_view.setRadius(7);
		activ_drag_change_view.setMoveType(1);
		headview.setRightOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Family_SearchDialog searchDialog = new Family_SearchDialog(
						FamilyAct.this);
				searchDialog.show();
			}
		});

		F.Fwidth = MWindows.width;
		F.Fhight = MWindows.height;
		// The banner is as tall as half the screen width, e.g. 360 px high on a 720 px wide
		// screen.
		rChangeView.setLayoutParams(new RelativeLayout.LayoutParams(F.Fwidth,
				F.Fwidth / 2));

		headview.setBackBtnVisable();
		headview.setBackTitle("家人");

		radiogroup_familyag
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						Log.e("onCheckedChanged", "Load Data start by raadio!");
						if (checkedId == R.id.radiogroup_byage) {
							orderby = "age";
						}
						if (checkedId == R.id.radiogroup_bydistance) {
							orderby = "distance";
						}
						// Reloads after 500 ms with the new orderby; dataLoad ignores its
						// argument, so passing null changes nothing.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								dataLoad(null);
							}
						}, 500);

					}
				});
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
		listview.setLoadView(new FootLoadingShow(this));
		listview.addHeaderView(family_orderby);

		// Posts message 1 rather than touching the view, leaving the advance to disposeMsg.
		rChangeView.start(new TimerTask() {
			@Override
			public void run() {
				MHandler handler = Frame.HANDLES.get(
						"FamilyAct").get(0);
				handler.sent(1, "");
			}
		});
		LoadShow = false;
	}

	/**
	 * 初始化首页数据，判断从广播接收跳转的家人列表的数据是否准备好
	 */
	private void initFirstData() {
		SharedPreferences sp = getSharedPreferences("ringconfig",
				Activity.MODE_PRIVATE);
		isFirst = sp.getBoolean("dataIsReady", false);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("dataIsReady", false);
		editor.commit();
	}

	@Override
	public void disposeMsg(int msgkey, Object obj) {
		super.disposeMsg(msgkey, obj);
		switch (msgkey) {
		case 1:
			rChangeView.next();
			break;
		default:
			break;
		}
	}

	@Override
	public void disposeMessage(Son son) throws Exception {
		Data_Family sondata = (Data_Family) son.build;
		if (sondata.done.equals("true")) {
			MDragChangeViewAdapter adapt = new MDragChangeViewAdapter(
					sondata.adlist, this);
			activ_drag_change_view.setAdapter(adapt);
			// Rows are rebuilt from scratch on every response rather than appended.
			if (data.size() > 0) {
				data.clear();
			}
			rChangeView.setData(sondata.adlist);
			// Groups people into rows of up to three: the ++i calls consume the extra members and
			// the loop's own i++ then moves to the next row's first person. With 7 people, i=0
			// takes 0,1,2; i=3 takes 3,4,5; i=6 takes only 6, giving 3 rows.
			for (int i = 0; i < sondata.peoplelist.size(); i++) {
				Data_Family.PeopleData[] resultArry = null;
				if (i + 2 < sondata.peoplelist.size()) {
					resultArry = new Data_Family.PeopleData[] { sondata.peoplelist.get(i),
							sondata.peoplelist.get(++i),
							sondata.peoplelist.get(++i) };
				} else if (i + 1 < sondata.peoplelist.size()) {
					resultArry = new Data_Family.PeopleData[] { sondata.peoplelist.get(i),
							sondata.peoplelist.get(++i) };
				} else {
					resultArry = new Data_Family.PeopleData[] { sondata.peoplelist.get(i) };
				}
				data.add(resultArry);
			}

			if (!(data.size() == 0)) {
				// isOnResume marks that an adapter is already attached: the first non-empty result
				// creates and attaches one, later ones refresh it through mNotify, and an empty
				// result detaches it and resets the flag so the next non-empty result builds a new
				// one.
				if (isOnResume) {
					adapter.mNotify(data);
				} else {
					adapter = new MSelectAdapter(this, data);
					listview.addData(adapter);
					isOnResume = true;
				}
			} else {
				listview.setAdapter(null);
				isOnResume = false;
			}

			// Compares the number of rows, not people, with F.Per_Page; fewer rows than that ends
			// paging.
			if (data.size() < F.Per_Page) {
				listview.endPage();
			}
			iv_nondata.setVisibility(data.size() == 0 ? View.VISIBLE
					: View.INVISIBLE);
		} else {
			iv_nondata.setVisibility(View.VISIBLE);
			Toast.makeText(this, sondata.msg, Toast.LENGTH_SHORT).show();
		}
		// Refreshes isShowLoadingView from preferences on every response, success or not, before
		// it is checked below.
		getPushMsgConfig();
		if (isShowLoadingView) {
			FrameAg frameAg = (FrameAg) this.getParent();
			frameAg.showFrameAg();
		}
	}

	@Override
	public void dataLoad(int[] types) {
		// Always asks for page 1 with up to 100 people, sorted by the current orderby and sent
		// with the last known F.longitude and F.latitude.
		loadData(new Updateone[] { new Updateone2jsonc("index", new String[][] {
				// 方法名
				{ "methodId", "index" }, { "user_name",
						F.getUserInfo(FamilyAct.this).getFamily_no() },
				{ "password", F.getUserInfo(this).getPassword() },// 用户密码
				{ "orderby", orderby }, { "lng", F.longitude },
				{ "lat", F.latitude }, { "page", "1" }, { "page_per", "100" } }) });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (rChangeView != null) {
			rChangeView.finish();
		}
	}

	@Override
	protected void onResume() {
		// Each return to the screen triggers a delayed reload of the list.
		dataLoadByDelay(null);
		super.onResume();
	}

	// 是否显示加载框
	private boolean isShowLoadingView;

	/**
	 * 获取推送消息配置
	 */
	public void getPushMsgConfig() {
		SharedPreferences sp = getSharedPreferences("pushmsgnum",
				Activity.MODE_PRIVATE);
		// Defaults to false when the key has never been written.
		isShowLoadingView = sp.getBoolean("isShowLoadingView", false);
	}
}
