// Stands in for MPAndroidChart's line chart data: x labels and one data set, with the value label settings.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.List;

public class LineData {

	private final List<String> xVals;
	private final LineDataSet set;
	private Typeface valueTypeface;
	private float valueTextSize = 8f;
	private boolean drawValues = true;

	public LineData(List<String> xVals, LineDataSet set) {
		this.xVals = xVals;
		this.set = set;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public LineDataSet getDataSetByIndex(int index) {
		return index == 0 ? set : null;
	}

	public void setValueTypeface(Typeface typeface) {
		valueTypeface = typeface;
	}

	public Typeface getValueTypeface() {
		return valueTypeface;
	}

	/** In dp. */
	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public float getValueTextSize() {
		return valueTextSize;
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}
}
