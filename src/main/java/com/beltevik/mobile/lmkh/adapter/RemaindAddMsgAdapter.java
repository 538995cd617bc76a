/*
 * Shows addMsgData entries as Item_AddMsg rows from a list kept in mList, so mNotify can swap the
 * data and refresh can edit one entry's state in place.
 */
package com.beltevik.mobile.lmkh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mdx.mobile.adapter.MAdapter;
import com.beltevik.mobile.lmkh.jsonclass.Data_Remaind_addmsglist.addMsgData;
import com.beltevik.mobile.lmkh.widget.Item_AddMsg;

import java.util.List;

public class RemaindAddMsgAdapter extends MAdapter<addMsgData> {
	private List<addMsgData> mList;
	public RemaindAddMsgAdapter(Context context, List<addMsgData> list) {
		super(context, list);
		mList=list;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

		@Override
		public addMsgData get(int ind) {
			return mList.get(ind);
		}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		addMsgData addmsgadta = get(position);
		if (convertView == null) {
			convertView = new Item_AddMsg(getContext());
		}
		((Item_AddMsg) convertView).setRname(addmsgadta.rname);
		((Item_AddMsg) convertView).setRfamilyno(addmsgadta.rfamilyno);
		((Item_AddMsg) convertView).setAddmsgimage(addmsgadta.rimageurl);
		((Item_AddMsg) convertView).setRtype(addmsgadta.rstate,addmsgadta.rtype);
		((Item_AddMsg) convertView).setIndex(position, this);
		return convertView;
	}
	/**
	 * Writes value into rstate of the entry at index in mList and redraws, so getView then passes
	 * the new state to setRtype; index must lie within mList.
	 */
	public void refresh(int index, String value){
		get(index).rstate = value; 
		notifyDataSetChanged();
	}
	public void mNotify(List<addMsgData>list){
		this.mList=list;
		notifyDataSetChanged();
	}
}
