/*
 * Shows system messages from the list given to super as Item_SysMsg rows, reusing a recycled row
 * when one is passed.
 */
package com.beltevik.mobile.lmkh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mdx.mobile.adapter.MAdapter;
import com.beltevik.mobile.lmkh.jsonclass.Data_Remaind_syslist;
import com.beltevik.mobile.lmkh.jsonclass.Data_Remaind_syslist.SysData;
import com.beltevik.mobile.lmkh.widget.Item_SysMsg;

import java.util.List;

public class RemaindSysAdapter extends MAdapter<Data_Remaind_syslist.SysData> {
	public RemaindSysAdapter(Context context, List<SysData> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SysData sysadta = get(position);
		if (convertView == null) {
			convertView = new Item_SysMsg(getContext());
		}
		((Item_SysMsg) convertView).setSysmsgtime(sysadta.msgtime);
		((Item_SysMsg) convertView).setSysmsgcontent(sysadta.msgcontent);
		((Item_SysMsg) convertView).setSysmsgtype(sysadta.msgtype);
		return convertView;
	}
}
