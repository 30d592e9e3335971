package com.ixtalix.wjhealthy.activity.health;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.ixtalix.wjhealthy.R;

/**
 * Marker over the highlighted point of the step chart, showing that day's steps.
 */
public class MyMarkerView extends MarkerView {
	private TextView tvContent;

	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		// The layout passed in must contain tvContent; without it refreshContent fails on a null
		// view.
		tvContent = (TextView) findViewById(R.id.tvContent);
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		// The value is cut to an int, so a fractional count such as 8432.7 shows as "8432".
		tvContent.setText(String.valueOf((int) e.getVal()));
	}

	/**
	 * Centred horizontally over the point.
	 */
	@Override
	public int getXOffset(float xpos) {
		return -(getWidth() / 2);
	}

	/**
	 * Drawn above the point.
	 */
	@Override
	public int getYOffset(float ypos) {
		return -getHeight();
	}
}
