/*
 * Pager adapter that builds a new ImageView for each page the pager asks for and has ImageManager
 * load that page's path into it. Pages are not reused: destroyItem only takes the view out of the
 * container.
 */
package com.ixtalix.wjhealthy.common.comment.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtalix.wjhealthy.commontools.ImageManager;

import java.util.List;

/**
 * One full-screen page per local picture path.
 */
public class MyPageAdapter extends PagerAdapter {
	private Context mContext;
	private List<String> mPaths;

	public MyPageAdapter(Context context, List<String> paths) {
		mContext = context;
		mPaths = paths;
	}

	@Override
	public int getCount() {
		return mPaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so comparing by identity
		// matches a page to its view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		ImageManager.load("file://" + mPaths.get(position), imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
