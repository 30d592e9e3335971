/*
 * Builds one page view per title up front, numbers each as "i/n" and shows the enter button only
 * on the last. It then serves these prebuilt views to a ViewPager, which adds and removes them as
 * pages come and go.
 */
package com.ixtalix.wjhealthy.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动引导页: a few pages to swipe through, the last one with the button that enters ActIndex.
 */
public class ActStartNavigation extends Activity {

	/**
	 * TEXTS must have at least as many entries as TITLES, since the loop indexes both by the title
	 * count.
	 */
	private static final String[] TITLES = { "体检档案", "健康中心", "发现" };
	private static final String[] TEXTS = { "随时查看体检报告，对比历年指标",
			"在线咨询医生，预约体检，记录每日步数", "健康资讯、知识库与就医指南" };

	private List<View> mPages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_navigation);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < TITLES.length; i++) {
			// Inflated without a parent, so the pager attaches it later in instantiateItem.
			View page = inflater.inflate(R.layout.item_start_navigation_page, null);
			((TextView) page.findViewById(R.id.tv_nav_title)).setText(TITLES[i]);
			((TextView) page.findViewById(R.id.tv_nav_text)).setText(TEXTS[i]);
			((TextView) page.findViewById(R.id.tv_nav_index)).setText((i + 1) + "/" + TITLES.length);
			mPages.add(page);
		}
		// The button is made visible only on the last page; earlier pages keep the layout's own
		// setting.
		Button enter = (Button) mPages.get(mPages.size() - 1).findViewById(R.id.btn_enter);
		enter.setVisibility(View.VISIBLE);
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActStartNavigation.this, ActIndex.class));
				// Finishing removes the guide, so back does not return to it.
				finish();
			}
		});

		ViewPager pager = (ViewPager) findViewById(R.id.vp_navigation);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page object is the view itself, as instantiateItem returns it.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mPages.get(position));
				return mPages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
