/*
 * Shows memo message entries from the list as Item_MemoRecord rows.
 */
package com.beltevik.mobile.lmkh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mdx.mobile.adapter.MAdapter;
import com.beltevik.mobile.lmkh.jsonclass.Data_Remaind_memomsglist.momeMsgData;
import com.beltevik.mobile.lmkh.widget.Item_MemoRecord;

import java.util.List;

public class MemoListAdapter extends MAdapter<momeMsgData> {
	
	public MemoListAdapter(Context context, List<momeMsgData> list) {
		super(context, list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored: every call builds a new Item_MemoRecord and fills it with
		// setData, so no row carries data over from another position.
		Item_MemoRecord memoRecord=new Item_MemoRecord(getContext());
		momeMsgData data = get(position);
		memoRecord.setData(data);
		return memoRecord;
	}
	
}
