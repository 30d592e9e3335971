/*
 * Checks the two Me-tab entries that need no login. Share wraps a plain-text SEND intent in a
 * chooser, and its text carries the download link. About us opens the web screen under its title
 * at a fixed page, whose HTML is then fetched to check its content. meTab builds the tabs screen
 * and waits until the Me tab's rows exist.
 */
package com.ixtalix.wjhealthy.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;
import com.ixtalix.wjhealthy.activity.ActWebview;

import com.ixtalix.wjhealthy.common.Consts;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** J41: share the app; J42: read "About us". Both from the Me tab, logged in or not. */
public class ShareAboutTest extends AppTest {

	@Test
	public void shareOffersTheDownloadLinkInTheShareSheet() throws Exception {
		Activity index = meTab();
		index.findViewById(R.id.ll_share).performClick();
		// Sharing goes through a chooser; the actual SEND intent is its EXTRA_INTENT.
		Intent chooser = shadowOf(index).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The text is passed as the assertion message, so a failure shows what was actually sent.
		assertTrue(text, text.startsWith("示例诊疗中心推出四川健康管理平台"));
		assertTrue(text, text.contains("http://203.0.113.10:8082/healthy/app-download.action?typeHospital=1"));
	}

	@Test
	public void aboutUsOpensTheHospitalsPage() throws Exception {
		Activity index = meTab();
		index.findViewById(R.id.ll_aboutus).performClick();
		Activity about = next(index);
		assertTrue(about instanceof ActWebview);
		assertTrue(texts(about).contains("关于我们"));
		// The shadow records only the address the web view was asked to load, so the page's
		// content is checked separately below.
		String page = shadowOf((WebView) about.findViewById(R.id.wv_content)).getLastLoadedUrl();
		assertEquals("http://203.0.113.10:8082/healthy/templates/jsp/aboutForWJ.jsp", page);
		// What the web view shows there.
		InputStream in = new URL(Consts.serverUrl(page)).openStream();
		String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		assertTrue(html, html.contains("健康管家是示例医院为患者提供的健康服务应用。"));
	}

	private static Activity meTab() throws Exception {
		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		index.findViewById(R.id.four).performClick();
		// The Me tab's rows appear after the switch, so this waits for the About us row before
		// returning.
		waitFor(() -> index.findViewById(R.id.ll_aboutus) != null);
		return index;
	}
}
