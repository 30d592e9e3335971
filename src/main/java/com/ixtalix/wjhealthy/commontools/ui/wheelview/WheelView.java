/*
 * Draws a vertical picker from an adapter's item views without adding them as children: each
 * visible row is measured, laid out and drawn by translating the canvas from the centre row by the
 * row height plus scrollingOffset. Dragging feeds pixel deltas to doScroll, which folds whole row
 * heights into currentItem and keeps the remainder as the offset. On release a Scroller either
 * flings, feeding deltas through computeScroll, or justify animates the nearest row to the centre.
 * Change listeners fire on each scroll step that moves the current row; scroll listeners fire when
 * a drag passes the touch slop and again when the snap ends.
 */
package com.ixtalix.wjhealthy.commontools.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.ixtalix.wjhealthy.commontools.ui.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：画出适配器中当前项及其上下可见的项，手指拖动或抛动后停在最近的一项上。
 * 当前项改变时通知OnWheelChangedListener，滚动开始和结束时通知OnWheelScrollListener。
 */
public class WheelView extends View {

	/** 高度为wrap_content时显示的项数 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Length in ms of the snap animation that justify starts.
	 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	/** 内容相对当前项的像素偏移，正值表示向下拖动 */
	private int scrollingOffset;
	/**
	 * 0 means not yet measured; setViewAdapter resets it so that the next getItemHeight measures
	 * the new adapter's first item.
	 */
	private int itemHeight;
	/**
	 * Views kept for reuse, one slot per row position around the centre row, and handed back to
	 * the adapter as convert views.
	 */
	private View[] itemViews = new View[0];

