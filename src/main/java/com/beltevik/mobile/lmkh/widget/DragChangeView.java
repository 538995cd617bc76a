/*
 * Combines a ViewPager with a bottom row of flag images that follows the current page. A single
 * Runnable, mover, reposts itself on the view's handler every 3000 ms while autoMove is on and the
 * view is attached; attaching and detaching start and stop it. Page callbacks keep dragging up to
 * date and redraw the flags, which setAdapter builds one per page. Icons and radius are read in
 * setAdapter, so set them first.
 */
package com.beltevik.mobile.lmkh.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Image banner: pages from the adapter, a row of flag icons at the bottom, and (while on screen)
 * a move to the next page every 3 s. Move type 1: while the user drags, the flag of the page the
 * drag is heading to shows the move icon.
 */
public class DragChangeView extends FrameLayout implements ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private LinearLayout flags;
	private PagerAdapter adapter;
	private boolean autoMove;
	/**
	 * True only while the pager reports SCROLL_STATE_DRAGGING; settling after the user lets go
	 * clears it.
	 */
	private boolean dragging;
	private int noCurrIcon, currIcon, moveIcon, radius, moveType;
	private Handler handler = new Handler();
	private Runnable mover = new Runnable() {
		@Override
		public void run() {
			// Skips the move when there is at most one page or the user is dragging, but still
			// reposts, so the loop keeps running.
			if (adapter != null && adapter.getCount() > 1 && !dragging) {
				// Wraps to the first page: with 3 pages, page 2 moves to (2 + 1) % 3 = 0.
				pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount());
			}
			handler.postDelayed(this, 3000);
		}
	};

	public DragChangeView(Context context) {
		super(context);
		pager = new ViewPager(context);
		pager.setOnPageChangeListener(this);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		flags = new LinearLayout(context);
		flags.setGravity(Gravity.CENTER);
		addView(flags, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	/**
	 * Always removes a pending mover first, so at most one is queued. A new one is posted only
	 * when attached, because getWindowToken is null otherwise; onAttachedToWindow calls this again
	 * to start the loop then.
	 */
	public void setAutoMove(boolean autoMove) {
		this.autoMove = autoMove;
		handler.removeCallbacks(mover);
		if (autoMove && getWindowToken() != null) {
			handler.postDelayed(mover, 3000);
		}
	}

	public void setNoCurrIcon(int noCurrIcon) {
		this.noCurrIcon = noCurrIcon;
	}

	public void setCurrIcon(int currIcon) {
		this.currIcon = currIcon;
	}

	public void setMoveIcon(int moveIcon) {
		this.moveIcon = moveIcon;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setMoveType(int moveType) {
		this.moveType = moveType;
	}

	public void setAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
		pager.setAdapter(adapter);
		flags.removeAllViews();
		// Flag size is the diameter 2 * radius in dp, converted to pixels: radius 4 at density 2.0
		// gives 16 px, with 4 px side margins and 8 px above and below.
		int size = (int) (2 * radius * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 4, size / 2, size / 4, size / 2);
			flags.addView(new ImageView(getContext()), lp);
		}
		// Page 0 starts highlighted with currIcon.
		showFlags(0, currIcon);
	}

	private void showFlags(int index, int icon) {
		for (int i = 0; i < flags.getChildCount(); i++) {
			((ImageView) flags.getChildAt(i)).setImageResource(i == index ? icon : noCurrIcon);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setAutoMove(autoMove);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(mover);
		super.onDetachedFromWindow();
	}

	/**
	 * Ignored while dragging so the move icon from onPageScrolled stays; the idle state redraws
	 * the flags anyway.
	 */
	@Override
	public void onPageSelected(int position) {
		if (!dragging) {
			showFlags(position, currIcon);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		dragging = state == ViewPager.SCROLL_STATE_DRAGGING;
		// On idle the flags always show the settled page with currIcon.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			showFlags(pager.getCurrentItem(), currIcon);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// With moveType 1 the flag nearest the drag shows moveIcon: position 2 at offset 0.7 marks
		// flag 3, and at offset 0.3 marks flag 2.
		if (dragging && moveType == 1) {
			showFlags(positionOffset > 0.5f ? position + 1 : position, moveIcon);
		}
	}
}
