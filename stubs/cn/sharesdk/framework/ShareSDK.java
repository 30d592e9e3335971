// Stands in for ShareSDK's set-up; the stand-in share panel needs none.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