	/**
	 * Set once a drag passes the touch slop and cleared by finishScrolling or stopScrolling; it
	 * pairs onScrollingStarted with onScrollingFinished.
	 */
	private boolean isScrollingPerformed;
	/**
	 * Only one Scroller animation runs at a time, and these two flags tell computeScroll whether
	 * it is a fling or a snap.
	 */
	private boolean flinging;
	private boolean justifying;
	private float lastTouchY;
	/**
	 * Scroller position at the previous step, so that each step hands doScroll only the change.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minFlingVelocity;

	private Paint linePaint = new Paint();
	private Paint shadePaint = new Paint();

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		linePaint.setColor(0xFFBDBDBD);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		shadePaint.setColor(0x99FFFFFF);
	}

	/**
	 * 设置适配器。当前项保持不变，超出新适配器范围时取最后一项。
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// These views came from the previous adapter and are not reused.
		itemViews = new View[0];
		stopScrolling();
		int count = getItemsCount();
		if (currentItem >= count) {
			// With an empty adapter this gives 0; no listener is told of this change.
			currentItem = Math.max(0, count - 1);
		}
		itemHeight = 0;
		// The measured height depends on the item height, so layout is redone.
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项（不带动画），超出范围的索引被忽略。
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount() || index == currentItem) {
			return;
		}
		// Clears any offset and running animation so that the new item sits exactly at the centre.
		stopScrolling();
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	/** 项高取第一项的测量高度；没有项时取40dp */
	private int getItemHeight() {
		if (itemHeight == 0) {
			// The first item, measured with no limits, sets the height of every row.
			View first = getItemsCount() > 0 ? viewAdapter.getItem(0, null, null) : null;
			if (first != null) {
				first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = first.getMeasuredHeight();
			}
			if (itemHeight <= 0) {
				itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, 40 px rows give 200 px plus padding; an exact height from the parent wins
		// through resolveSize.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int height = getItemHeight();
		int width = getWidth();
		// Vertical centre of the padded area, where the current row is drawn.
		int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		int count = getItemsCount();
		// Rows drawn on each side: the view height over the row height, halved, plus 2, so that
		// partial rows at the edges stay covered while the wheel is offset. A 200 px view with 40
		// px rows gives 4, so 9 slots.
		int half = (getHeight() / height) / 2 + 2;
		// The slot array is rebuilt only when that count changes, and rebuilding drops the
		// reusable views.
		if (itemViews.length != half * 2 + 1) {
			itemViews = new View[half * 2 + 1];
		}
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			// Rows past either end are skipped, which leaves blank space above the first item or
			// below the last.
			if (index < 0 || index >= count) {
				continue;
			}
			// The view that this slot held last time is offered back for reuse.
			View item = viewAdapter.getItem(index, itemViews[i + half], null);
			itemViews[i + half] = item;
			if (item == null) {
				continue;
			}
			// Each row is sized to the full width and one row height and drawn in place; the views
			// are never attached to the view tree.
			item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			item.layout(0, 0, width, height);
			canvas.save();
			// Row i sits i row heights from the centre row, shifted by the drag offset.
			canvas.translate(0, center - height / 2 + i * height + scrollingOffset);
			item.draw(canvas);
			canvas.restore();
		}
		// 选中区域上下画线，其余区域蒙上半透明白色
		int top = center - height / 2;
		int bottom = top + height;
		canvas.drawRect(0, 0, width, top, shadePaint);
		canvas.drawRect(0, bottom, width, getHeight(), shadePaint);
		canvas.drawLine(0, top, width, top, linePaint);
		canvas.drawLine(0, bottom, width, bottom, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are consumed even when disabled or empty, so they do not pass on to views behind.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			scroller.forceFinished(true);
			flinging = false;
			justifying = false;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			// Small moves are ignored until the slop is passed; after that every move scrolls.
			if (!isScrollingPerformed && Math.abs(delta) < touchSlop) {
				break;
			}
			if (!isScrollingPerformed) {
				isScrollingPerformed = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			doScroll(delta);
			// Only the whole pixels that were consumed are added, so fractions carry over into the
			// next move.
			lastTouchY += delta;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in px per second.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			// The tracker is recycled here, and a new one is obtained on the next event.
			velocityTracker = null;
			// A tap without a drag changes nothing.
			if (!isScrollingPerformed) {
				break;
			}
			// A fast release flings. The Scroller starts at 0 with wide bounds, and computeScroll
			// turns its positions into deltas.
			if (Math.abs(velocity) > minFlingVelocity) {
				flinging = true;
				lastScrollY = 0;
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	/** 按像素滚动，越过整项时改变当前项；到两端时停住 */
	private void doScroll(int delta) {
		int height = getItemHeight();
		int count = getItemsCount();
		// Example with 40 px rows: offset 0 plus a 90 px drag gives shift 2, two items earlier,
		// with 10 px left. A drag of -90 gives shift -2 with -10 left, since integer division
		// truncates towards zero.
		scrollingOffset += delta;
		int shift = scrollingOffset / height;
		int index = currentItem - shift;
		// At either end, only the rows that exist are crossed.
		if (index < 0) {
			index = 0;
			shift = currentItem;
		} else if (index >= count) {
			index = count - 1;
			shift = currentItem - index;
		}
		scrollingOffset -= shift * height;
		// A drag past the first or last item is held at zero offset, and a running fling is ended
		// there; computeScroll then snaps.
		if ((index == 0 && scrollingOffset > 0) || (index == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
			if (flinging) {
				scroller.forceFinished(true);
			}
		}
		if (index != currentItem) {
			// Called once per step even when a step crosses several rows, with the old and new
			// index.
			changeCurrentItem(index);
		}
		invalidate();
	}

	/** 滚动停下后把最近的一项对齐到中间 */
	private void justify() {
		int height = getItemHeight();
		// The leftover offset is less than one row. Example with 40 px rows: offset 25 moves on to
		// the previous item with dy 15, while offset 10 goes back with dy -10. At the first or
		// last item the wheel always goes back.
		int dy = -scrollingOffset;
		if (scrollingOffset > height / 2 && currentItem > 0) {
			dy = height - scrollingOffset;
		} else if (scrollingOffset < -height / 2 && currentItem < getItemsCount() - 1) {
			dy = -height - scrollingOffset;
		}
		// Already aligned, so the scroll ends at once.
		if (dy == 0) {
			finishScrolling();
			return;
		}
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, dy, JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called on every draw; it acts only while a fling or a snap is running.
		if (!flinging && !justifying) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// Asks for another frame so that the animation keeps stepping.
			postInvalidate();
		} else if (justifying) {
			finishScrolling();
		} else {
			flinging = false;
			justify();
		}
	}

	private void finishScrolling() {
		justifying = false;
		scrollingOffset = 0;
		invalidate();
		// Listeners hear the end only if a drag that passed the slop is still recorded.
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/** 停掉正在进行的滚动（不通知监听器） */
	private void stopScrolling() {
		scroller.forceFinished(true);
		flinging = false;
		justifying = false;
		isScrollingPerformed = false;
		scrollingOffset = 0;
	}
}
