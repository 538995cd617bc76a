// Stand-in for the com.mdx.mobile framework (not available): ListView that asks its PageRun for pages (start, reload, next page on scrolling to the end) until endPage().
package com.mdx.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mdx.mobile.adapter.MAdapter;

public class PageListView extends ListView {
	public interface PageRun {
		void run(int page);
	}

	private PageRun pageRun;
	private View loadView;
	private boolean footer;
	private int page = 1;
	private boolean ended;
	private boolean loading;
	private int scrollState;

	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (scrollState != SCROLL_STATE_IDLE && !ended && !loading && total > 0 && first + visible >= total) {
					page++;
					load();
				}
			}
		});
	}

	public void setLoadData(PageRun r) {
		pageRun = r;
	}

	public void setLoadView(View v) {
		if (footer) removeFooterView(loadView);
		loadView = v;
		footer = false;
		showFooter();
	}

	public void start(int page) {
		this.page = page;
		ended = false;
		showFooter();
		load();
	}

	public void reload() {
		start(1);
	}

	/** No more pages: hides the footer and stops paging. */
	public void endPage() {
		ended = true;
		loading = false;
		if (footer) {
			removeFooterView(loadView);
			footer = false;
		}
	}

	/** Shows the adapter of the page just loaded (each reply holds the whole list so far). */
	public void addData(MAdapter<?> a) {
		loading = false;
		int first = getFirstVisiblePosition();
		setAdapter(a);
		if (page > 1) setSelection(first);
	}

	private void showFooter() {
		if (loadView != null && !footer) {
			addFooterView(loadView, null, false);
			footer = true;
		}
	}

	private void load() {
		loading = true;
		if (pageRun != null) pageRun.run(page);
	}
}
