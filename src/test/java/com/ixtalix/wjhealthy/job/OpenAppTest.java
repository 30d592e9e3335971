package com.ixtalix.wjhealthy.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;
import com.ixtalix.wjhealthy.activity.ActWelcome;
import com.ixtalix.wjhealthy.activity.common.ActStartNavigation;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1: open the app, see the first-run guide, reach the four tabs and move between them. */
public class OpenAppTest extends AppTest {

	@Test
	public void firstRunGoesThroughTheGuideToTheFourTabs() throws Exception {
		Activity welcome = Robolectric.buildActivity(ActWelcome.class).setup().get();
		Activity guide = next(welcome);
		assertTrue(guide instanceof ActStartNavigation);

		ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_navigation);
		// Jumps to the last page, the only one whose enter button is shown.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		// Every page has the button; the last page's is the one shown.
		for (int i = 0; i < pages.getChildCount(); i++) {
			View enter = pages.getChildAt(i).findViewById(R.id.btn_enter);
			// Only the shown button is clicked, so the guide is left exactly once.
			if (enter.isShown()) {
				enter.performClick();
			}
		}
		Activity index = next(guide);
		assertTrue(index instanceof ActIndex);
		assertTrue(texts(index).containsAll(java.util.Arrays.asList("档案", "健康", "发现", "我的")));

		index.findViewById(R.id.third).performClick();
		// Pages are counted from 0, so the third tab, 发现, is page 2.
		assertEquals(2, ((ViewPager) index.findViewById(R.id.viewPager)).getCurrentItem());

		// The guide shows once: the next start goes straight to the tabs.
		assertTrue(next(Robolectric.buildActivity(ActWelcome.class).setup().get()) instanceof ActIndex);
	}
}
