// Stands in for MPAndroidChart's fill formatter: the y value a filled line is filled down to.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.LineDataProvider;

public interface FillFormatter {

	float getFillLinePosition(LineDataSet dataSet, LineDataProvider dataProvider);
}
