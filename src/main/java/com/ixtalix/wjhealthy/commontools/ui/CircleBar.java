package com.ixtalix.wjhealthy.commontools.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.utils.DensityUtil;

/**
 * A step ring view. initStep sets the goal and today's count, then BarAnimation grows the arc and
 * the number from zero over 1000 ms. setWalkStep jumps straight to a new count without animating.
 * onDraw paints three concentric circles, a clockwise progress arc from twelve o'clock, the count
 * centred, the label "步数" above it and "目标：" with the goal below.
 */
public class CircleBar extends View {

	/**
	 * Target arc sweep in degrees, which the animation moves mProgressAni toward.
	 */
	private float mProgress = 0;
	/**
	 * Sweep in degrees actually drawn by onDraw.
	 */
	private float mProgressAni;
	private int mWalkStep;
	/**
	 * Step number actually drawn, lagging mWalkStep during the animation.
	 */
	private int mWalkStepAni;
	/**
	 * Goal step count, and the divisor for the sweep. While it is 0 the float division gives
	 * Infinity or NaN.
	 */
	private int max;

	private Paint mDefaultCirclePaint;
	private Paint mProgresssPaint;
	private Paint mInnerCirclePaint;
	private Paint mInsideCirclePaint;
	private RectF mProgressRecf = new RectF();
	private int mStokeWidth;

	private TextPaint textPaint1;
	private Paint textPaint;

	private int mTextSize;
	private int mTextSize1;
	private int mDistance;

	private BarAnimation anim;

	public CircleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mTextSize = DensityUtil.dip2px(22);// 进度条内文字大小
		mTextSize1 = DensityUtil.dip2px(20);// 进度条内文字大小
		mDistance = DensityUtil.dip2px(30);
		mDefaultCirclePaint = new Paint();
		mStokeWidth = DensityUtil.dip2px(20);
		mDefaultCirclePaint.setColor(getResources().getColor(
				android.R.color.background_light));
		mDefaultCirclePaint.setStrokeWidth(mStokeWidth);
		mDefaultCirclePaint.setStyle(Paint.Style.STROKE);
		mDefaultCirclePaint.setAntiAlias(true);
		mDefaultCirclePaint.setShadowLayer(20, 1, 1, Color.LTGRAY);

		mProgresssPaint = new Paint();
		mProgresssPaint.setColor(Color.rgb(89, 199, 250));
		mProgresssPaint.setStrokeWidth(mStokeWidth);
		mProgresssPaint.setStyle(Paint.Style.STROKE);
		mProgresssPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgresssPaint.setAntiAlias(true);

		mInsideCirclePaint = new Paint();
		mInsideCirclePaint.setStrokeWidth(mStokeWidth / 2);
		mInsideCirclePaint.setStyle(Paint.Style.STROKE);
		mInsideCirclePaint.setColor(getResources().getColor(
				R.color.background));
		mInsideCirclePaint.setStrokeCap(Paint.Cap.ROUND);
		mInsideCirclePaint.setAntiAlias(true);
		mInsideCirclePaint.setShadowLayer(2, 1, 1, Color.DKGRAY);

		mInnerCirclePaint = new Paint();
		mInnerCirclePaint.setColor(getResources().getColor(R.color.white));
		mInnerCirclePaint.setStyle(Paint.Style.FILL);
		mInnerCirclePaint.setAntiAlias(true);
		mInnerCirclePaint.setStrokeWidth(DensityUtil.dip2px(5));
		mInnerCirclePaint.setShadowLayer(5, 1, 1, Color.BLACK);
		// Software rendering is needed so the shadow layers set on the circle paints are drawn.
		setLayerType(LAYER_TYPE_SOFTWARE, null);

