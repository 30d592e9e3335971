/*
 * Implements a two-option toggle: two equal TextViews side by side, where exactly one shows its
 * pressed background and color at a time. The constructor reads labels, drawables and colors from
 * the TwiceChoiceItem attributes. It wires each TextView's click to switch the visual state and
 * then call OnItemButtonClickListener, and it starts with the left option selected.
 * setLeftButtonOn and setRightButtonOn change only the visual state, so code can select an option
 * without triggering the listener.
 */
package com.ixtalix.wjhealthy.commontools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.utils.DensityUtil;

public class TwiceChoiceItem extends LinearLayout {
	TextView tvLeft;
	TextView tvRight;

	private String mLeftTextString;
	private String mRightTextString;

	private Drawable mLeftBackgroudNormal;
	private Drawable mLeftBackgroudPress;

	private Drawable mRightBackgroudNormal;
	private Drawable mRightBackgroudPress;

	private int mLeftTextColorNormal;
	private int mLeftTextColorPress;

	private int mRightTextColorNormal;
	private int mRightTextColorPress;
	
	/**
	 * Null until set. In that state, clicks still switch the selection but report nothing.
	 */
	private OnItemButtonClickListener buttonClickListener;

	public void setButtonClickListener(
			OnItemButtonClickListener buttonClickListener) {
		this.buttonClickListener = buttonClickListener;
	}

	/**
	 * super measures the children first, and then the item's own size is replaced. An EXACTLY spec
	 * keeps its size; any other mode falls back to 200dp wide and 40dp high. So wrap_content or an
	 * AT_MOST limit never changes the result.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int resultHeight = measureHeight(heightMeasureSpec);
		int resultWidth = measureWidth(widthMeasureSpec);
		setMeasuredDimension(resultWidth, resultHeight);
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = DensityUtil.dip2px(40);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = DensityUtil.dip2px(200);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	public TwiceChoiceItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.TwiceChoiceItem);

		mLeftTextString = ta.getString(R.styleable.TwiceChoiceItem_tci0_leftText);
		mRightTextString = ta.getString(R.styleable.TwiceChoiceItem_tci1_rightText);

		mLeftBackgroudNormal = ta
				.getDrawable(R.styleable.TwiceChoiceItem_tci3_leftBgNormal);
		mLeftBackgroudPress = ta
				.getDrawable(R.styleable.TwiceChoiceItem_tci2_leftBgPress);
		mRightBackgroudNormal = ta
				.getDrawable(R.styleable.TwiceChoiceItem_tci5_rightBgNormal);
		mRightBackgroudPress = ta
				.getDrawable(R.styleable.TwiceChoiceItem_tci4_rightBgPress);

		// Text colors default to white when normal and titleblue when pressed. The drawables have
		// no default and stay null when the attribute is absent, which leaves that state without a
		// background.
		mLeftTextColorNormal = ta.getColor(
				R.styleable.TwiceChoiceItem_tci7_leftTextColorNormal,
				getResources().getColor(R.color.white));
		mLeftTextColorPress = ta.getColor(
				R.styleable.TwiceChoiceItem_tci6_leftTextColorPress,
				getResources().getColor(R.color.titleblue));
		mRightTextColorNormal = ta.getColor(
				R.styleable.TwiceChoiceItem_tci9_rightTextColorNormal,
				getResources().getColor(R.color.white));
		mRightTextColorPress = ta.getColor(
				R.styleable.TwiceChoiceItem_tci8_rightTextColorPress,
				getResources().getColor(R.color.titleblue));
		ta.recycle();

		tvLeft = new TextView(context);
		tvLeft.setText(mLeftTextString);
		tvLeft.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

		tvRight = new TextView(context);
		tvRight.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		tvRight.setText(mRightTextString);

		tvLeft.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				leftTextViewClick();
			}
		});

		tvRight.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				rightTextViewClick();
			}
		});
		// Runs before any listener can have been set, so only the visual switch happens and the
		// left option starts selected.
		leftTextViewClick();
		// A weight of 1 on each child gives the two options equal shares of the width.
		LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);

		// Margins are raw pixels: 3 on the outer sides and 0 between the two options. This lets
		// the corner background show as a thin frame around both.
		paramsLeft.setMargins(3, 3, 0, 3);

		LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		
		paramsRight.setMargins(0, 3, 3, 3);
		addView(tvLeft, paramsLeft);
		addView(tvRight, paramsRight);

		setBackgroundResource(R.drawable.corner);
	}

	/**
	 * These constructors run the same setup as the one above; defStyle is not applied.
	 */
	public TwiceChoiceItem(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	/**
	 * With null attributes every value falls back to its default: labels are empty and the
	 * backgrounds are null.
	 */
	public TwiceChoiceItem(Context context) {
		this(context, null);
	}

	/**
	 * Selects the left option, then notifies. Tapping an option that is already selected still
	 * calls the listener again.
	 */
	private void leftTextViewClick() {
		setLeftButtonOn();
		if (buttonClickListener != null) {
			buttonClickListener.leftButtonClick();
		}
	}

	/**
	 * Public so callers can set the selection without firing leftButtonClick; the left side
	 * becomes pressed and the right side normal.
	 */
	public void setLeftButtonOn() {
		tvLeft.setBackgroundDrawable(mLeftBackgroudPress);
		tvLeft.setTextColor(mLeftTextColorPress);

		tvRight.setBackgroundDrawable(mRightBackgroudNormal);
		tvRight.setTextColor(mRightTextColorNormal);

	}

	public void setRightButtonOn() {
		tvLeft.setBackgroundDrawable(mLeftBackgroudNormal);
		tvLeft.setTextColor(mLeftTextColorNormal);

		tvRight.setBackgroundDrawable(mRightBackgroudPress);
		tvRight.setTextColor(mRightTextColorPress);
	}


	/**
	 * Mirror of leftTextViewClick: switches the visuals first, so the listener already sees the
	 * right option selected.
	 */
	private void rightTextViewClick() {
		setRightButtonOn();
		if (buttonClickListener != null) {
			buttonClickListener.rightButtonClick();
		}
	}
	
	public interface OnItemButtonClickListener{
		void leftButtonClick();
		
		void rightButtonClick();
	}

}
