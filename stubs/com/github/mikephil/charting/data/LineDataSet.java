// Stands in for MPAndroidChart's line data set: the entries and how their line is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.FillFormatter;

import java.util.List;

public class LineDataSet {

	private final List<Entry> yVals;
	private final String label;
	private int color = Color.rgb(140, 234, 255);
	private float lineWidth = 1f;
	private boolean drawCircles = true;
	private int circleColor = Color.rgb(140, 234, 255);
	private float circleSize = 3f;
	private int highLightColor = Color.rgb(255, 187, 115);
	private boolean drawHorizontalHighlight = true;
	// The stand-in chart draws straight lines and no fill, so these are only kept.
	private boolean drawCubic;
	private float cubicIntensity = 0.2f;
	private int fillColor = Color.rgb(140, 234, 255);
	private int fillAlpha = 85;
	private FillFormatter fillFormatter;

	public LineDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	/** In dp. */
	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setDrawCircles(boolean enabled) {
		drawCircles = enabled;
	}

	public boolean isDrawCirclesEnabled() {
		return drawCircles;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public int getCircleColor() {
		return circleColor;
	}

	/** Radius in dp. */
	public void setCircleSize(float size) {
		circleSize = size;
	}

	public float getCircleSize() {
		return circleSize;
	}

	public void setHighLightColor(int color) {
		highLightColor = color;
	}

	public int getHighLightColor() {
		return highLightColor;
	}

	public void setDrawHorizontalHighlightIndicator(boolean enabled) {
		drawHorizontalHighlight = enabled;
	}

	public boolean isHorizontalHighlightIndicatorEnabled() {
		return drawHorizontalHighlight;
	}

	public void setDrawCubic(boolean enabled) {
		drawCubic = enabled;
	}

	public void setCubicIntensity(float intensity) {
		cubicIntensity = intensity;
	}

	public void setFillColor(int color) {
		fillColor = color;
	}

	public void setFillAlpha(int alpha) {
		fillAlpha = alpha;
	}

	public void setFillFormatter(FillFormatter formatter) {
		fillFormatter = formatter;
	}
}
