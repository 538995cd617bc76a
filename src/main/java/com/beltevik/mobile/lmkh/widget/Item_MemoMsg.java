/*
 * Shows one memo message row with a name, a time, the content text and an image loaded by URL.
 * Each setter writes straight to its view, and the image goes through the shared ImageLoader with
 * memory and disk caching.
 */
package com.beltevik.mobile.lmkh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mdx.mobile.widget.MImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.beltevik.mobile.lmkh.R;

public class Item_MemoMsg extends LinearLayout {
	TextView memomsgname;
	TextView memomsgtime;
	TextView memomsgcontent;
	MImageView memomsgimage;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public Item_MemoMsg(Context context, AttributeSet attrs) {
		super(context, attrs);
		initview();
	}

	public Item_MemoMsg(Context context) {
		super(context);
		initview();
	}

	public void initview() {
		// Inflated into this, so the findViewById calls below search the inflated children.
		LayoutInflater.from(getContext()).inflate(R.layout.item_memomsg, this);
		memomsgname = (TextView) findViewById(R.id.memomsgname);
		memomsgtime = (TextView) findViewById(R.id.memomsgtime);
		memomsgcontent = (TextView) findViewById(R.id.memomsgcontent);
		memomsgimage = (MImageView) findViewById(R.id.memomsgimage);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		imageLoader = ImageLoader.getInstance();
	}

	public void setMemomsgname(String string) {
		memomsgname.setText(string);
	}

	public void setMemomsgtime(String string) {
		memomsgtime.setText(string);
	}

	public void setMemomsgcontent(String string) {
		memomsgcontent.setText(string);
	}

	/**
	 * ImageLoader loads asynchronously, so the image appears once the load completes.
	 */
	public void setMemomsgimage(String imageurl) {
		imageLoader.displayImage(imageurl, memomsgimage, options);
	}

	
}