		textPaint = new Paint(Paint.LINEAR_TEXT_FLAG);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.parseColor("#6DCAEC"));
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setTextAlign(Paint.Align.LEFT);//左对齐
		textPaint.setTextSize(mTextSize);

		textPaint1 = new TextPaint(Paint.LINEAR_TEXT_FLAG);
		textPaint1.setAntiAlias(true);
		textPaint1.setColor(Color.parseColor("#a1a3a6"));
		textPaint1.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint1.setTextAlign(Paint.Align.LEFT);
		textPaint1.setTextSize(mTextSize1);

		anim = new BarAnimation();
		anim.setDuration(1000);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerY = this.getHeight() / 2;
		int centerX = this.getWidth() / 2;
		// Uses the smaller half-dimension, so the rings fit a non-square view.
		int radius = centerY < centerX ? centerY : centerX;
		// White disc inset by two stroke widths, with the grey background ring one stroke in and a
		// thinner ring 5dp outside the disc.
		canvas.drawCircle(centerX, centerY, radius - mStokeWidth * 2,
				mInnerCirclePaint);
		canvas.drawCircle(centerX, centerY, radius - mStokeWidth,
				mDefaultCirclePaint);
		canvas.drawCircle(centerX, centerY, radius - mStokeWidth * 2
				+ DensityUtil.dip2px(5), mInsideCirclePaint);
		// The arc's box is inset by one stroke width, so the arc lies on the background ring.
		mProgressRecf.top = centerY - radius + mStokeWidth;
		mProgressRecf.bottom = centerY + radius - mStokeWidth;
		mProgressRecf.left = centerX - radius + mStokeWidth;
		mProgressRecf.right = centerX + radius - mStokeWidth;
		// -90 degrees is twelve o'clock and positive sweep runs clockwise. A sweep of 360 or more
		// draws the whole ring.
		canvas.drawArc(mProgressRecf, -90, mProgressAni, false, mProgresssPaint);
		Rect bounds = new Rect();
		String text = String.valueOf(mWalkStepAni);
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		float x = mProgressRecf.centerX();
		float y = mProgressRecf.centerY();
		// Centred horizontally by half its measured width, with the baseline half the text height
		// below centre so the digits sit vertically centred.
		canvas.drawText(text,
				(x - textPaint.measureText(text) / 2),
				bounds.height() / 2 + y, textPaint);
		String text1 = "步数";
		textPaint1.getTextBounds(text1, 0, text1.length(), bounds);
		canvas.drawText(text1,
				x - textPaint1.measureText(text1) / 2, y
				- mDistance, textPaint1);
		String text2 = "目标：" + max;
		textPaint1.getTextBounds(text2, 0, text2.length(), bounds);
		// bounds now holds this line's height, which puts the goal line's baseline that far plus
		// mDistance below centre.
		canvas.drawText(text2, x - textPaint1.measureText(text2) / 2, bounds.height()
				+ y + mDistance, textPaint1);

		super.onDraw(canvas);
	}

	/**
	 * Sets the drawn values directly. With max 10000, a step count of 6000 gives 6000 / 10000 ×
	 * 360 = 216 degrees.
	 */
	public void setWalkStep(int step) {
		mWalkStepAni = step;
		mProgressAni = Float.valueOf(step) / Float.valueOf(max) * 360;
		this.postInvalidate();
	}

	/**
	 * Must come before setWalkStep, which divides by max. It stores the targets and restarts the
	 * 1000 ms animation from zero.
	 */
	public void initStep(int step, int maxStep){
		max = maxStep;
		mWalkStep = step;
		mProgress = Float.valueOf(step) / Float.valueOf(max) * 360;
		startAnimation();
	}
	
	public void startAnimation() {
		startAnimation(anim);
	}
	
	public class BarAnimation extends Animation {
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// interpolatedTime runs from 0 to 1. At 0.5 with 216 degrees and 6000 steps this draws
			// 108 degrees and 3000 steps, the int cast dropping any fraction.
			if (interpolatedTime < 1.0f) {
				mProgressAni = mProgress * interpolatedTime;
				mWalkStepAni = (int)(mWalkStep * interpolatedTime);
			} else {
				// The last frame uses the exact targets, so truncation never leaves the final
				// count short.
				mProgressAni = mProgress;
				mWalkStepAni = mWalkStep;
			}
			postInvalidate();
		}
	}
}
