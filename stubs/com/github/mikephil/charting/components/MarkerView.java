// Stands in for MPAndroidChart's marker: a layout drawn over the highlighted point.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
	}

	public abstract void refreshContent(Entry e, Highlight highlight);

	/** How far left (negative) or right of the point the marker's left edge goes. */
	public abstract int getXOffset(float xpos);

	/** How far up (negative) or down from the point the marker's top edge goes. */
	public abstract int getYOffset(float ypos);

	/** Draws the marker, already measured and laid out, at the point plus its offsets. */
	public void draw(Canvas canvas, float posx, float posy) {
		posx += getXOffset(posx);
		posy += getYOffset(posy);
		canvas.translate(posx, posy);
		draw(canvas);
		canvas.translate(-posx, -posy);
	}
}
