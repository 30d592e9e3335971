/*
 * Clips the ImageView's normal drawing to a circle that is rebuilt whenever the view's size
 * changes.
 */
package com.ixtalix.wjhealthy.commontools.ui.roundedImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is drawn inside a circle (doctor avatars).
 */
public class RoundedImageView extends ImageView {

	private Path clip = new Path();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clipping to a path needs a software layer before API 18.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = w - getPaddingRight();
		float bottom = h - getPaddingBottom();
		// Half the shorter padded side: with a 100 by 80 view and no padding, the circle has
		// radius 40 and centre (50, 40).
		float radius = Math.min(right - left, bottom - top) / 2;
		// Clears the old circle so that resizes do not add a second shape to the path.
		clip.reset();
		clip.addCircle((left + right) / 2, (top + bottom) / 2, radius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore keep the clip from reaching later drawing on the same canvas.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
