/*
 * Pages are laid out side by side, each one view wide, and shown by moving the horizontal scroll
 * offset, either directly or through a Scroller animation. dispatchTouchEvent watches every event
 * to pause autoplay and to detect taps. onInterceptTouchEvent takes horizontal moves away from the
 * children, and onTouchEvent drags the pages and snaps to the nearest one on release. showPage is
 * the only place that moves current and animates to it. Adding or removing a page resets current
 * if it fell off the end and schedules a rebuild of the dots.
 */
package com.ixtalix.wjhealthy.commontools.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ixtalix.wjhealthy.R;

/**
 * Banner that shows its child views one page at a time, turns the page every few seconds and by
 * swiping, and keeps one dot per page in the dots layout it is given. A tap on a page that has no
 * click listener of its own goes to the OnItemClickListener with the page index.
 */
public class BannerLayout extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {

	/**
	 * In milliseconds; also the pause before autoplay resumes after a finger lifts.
	 */
	private static final long PLAY_INTERVAL = 4000;

	private Scroller scroller;
	private int touchSlop;
	/**
	 * Index of the page shown or being scrolled to, kept in 0..childCount-1 by showPage and
	 * pagesChanged.
	 */
	private int current;
	private float downX;
	private float downY;
	/**
	 * X of the previous move, so each move scrolls by the finger's change since then.
	 */
	private float lastX;
	private boolean dragging;
	/**
	 * Set once the finger passes the touch slop on either axis; a lift after that is not a tap.
	 */
	private boolean moved;
	private LinearLayout dotsLayout;
	private OnItemClickListener onItemClickListener;

	private final Runnable playNext = new Runnable() {
		@Override
		public void run() {
			if (getChildCount() > 1) {
				// With 3 pages, (2 + 1) % 3 = 0, so after the last page autoplay scrolls back to
				// the first.
				showPage((current + 1) % getChildCount());
			}
			// The runnable reposts itself, so the loop runs until removeCallbacks. With one page
			// it keeps rescheduling without moving.
			postDelayed(this, PLAY_INTERVAL);
		}
	};

	private final Runnable rebuildDots = new Runnable() {
		@Override
		public void run() {
			updateDots(true);
		}
	};

	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOnHierarchyChangeListener(this);
	}

	/** The layout whose dots follow the pages; it is refilled after the pages change. */
	public void setDotsLayout(LinearLayout dotsLayout) {
		this.dotsLayout = dotsLayout;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The first pass finds the tallest child; children of 120 and 180 px give height 180.
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			// The second pass forces every page to the final height, so all pages are equally
			// tall.
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans x from i * width; with width 1080, page 2 spans 2160..3240 and is
			// shown at scrollX 2160.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (!dragging && scroller.isFinished()) {
			// Re-aligns the scroll after a size change, but not during a drag or animation, where
			// it would jump.
			scrollTo(current * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			// Keeps computeScroll being called each frame until the Scroller finishes.
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			moved = false;
			// Autoplay stays paused from touch down until up or cancel reposts it, so a page never
			// turns under the finger.
			removeCallbacks(playNext);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
				moved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			View child = getChildAt(current);
			// The child at current may be the page still being scrolled to; children with their
			// own click listener handle the tap themselves.
			if (!moved && child != null && !child.hasOnClickListeners() && onItemClickListener != null) {
				onItemClickListener.onClick(current, child);
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// Up falls through to here, so both up and cancel restart the autoplay delay.
			postDelayed(playNext, PLAY_INTERVAL);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging && getChildCount() > 1) {
			float dx = Math.abs(ev.getX() - downX);
			// A drag starts only when horizontal travel passes the slop and exceeds vertical
			// travel (dx 30, dy 10, slop 16 starts one), so vertical scrolling stays with the
			// parent.
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				startDrag();
			}
		}
		// Once dragging, returning true takes the rest of the gesture away from the child.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Reached directly when no child took the down event; here horizontal slop alone
			// starts a drag.
			if (!dragging && getChildCount() > 1 && Math.abs(ev.getX() - downX) > touchSlop) {
				startDrag();
			}
			if (dragging) {
				int max = (getChildCount() - 1) * getWidth();
				// Moving the finger left raises scrollX: lastX 500 to 480 adds 20.
				int x = (int) (getScrollX() + lastX - ev.getX());
				// Clamped to 0..max, so a drag cannot go past the first or last page.
				scrollTo(Math.max(0, Math.min(max, x)), 0);
			}
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// Rounds to the nearest page: width 1080 and scrollX 1700 give (1700 + 540) / 1080
				// = 2. Math.max keeps a zero width from dividing by zero.
				int page = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
				showPage(page);
			}
			break;
		}
		// Returns true so the remaining events of the gesture arrive here.
		return true;
	}

	private void startDrag() {
		dragging = true;
		// Stops a running snap or autoplay scroll so the finger takes over from the current
		// offset.
		scroller.forceFinished(true);
		// lastX follows every move even before dragging, so resetting it makes the first drag step
		// include the travel since down.
		lastX = downX;
		if (getParent() != null) {
			// Keeps parents such as lists from taking the gesture while pages are dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void showPage(int page) {
		// With no children the upper bound is -1 and Math.max turns it into 0.
		current = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = current * getWidth() - getScrollX();
		// Animates for 400 ms from the current offset to the page's left edge.
		scroller.startScroll(getScrollX(), 0, dx, 0, 400);
		invalidate();
		updateDots(false);
	}

	private void updateDots(boolean rebuild) {
		if (dotsLayout == null) {
			return;
		}
		if (rebuild) {
			dotsLayout.removeAllViews();
			int margin = (int) (3 * getResources().getDisplayMetrics().density);
			for (int i = 0; i < getChildCount(); i++) {
				ImageView dot = new ImageView(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(margin, 0, margin, 0);
				dotsLayout.addView(dot, params);
			}
		}
		for (int i = 0; i < dotsLayout.getChildCount(); i++) {
			View dot = dotsLayout.getChildAt(i);
			// Only ImageView children are marked; other views in dotsLayout are left as they are.
			if (dot instanceof ImageView) {
				if (i == current) {
					// The selected dot is an 8 dp white circle built here; the others come from a
					// resource.
					GradientDrawable selected = new GradientDrawable();
					selected.setShape(GradientDrawable.OVAL);
					selected.setColor(Color.WHITE);
					int size = (int) (8 * getResources().getDisplayMetrics().density);
					selected.setSize(size, size);
					((ImageView) dot).setImageDrawable(selected);
				} else {
					((ImageView) dot).setImageResource(R.drawable.dot_unselected);
				}
			}
		}
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		pagesChanged();
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		pagesChanged();
	}

	/** Dots are rebuilt once after a run of additions and removals. */
	private void pagesChanged() {
		// If a removal left current past the last page, it jumps to the first page without
		// animation.
		if (current >= getChildCount()) {
			current = 0;
			scroller.forceFinished(true);
			scrollTo(0, 0);
		}
		// Dropping any pending rebuild before posting is what merges a burst of changes into one.
		removeCallbacks(rebuildDots);
		post(rebuildDots);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps a repeated attach from running two autoplay loops.
		removeCallbacks(playNext);
		postDelayed(playNext, PLAY_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Both posted runnables stop here, so neither runs once the view is detached.
		removeCallbacks(playNext);
		removeCallbacks(rebuildDots);
		super.onDetachedFromWindow();
	}

	public interface OnItemClickListener {
		void onClick(int index, View childview);
	}
}
