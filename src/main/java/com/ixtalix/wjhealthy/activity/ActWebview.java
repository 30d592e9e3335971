/*
 * Shows a web page in a WebView, taking its URL and title from the launching intent's "url" and
 * "title" extras. onCreate sets the layout, reads the extras and views, sets up the title bar and
 * web view, and only then calls the base onCreate. JavaScript is enabled, and page scripts can
 * call reload() through the "androidObject" bridge. A blocking progress dialog covers each load
 * and closes when progress reaches 100.
 */
package com.ixtalix.wjhealthy.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.common.WebViewLocalFilter;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;

public class ActWebview extends BaseActivity{

    WebView mWebView = null;
    String url = null;
    String title = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        // initView must come first: the title bar needs title, and initEvents needs mWebView and
        // url.
        initView();
        onCreateTitleBar();
        initEvents();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mWebView = (WebView) findViewById(R.id.wv_content);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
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
                ActWebview.this.finish();
            }
        });
        titleBar.setTitle(title);
    }

    @JavascriptInterface
    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "NewApi" })
    @Override
    protected void initEvents() {
        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");// 设置网页内容编码
        settings.setJavaScriptEnabled(true);// 设置打开页面后可使用js
        int textSize = getResources().getInteger(R.integer.webViewDefaultSize);
        settings.setDefaultFontSize(textSize);// 设置标准字体大小

        // 设置背景透明
        mWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // Page scripts reach JavaScriptObject under the name "androidObject".
        mWebView.addJavascriptInterface(new JavaScriptObject(), "androidObject");

        mWebView.setWebViewClient(new WebViewLocalFilter());

        // The dialog opens before loading starts and only the progress callback below closes it.
        showUnClickableProcessDialog(ActWebview.this);
        mWebView.loadUrl(url);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only an exact 100 closes the dialog.
                if (newProgress == 100) {
                    closeProcessDialog();
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    final JsResult result) {
                // Alerts keep the default WebChromeClient handling.
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    public class JavaScriptObject {
        @JavascriptInterface
        public void reload() {
            // Bridge methods are called off the UI thread, so the dialog and the reload are posted
            // to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUnClickableProcessDialog(ActWebview.this);
                    mWebView.loadUrl(url);
                }
            });
        }
    }

}
