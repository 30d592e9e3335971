/*
 * Builds a title bar from XML attributes. The constructor reads the Topbar styleable values and
 * creates a left and right ImageButton, a left and right TextView and a centered single-line
 * title. It then lays them out inside itself, with an inflated progress view pinned to the bottom.
 * Clicks on either left child go to ButtonClickListener.leftButtonOnClick, and clicks on either
 * right child go to rightButtonOnClick. Callers adjust the bar after creation through setTitle and
 * the getters that hand out the child views.
 */
package com.ixtalix.wjhealthy.commontools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.commontools.utils.DensityUtil;

public class TopBar extends RelativeLayout {
	private TextView mTvTitle;
	private TextView mTvLeft;
	private TextView mTvRight;
	private ImageButton mRightButton;
	private ImageButton mLeftButton;

	private String mTitle;
	private float mTitleSize;
	private int mTitleColor;

	private String mLeftText;
	private int mLeftTextColor;
	private int mLeftLeftMargin;
	private int mLeftTopMargin;
	private int mLeftBottomMargin;
	private Drawable mLeftBackground;
	/**
	 * Read on every click rather than captured when the handlers are attached, so setClickListener
	 * works at any time after construction. While it is null, clicks are silently dropped.
	 */
	private ButtonClickListener clickListener;

	private String mRightText;
	private int mRightTextColor;
	private Drawable mRightBackground;
	private float mRightTextSize;

	/**
	 * Each of mLeftParams and mRightParams is reused for two children in addView. After
	 * construction they hold the params of the left and right text views, not those of the
	 * buttons.
	 */
	private LayoutParams mLeftParams, mTitleParams, mRightParams;

	public void setClickListener(ButtonClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * All attributes are read and the TypedArray is recycled before any child view is created. The
	 * stored values are the only link between the XML and the children built below.
	 */
	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Topbar);

		mTitle = ta.getString(R.styleable.Topbar_tb00_title);
		// The size comes back in pixels and is passed through px2dip because setTextSize below
		// interprets the number as dp. The default is 18dp.
		mTitleSize = ta.getDimensionPixelSize(R.styleable.Topbar_tb01_titleTextSize, DensityUtil.dip2px(18));
		mTitleSize = DensityUtil.px2dip(mTitleSize);
		mTitleColor = ta.getColor(R.styleable.Topbar_tb02_titleTextColor, getResources().getColor(android.R.color.white));

		mRightText = ta.getString(R.styleable.Topbar_tb14_rightText);
		mRightTextColor = ta.getColor(R.styleable.Topbar_tb11_rightTextColor, getResources().getColor(android.R.color.white));

		mRightBackground = ta.getDrawable(R.styleable.Topbar_tb13_rightBackground);
		// Read with getDimension rather than getDimensionPixelSize, so the right text size keeps
		// any fraction before the same dp conversion. The default is 14dp.
		mRightTextSize = ta.getDimension(R.styleable.Topbar_tb12_rightTextSize, DensityUtil.dip2px(14f));
		mRightTextSize = DensityUtil.px2dip(mRightTextSize);
		mLeftText = ta.getString(R.styleable.Topbar_tb07_leftText);
		mLeftTextColor = ta.getColor(R.styleable.Topbar_tb03_leftTextColorUnused, getResources().getColor(android.R.color.white));
		mLeftTextColor = ta.getColor(R.styleable.Topbar_tb04_leftTextColor, getResources().getColor(android.R.color.white));

		mLeftBackground = ta.getDrawable(R.styleable.Topbar_tb06_leftBackground);
		// These margins are in pixels and belong to the left button. The left margin is also
		// reused for the left text view in addView, while the top and bottom margins apply only to
		// the button.
		mLeftLeftMargin = (int) ta.getDimension(R.styleable.Topbar_tb08_leftMarginLeft, 0f);
		mLeftTopMargin = (int) ta.getDimension(R.styleable.Topbar_tb09_leftMarginTop, 0f);
		mLeftBottomMargin = (int) ta.getDimension(R.styleable.Topbar_tb10_leftMarginBottom, 0f);
		ta.recycle();

		mLeftButton = new ImageButton(context);
		mRightButton = new ImageButton(context);

