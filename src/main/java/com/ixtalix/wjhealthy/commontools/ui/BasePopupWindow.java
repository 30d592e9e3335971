/*
 * A focusable PopupWindow, full-screen by default, that shows a content view on a translucent
 * black background and slides in with the given animation style. Lifting a finger above or below
 * the content's pop_view child dismisses it. All touches on the content view are consumed, and
 * horizontal position is not checked.
 */
package com.ixtalix.wjhealthy.commontools.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixtalix.wjhealthy.R;

public class BasePopupWindow extends PopupWindow {

	public BasePopupWindow(Context context,final View mMenuView) {
		this(context, mMenuView, android.R.style.Animation);
	}
	
	public BasePopupWindow(Context context,final View mMenuView,int style) {
		this(context, mMenuView, style, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public BasePopupWindow(Context context,final View mMenuView,int style,
			int width, int height) {
		super(context);
		setContentView(mMenuView);
		this.setWidth(width);
		this.setHeight(height);
		this.setFocusable(true);
		this.setAnimationStyle(style);
		this.setBackgroundDrawable(new ColorDrawable(0x90000000));
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// If pop_view has top 400 and bottom 900, lifting at y=200 or y=950 dismisses, while
			// y=500 does not. Without a pop_view child, touching never dismisses.
			public boolean onTouch(View v, MotionEvent event) {
				View view = mMenuView.findViewById(R.id.pop_view);
				if (view != null) {
					int maxHeight = view.getBottom();
					int minHeight = view.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y > maxHeight || y < minHeight)
							BasePopupWindow.this.dismiss();
					}
				}
				return true;
			}
		});
	}
}
