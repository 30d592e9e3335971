/*
 * Builds wheel rows as single-line centred TextViews, reusing any TextView that comes back as the
 * convert view and filling it with the subclass's text for the index. Subclasses supply
 * getItemsCount and getItemText, and indexes outside that range give null.
 */
package com.ixtalix.wjhealthy.commontools.ui.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮文本适配器的基类：每一项是一个居中的TextView，文本由子类的getItemText给出。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 返回某一项的文本
	 * @param index 项的索引
	 * @return 项的文本，可为null
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// WheelView skips a row when it gets null.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view = textView(convertView);
		CharSequence text = getItemText(index);
		// A null text is shown as empty, so a reused view keeps no old text.
		view.setText(text == null ? "" : text);
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = textView(convertView);
		view.setText("");
		return view;
	}

	private TextView textView(View convertView) {
		// Null and non-TextView views fail this test and get a new view; a reused view keeps the
		// styling it was built with.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		// 16 scaled pixels, the unit that setTextSize uses by default.
		view.setTextSize(16);
		view.setTextColor(0xFF333333);
		view.setSingleLine(true);
		// 8 dp of padding on every side adds to the text height that WheelView takes from the
		// first row.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		return view;
	}

	/** 项目在构造后不再改变（要换数据就给滚轮换一个新适配器），所以没有要通知的观察者。 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
