package com.ixtalix.wjhealthy.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * CheckBox that carries a string with it (the questionnaire keeps the option's JSON here).
 */
public class MyCheckBox extends CheckBox {

	/**
	 * Null until setExtra is called; the string is held only in this view object.
	 */
	private String extra;

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
