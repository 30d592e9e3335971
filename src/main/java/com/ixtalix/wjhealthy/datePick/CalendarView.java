/*
 * Draws one month as a title row, a weekday row and a six-row grid with Sunday in the first
 * column, and turns taps back into days. showYear and showMonth pick the month drawn.
 * listDayAndPrice marks which days can be picked, and the select fields hold the last picked day.
 * onDraw and onTap share one geometry, so the day-to-cell mapping in onTap must stay the inverse
 * of the one in onDraw.
 */
package com.ixtalix.wjhealthy.datePick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month calendar. Days given by setListDayAndPrice (month counted from 1, as MainActivity builds
 * them) are bookable and show their label under the number; tapping one selects it and calls
 * DateViewClick. The title row turns the month with its "<" and ">" ends. getSelectMonth is
 * counted from 0, ready for Calendar.MONTH.
 */
public class CalendarView extends View {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int COLOR_TEXT = 0xFF333333;
	private static final int COLOR_DISABLED = 0xFFBDBDBD;
	private static final int COLOR_LABEL = 0xFFFF9800;
	private static final int COLOR_SELECTED = 0xFF1976D2;

	private List<DayAndPrice> listDayAndPrice = new ArrayList<DayAndPrice>();
	private DateViewClick dateViewClick;
	/** Month on show, month counted from 0 */
	private int showYear;
	private int showMonth;
	private int selectYear;
	/**
	 * -1 means nothing is picked yet: no shown month equals it, so no cell is drawn selected, and
	 * getSelectMonth returns -1 until a tap.
	 */
	private int selectMonth = -1;
	private int selectDay;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float density;
	private float downX;
	private float downY;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		// Centre alignment makes every drawText x below the middle of its cell.
		paint.setTextAlign(Paint.Align.CENTER);
		// The view starts on the current month; density turns the dp sizes used below into pixels.
		Calendar today = Calendar.getInstance();
		showYear = today.get(Calendar.YEAR);
		showMonth = today.get(Calendar.MONTH);
	}

	/**
	 * A null list becomes empty so find can loop without a check; nothing is redrawn here, so call
	 * refresh afterwards.
	 */
	public void setListDayAndPrice(List<DayAndPrice> listDayAndPrice) {
		this.listDayAndPrice = listDayAndPrice == null ? new ArrayList<DayAndPrice>() : listDayAndPrice;
	}

	public void refresh() {
		invalidate();
	}

	public void setDateViewClick(DateViewClick dateViewClick) {
		this.dateViewClick = dateViewClick;
	}

	public int getSelectYear() {
		return selectYear;
	}

	/** Month of the selected day, counted from 0 */
	public int getSelectMonth() {
		return selectMonth;
	}

	public int getSelectDay() {
		return selectDay;
	}

	/**
	 * Only entries of the month on show count, and their month is counted from 1: with March shown
	 * (showMonth 2), entries with month 3 match. The first match wins.
	 */
	private DayAndPrice find(int day) {
		for (DayAndPrice dp : listDayAndPrice) {
			if (dp.year == showYear && dp.month == showMonth + 1 && dp.day == day) {
				return dp;
			}
		}
		return null;
	}

	private float titleHeight() {
		return 48 * density;
	}

	private float weekHeight() {
		return 32 * density;
	}

	/**
	 * Six rows fit every month: the last day falls at most in cell 6 + 31 - 1 = 36, which is row
	 * 5.
	 */
	private float cellHeight() {
		return (getHeight() - titleHeight() - weekHeight()) / 6;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Asks for square cells, six rows of width/7 each: a width of 700 px at density 2 gives 96
		// + 64 + 600 = 760 px.
		int height = (int) (titleHeight() + weekHeight() + 6 * width / 7f);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 7f;
		float cellHeight = cellHeight();

		paint.setColor(COLOR_TEXT);
		paint.setTextSize(17 * density);
		float titleBase = titleHeight() / 2 + 6 * density;
		canvas.drawText(showYear + "年" + (showMonth + 1) + "月", getWidth() / 2f, titleBase, paint);
		canvas.drawText("<", cellWidth / 2, titleBase, paint);
		canvas.drawText(">", getWidth() - cellWidth / 2, titleBase, paint);

		paint.setTextSize(13 * density);
		paint.setColor(COLOR_DISABLED);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cellWidth * (i + 0.5f), titleHeight() + weekHeight() / 2 + 5 * density, paint);
		}

		Calendar c = Calendar.getInstance();
		// clear drops the current time of day, so the date is just the year, the month and day 1.
		c.clear();
		c.set(showYear, showMonth, 1);
		// Column of day 1, with Sunday as 0: a month starting on Wednesday (DAY_OF_WEEK 4) gives
		// 3, so day 5 lands in cell 7, which is column 0 of row 1.
		int first = c.get(Calendar.DAY_OF_WEEK) - 1;
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			int cell = first + day - 1;
			float cx = cellWidth * (cell % 7 + 0.5f);
			float top = titleHeight() + weekHeight() + cellHeight * (cell / 7);
			DayAndPrice dp = find(day);
			// A day shows as selected only while it is still in the list and its month is on show.
			boolean selected = dp != null && selectYear == showYear && selectMonth == showMonth && selectDay == day;
			if (selected) {
				paint.setColor(COLOR_SELECTED);
				canvas.drawCircle(cx, top + cellHeight / 2, Math.min(cellWidth, cellHeight) / 2 - 2 * density, paint);
			}
			paint.setTextSize(15 * density);
			paint.setColor(selected ? Color.WHITE : (dp != null ? COLOR_TEXT : COLOR_DISABLED));
			// Days with a label put the number at the cell middle to leave room for the label 14
			// dp below; other days sit 5 dp lower.
			float numberBase = dp != null ? top + cellHeight / 2 : top + cellHeight / 2 + 5 * density;
			canvas.drawText(String.valueOf(day), cx, numberBase, paint);
			if (dp != null && dp.price != null) {
				paint.setTextSize(11 * density);
				paint.setColor(selected ? Color.WHITE : COLOR_LABEL);
				canvas.drawText(dp.price, cx, numberBase + 14 * density, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// Taking ACTION_DOWN is needed to receive the matching ACTION_UP.
			return true;
		case MotionEvent.ACTION_UP:
			// Only a lift within 10 dp of the touch-down counts as a tap, so a drag across the
			// grid picks nothing.
			float slop = 10 * density;
			if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
				onTap(event.getX(), event.getY());
			}
			return true;
		}
		return true;
	}

	private void onTap(float x, float y) {
		float cellWidth = getWidth() / 7f;
		if (y < titleHeight()) {
			// The outer seventh of the title row on each side holds an arrow; a tap in the middle
			// does nothing.
			if (x < cellWidth) {
				showMonth--;
			} else if (x > getWidth() - cellWidth) {
				showMonth++;
			} else {
				return;
			}
			// Going back from January (0) gives -1, which wraps to December of the year before;
			// going past December wraps the other way.
			if (showMonth < 0) {
				showMonth = Calendar.DECEMBER;
				showYear--;
			} else if (showMonth > Calendar.DECEMBER) {
				showMonth = Calendar.JANUARY;
				showYear++;
			}
			invalidate();
			return;
		}
		if (y < titleHeight() + weekHeight()) {
			return;
		}
		int row = (int) ((y - titleHeight() - weekHeight()) / cellHeight());
		int column = (int) (x / cellWidth);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(showYear, showMonth, 1);
		// Inverse of onDraw's cell = first + day - 1. The min keeps a touch on the right edge
		// (column 7) in column 6. With first 3, row 1 and column 0, this gives 7 + 0 - 3 + 1 = 5.
		int day = row * 7 + Math.min(column, 6) - (c.get(Calendar.DAY_OF_WEEK) - 1) + 1;
		// Blank cells before day 1 or after the last day, and days not in the list, are ignored.
		if (day < 1 || day > c.getActualMaximum(Calendar.DAY_OF_MONTH) || find(day) == null) {
			return;
		}
		selectYear = showYear;
		selectMonth = showMonth;
		selectDay = day;
		invalidate();
		// The selection is stored before the listener runs, so dateClick can read it through the
		// getters.
		if (dateViewClick != null) {
			dateViewClick.dateClick();
		}
	}

	public interface DateViewClick {
		void dateClick();
	}
}
