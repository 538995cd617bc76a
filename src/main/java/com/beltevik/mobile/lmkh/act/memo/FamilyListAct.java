/*
 * Shows the family list from "friendsfilter" (type 2) so one person can be picked. The people are
 * grouped into rows of up to three for MMemoAddPeopleAdapter. PageListView calls the PageRun with
 * a page number: the first call loads through dataLoadByDelay and later calls load at once. Each
 * successful reply rebuilds data from the start and hands a new adapter to the list. A failed
 * reply only shows the server message.
 */
package com.beltevik.mobile.lmkh.act.memo;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.mdx.mobile.activity.MActivity;
import com.mdx.mobile.manage.MWindows;
import com.mdx.mobile.manage.Updateone;
import com.mdx.mobile.server.Son;
import com.mdx.mobile.widget.PageListView;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.adapter.MMemoAddPeopleAdapter;
import com.beltevik.mobile.lmkh.dialog.Family_SearchDialog;
import com.beltevik.mobile.lmkh.jsonclass.Data_Friends_Filter;
import com.beltevik.mobile.lmkh.utils.http.Updateone2jsonc;
import com.beltevik.mobile.lmkh.widget.FootLoadingShow;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

import java.util.ArrayList;
import java.util.List;

public class FamilyListAct extends MActivity{
	HeadLayout headview;
	PageListView listview;
	/**
	 * Cleared after the first page request, so only the first load is delayed.
	 */
	boolean loaddelay = true;
	int mPage;
	List<Data_Friends_Filter.PeopleData[]> data = new ArrayList<Data_Friends_Filter.PeopleData[]>();
	String orderby="distance";
	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.activity_choose_family);
		headview = (HeadLayout) findViewById(R.id.headLayout);
		listview = (PageListView) findViewById(R.id.family_listview);
		headview.setBackTitle("选择家人");
		headview.setBackBtnVisable();
		headview.setRightOnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Family_SearchDialog searchDialog = new Family_SearchDialog(FamilyListAct.this);
                searchDialog.show();
			}
		});
		// Copies the window size into F's static fields before the list builds its rows.
		F.Fwidth=MWindows.width;
		F.Fhight=MWindows.height;
		listview.setLoadData(new PageListView.PageRun() {

			@Override
			public void run(int page) {
				mPage=page;
				if(loaddelay){
					dataLoadByDelay(null);
					loaddelay=false;
				}
				else dataLoad();
			}
		});
		listview.setLoadView(new FootLoadingShow(this));
		// Starts paging at page 1, which calls the PageRun above.
		listview.start(1);
	}
	@Override
	public void disposeMessage(Son son) throws Exception {
		if ("friendsfilter".equals(son.metod)) {
			Data_Friends_Filter sondata = (Data_Friends_Filter) son.build;
			if (sondata.done.equals("true")) {
				/********数据转换**********/
				if (data.size() > 0)
					data.clear();
				// Each pass takes up to three people and advances i past the ones it used. For
				// example, 7 people give rows [0,1,2], [3,4,5] and [6], and 5 people give [0,1,2]
				// and [3,4].
				for (int i = 0; i < sondata.peoplelist.size(); i++) {
					Data_Friends_Filter.PeopleData[] resultArry;
					if (i + 2 < sondata.peoplelist.size()) {
						resultArry = new Data_Friends_Filter.PeopleData[3];
						resultArry[0] = sondata.peoplelist.get(i);
						resultArry[1] = sondata.peoplelist.get(i + 1);
						resultArry[2] = sondata.peoplelist.get(i + 2);
						i++;
						i++;
					} else if (i + 1 < sondata.peoplelist.size()) {
						resultArry = new Data_Friends_Filter.PeopleData[2];
						resultArry[0] = sondata.peoplelist.get(i);
						resultArry[1] = sondata.peoplelist.get(i + 1);
						i++;
					} else {
						resultArry = new Data_Friends_Filter.PeopleData[1];
						resultArry[0] = sondata.peoplelist.get(i);
					}
					data.add(resultArry);
				}
				listview.addData(new MMemoAddPeopleAdapter(this,data));
				// Called after addData, so the list ends the page once the new rows are in place.
				listview.endPage();
			}
			else Toast.makeText(this, sondata.msg, Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void dataLoad(int[] types) {
			loadData(new Updateone[]{new Updateone2jsonc("friendsfilter",
					new String[][] { { "methodId", "friendsfilter" },
							{ "userid", F.getUserInfo(this).getFamily_no() },
							{ "password", F.getUserInfo(this).getPassword() },
							{"type","2"}})});
	}

	

}
