/*
 * Full-screen popup that lists route step instructions under the destination name, drawn over a
 * translucent dark background. The caller's list goes straight into an ArrayAdapter. A touch
 * released above the dialog view dismisses the popup.
 */
package com.ixtalix.wjhealthy.activity.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;

import java.util.List;

/**
 * @describe 显示导航线路Dialog
 * 
 */
public class ActNavigationRouteDialog extends PopupWindow {

	private View mMenuView;
	private ListView route_list;
	private TextView hotel_name;

	@SuppressWarnings("deprecation")
	public ActNavigationRouteDialog(Activity context, List<String> list,
			String desName) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.act_navigation_result_dialog,
				null);
		route_list = (ListView) mMenuView.findViewById(R.id.route_list);
		hotel_name = (TextView) mMenuView.findViewById(R.id.hotelName);
		hotel_name.setText(desName);
		ArrayAdapter<String> adapters = new ArrayAdapter<String>(context,
				R.layout.act_navigation_result_dialog_item, list);
		route_list.setAdapter(adapters);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		// Focusable, together with the background drawable, lets the popup take key events, so
		// back closes it.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// Alpha 0xB0 (176 of 255) darkens the screen behind the dialog to about 69 percent.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The dialog's top edge is measured in mMenuView coordinates. With a top of 300, a
				// release at y 120 dismisses the popup, while a release at y 400 does not.
				// Returning true consumes every touch on the root view.
				int height = mMenuView.findViewById(R.id.dialog).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}
}
