package com.ixtalix.wjhealthy.commontools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView with a pull-down refresh header and a load-more footer. The header is a real header
 * row, so item positions start at 1. Pages are 10 rows: setResultSize with fewer than 10 ends the
 * loading.
 */
public class AutoListView extends ListView {

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	private RefreshLoadHelper helper;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		helper = new RefreshLoadHelper(this) {
			@Override
			boolean refresh() {
				// Returns false when nobody listens, and true once the refresh has been handed to
				// the listener.
				if (onRefreshListener == null) {
					return false;
				}
				onRefreshListener.onRefresh();
				return true;
			}

			@Override
			boolean load() {
				// Returns false when nobody listens, and true once loading the next page has been
				// handed to the listener.
				if (onLoadListener == null) {
					return false;
				}
				onLoadListener.onLoad();
				return true;
			}
		};
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void onRefreshComplete() {
		helper.onRefreshComplete();
	}

	public void onLoadComplete() {
		helper.onLoadComplete();
	}

	/** Rows of the page just received: 0 shows "no data", fewer than 10 "all loaded". */
	public void setResultSize(int resultSize) {
		// The helper decides from this count whether the footer still offers more.
		helper.setResultSize(resultSize);
	}

	public void setLoadEnable(boolean loadEnable) {
		helper.setLoadEnable(loadEnable);
	}

	public void setRefreshEnable(boolean refreshEnable) {
		helper.setRefreshEnable(refreshEnable);
	}

	/** Hides the footer until the next setResultSize. */
	public void removeFooter() {
		helper.removeFooter();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The helper sees every touch to track the pull, and the event still reaches the list
		// afterwards.
		helper.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
