/*
 * Shows each list entry, an array of PeopleData, as one ItemMAddPeople row, reusing the recycled
 * row when the list passes one.
 */
package com.beltevik.mobile.lmkh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mdx.mobile.adapter.MAdapter;
import com.beltevik.mobile.lmkh.jsonclass.Data_Friends_Filter.PeopleData;
import com.beltevik.mobile.lmkh.widget.ItemMAddPeople;

import java.util.List;

public class MAddPeopleAdapter extends MAdapter<PeopleData[]> {

	public MAddPeopleAdapter(Context context,
			List<PeopleData[]> list) {
		super(context, list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PeopleData[] app = get(position);
		if (convertView == null) {
			convertView = new ItemMAddPeople(getContext());
		}
		((ItemMAddPeople)convertView).set(app);
		return convertView;
	}

}
