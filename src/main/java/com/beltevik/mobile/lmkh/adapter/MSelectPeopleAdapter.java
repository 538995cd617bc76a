/*
 * Shows each array of PeopleData in the list as an ItemMSelectPeople row, building a row only when
 * the list has none to recycle.
 */
package com.beltevik.mobile.lmkh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mdx.mobile.adapter.MAdapter;
import com.beltevik.mobile.lmkh.jsonclass.Data_PeopleList.PeopleData;
import com.beltevik.mobile.lmkh.widget.ItemMSelectPeople;

import java.util.List;

public class MSelectPeopleAdapter extends MAdapter<PeopleData[]> {

	public MSelectPeopleAdapter(Context context,
			List<PeopleData[]> list,boolean isEdit) {
		super(context, list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PeopleData[] app = get(position);
		if (convertView == null) {
			 convertView= new ItemMSelectPeople(getContext());
		}
		((ItemMSelectPeople)convertView).set(app);
		return convertView;
	}


}
