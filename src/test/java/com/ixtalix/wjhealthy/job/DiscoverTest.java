/*
 * Walks the Discover screens under Robolectric: the health Q&A, the news, the check-up process,
 * the hospital pages and the packages. Each test opens a screen, taps a tile or list row, and
 * checks the titles shown. For pages in a WebView it also checks the last URL loaded, query
 * included. None of these tests logs in first.
 */
package com.ixtalix.wjhealthy.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;
import com.ixtalix.wjhealthy.activity.ActWebview;
import com.ixtalix.wjhealthy.activity.discover.ExaminationPackage;
import com.ixtalix.wjhealthy.activity.discover.HealthyAnswerDetail;
import com.ixtalix.wjhealthy.activity.discover.NewsList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J20, J32, J34-J36: the health Q&A, news, the check-up process, the hospital pages and the packages. */
public class DiscoverTest extends AppTest {

	/** The tab screen showing the Discover tab. */
	private static Activity discover() throws Exception {
		// Clicks the third tab, then waits until its news tile can be found, so callers can click
		// the tab's tiles at once.
		final Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		index.findViewById(R.id.third).performClick();
		waitFor(() -> index.findViewById(R.id.ll_news) != null);
		return index;
	}

	private static String loadedUrl(Activity web) {
		// Reads the last URL handed to the page's WebView through its shadow, so the checks
		// compare the whole URL, query parameters included.
		return shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl();
	}

	@Test
	public void readsTheHealthQuestionsAndAnswersOfACategory() throws Exception {
		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		// The body-quality tile is clicked on the tab screen as it opens, with no tab switch
		// before it.
		index.findViewById(R.id.ll_body_quality).performClick();
		Activity categories = next(index);
		tapRow((ListView) categories.findViewById(R.id.healthy_answer_list_view), "体检常见问题");

		Activity answers = next(categories);
		assertTrue(answers instanceof HealthyAnswerDetail);
		rowWith((ListView) answers.findViewById(R.id.listView), "体检报告多久出来？");
		// The answer text starts with four tabs, which the exact-text check must include.
		assertTrue(texts(answers).contains("\t\t\t\t可以少量饮用白开水。"));
	}

	@Test
	public void readsTheRecommendedNewsAndTheNewsList() throws Exception {
		Activity index = discover();
		final ViewGroup banner = (ViewGroup) index.findViewById(R.id.banner);
		// The placeholder gives way to the two recommended articles.
		waitFor(() -> banner.getChildCount() == 2);
		// The second banner article opens the page for news item 2.
		banner.getChildAt(1).performClick();
		Activity article = next(index);
		assertTrue(texts(article).contains("热门资讯"));
		assertEquals("http://203.0.113.10:8082/healthy/news/html_getNewsContentByIdHtml.action?newsId=2", loadedUrl(article));

		index.findViewById(R.id.ll_news).performClick();
		Activity news = next(index);
		assertTrue(news instanceof NewsList);
		tapRow((ListView) news.findViewById(R.id.lv_news), "健康管理中心周末开放");
		// The date shown on the news rows is checked on the list after the tap.
		assertTrue(texts(news).contains("2016-04-02"));
		assertEquals("http://203.0.113.10:8082/healthy/news/html_getNewsContentByIdHtml.action?newsId=3",
				loadedUrl(next(news)));
	}

	@Test
	public void readsTheCheckUpProcess() throws Exception {
		Activity index = discover();
		index.findViewById(R.id.ll_process).performClick();
		Activity processes = next(index);
		assertTrue(texts(processes).contains("体检流程"));
		tapRow((ListView) processes.findViewById(R.id.list_view), "团体体检流程");

		Activity page = next(processes);
		assertTrue(texts(page).contains("团体体检流程"));
		// The group process row loads the process page with id 2.
		assertEquals("http://203.0.113.10:8082/healthy/medicalProcess/html_getMedicalProcessHtml.action?id=2", loadedUrl(page));
	}

	@Test
	public void readsTheHospitalIntroductionAndTheExamPrecautions() throws Exception {
		Activity index = discover();
		index.findViewById(R.id.ll_answer).performClick();
		Activity intro = next(index);
		assertTrue(intro instanceof ActWebview);
		assertTrue(texts(intro).contains("医院简介"));
		assertEquals("http://203.0.113.10:8082/healthy/templates/jsp/introduceForWJ.jsp", loadedUrl(intro));

		index.findViewById(R.id.ll_notice).performClick();
		Activity notice = next(index);
		assertTrue(texts(notice).contains("健康检查注意事项"));
		// The notice page URL asks for page 1 with a limit of 100.
		assertEquals("http://203.0.113.10:8082/healthy/notice/html_getAllNoticeInfoHtml.action?page=1&limit=100",
				loadedUrl(notice));
	}

	/** Nothing opens ExaminationPackage any more: it is opened as Discover's package tile once did. */
	@Test
	public void browsesThePersonalAndGroupPackages() throws Exception {
		Activity packages = Robolectric.buildActivity(ExaminationPackage.class).setup().get();
		ListView list = (ListView) packages.findViewById(R.id.package_list_view);
		rowWith(list, "入职体检套餐");
		assertTrue(texts(packages).contains("中老年全面体检"));

		// The team button swaps the list to group packages, so the personal package must no longer
		// be shown.
		packages.findViewById(R.id.btn_team).performClick();
		tapRow(list, "单位团体体检");
		assertFalse(texts(packages).contains("入职体检套餐"));
		Activity page = next(packages);
		assertTrue(texts(page).contains("套餐详情"));
		assertEquals("http://203.0.113.10:8082/healthy/medicalPackage/html_getMedicalPackageInfoHtml.action?medicalPackageId=103",
				loadedUrl(page));
	}
}
