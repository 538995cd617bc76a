/*
 * Shows a horizontally paging banner of ad images with a row of indicator dots beneath it. setData
 * builds one image page per AdData item, hands the pages to a ViewPagerAdapter, registers this
 * view as the page-change listener and rebuilds the dots, after which every page change disables
 * the matching dot to mark it as current. start runs a caller-supplied TimerTask after one second
 * and then every three seconds until finish cancels it, and next steps the pager through
 * currentIndex, wrapping back to the first page.
 */
package com.beltevik.mobile.lmkh.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mdx.mobile.widget.MImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.family.WebViewAct;
import com.beltevik.mobile.lmkh.adapter.ViewPagerAdapter;
import com.beltevik.mobile.lmkh.jsonclass.Data_Family;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RChangeView extends LinearLayout implements ViewPager.OnPageChangeListener {
	private LayoutInflater inflater;
	private ViewPager viewPager;
	private List<View> mViews;
	/**
	 * Set by setData and shared by page building, dot creation, click lookup and next; it stays
	 * null until setData runs, which is why next checks it.
	 */
	private List<Data_Family.AdData> dataSource;
	/**
	 * Holds the item under the page that was showing at the last click.
	 */
	protected Data_Family.AdData msg_citem;
	/**
	 * Holds at most one live timer, because start cancels any earlier one before creating a new
	 * one.
	 */
	private Timer timer;
	/**
	 * The page next will show; initDots resets it to 0, and swipes or dot clicks do not change it.
	 */
	private int currentIndex = 0;
	/**
	 * One dot per data item; the disabled dot marks the current page and all others stay enabled.
	 */
	private ImageView[] dots;
	private LinearLayout pagedots;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@SuppressLint("NewApi")
	public RChangeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_view();
	}

	public RChangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_view();
	}

	public RChangeView(Context context) {
		super(context);
		init_view();
	}

	/**
	 * Inflates change_view into this layout first, so the pager and dot container can be found
	 * among its children.
	 */
	private void init_view() {
		inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.change_view, this);
		this.viewPager = (ViewPager) findViewById(R.id.viewPagerView);
		pagedots = (LinearLayout) findViewById(R.id.pagedots);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * A cancelled Timer cannot be reused, so a fresh one is built each time; each call also needs
	 * a fresh TimerTask, since Timer rejects a task that was already scheduled.
	 */
	public void start(TimerTask timeTask) {
		if (this.timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timer.schedule(timeTask, 1000, 3000);
	}

	/**
	 * Calling this again, or before start, does nothing.
	 */
	public void finish() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Order matters: addView must fill mViews before the adapter is built from it, and initDots
	 * needs the same list to size the dots; returns this so calls can be chained.
	 */
	public RChangeView setData(List<Data_Family.AdData> msg_datas) {

		// 将要开始播放的集合保存

		this.dataSource = msg_datas;

		// 开始绑定资源与适配器

		addView();

		viewPager.setAdapter(new ViewPagerAdapter(mViews));

		// ViewPager添加选择监听

		viewPager.setOnPageChangeListener(this);

		// 初始化展示指标

		initDots();

		return this;

	}

	private void addView() {
		mViews = new ArrayList<View>();
		// Every page shares one size, full width by half that height, so a width of 720 gives 720
		// by 360.
		LayoutParams lp = new LayoutParams(F.Fwidth, F.Fwidth / 2);
		for (int i = 0; i < this.dataSource.size(); i++) {
			MImageView imageView = (MImageView) inflater.inflate(R.layout.changeviewitem,
					null);
			imageLoader.displayImage(dataSource.get(i).imageurl, imageView);
			imageView.setLayoutParams(lp);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the pager's current item instead of the loop index, so the tap opens
					// whichever item is showing; WebViewAct starts only when that item has a
					// non-empty url, receiving url and title as extras.
					msg_citem = dataSource.get(viewPager.getCurrentItem());
					if (null != msg_citem.url && !"".equals(msg_citem.url)) {
						Intent intent = new Intent(getContext(),
								WebViewAct.class);
						intent.putExtra("url", msg_citem.url);
						intent.putExtra("title", msg_citem.title);
						getContext().startActivity(intent);
					}
				}

			});
			mViews.add(imageView);
		}
	}

	/*
	 * 初始化展示点的方法
	 */

	private void initDots() {
		// Clears the old dots so that calling setData again does not append a second row.
		pagedots.removeAllViews();

		dots = new ImageView[dataSource.size()];

		for (int i = 0; i < dataSource.size(); i++) {

			// Each dot is 100 px wide, wraps its height, is centred vertically and gets 5 px
			// padding on every side.
			LayoutParams mParams = new LayoutParams(100,

			LayoutParams.WRAP_CONTENT);

			mParams.gravity = Gravity.CENTER_VERTICAL;

			ImageView iv = new ImageView(getContext());

			iv.setLayoutParams(mParams);

			iv.setImageDrawable(getResources().getDrawable(
					R.drawable.rchange_view));

			iv.setPadding(5, 5, 5, 5);

			iv.setClickable(true);

			pagedots.addView(iv, i);

			// 获得每一个当前的item

			dots[i] = (ImageView) pagedots.getChildAt(i);

			// 初始都设置成true

			dots[i].setEnabled(true);

			dots[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The tag holds the dot's index; it is set just after this listener is
					// attached, before any click can arrive.
					int position = (Integer) v.getTag();

					setCurView(position);

					setCurDot(position);

				}

			});

			// 为每一个dots添加标签，用来设置点击事件

			dots[i].setTag(i);

		}

		// 设置当前默认第一个为选中状态

		currentIndex = 0;

		// With an empty list there are no dots, so nothing is marked as selected.
		if (dots.length > 0) {
			dots[currentIndex].setEnabled(false);
		}

	}

	/*
	 * 设置当前的item
	 */

	private void setCurView(int position) {

		// Out-of-range positions are ignored, leaving the pager where it is.
		if (position < 0 || position >= dataSource.size()) {

			return;

		}

		viewPager.setCurrentItem(position);

	}

	/*
	 * 选中当前点
	 */

	private void setCurDot(int positon) {
		// Re-enables every dot and then disables the chosen one; the position must be a valid
		// index into dots.
		for (ImageView dot : dots) {
			dot.setEnabled(true);
		}
		// 设置当前的position选中

		dots[positon].setEnabled(false);

	}

	/**
	 * Swipes, dot clicks and next all land here through the pager, so the dots follow every page
	 * change.
	 */
	@Override
	public void onPageSelected(int position) {
		// 设置当前的点
		setCurDot(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Shows currentIndex and then advances it, wrapping at the end: with 3 items, successive calls
	 * show pages 0, 1, 2, 0, and the first call leaves page 0 in place.
	 */
	public void next() {
		if (dataSource != null && dataSource.size() > 0
				&& currentIndex >= 0 && currentIndex < dataSource.size()) {
			viewPager.setCurrentItem(currentIndex);
			currentIndex = (currentIndex == dataSource.size() - 1) ? 0
					: currentIndex + 1;
		}
	}

}
