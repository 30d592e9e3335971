/*
 * Exercises the exam archive tab of ActIndex against the test server. A logged-out user reads the
 * demo report after a warning dialog, and a bound user reads their own report, whose in-page links
 * are driven through the WebView's client. Other tests cover a session that expires before the tab
 * opens, comparing two reports at one hospital or another, and opening an indicator's trend chart.
 * Tests that need a user call logIn first; their expected addresses are built from Consts.userId
 * and Consts.token as they stand after login. Screens are reached by tapping rows and views and
 * taking the activity each tap starts.
 */
package com.ixtalix.wjhealthy.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;
import com.ixtalix.wjhealthy.activity.archive.Conclution;
import com.ixtalix.wjhealthy.activity.archive.ReportAnalysis;
import com.ixtalix.wjhealthy.activity.archive.ReportCompare;
import com.ixtalix.wjhealthy.activity.archive.ReportCompareDetail;
import com.ixtalix.wjhealthy.activity.health.AskBegin;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.server.HospitalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J13-J15: the exam archive tab: read a report (the demo reports when not bound to a hospital),
 * compare two reports, and the trend of an indicator.
 */
public class ArchiveReportTest extends AppTest {

	@Test
	public void loggedOutUserReadsADemoReportAfterTheWarning() throws Exception {
		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		ListView list = (ListView) index.findViewById(R.id.lv_archive);
		// Without logIn the list holds the demo reports; the tap shows the demo hospital's name on
		// the index and raises the warning dialog.
		tapRow(list, "2014-04-18 体检报告");
		assertTrue(texts(index).contains("四川大学望江医院"));

		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) warning.findViewById(R.id.tv_content)).getText().toString()
				.contains("您当前浏览的是示例报告"));
		// Only accepting the warning starts the report screen.
		warning.findViewById(R.id.button_ok).performClick();

		Activity report = next(index);
		assertTrue(report instanceof Conclution);
		assertEquals(
				"http://203.0.113.10:8082/healthy/exam2/html_getStaticDemoHtml.action?typeHospital=1&type=exam_result&ids=1",
				shadowOf((WebView) report.findViewById(R.id.wv_archive)).getLastLoadedUrl());
	}

	@Test
	public void boundUserReadsHisOwnReport() throws Exception {
		logIn();
		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		// A bound user's list comes from the server; this dated row is the report with row id 101
		// in the address below.
		tapRow((ListView) index.findViewById(R.id.lv_archive), "2015-05-12");

		Activity report = next(index);
		WebView page = (WebView) report.findViewById(R.id.wv_archive);
		assertEquals("http://203.0.113.10:8082/healthy/exam2/html_getExamSuggestionHtml.action?typeHospital=1&idRow=101&userId="
				+ Consts.userId + "&token=" + Consts.token, shadowOf(page).getLastLoadedUrl());

		// The report's links, as the page gives them: a term explanation and a consultation with the exam doctor.
		WebViewClient links = shadowOf(page).getWebViewClient();
		// Calls the page's WebViewClient as a click on the link would; the knowledge link opens an
		// in-app screen whose address gains userId, token and typeHospital.
		links.shouldOverrideUrlLoading(page, "http://203.0.113.10:8082/healthy/knowledge/html_getKnowledgeDetailHtml.action?id=3&type=2");
		Activity term = next(report);
		assertTrue(texts(term).contains("名词解释"));
		assertEquals("http://203.0.113.10:8082/healthy/knowledge/html_getKnowledgeDetailHtml.action?id=3&type=2&userId="
				+ Consts.userId + "&token=" + Consts.token + "&typeHospital=1",
				shadowOf((WebView) term.findViewById(R.id.wv_content)).getLastLoadedUrl());
		// The consultation link's doctorId and doctorName query values become AskBegin's extras,
		// and the percent-encoded name arrives decoded.
		links.shouldOverrideUrlLoading(page, "http://203.0.113.10:8082/healthy/consultation.action?doctorId=5012&doctorName=%E7%8E%8B%E8%8A%B3");
		Intent consult = shadowOf(report).getNextStartedActivity();
		assertEquals(AskBegin.class.getName(), consult.getComponent().getClassName());
		assertEquals("5012", consult.getStringExtra("doctorId"));
		assertEquals("王芳", consult.getStringExtra("doctorName"));
		// A link whose last value is empty, or one with no query at all, opens the consultation as well.
		links.shouldOverrideUrlLoading(page, "http://203.0.113.10:8082/healthy/consultation.action?doctorId=5012&doctorName=");
		// getNextStartedActivity consumes each started intent, so each call sees only the intent
		// that the preceding link started.
		consult = shadowOf(report).getNextStartedActivity();
		assertEquals("5012", consult.getStringExtra("doctorId"));
		assertEquals("", consult.getStringExtra("doctorName"));
		// With no query at all the link still starts AskBegin; only the target class is checked.
		links.shouldOverrideUrlLoading(page, "http://203.0.113.10:8082/healthy/consultation.action");
		assertEquals(AskBegin.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anExpiredSessionSendsTheUserToLogIn() throws Exception {
		logIn();
		// The server restarts and forgets every session.
		HospitalServer.start();
		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		assertTrue(next(index) instanceof Login);
		assertEquals("登录失效请重新登录", ShadowToast.getTextOfLatestToast());
		// The refusal clears the stored user id, not only the screen.
		assertNull(Consts.userId);
	}

	@Test
	public void boundUserComparesTwoReports() throws Exception {
		logIn();
		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		index.findViewById(R.id.ll_compare).performClick();
		Activity compare = next(index);
		ListView list = (ListView) compare.findViewById(R.id.archive_list_view);
		// The list is filled from the server; looking up the 2016-05-10 row makes sure it has
		// loaded before the title is read.
		rowWith(list, "2016-05-10");
		assertEquals("示例医院报告对比", ((TextView) compare.findViewById(R.id.title_text)).getText().toString());
		// The first two reports come ticked; unticking one leaves the button dead until two are ticked.
		tapRow(list, "2015-05-12");
		assertFalse(compare.findViewById(R.id.btn_compare).isClickable());
		tapRow(list, "2015-05-12");
		assertTrue(compare.findViewById(R.id.btn_compare).isClickable());

		compare.findViewById(R.id.btn_compare).performClick();
		Activity detail = next(compare);
		assertTrue(detail instanceof ReportCompareDetail);
		// The two ticked reports, 101 and 102, are sent as id1 and id2.
		assertEquals("http://203.0.113.10:8082/healthy/exam2/html_getExamSuggestionsHtml.action?id1=101&id2=102&userId="
				+ Consts.userId + "&token=" + Consts.token,
				shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void comparingAtAHospitalWithOneReportAsksForTwo() throws Exception {
		logIn();
		Activity compare = Robolectric.buildActivity(ReportCompare.class).setup().get();
		ListView list = (ListView) compare.findViewById(R.id.archive_list_view);
		rowWith(list, "2016-05-10");

		// Tapping the title opens the hospital picker as a popup window, which appears
		// asynchronously, hence the wait.
		compare.findViewById(R.id.title_text).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		tapRow((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_view), "示例医院东院");
		// After the switch the list is reloaded for that hospital; its 2016-11-02 report marks
		// that the reload is done.
		rowWith(list, "2016-11-02");
		assertEquals("示例医院东院报告对比", ((TextView) compare.findViewById(R.id.title_text)).getText().toString());

		compare.findViewById(R.id.btn_compare).performClick();
		// With fewer than two reports ticked the button only toasts and starts nothing.
		assertEquals("请选择两份报告进行对比", toastText());
		assertNull(shadowOf(compare).getNextStartedActivity());
	}

	@Test
	public void loggedOutUserComparesTheDemoReportsAndMustLogInToPickAHospital() throws Exception {
		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		index.findViewById(R.id.ll_compare).performClick();
		Activity compare = next(index);
		// Logged out, the list shows the demo centre; comparing loads the static demo comparison
		// with ids 1 and 2 joined by an underscore.
		rowWith((ListView) compare.findViewById(R.id.archive_list_view), "示范体检中心");

		compare.findViewById(R.id.btn_compare).performClick();
		Activity detail = next(compare);
		assertEquals("http://203.0.113.10:8082/healthy/exam2/html_getStaticDemoHtml.action?type=compare_result&ids=1_2",
				shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());

		// Logged out, the title opens Login instead of the hospital picker.
		compare.findViewById(R.id.title_text).performClick();
		assertTrue(next(compare) instanceof Login);
	}

	@Test
	public void boundUserSeesTheTrendOfAnIndicatorAtTheHospitalHePicks() throws Exception {
		logIn();
		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		index.findViewById(R.id.ll_analysis).performClick();
		Activity analysis = next(index);
		final TextView title = (TextView) analysis.findViewById(R.id.title_text);
		// The title names the default hospital only after the hospital list has loaded.
		waitFor(() -> "示例医院趋势分析".equals(title.getText().toString()));

		title.performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		tapRow((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_view), "示例医院东院");
		assertEquals("示例医院东院趋势分析", title.getText().toString());

		// The trend is requested for the picked hospital, so the hospitalId in the address below
		// is the east site's, not the default's.
		tapRow((ListView) analysis.findViewById(R.id.listView), "血压（收缩压）的变化");
		Activity chart = next(analysis);
		assertTrue(chart instanceof ReportAnalysis);
		assertTrue(texts(chart).contains("收缩压"));
		assertEquals("http://203.0.113.10:8082/healthy/exam2/html_trendAnalysisHtml.action?hospitalId=1362&id=1&userId="
				+ Consts.userId + "&token=" + Consts.token,
				shadowOf((WebView) chart.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
