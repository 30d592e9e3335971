package com.ixtalix.wjhealthy.activity.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.common.WebViewLocalFilter;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;

/**
 * The payment page: the server's order page for the relative "url" extra, in a WebView. The page
 * tells the outcome by going to an address with a "state" parameter ("11" = paid); the screen then
 * closes with result 1, that "state" and the caller's "position". Leaving it any other way sets
 * no result, so the caller treats the order as unpaid.
 */
public class ActAlipy extends BaseActivity {

	private WebView mWebView;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_common_alipay);
		initView();
		onCreateTitleBar();
		initEvents();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mWebView = (WebView) findViewById(R.id.wv_pay);
		// The extra is appended as it is, so it must start with "/". A missing extra appends
		// "null".
		url = "http://203.0.113.10:8082" + getIntent().getStringExtra("url");
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initEvents() {
		WebSettings settings = mWebView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewLocalFilter() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// Opaque addresses such as mailto: have no query, and getQueryParameter throws on
				// them.
				String state = uri.isHierarchical() ? uri.getQueryParameter("state") : null;
				if (state == null) {
					// Addresses without a state load in the WebView as usual.
					return false;
				}
				Intent intent = new Intent();
				intent.putExtra("state", state);
				// -1 when the caller passed no position.
				intent.putExtra("position", getIntent().getIntExtra("position", -1));
				// Any state value ends the screen, not only "11"; the caller reads which one.
				setResult(1, intent);
				finish();
				return true;
			}
		});
		mWebView.loadUrl(url);
	}
}
