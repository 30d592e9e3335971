/*
 * Opens the knowledge screen from the Discover tab's disease tile and checks both ways to look
 * things up. One is picking a category in the left list and then an item in the right one. The
 * other is searching by keyword, where only the entries actually opened go into a history that can
 * be cleared. Each opened entry is checked by the URL its WebView last loaded, read through
 * Robolectric's WebView shadow.
 */
package com.ixtalix.wjhealthy.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;
import com.ixtalix.wjhealthy.activity.discover.KnowledgeBaseSearch;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** J33: look up the disease / indicator / term knowledge base, by category or by search. */
public class KnowledgeTest extends AppTest {

	/** The knowledge screen opened from the Discover tab's disease library tile. */
	private static Activity diseases() throws Exception {
		final Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		index.findViewById(R.id.third).performClick();
		// The Discover tab's tiles can appear after the tab click, so the test waits for the tile.
		waitFor(() -> index.findViewById(R.id.ll_disease) != null);
		index.findViewById(R.id.ll_disease).performClick();
		return next(index);
	}

	private static String loadedUrl(Activity web) {
		return shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl();
	}

	@Test
	public void looksUpADiseaseByCategory() throws Exception {
		Activity knowledge = diseases();
		assertTrue(texts(knowledge).contains("疾病库"));
		ListView items = (ListView) knowledge.findViewById(R.id.lv_depart_data);
		// Waiting for an item of the first category shows the right list has loaded before the
		// category changes.
		rowWith(items, "高血压");

		tapRow((ListView) knowledge.findViewById(R.id.lv_depart_name), "内分泌");
		// The right list changes half a second after the category is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		tapRow(items, "糖尿病");
		Activity page = next(knowledge);
		assertTrue(texts(page).contains("糖尿病"));
		// The detail URL carries the item's id and type; the category item loads with type 1,
		// while the indicator found by search later loads with type 2.
		assertEquals("http://203.0.113.10:8082/healthy/knowledge/html_getKnowledgeDetailHtml.action?id=2&type=1",
				loadedUrl(page));
	}

	@Test
	public void searchesTheKnowledgeBaseAndKeepsWhatWasOpenedInTheHistory() throws Exception {
		Activity knowledge = diseases();
		((TopBar) knowledge.findViewById(R.id.titlebar)).getRightTextView().performClick();
		Activity search = next(knowledge);
		assertTrue(search instanceof KnowledgeBaseSearch);
		TopBar bar = (TopBar) search.findViewById(R.id.titlebar);
		bar.getRightTextView().performClick();
		// A search with an empty keyword is refused with this toast.
		assertEquals("请输入搜索内容", toastText());

		((EditText) search.findViewById(R.id.et_keyword)).setText("血");
		bar.getRightTextView().performClick();
		ListView list = (ListView) search.findViewById(R.id.lv_search);
		tapRow(list, "空腹血糖");
		// The results also hold other matches besides the one opened, which matters for the
		// history check below.
		assertTrue(texts(search).containsAll(java.util.Arrays.asList("搜索结果", "高血压")));
		assertEquals("http://203.0.113.10:8082/healthy/knowledge/html_getKnowledgeDetailHtml.action?id=3&type=2",
				loadedUrl(next(search)));

		// A fresh search screen shows the history, which holds the opened entry and not the match
		// that was only listed.
		final Activity again = Robolectric.buildActivity(KnowledgeBaseSearch.class).setup().get();
		rowWith((ListView) again.findViewById(R.id.lv_search), "空腹血糖");
		assertTrue(texts(again).contains("搜索历史"));
		assertFalse(texts(again).contains("高血压"));
		again.findViewById(R.id.tv_clear).performClick();
		// Clearing removes the entry from the screen after the click, hence the wait.
		waitFor(() -> !texts(again).contains("空腹血糖"));
	}
}
