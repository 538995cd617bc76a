/*
 * Shows one system message row with a time, the content, an image passed to MImageView.setObj and
 * a colored type badge chosen by setSysmsgtype().
 */
package com.beltevik.mobile.lmkh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mdx.mobile.widget.MImageView;
import com.beltevik.mobile.lmkh.R;

public class Item_SysMsg extends LinearLayout {
	TextView sysmsgtime;
	TextView sysmsgcontent;
	Button sysmsgtype;
	MImageView sysmsgimage;

	public Item_SysMsg(Context context, AttributeSet attrs) {
		super(context, attrs);
		initview();
	}

	public Item_SysMsg(Context context) {
		super(context);
		initview();
	}

	public void initview() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_sysmsg, this);
		sysmsgtime = (TextView) findViewById(R.id.sysmsgtime);
		sysmsgcontent = (TextView) findViewById(R.id.sysmsgcontent);
		sysmsgtype= (Button) findViewById(R.id.sysmsgtype);
		sysmsgimage = (MImageView) findViewById(R.id.sysmsgimage);
	}

	public void setSysmsgtime(String string) {
		sysmsgtime.setText(string);
	}

	public void setSysmsgcontent(String string) {
		sysmsgcontent.setText(string);
	}

	public void setSysmsgimage(String string) {
		// The image is handed to MImageView's own setObj rather than to ImageLoader.
		sysmsgimage.setObj(string);
	}

	/**
	 * "0" gives the orange range-alert badge, "1" the yellow location-alert badge and any other
	 * value the blue system-notice badge, e.g. "7" shows the system notice. The string must not be
	 * null, since equals is called on it.
	 */
	public void setSysmsgtype(String string) {
		if(string.equals("0")){
			sysmsgtype.setText("范围提醒");
			sysmsgtype.setBackgroundResource(R.color.remaind_orange);
		}else if(string.equals("1")){
			sysmsgtype.setText("定位提醒");
			sysmsgtype.setBackgroundResource(R.color.remaind_yellow);
		}else{
			sysmsgtype.setText("系统通知");
			sysmsgtype.setBackgroundResource(R.color.remaind_blue);
			
		}
	}
}
