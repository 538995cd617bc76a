/*
 * Shows a paged list of entries from the "remaind_addmsglist" request, and forwards agree and
 * refuse actions from the list as "agreecare" and "refusecare" requests. PageListView page
 * requests and resume() both end in dataLoad. A null types array sends the list request, and an
 * action code sends an action. disposeMsg turns message types -3 to 3 into action codes 0 to 5 and
 * stores the id in applyID first. disposeMessage builds the adapter once and refreshes it
 * afterwards, using isOnResum to tell the two cases apart. RemaindListAg calls clear() after a
 * delete; it filters the last stored response.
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
import com.beltevik.mobile.lmkh.adapter.RemaindAddMsgAdapter;
import com.beltevik.mobile.lmkh.jsonclass.Data_Remaind_addmsglist;
import com.beltevik.mobile.lmkh.jsonclass.Data_Result;
import com.beltevik.mobile.lmkh.utils.http.Updateone2jsonc;
import com.beltevik.mobile.lmkh.widget.FootLoadingShow;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

import java.util.ArrayList;

public class AddRemaindAct extends MActivity {
	HeadLayout headview;
	PageListView listview;

	private ImageView iv_nondata;
	/**
	 * loaddelay is true only until the first page request; that request goes through
	 * dataLoadByDelay, and every later page goes through dataLoad.
	 */
	boolean loaddelay = true, firstload = true;
	int mPage;
	private RemaindAddMsgAdapter adapter;
	String applyID;
	/**
	 * Stays false until the first successful list response builds the adapter. While it is true,
	 * later responses refresh that adapter with mNotify instead of adding another one. Message 0
	 * sets it back to false.
	 */
	private boolean isOnResum = false;

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.frame_remaind_add);
		setId("AddRemaindAct");
		headview = (HeadLayout) findViewById(R.id.headLayout);
		headview.setTitleText("添加提醒");
		listview = (PageListView) findViewById(R.id.addmsg_listview);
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
		// After a 1000 ms delay this reloads the list: a null types array makes dataLoad send the
		// list request rather than an action.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dataLoad(null);
			}
		}, 1000);
	}

	@Override
	public void disposeMsg(int type, Object obj) {
		super.disposeMsg(type, obj);
		// Negative types refuse and positive types agree, and the size 1, 2 or 3 picks request
		// type "2", "1" or "0". For example, type -2 becomes action code 3, which is refusecare
		// with type "1". obj must be the String id, and it is stored in applyID before dataLoad
		// reads it.
		switch (type) {
		case -3:
			applyID = (String) obj;
			dataLoad(new int[] { 5 });
			break;
		case -2:
			applyID = (String) obj;
			dataLoad(new int[] { 3 });
			break;
		case -1:
			applyID = (String) obj;
			dataLoad(new int[] { 1 });
			break;
		case 1:
			applyID = (String) obj;
			dataLoad(new int[] { 0 });
			break;
		case 2:
			applyID = (String) obj;
			dataLoad(new int[] { 2 });
			break;
		case 3:
			applyID = (String) obj;
			dataLoad(new int[] { 4 });
			break;
		case 0:
			// Empties the list and resets isOnResum, so the next list response creates a fresh
			// adapter.
			iv_nondata.setVisibility(View.VISIBLE);
			listview.setAdapter(null);
			isOnResum = false;
			break;
		}
	}

	/**
	 * Kept as a field because clear() filters the most recent list response.
	 */
	private Data_Remaind_addmsglist sondata;

	@Override
	public void disposeMessage(Son son) throws Exception {
		if (son.mgetmethod.equals("remaind_addmsglist")) {
			sondata = (Data_Remaind_addmsglist) son.build;
			if (sondata.done.equals("true")) {
				if (isOnResum == true) {
					adapter.mNotify(sondata.addmsglist);
				} else {
					adapter = new RemaindAddMsgAdapter(this, sondata.addmsglist);
					listview.addData(adapter);
					isOnResum = true;
				}
				// A response with fewer than F.Per_Page entries stops further page requests.
				if (sondata.addmsglist.size() < F.Per_Page) {
					listview.endPage();
				}
				iv_nondata
						.setVisibility(sondata.addmsglist.size() == 0 ? View.VISIBLE
								: View.INVISIBLE);
			} else {
				iv_nondata.setVisibility(View.VISIBLE);
				Toast.makeText(this, sondata.msg, Toast.LENGTH_SHORT).show();
			}
		}
		// Agree and refuse responses only show the server message; the list is not reloaded here.
		if (son.mgetmethod.equals("agreecare")) {
			Data_Result son_result = (Data_Result) son.build;
			Toast.makeText(this, son_result.msg, Toast.LENGTH_SHORT).show();
		}
		if (son.mgetmethod.equals("refusecare")) {
			Data_Result son_result = (Data_Result) son.build;
			Toast.makeText(this, son_result.msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void dataLoad(int[] types) {
		if (types == null) {
			loadData(new Updateone[] { new Updateone2jsonc("remaind_addmsglist",
					new String[][] { { "methodId", "remaind_addmsglist" },
							{ "user_name",
									F.getUserInfo(AddRemaindAct.this)
											.getFamily_no() },
							{ "password",
									F.getUserInfo(AddRemaindAct.this)
											.getPassword() }, }) });
		} else {
			// Codes 0 to 5 come from disposeMsg. Even codes send agreecare and odd codes send
			// refusecare, each with applyID as careid. Any other code sends nothing.
			switch (types[0]) {
			case 0:
				loadData(new Updateone[] { new Updateone2jsonc(
						"agreecare",
						new String[][] {
								{ "methodId", "agreecare" },
								{ "user_name",
										F.getUserInfo(AddRemaindAct.this)
												.getFamily_no() },
								{ "password",
										F.getUserInfo(AddRemaindAct.this)
												.getPassword() },
								{ "careid", applyID }, { "type", "2" }, }) });
				break;
			case 1:
				loadData(new Updateone[] { new Updateone2jsonc(
						"refusecare",
						new String[][] {
								{ "methodId", "refusecare" },
								{ "user_name",
										F.getUserInfo(AddRemaindAct.this)
												.getFamily_no() },
								{ "password",
										F.getUserInfo(AddRemaindAct.this)
												.getPassword() },
								{ "careid", applyID }, { "type", "2" }, }) });
				break;
			case 2:
				loadData(new Updateone[] { new Updateone2jsonc(
						"agreecare",
						new String[][] {
								{ "methodId", "agreecare" },
								{ "user_name",
										F.getUserInfo(AddRemaindAct.this)
												.getFamily_no() },
								{ "password",
										F.getUserInfo(AddRemaindAct.this)
												.getPassword() },
								{ "careid", applyID }, { "type", "1" }, }) });
				break;
			case 3:
				loadData(new Updateone[] { new Updateone2jsonc(
						"refusecare",
						new String[][] {
								{ "methodId", "refusecare" },
								{ "user_name",
										F.getUserInfo(AddRemaindAct.this)
												.getFamily_no() },
								{ "password",
										F.getUserInfo(AddRemaindAct.this)
												.getPassword() },
								{ "careid", applyID }, { "type", "1" }, }) });
				break;
			case 4:
				loadData(new Updateone[] { new Updateone2jsonc(
						"agreecare",
						new String[][] {
								{ "methodId", "agreecare" },
								{ "user_name",
										F.getUserInfo(AddRemaindAct.this)
												.getFamily_no() },
								{ "password",
										F.getUserInfo(AddRemaindAct.this)
												.getPassword() },
								{ "careid", applyID }, { "type", "0" }, }) });
				break;
			case 5:
				loadData(new Updateone[] { new Updateone2jsonc(
						"refusecare",
						new String[][] {
								{ "methodId", "refusecare" },
								{ "user_name",
										F.getUserInfo(AddRemaindAct.this)
												.getFamily_no() },
								{ "password",
										F.getUserInfo(AddRemaindAct.this)
												.getPassword() },
								{ "careid", applyID }, { "type", "0" }, }) });
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Rebuilds the list from the last response, keeping only entries whose rstate is "0". The
	 * empty image is hidden with GONE when any remain. sondata is left unchanged and isOnResum is
	 * not touched, so a later list response may go to mNotify on this new adapter.
	 */
	public void clear() {
		ArrayList<Data_Remaind_addmsglist.addMsgData> last_data = new ArrayList<Data_Remaind_addmsglist.addMsgData>();
		for (Data_Remaind_addmsglist.addMsgData data : sondata.addmsglist) {
			if ("0".equals(data.rstate)) {
				last_data.add(data);
			}
		}
		listview.setAdapter(null);
		iv_nondata.setVisibility(last_data.size() > 0 ? View.GONE
				: View.VISIBLE);
		adapter = new RemaindAddMsgAdapter(this, last_data);
		listview.setAdapter(adapter);
	}
}
