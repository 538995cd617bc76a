/*
 * Binds each list entry, an array of PeopleData, to an ItemMemoSelectPeople row, creating a row
 * only when no recycled view is given.
 */
package com.beltevik.mobile.lmkh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mdx.mobile.adapter.MAdapter;
import com.beltevik.mobile.lmkh.jsonclass.Data_Friends_Filter.PeopleData;
import com.beltevik.mobile.lmkh.widget.ItemMemoSelectPeople;

import java.util.List;

public class MMemoAddPeopleAdapter extends MAdapter<PeopleData[]> {

	public MMemoAddPeopleAdapter(Context context,
			List<PeopleData[]> list) {
		super(context, list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PeopleData[] app = get(position);
		if (convertView == null) {
			convertView = new ItemMemoSelectPeople(getContext());
		}
		((ItemMemoSelectPeople)convertView).set(app);
		return convertView;
	}


}
