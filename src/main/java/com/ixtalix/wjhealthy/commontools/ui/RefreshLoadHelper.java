/*
 * Turns touch events into a pull-to-refresh gesture, and idle scroll events into load-more
 * requests, for one ListView, changing the header padding and footer text to match. The header
 * moves through DONE, PULL, RELEASE and REFRESHING: onTouchEvent drives the first three and calls
 * refresh() on release, and onRefreshComplete brings it back to DONE. The footer runs on its own:
 * setResultSize shows it and records whether the last page was short, onScrollStateChanged calls
 * load() when the list rests at its end, and onLoadComplete resets the text. Touches reach the
 * helper only through calls to onTouchEvent, because the constructor registers it only as the
 * scroll listener.
 */
package com.ixtalix.wjhealthy.commontools.ui;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;

/**
 * Pull-down refresh header and load-more footer of AutoListView and AutoExpandedListView. The
 * header is a real header view, so list positions start at 1; the footer shows nothing until the
 * first setResultSize.
 */
abstract class RefreshLoadHelper implements AbsListView.OnScrollListener {

	/** Page size of the paged services (limit=10): a shorter page means all is loaded. */
	static final int PAGE_SIZE = 10;

	/**
	 * Header states. REFRESHING blocks all touch handling until onRefreshComplete, or a refresh()
	 * that returns false, moves it back to DONE.
	 */
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	/** The header follows the finger at a third of its travel. */
	private static final int RATIO = 3;

	private ListView listView;
	private View header;
	private TextView headerText;
	private ProgressBar headerProgress;
	private int headerHeight;
	private View footerRow;
	private TextView footerText;
	private ProgressBar footerProgress;

	private int state = DONE;
	/**
	 * Finger Y where the pull began, or -1 when no pull is being tracked.
	 */
	private float startY = -1;
	private boolean refreshEnable = true;
	private boolean loadEnable = true;
	private boolean loading;
	/**
	 * Set when a page shorter than PAGE_SIZE arrives, and it stops further loads until a later
	 * setResultSize clears it.
	 */
	private boolean loadFull;
	private boolean footerShown;
	private int resultSize;

	RefreshLoadHelper(ListView listView) {
		this.listView = listView;
		LayoutInflater inflater = LayoutInflater.from(listView.getContext());
		header = inflater.inflate(R.layout.auto_list_status, listView, false);
		headerText = (TextView) header.findViewById(R.id.auto_list_text);
		headerProgress = (ProgressBar) header.findViewById(R.id.auto_list_progress);
		// Measuring with spec 0 (UNSPECIFIED) gives the header's natural height, which later
		// becomes the negative top padding that hides it.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		View footer = inflater.inflate(R.layout.auto_list_status, listView, false);
		footerRow = footer.findViewById(R.id.auto_list_row);
		footerText = (TextView) footer.findViewById(R.id.auto_list_text);
		footerProgress = (ProgressBar) footer.findViewById(R.id.auto_list_progress);
		// Only the inner row is hidden, so the footer stays in the list as an empty item until
		// setResultSize shows the row.
		footerRow.setVisibility(View.GONE);
		// Called before the header is added, so it starts hidden above the list.
		setState(DONE);
		listView.addHeaderView(header, null, false);
		listView.addFooterView(footer, null, false);
		listView.setOnScrollListener(this);
	}

	/** Hands a refresh to the list's listener; false when there is none. */
	abstract boolean refresh();

	/** Hands a load to the list's listener; false when there is none. */
	abstract boolean load();

