package com.ixtalix.wjhealthy.commontools;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows images through the ImageLoader that App configures; uri may be http:// or file://.
 */
public class ImageManager {

	/**
	 * Uses the default display options set in App.
	 */
	public static void load(String uri, ImageView imageView) {
		// Display is asynchronous; the view shows the image once ImageLoader has it.
		ImageLoader.getInstance().displayImage(uri, imageView);
	}

	public static void load(String uri, ImageView imageView, ImageLoadingListener listener,
			DisplayImageOptions options) {
		// ImageLoader takes the options before the listener, the reverse of this method's order.
		ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
	}
}
