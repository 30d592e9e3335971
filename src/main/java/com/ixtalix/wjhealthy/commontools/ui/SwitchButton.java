/*
 * Draws a two-state switch in onDraw from isChecked and isEnabled alone, with no drawables, and
 * sizes itself to 50 by 30 dp plus padding.
 */
package com.ixtalix.wjhealthy.commontools.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch: a rounded track, blue when checked and grey when not, with a white knob at the
 * right or left end. A click toggles it, and setChecked tells the OnCheckedChangeListener too.
 */
public class SwitchButton extends CompoundButton {

	private static final int COLOR_ON = 0xFF2196F3;
	private static final int COLOR_OFF = 0xFFBDBDBD;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF track = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Makes touches produce clicks, which CompoundButton turns into toggles.
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// For example, at density 2 it asks for 100 by 60 px plus padding; an AT_MOST spec caps
		// this and an EXACTLY spec replaces it.
		int width = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		float radius = track.height() / 2;
		paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		// This must follow setColor, which also sets alpha. The later setColor(WHITE) brings alpha
		// back to 255, so the knob stays opaque when disabled.
		paint.setAlpha(isEnabled() ? 255 : 120);
		canvas.drawRoundRect(track, radius, radius, paint);
		// The knob is 2 dp smaller than half the track height, which leaves a rim of track around
		// it.
		float knob = radius - 2 * getResources().getDisplayMetrics().density;
		// The knob centre sits one radius in from the right or left end.
		float cx = isChecked() ? track.right - radius : track.left + radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, track.centerY(), knob, paint);
	}
}
