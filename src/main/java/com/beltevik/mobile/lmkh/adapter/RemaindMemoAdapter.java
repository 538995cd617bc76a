/*
 * Shows memo messages as Item_MemoMsg rows, filling name, time, content and image from each entry;
 * the list lives in mlist so mNotify can replace it.
 */
package com.beltevik.mobile.lmkh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mdx.mobile.adapter.MAdapter;
import com.beltevik.mobile.lmkh.jsonclass.Data_Remaind_memomsglist.momeMsgData;
import com.beltevik.mobile.lmkh.widget.Item_MemoMsg;

import java.util.List;

public class RemaindMemoAdapter extends MAdapter<momeMsgData> {
	/**
	 * getCount and get read this field instead of the list given to super, so once mNotify runs
	 * only the new list is shown.
	 */
	private List<momeMsgData> mlist;
	public RemaindMemoAdapter(Context context, List<momeMsgData> list) {
		super(context, list);
		mlist=list;
	}
	@Override
	public int getCount() {
		return mlist.size();
	}

		@Override
		public momeMsgData get(int ind) {
			return mlist.get(ind);
		}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		momeMsgData memoData = get(position);
		if (convertView == null) {
			convertView = new Item_MemoMsg(getContext());
		}
		((Item_MemoMsg) convertView).setMemomsgname(memoData.tname);
		((Item_MemoMsg) convertView).setMemomsgtime(memoData.add_time);
		((Item_MemoMsg) convertView).setMemomsgcontent(memoData.tcontent);
		((Item_MemoMsg) convertView).setMemomsgimage(memoData.timageurl);
		return convertView;
	}
	/**
	 * Replacing mlist and then notifying redraws every row from the new list.
	 */
	public void mNotify(List<momeMsgData>list){
		this.mlist=list;
		notifyDataSetChanged();
	}
}
