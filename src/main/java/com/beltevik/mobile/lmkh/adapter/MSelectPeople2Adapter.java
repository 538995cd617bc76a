/*
 * Binds each array of PeopleData from the list to an ItemMSelectPeople2 row, making a new row only
 * when no recycled view is offered.
 */
package com.beltevik.mobile.lmkh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mdx.mobile.adapter.MAdapter;
import com.beltevik.mobile.lmkh.jsonclass.Data_PeopleList.PeopleData;
import com.beltevik.mobile.lmkh.widget.ItemMSelectPeople2;

import java.util.List;

public class MSelectPeople2Adapter extends MAdapter<PeopleData[]> {

	public MSelectPeople2Adapter(Context context,
			List<PeopleData[]> list,boolean isEdit) {
		super(context, list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PeopleData[] app = get(position);
		if (convertView == null) {
			 convertView= new ItemMSelectPeople2(getContext());
		}
		((ItemMSelectPeople2)convertView).set(app);
		return convertView;
	}


}
