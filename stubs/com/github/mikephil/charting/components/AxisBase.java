// Stands in for MPAndroidChart's base of axes: axis line and grid lines.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Grid lines are kept as a setting only; unlike MPAndroidChart, none are drawn.
 */
public abstract class AxisBase extends ComponentBase {

	private boolean drawAxisLine = true;
	private boolean drawGridLines = true;
	private int axisLineColor = Color.GRAY;

	public void setDrawAxisLine(boolean enabled) {
		drawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return drawAxisLine;
	}

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public void setAxisLineColor(int color) {
		axisLineColor = color;
	}

	public int getAxisLineColor() {
		return axisLineColor;
	}
}
