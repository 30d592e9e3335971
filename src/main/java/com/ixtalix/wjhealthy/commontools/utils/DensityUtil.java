package com.ixtalix.wjhealthy.commontools.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.ixtalix.wjhealthy.commontools.App;

/**
 * dp/px conversions with the application's display density, and the screen size in pixels.
 */
public class DensityUtil {
	/**
	 * Screen width and height in px; 0 until setScreenSize (or a screen) fills them in.
	 */
	public static int WITH;
	public static int HEIGHT;

	public static int dip2px(float dpValue) {
		float scale = App.getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values: 3 dp at density 1.5 is 4.5, so 5
		// px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(float pxValue) {
		float scale = App.getContext().getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static void setScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		WITH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
	}
}
