package com.ixtalix.wjhealthy.commontools.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;

/**
 * Small badge (a red dot, or a count on it) drawn over a corner of a target view. Built with a
 * target, it puts the target and itself in a FrameLayout that takes the target's place; from XML
 * it is a plain badge whose visibility the row sets.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	/** Size of a target's badge in pixels, read by show(). */
	public int default_width;
	public int default_height;

	private int badgePosition = POSITION_TOP_RIGHT;
	private int marginHorizontal;
	private int marginVertical;
	private boolean hasTarget;

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BadgeView(Context context, View target) {
		super(context);
		init();
		applyTo(target);
	}

	private void init() {
		// An XML badge keeps the background set there; only a badge without one gets the red dot.
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.red_dot);
		}
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setIncludeFontPadding(false);
		// 10 dp rounded to whole pixels: 30 px at density 3, 15 px at density 1.5.
		default_width = default_height = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
	}

	private void applyTo(View target) {
		// The target must already have a parent. Its index and layout params pass to the new
		// FrameLayout.
		ViewGroup parent = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams params = target.getLayoutParams();
		int index = parent.indexOfChild(target);
		// Removed before being re-added, since a view can have only one parent.
		parent.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, params);
		// The target fills the container, and the badge is added last so it is drawn on top.
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this);
		hasTarget = true;
		// Hidden until show().
		setVisibility(View.GONE);
	}

	public void setBadgePosition(int position) {
		badgePosition = position;
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		marginHorizontal = horizontal;
		marginVertical = vertical;
	}

	public void show() {
		// Only a badge in its own container is positioned here; an XML badge keeps its layout
		// params.
		if (hasTarget) {
			int gravity;
			switch (badgePosition) {
			case POSITION_TOP_LEFT:
				gravity = Gravity.TOP | Gravity.LEFT;
				break;
			case POSITION_BOTTOM_LEFT:
				gravity = Gravity.BOTTOM | Gravity.LEFT;
				break;
			case POSITION_BOTTOM_RIGHT:
				gravity = Gravity.BOTTOM | Gravity.RIGHT;
				break;
			default:
				// Unknown positions fall back to the top right.
				gravity = Gravity.TOP | Gravity.RIGHT;
				break;
			}
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(default_width, default_height, gravity);
			// The same margins on both sides, so they apply whichever corner is chosen.
			params.setMargins(marginHorizontal, marginVertical, marginHorizontal, marginVertical);
			setLayoutParams(params);
		}
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
