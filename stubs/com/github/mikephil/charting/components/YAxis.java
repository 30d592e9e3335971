// Stands in for MPAndroidChart's y axis: label count and whether the range starts at zero.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	private int labelCount = 6;
	private boolean forceLabels;
	private boolean startAtZero = true;

	/**
	 * Kept only, as no y labels are drawn here, unlike MPAndroidChart.
	 */
	public void setLabelCount(int count, boolean force) {
		labelCount = count;
		forceLabels = force;
	}

	public void setStartAtZero(boolean startAtZero) {
		this.startAtZero = startAtZero;
	}

	public boolean isStartAtZeroEnabled() {
		return startAtZero;
	}
}