	void onTouchEvent(MotionEvent ev) {
		if (!refreshEnable || state == REFRESHING) {
			return;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A drag that starts mid-list is not a pull; tracking begins only when the list is at
			// its top.
			startY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0) {
				if (!atTop()) {
					break;
				}
				// If the list reaches its top during the drag, the pull starts from this point
				// instead of from the down event.
				startY = ev.getY();
			}
			// The cast applies to the distance before the division. A 150 px drag gives 50, which
			// with a 60 px header is PULL with top padding -10. A drag of 180 px or more gives
			// RELEASE with the header fully shown, and further travel grows its top padding.
			int pulled = (int) (ev.getY() - startY) / RATIO;
			if (pulled <= 0) {
				if (state != DONE) {
					setState(DONE);
				}
				break;
			}
			setState(pulled >= headerHeight ? RELEASE : PULL);
			setHeaderTop(pulled - headerHeight);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == RELEASE) {
				setState(REFRESHING);
				// With no listener nothing would call onRefreshComplete, so the header drops back
				// at once.
				if (!refresh()) {
					setState(DONE);
				}
			} else if (state == PULL) {
				setState(DONE);
			}
			break;
		}
	}

	void onRefreshComplete() {
		// Ignored unless refreshing, so a late call cannot collapse a header the user is dragging.
		if (state == REFRESHING) {
			setState(DONE);
		}
	}

	void onLoadComplete() {
		loading = false;
		// The text comes from the last setResultSize.
		showResultText();
	}

	/** Tells the footer how many rows the last page brought: 0 none, fewer than 10 the end. */
	void setResultSize(int size) {
		resultSize = size;
		// Examples: 10 gives the load-more text, 7 the all-loaded text and 0 the no-data text; 0
		// also counts as the end.
		loadFull = size < PAGE_SIZE;
		showResultText();
		// With loading disabled, the footer stays hidden even after a result.
		showFooter(loadEnable);
	}

	void setLoadEnable(boolean enable) {
		loadEnable = enable;
		if (!enable) {
			showFooter(false);
		}
	}

	void setRefreshEnable(boolean enable) {
		refreshEnable = enable;
		// A running refresh keeps its header until onRefreshComplete.
		if (!enable && state != REFRESHING) {
			setState(DONE);
		}
	}

	/** Hides the footer until the next setResultSize. */
	void removeFooter() {
		showFooter(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Header and footer both count in getCount, so this holds only when the footer is the last
		// visible item, that is, when scrolling has stopped at the very end.
		if (scrollState == SCROLL_STATE_IDLE && footerShown && loadEnable && !loading && !loadFull
				&& state != REFRESHING && view.getLastVisiblePosition() == view.getCount() - 1) {
			loading = true;
			footerText.setText("正在加载...");
			footerProgress.setVisibility(View.VISIBLE);
			// With no listener the footer is reset at once, and because loading goes back to
			// false, a later stop at the end tries again.
			if (!load()) {
				onLoadComplete();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private boolean atTop() {
		// Position 0 is the header. The list is at its top when that item is first and not
		// scrolled up past the top padding, or when there are no children.
		return listView.getFirstVisiblePosition() == 0
				&& (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	private void showResultText() {
		footerProgress.setVisibility(View.GONE);
		if (resultSize == 0) {
			footerText.setText("暂无数据");
		} else if (loadFull) {
			footerText.setText("已全部加载");
		} else {
			footerText.setText("上拉加载更多");
		}
	}

	private void showFooter(boolean show) {
		footerShown = show;
		footerRow.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void setHeaderTop(int top) {
		// Negative top padding pulls the header up out of sight: -headerHeight hides it fully and
		// 0 shows it fully.
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}

	private void setState(int newState) {
		state = newState;
		switch (newState) {
		case DONE:
			setHeaderTop(-headerHeight);
			headerProgress.setVisibility(View.GONE);
			headerText.setText("下拉刷新");
			break;
		case PULL:
			headerText.setText("下拉刷新");
			break;
		case RELEASE:
			headerText.setText("松开刷新");
			break;
		case REFRESHING:
			setHeaderTop(0);
			headerProgress.setVisibility(View.VISIBLE);
			headerText.setText("正在刷新...");
			break;
		}
	}
}
