/*
 * Lets the user pick people from a filtered friends list and send them in one care application.
 * The list's page callback sends a friendsfilter request whose type comes from the launching
 * intent. disposeMessage packs the returned people into rows of up to three for MAddPeopleAdapter,
 * and shows the empty image or the server message. addPeople, hasPeople and removePeople keep the
 * picked family numbers. The submit button joins them with commas and sends them as fid in an
 * applyforcare request, and a successful reply closes the screen.
 */
package com.beltevik.mobile.lmkh.act.watch;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mdx.mobile.activity.MActivity;
import com.mdx.mobile.manage.Updateone;
import com.mdx.mobile.server.Son;
import com.mdx.mobile.widget.PageListView;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.adapter.MAddPeopleAdapter;
import com.beltevik.mobile.lmkh.jsonclass.Data_Friends_Filter;
import com.beltevik.mobile.lmkh.jsonclass.Data_Result;
import com.beltevik.mobile.lmkh.utils.http.Updateone2jsonc;
import com.beltevik.mobile.lmkh.widget.FootLoadingShow;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

import java.util.ArrayList;
import java.util.List;

public class AddKanHuAct extends MActivity {

	PageListView mykanhu_listview;
	int mPage;
	private HeadLayout headLayout;
	/**
	 * Grid rows, each an array of one to three people, rebuilt from scratch on every successful
	 * friendsfilter reply.
	 */
	List<Data_Friends_Filter.PeopleData[]> data = new ArrayList<>();
	/**
	 * True until the first page load, so only that first load goes through dataLoadByDelay; every
	 * later page request calls dataLoad directly.
	 */
	boolean loaddelay = true;
	private ImageView iv_nondata;
	/**
	 * Values of the intent's type extra; type is also passed unchanged as the dataLoad code, so 0
	 * and 1 select the two friendsfilter variants.
	 */
	public static final int APPLY_FOR_BE_CARED = 0;
	public static final int APPLY_FOR_CARE = 1;
	private int type;
	private RelativeLayout btn_submit;
	/**
	 * Family numbers picked so far, in pick order, kept free of duplicates by addPeople.
	 */
	private List<String> addPeople = new ArrayList<String>();
	private String add_pelple_family_no_str = "";
	

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.addkanhu);
		
		// getExtras() must be non-null here; a missing "type" key reads as 0, which is
		// APPLY_FOR_BE_CARED.
		type = getIntent().getExtras().getInt("type");

		mykanhu_listview = (PageListView) findViewById(R.id.mykanhu_listview);
		headLayout = (HeadLayout) findViewById(R.id.headLayout);
		headLayout.setRightText("返回");
		headLayout.setRightOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_nondata = (ImageView) findViewById(R.id.iv_nondata);
		
		btn_submit=(RelativeLayout) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// Rebuilt from empty on each tap so an earlier submission is not repeated; picks
				// "12" and "34" give "12,34," before the trim below leaves "12,34".
				add_pelple_family_no_str = "";
				for (int i = 0; i < addPeople.size(); i++) {
					add_pelple_family_no_str = add_pelple_family_no_str
							+ addPeople.get(i) + ",";
				}	
				// 去掉末尾的逗号
				if (add_pelple_family_no_str.length() > 0) {
					add_pelple_family_no_str = add_pelple_family_no_str.substring(0, add_pelple_family_no_str.length()-1);
				}
				// The codes map across: APPLY_FOR_CARE (1) sends code 2, whose request carries
				// type "0", while APPLY_FOR_BE_CARED (0) sends code 3 with type "1".
				if(APPLY_FOR_CARE == type){
					dataLoad(new int[]{2});
				}else{
					dataLoad(new int[]{3});
				}
			}
		});

		
		headLayout.setBackBtnVisable();
		headLayout.setBackTitle(APPLY_FOR_CARE == type ? "添加我的看护" : "添加看护我的");

		// The page number is kept in mPage, but the request built by dataLoad(int[]) carries no
		// page parameter.
		mykanhu_listview.setLoadData(new PageListView.PageRun() {
			@Override
			public void run(int page) {
				mPage = page;
				if (loaddelay) {
					dataLoadByDelay(new int[]{type});
					loaddelay = false;
				} else {
					dataLoad(new int[]{type});
				}
			}
		});

		mykanhu_listview.setLoadView(new FootLoadingShow(this));
		mykanhu_listview.start(1);
	}

	@Override
	public void disposeMessage(Son son) throws Exception {
		if ("friendsfilter".equals(son.metod)) {
			Data_Friends_Filter sondata = (Data_Friends_Filter) son.build;
			// done is compared as the string "true"; any other value shows the empty image and the
			// server's message.
			if (sondata.done.equals("true")) {
				// Old rows are dropped, so each reply replaces the grid rather than appending to
				// it.
				if (data.size() > 0)
					data.clear();
				Data_Friends_Filter.PeopleData[] resultArry;
				// 每行最多三人
				for (int i = 0; i < sondata.peoplelist.size(); i++) {
					// Packs three per row where possible: for 7 people i takes 0, 3, 6, giving
					// rows [0,1,2], [3,4,5], [6]; for 5 people the rows are [0,1,2], [3,4].
					if (i + 2 < sondata.peoplelist.size()) {
						resultArry = new Data_Friends_Filter.PeopleData[] {
								sondata.peoplelist.get(i),
								sondata.peoplelist.get(i + 1),
								sondata.peoplelist.get(i + 2) };
						i = i + 2;
					} else if (i + 1 < sondata.peoplelist.size()) {
						resultArry = new Data_Friends_Filter.PeopleData[] {
								sondata.peoplelist.get(i),
								sondata.peoplelist.get(i + 1) };
						i = i + 1;
					} else {
						resultArry = new Data_Friends_Filter.PeopleData[] { sondata.peoplelist
								.get(i) };
					}
					data.add(resultArry);
				}
				mykanhu_listview.addData(new MAddPeopleAdapter(this, data));
				// data.size() counts rows, not people: 10 people make 4 rows, so the paging end is
				// decided by row count against F.Per_Page.
				if (data.size() < F.Per_Page) {
					mykanhu_listview.endPage();
				}
				iv_nondata.setVisibility(data.size() == 0 ? View.VISIBLE
						: View.INVISIBLE);
			} else {
				iv_nondata.setVisibility(View.VISIBLE);
				Toast.makeText(this, sondata.msg, Toast.LENGTH_SHORT).show();
			}
		}
		
		// The toast shows on success and failure alike; on success finish() runs first, so the
		// message appears as the screen closes.
		if ("applyforcare".equals(son.metod)) {
			Data_Result dr = (Data_Result) son.build;
			if (dr.done.equals("true")) {
				finish();
			}
			Toast.makeText(this, dr.msg, Toast.LENGTH_SHORT).show();
		}
	}

	// "watch_mywatchlist"
	@Override
	public void dataLoad() {
		// Sends the user's family number as user_name along with the stored password.
		loadData(new Updateone[] { new Updateone2jsonc(
				"watch_mywatchlist", new String[][] {
						{ "methodId", "watch_mywatchlist" },
						{ "user_name", F.getUserInfo(this).getFamily_no() },
						{ "password", F.getUserInfo(this).getPassword() } }) });
	}
	
	@Override
	public void dataLoad(int[] types) {
		super.dataLoad(types);
		if (types != null) {

			// Only the first element is read; a code outside 0 to 3 sends nothing.
			switch (types[0]) {
			case 0:
				loadData(new Updateone[] { new Updateone2jsonc(
						"friendsfilter", new String[][] {
								{ "methodId", "friendsfilter" },
								{ "userid",
										F.getUserInfo(this).getFamily_no() },
								{ "password", F.getUserInfo(this).getPassword() },
								{ "type", "0" } }) });
				break;
			case 1:
				loadData(new Updateone[] { new Updateone2jsonc(
						"friendsfilter", new String[][] {
								{ "methodId", "friendsfilter" },
								{ "userid",
										F.getUserInfo(this).getFamily_no() },
								{ "password", F.getUserInfo(this).getPassword() },
								{ "type", "1" } }) });
				break;
			// fphone is always empty; fid is the comma-joined string the submit button builds just
			// before calling here, so this case depends on that step running first.
			case 2:
				loadData(new Updateone[] { new Updateone2jsonc(
						"applyforcare", new String[][] {
								{ "methodId", "applyforcare" },
								{ "userid",
										F.getUserInfo(this).getFamily_no() },
								{ "password", F.getUserInfo(this).getPassword() },
								{ "fphone", "" },
								{"fid", add_pelple_family_no_str},
								{ "type", "0" } }) });
				break;
			case 3:
				loadData(new Updateone[] { new Updateone2jsonc(
						"applyforcare", new String[][] {
								{ "methodId", "applyforcare" },
								{ "userid",
										F.getUserInfo(this).getFamily_no() },
								{ "password", F.getUserInfo(this).getPassword() },
								{ "fphone", "" },
								{"fid", add_pelple_family_no_str},
								{ "type", "1" } }) });
				break;
			}
		}
	}
	
	/**
	 * A number already picked is not added again, so it appears once in fid.
	 */
	public void addPeople(String family_no) {
		Log.e("addFamily", "ADD");
		if (!addPeople.contains(family_no))
			addPeople.add(family_no);

	}

	/**
	 * Linear lookup in the picked list.
	 */
	public boolean hasPeople(String family_no) {
		return addPeople.contains(family_no);
	}

	/**
	 * Removes the matching entry; a number never picked leaves the list unchanged.
	 */
	public void removePeople(String family_no) {
		Log.e("removeFamily", "REMOVE");
		addPeople.remove(family_no);
	}


}
