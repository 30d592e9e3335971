package com.ixtalix.wjhealthy.gesture.weiget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 gesture pad: nine points in a square as wide as the view, with a GestureDrawline over
 * them. isVerify true checks the drawing against passWord (checkedSuccess/checkedFail); false
 * reports it through onGestureCodeInput.
 */
public class GestureContentView extends ViewGroup {

	private List<GesturePoint> points = new ArrayList<GesturePoint>();
	private GestureDrawline drawline;

	public GestureContentView(Context context, boolean isVerify, String passWord,
			GestureDrawline.GestureCallBack callBack) {
		super(context);
		// Numbered 1-9 in add order. onLayout puts index i at row i/3 and column i%3, so the
		// numbering runs row by row.
		for (int i = 1; i <= 9; i++) {
			GesturePoint point = new GesturePoint(context, i);
			points.add(point);
			addView(point);
		}
		drawline = new GestureDrawline(context, points, isVerify, passWord, callBack);
		// Added last, so it is drawn over the points and gets touches across the whole pad.
		addView(drawline);
	}

	/** Adds the pad to parent, filling its width. */
	public void setParentView(ViewGroup parent) {
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Keeps the drawing (in red after a failed check) for delayMillis, then clears the pad. */
	public void clearDrawlineState(long delayMillis) {
		drawline.clearDrawlineState(delayMillis);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// With no width limit, the pad takes the screen width.
			width = getResources().getDisplayMetrics().widthPixels;
		}
		int height = width;
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			// Height is at most the width unless an EXACTLY spec forces it below.
			height = Math.min(width, MeasureSpec.getSize(heightMeasureSpec));
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
		int side = Math.min(width, height);
		// Each point is 3/5 of a cell: side 900 gives cells of 300 and points of 180.
		int pointSize = side / 3 * 3 / 5;
		int pointSpec = MeasureSpec.makeMeasureSpec(pointSize, MeasureSpec.EXACTLY);
		for (GesturePoint point : points) {
			point.measure(pointSpec, pointSpec);
		}
		drawline.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int side = Math.min(width, height);
		int cell = side / 3;
		// The square grid is centred in any space left over in either direction.
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		for (int i = 0; i < points.size(); i++) {
			View point = points.get(i);
			int size = point.getMeasuredWidth();
			int x = left + cell * (i % 3) + (cell - size) / 2;
			int y = top + cell * (i / 3) + (cell - size) / 2;
			point.layout(x, y, x + size, y + size);
		}
		drawline.layout(0, 0, width, height);
	}
}
