/*
 * Expandable list that passes every touch to a RefreshLoadHelper before the list's own dispatch.
 * The helper calls back refresh(), which forwards to the listener and reports whether one was set,
 * and load(), which always reports false. The public setters and onRefreshComplete only forward to
 * the helper.
 */
package com.ixtalix.wjhealthy.commontools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * ExpandableListView with AutoListView's pull-down refresh header. It has no load listener, so its
 * footer never loads.
 */
public class AutoExpandedListView extends ExpandableListView {

	private OnRefreshListener onRefreshListener;
	private RefreshLoadHelper helper;

	public AutoExpandedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		helper = new RefreshLoadHelper(this) {
			@Override
			boolean refresh() {
				// Without a listener it reports false instead of starting anything.
				if (onRefreshListener == null) {
					return false;
				}
				onRefreshListener.onRefresh();
				return true;
			}

			@Override
			boolean load() {
				return false;
			}
		};
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		// The list keeps no refresh state of its own; the helper holds it.
		helper.onRefreshComplete();
	}

	public void setLoadEnable(boolean loadEnable) {
		helper.setLoadEnable(loadEnable);
	}

	public void setRefreshEnable(boolean refreshEnable) {
		helper.setRefreshEnable(refreshEnable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The helper's result is ignored, so it only observes: the list still scrolls and handles
		// every event as usual.
		helper.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
