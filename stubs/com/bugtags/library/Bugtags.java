// Stands in for the Bugtags bug-reporting SDK; nothing is collected or sent here.
package com.bugtags.library;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

public class Bugtags {

	public static void start(String appKey, Application app, int invocationEvent, BugtagsOptions options) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
	}
}
