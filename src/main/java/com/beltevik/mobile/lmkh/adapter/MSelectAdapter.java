/*
 * Shows arrays of PeopleData as ItemMSelect rows from a list it also holds itself, so mNotify can
 * replace the data later.
 */
package com.beltevik.mobile.lmkh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mdx.mobile.adapter.MAdapter;
import com.beltevik.mobile.lmkh.jsonclass.Data_Family.PeopleData;
import com.beltevik.mobile.lmkh.widget.ItemMSelect;

import java.util.List;

public class MSelectAdapter extends MAdapter<PeopleData[]> {
	/**
	 * getCount and get read this field rather than the list given to super, so after mNotify the
	 * new list alone drives the rows.
	 */
	private List<PeopleData[]> mList;
	public MSelectAdapter(Context context,
			List<PeopleData[]> list) {
		super(context, list);
		mList = list;
	}
	@Override
	public int getCount() {
		return mList.size();
	}
	@Override
	public PeopleData[] get(int ind) {
		return mList.get(ind);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PeopleData[] app = get(position);
		if (convertView == null) {
			convertView = new ItemMSelect(getContext());
		}
		((ItemMSelect)convertView).set(app);
		return convertView;
	}
	
	/**
	 * Swaps the reference and redraws; the passed list is used as is, and an empty one yields zero
	 * rows.
	 */
	public void mNotify(List<PeopleData[]>list){
		this.mList=list;
		this.notifyDataSetChanged();
	}

}
