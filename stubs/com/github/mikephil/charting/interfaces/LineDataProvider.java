// Stands in for MPAndroidChart's view of a line chart given to fill formatters (a type only here).
package com.github.mikephil.charting.interfaces;

public interface LineDataProvider {
}