		mTvTitle = new TextView(context);
		// Caps the title width at four fifths of DensityUtil.WITH when that is non-zero (1080
		// gives 864 pixels with integer division), otherwise at 200dp. Together with single-line
		// mode and an end ellipsis, this keeps long titles from running under the side controls.
		if (DensityUtil.WITH != 0) {
			mTvTitle.setMaxWidth(DensityUtil.WITH * 4 / 5);
		} else {
			mTvTitle.setMaxWidth(DensityUtil.dip2px(200));
		}
		mTvTitle.setSingleLine(true);
		mTvTitle.setEllipsize(TextUtils.TruncateAt.END);
		mLeftButton.setBackgroundDrawable(mLeftBackground);
		mRightButton.setBackgroundDrawable(mRightBackground);

		mTvLeft = new TextView(context);
		mTvLeft.setText(mLeftText);
		mTvLeft.setTextColor(mLeftTextColor);
		// The left text size is fixed at 18dp; no attribute controls it.
		mTvLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

		mTvRight = new TextView(context);
		mTvRight.setTextColor(mRightTextColor);
		mTvRight.setText(mRightText);
		mTvRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mRightTextSize);

		mTvTitle.setText(mTitle);
		mTvTitle.setTextColor(mTitleColor);
		mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTitleSize);
		mTvTitle.setGravity(Gravity.CENTER);

		// The children must exist before addView places them and before setClickLisener attaches
		// handlers to them.
		addView();
		setClickLisener();
	}

	/**
	 * Adds the children in a fixed order that also sets drawing order: later views draw above
	 * earlier ones. So the title covers the buttons where they overlap, and the progress view
	 * added last sits on top. Each text view takes the same side rule as its button, so the two
	 * share a corner.
	 */
	private void addView() {
		mLeftParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		mLeftParams.leftMargin = mLeftLeftMargin;
		mLeftParams.topMargin = mLeftTopMargin;
		mLeftParams.bottomMargin = mLeftBottomMargin;
		addView(mLeftButton, mLeftParams);

		mLeftParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		mLeftParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mLeftParams.leftMargin = mLeftLeftMargin;

		addView(mTvLeft, mLeftParams);
		mRightParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		mRightParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// The right side gets a fixed 8dp inset instead of the configurable margin used on the
		// left.
		mRightParams.rightMargin = DensityUtil.dip2px(8);

		addView(mRightButton, mRightParams);
		// MATCH_PARENT height combined with the TextView's center gravity puts the title text in
		// the vertical middle of the bar.
		mTitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		addView(mTvTitle, mTitleParams);

		mRightParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		mRightParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mRightParams.rightMargin = DensityUtil.dip2px(8);

		addView(mTvRight, mRightParams);
		initProgressBar();

	}

	private void initProgressBar() {
		// Inflated with a null parent, so the layout's own root parameters are dropped. The
		// titleParams below decide its size instead: full width, aligned to the bottom edge.
		View progress = LayoutInflater.from(App.getContext()).inflate(R.layout.title_progress_bar, null);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, TRUE);
		addView(progress, titleParams);
	}


	/**
	 * Returns the same button as getRightImageButton.
	 */
	public ImageButton getRightButton() {

		return mRightButton;

	}


	/**
	 * Changes only the visible text; the mTitle field keeps the attribute value.
	 */
	public void setTitle(String title) {

		mTvTitle.setText(title);

	}


	public TextView getRightTextView() {

		return mTvRight;

	}


	public ImageButton getRightImageButton() {

		return mRightButton;

	}


	public TextView getLeftTextView() {

		return mTvLeft;

	}

	/**
	 * Each side has two click targets, the image button and the text view. Both report the same
	 * callback, so callers need not know which one was tapped.
	 */
	private void setClickLisener() {
		mLeftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickListener != null)
					clickListener.leftButtonOnClick();
			}
		});
		mTvLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickListener != null)
					clickListener.leftButtonOnClick();
			}
		});
		mRightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickListener != null)
					clickListener.rightButtonOnClick();

			}
		});
		mTvRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickListener != null)
					clickListener.rightButtonOnClick();

			}
		});
	}

	public interface ButtonClickListener {
		public void leftButtonOnClick();

		public void rightButtonOnClick();
	}

}
