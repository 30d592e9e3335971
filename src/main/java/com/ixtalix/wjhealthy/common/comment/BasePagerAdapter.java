package com.ixtalix.wjhealthy.common.comment;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ixtalix.wjhealthy.common.DragImageView;

/**
 * Pager adapter with a fixed page count for a BaseViewPager whose pages are layouts holding a
 * DragImageView as their first child; subclasses build the pages in instantiateItem.
 */
public abstract class BasePagerAdapter extends PagerAdapter {
	private int mCount;

	public BasePagerAdapter(int count) {
		mCount = count;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the page's view itself, as instantiateItem returns it.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page view leaves the container when the pager drops it.
		container.removeView((View) object);
	}

	/**
	 * The pager only lets its pages swipe through the image of the page on screen, so that image
	 * is handed to it here.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// container must be a BaseViewPager and object a ViewGroup whose first child is a
		// DragImageView, or the casts below throw.
		super.setPrimaryItem(container, position, object);
		((BaseViewPager) container).mCurrentView = (DragImageView) ((ViewGroup) object).getChildAt(0);
	}
}
