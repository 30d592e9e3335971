/*
 * Replaces RatingBar's drawing. onDraw splits the padded width into one cell per star, builds each
 * mark's outline with buildPath, fills it from the left in proportion to the rating, and then
 * strokes it. The two setters change the shape or the outline and call invalidate so the next draw
 * uses the new value.
 */
package com.ixtalix.wjhealthy.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * RatingBar that draws its own marks: stars with the given number of points (a circle below 3),
 * outlined with the given stroke width and filled up to the rating.
 */
public class FlexibleRatingBar extends RatingBar {

	private static final int COLOR_FILL = 0xFFFF9800;
	private static final int COLOR_EMPTY = 0xFFBDBDBD;

	private int polygonVertices = 5;
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public FlexibleRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint.setColor(COLOR_FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		// The default outline is 2dp, turned into pixels by the screen density.
		strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/** Points of each star; below 3 the marks are circles. */
	public void setPolygonVertices(int polygonVertices) {
		this.polygonVertices = polygonVertices;
		invalidate();
	}

	/** Outline width in pixels. */
	public void setStrokeWidth(int strokeWidth) {
		strokePaint.setStrokeWidth(strokeWidth);
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int stars = getNumStars();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) stars;
		float cellHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// The full stroke width is taken off the radius. Example: 480 px of content width and 5
		// stars give 96 px cells; with 60 px of height and a 4 px stroke, the radius is min(96,
		// 60)/2 - 4 = 26.
		float radius = Math.min(cellWidth, cellHeight) / 2 - strokePaint.getStrokeWidth();
		for (int i = 0; i < stars; i++) {
			float cx = left + cellWidth * (i + 0.5f);
			float cy = top + cellHeight / 2;
			buildPath(cx, cy, radius);
			// The share of this star to fill, clamped to 0..1. A rating of 3.5 gives 1 for stars 0
			// to 2, 0.5 for star 3 (clipped to its left half) and 0 for star 4, which gets only
			// the grey outline.
			float fill = Math.max(0, Math.min(1, getRating() - i));
			if (fill > 0) {
				// save/restore keeps this clip from cutting off the stars drawn after it.
				canvas.save();
				canvas.clipRect(cx - radius, cy - radius, cx - radius + 2 * radius * fill, cy + radius);
				canvas.drawPath(path, fillPaint);
				canvas.restore();
			}
			strokePaint.setColor(fill > 0 ? COLOR_FILL : COLOR_EMPTY);
			canvas.drawPath(path, strokePaint);
		}
	}

	private void buildPath(float cx, float cy, float radius) {
		path.reset();
		if (polygonVertices < 3) {
			path.addCircle(cx, cy, radius, Path.Direction.CW);
			return;
		}
		// Vertices alternate between the tip radius and 0.45 of it, one every PI/n starting from
		// the top, so 5 points make 10 vertices 36 degrees apart.
		int points = polygonVertices * 2;
		for (int k = 0; k < points; k++) {
			double angle = -Math.PI / 2 + Math.PI * k / polygonVertices;
			float r = k % 2 == 0 ? radius : radius * 0.45f;
			float x = cx + (float) (r * Math.cos(angle));
			float y = cy + (float) (r * Math.sin(angle));
			if (k == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		path.close();
	}
}
