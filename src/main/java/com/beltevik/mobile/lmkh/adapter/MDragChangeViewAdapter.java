/*
 * Pager adapter that gives DragChangeView one image page per ad entry.
 */
package com.beltevik.mobile.lmkh.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.beltevik.mobile.lmkh.jsonclass.Data_Family;

import java.util.List;

/**
 * One picture per ad for DragChangeView.
 */
public class MDragChangeViewAdapter extends PagerAdapter {
	private List<Data_Family.AdData> adlist;
	private Context context;

	public MDragChangeViewAdapter(List<Data_Family.AdData> adlist, Context context) {
		this.adlist = adlist;
		this.context = context;
	}

	/**
	 * Reads the list size live, so changes to the list need notifyDataSetChanged on this adapter.
	 */
	@Override
	public int getCount() {
		return adlist.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Makes a new ImageView on every call, stretches it to fill the page with FIT_XY and fills it
	 * later from the ad's imageurl through the shared ImageLoader. The view itself is returned as
	 * the page key, which is why isViewFromObject compares by identity.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(adlist.get(position).imageurl, image);
		container.addView(image);
		return image;
	}

	/**
	 * Removing the view is enough because nothing reuses it; instantiateItem builds a fresh one
	 * when the page returns.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
