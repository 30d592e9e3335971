package com.ixtalix.wjhealthy.commontools;

/**
 * BaseActivity without the swipe-back fling, for long scrolling forms.
 */
public abstract class BaseActivityNoSwipe extends BaseActivity {

	@Override
	protected boolean isSwipeBack() {
		// dispatchTouchEvent then skips the fling detector entirely.
		return false;
	}
}
