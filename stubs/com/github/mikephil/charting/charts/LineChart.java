// Stands in for MPAndroidChart's line chart: a view that draws the data set's line, points and x labels plainly
// and reports the point nearest a tap.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.Collections;
import java.util.List;

/**
 * setData drops any highlight and redraws. onDraw reads data set 0 only: it spreads x indices
 * evenly over the plot area and scales values over the entries' own range. onTouchEvent acts on
 * finger-up: it picks the entry nearest the tap in x, tells the listener and redraws with a
 * crosshair and the marker.
 */
public class LineChart extends View {

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LineData data;
	private String description = "Description";
	private boolean touchEnabled = true;
	private MarkerView marker;
	private OnChartValueSelectedListener listener;
	private Entry highlighted;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(LineData data) {
		this.data = data;
		highlighted = null;
		invalidate();
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setMarkerView(MarkerView marker) {
		this.marker = marker;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		this.listener = listener;
	}

	// The stand-in neither drags, zooms, animates nor draws a grid background: the chart is drawn at
	// once at its full size.

	public void setDragEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void setDrawGridBackground(boolean enabled) {
	}

	public void animateXY(int durationMillisX, int durationMillisY) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			highlighted = null;
			for (Entry e : entries()) {
				if (highlighted == null
						|| Math.abs(x(e) - event.getX()) < Math.abs(x(highlighted) - event.getX())) {
					highlighted = e;
				}
			}
			if (listener != null) {
				if (highlighted == null) {
					listener.onNothingSelected();
				} else {
					listener.onValueSelected(highlighted, 0, new Highlight(highlighted.getXIndex(), 0));
				}
			}
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float dp = getResources().getDisplayMetrics().density;
		paint.setTextSize(10 * dp);
		paint.setTextAlign(Paint.Align.CENTER);
		if (description != null && description.length() > 0) {
			paint.setColor(0xFF000000);
			// The description is centred at the bottom here; MPAndroidChart draws it at the bottom
			// right.
			canvas.drawText(description, getWidth() / 2, getHeight() - 2 * dp, paint);
		}
		if (data == null) {
			return;
		}
		if (xAxis.isEnabled()) {
			boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
			float line = bottom ? bottom() : top();
			if (xAxis.isDrawAxisLineEnabled()) {
				paint.setColor(xAxis.getAxisLineColor());
				paint.setStrokeWidth(dp);
				canvas.drawLine(left(), line, right(), line, paint);
			}
			paint.setColor(xAxis.getTextColor());
			paint.setTypeface(xAxis.getTypeface());
			List<String> labels = data.getXVals();
			// Every step-th label only, so that the widest ones stand side by side without overlapping.
			float widest = 0;
			for (String label : labels) {
				widest = Math.max(widest, paint.measureText(label));
			}
			int step = labels.size() < 2 ? 1 : Math.max(1, (int) Math.ceil((widest + 4 * dp) / (x(1) - x(0))));
			for (int i = 0; i < labels.size(); i += step) {
				canvas.drawText(labels.get(i), x(i), bottom ? line + 14 * dp : line - 4 * dp, paint);
			}
		}
		// No y labels, grid lines or legend are drawn, and the right axis and the label count are
		// never read; MPAndroidChart draws the y labels and grid by default.
		LineDataSet set = data.getDataSetByIndex(0);
		List<Entry> entries = set.getYVals();
		paint.setColor(set.getColor());
		paint.setStrokeWidth(set.getLineWidth() * dp);
		for (int i = 1; i < entries.size(); i++) {
			Entry a = entries.get(i - 1), b = entries.get(i);
			canvas.drawLine(x(a), y(a), x(b), y(b), paint);
		}
		paint.setColor(set.getCircleColor());
		// Value labels take the circle colour here; MPAndroidChart draws them in the data set's
		// value text colour.
		paint.setTextSize(data.getValueTextSize() * dp);
		paint.setTypeface(data.getValueTypeface());
		for (Entry e : entries) {
			if (set.isDrawCirclesEnabled()) {
				canvas.drawCircle(x(e), y(e), set.getCircleSize() * dp, paint);
			}
			if (data.isDrawValuesEnabled()) {
				canvas.drawText(String.valueOf(e.getVal()), x(e), y(e) - 6 * dp, paint);
			}
		}
		if (highlighted != null) {
			paint.setColor(set.getHighLightColor());
			paint.setStrokeWidth(dp);
			canvas.drawLine(x(highlighted), top(), x(highlighted), bottom(), paint);
			if (set.isHorizontalHighlightIndicatorEnabled()) {
				canvas.drawLine(left(), y(highlighted), right(), y(highlighted), paint);
			}
			if (marker != null) {
				marker.refreshContent(highlighted, new Highlight(highlighted.getXIndex(), 0));
				marker.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
				marker.draw(canvas, x(highlighted), y(highlighted));
			}
		}
	}

	private List<Entry> entries() {
		LineDataSet set = data == null ? null : data.getDataSetByIndex(0);
		return set == null ? Collections.<Entry> emptyList() : set.getYVals();
	}

	// The plot area leaves room for the x labels and the outer points' circles.

	private float left() {
		return getPaddingLeft() + 16 * getResources().getDisplayMetrics().density;
	}

	private float right() {
		return getWidth() - getPaddingRight() - 16 * getResources().getDisplayMetrics().density;
	}

	private float top() {
		return getPaddingTop() + 20 * getResources().getDisplayMetrics().density;
	}

	private float bottom() {
		return getHeight() - getPaddingBottom() - 20 * getResources().getDisplayMetrics().density;
	}

	private float x(int index) {
		int n = data.getXVals().size();
		return n < 2 ? (left() + right()) / 2 : left() + (right() - left()) * index / (n - 1);
	}

	private float x(Entry e) {
		return x(e.getXIndex());
	}

	/** The y range runs from the lowest value (or zero) to the highest, with a tenth to spare on both ends. */
	private float y(Entry e) {
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (Entry o : entries()) {
			min = Math.min(min, o.getVal());
			max = Math.max(max, o.getVal());
		}
		if (axisLeft.isStartAtZeroEnabled()) {
			min = Math.min(min, 0);
		}
		float space = max > min ? (max - min) / 10 : 1;
		min -= axisLeft.isStartAtZeroEnabled() && min == 0 ? 0 : space;
		max += space;
		return bottom() - (bottom() - top()) * (e.getVal() - min) / (max - min);
	}
}
