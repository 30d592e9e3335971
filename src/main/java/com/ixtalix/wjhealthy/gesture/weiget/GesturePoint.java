package com.ixtalix.wjhealthy.gesture.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.ixtalix.wjhealthy.gesture.constant.PointState;

/**
 * One of the nine points of the gesture pad: a ring, with a filled centre once selected; grey when
 * NORMAL, blue when SELECTED, red when ERROR (PointState).
 */
class GesturePoint extends View {

	private static final int COLOR_NORMAL = 0xFF999999;
	private static final int COLOR_SELECTED = 0xFF2196F3;
	private static final int COLOR_ERROR = 0xFFE53935;

	/** Number of the point in the gesture code, 1 to 9 row by row */
	final int num;
	private int state = PointState.NORMAL;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GesturePoint(Context context, int num) {
		super(context);
		this.num = num;
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	int getState() {
		return state;
	}

	void setState(int state) {
		this.state = state;
		invalidate();
	}

	float centerX() {
		// In the pad's coordinates, the same ones GestureDrawline's touch events use, since it
		// spans the pad from 0,0.
		return (getLeft() + getRight()) / 2f;
	}

	float centerY() {
		return (getTop() + getBottom()) / 2f;
	}

	/** Whether (x, y), in the pad's coordinates, falls on this point */
	boolean contains(float x, float y) {
		float dx = x - centerX();
		float dy = y - centerY();
		float r = getWidth() / 2f;
		// The hit area is the circle inscribed in the view: a 180 px point answers within 90 px of
		// its centre.
		return dx * dx + dy * dy <= r * r;
	}

	int color() {
		return state == PointState.ERROR ? COLOR_ERROR : (state == PointState.SELECTED ? COLOR_SELECTED : COLOR_NORMAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = getWidth() / 2f;
		paint.setColor(color());
		paint.setStyle(Paint.Style.STROKE);
		// The ring is inset by the stroke width so its edge is not clipped.
		canvas.drawCircle(r, getHeight() / 2f, r - paint.getStrokeWidth(), paint);
		if (state != PointState.NORMAL) {
			paint.setStyle(Paint.Style.FILL);
			// The filled centre is a third of the radius.
			canvas.drawCircle(r, getHeight() / 2f, r / 3, paint);
		}
	}
}
