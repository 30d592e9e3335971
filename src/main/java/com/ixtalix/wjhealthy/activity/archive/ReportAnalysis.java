/*
 * Shows a trend-analysis web page for the report "id" at the hospital "hospitalId", both passed in
 * by ReportAnalysisList, with the passed "title" on the top bar. initEvents loads a personal URL
 * for a logged-in, authenticated user and a static demo URL otherwise, shows a progress dialog
 * first and closes it when progress reaches 100. Link handling is left to WebViewLocalFilter, and
 * page scripts can call androidObject.reload to return to the starting URL.
 */
package com.ixtalix.wjhealthy.activity.archive;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.common.WebViewLocalFilter;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.service.ArchiveService;

public class ReportAnalysis extends BaseActivity {
    private WebView mWebView;
    private String url;
    private ArchiveService mService;
    private String id = null;
    private String title = null;
    private String hospitalId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_report_analysis);
        super.onCreate(savedInstanceState);
        // initView must run before onCreateTitleBar, which reads the title it stores.
        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void initView() {
        mWebView = (WebView) findViewById(R.id.webview);
        mService = new ArchiveService();
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        hospitalId = getIntent().getStringExtra("hospitalId");
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
        titleBar.setTitle(title);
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

        // If an extra is missing, string concatenation inserts the text "null" for it, for example
        // "hospitalId=null".
        if (null != Consts.userId && 0 != Consts.authenticationFlag)
            url = "http://203.0.113.10:8082/healthy/exam2/html_trendAnalysisHtml.action?hospitalId=" + hospitalId
                    + "&id=" + id + "&userId=" + Consts.userId + "&token=" + Consts.token;
        else {
            // The demo URL carries only the report id, with no hospital or credentials.
            url = "http://203.0.113.10:8082/healthy/exam2/html_getStaticDemoHtml.action?type=analysis&ids=" + id;
        }

        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8"); // 设置字体编码
        settings.setJavaScriptEnabled(true);

        int textSize = getResources().getInteger(R.integer.webViewDefaultSize);
        settings.setDefaultFontSize(textSize);
        // Fixed-width text gets the same size as proportional text.
        settings.setDefaultFixedFontSize(textSize);

        mWebView.addJavascriptInterface(new JavaScriptObject(), "androidObject");
        mWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // Shown before the load starts; only the chrome client's 100% progress closes it.
        showUnClickableProcessDialog(this);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewLocalFilter());
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    closeProcessDialog();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Exposed to page scripts as androidObject.
     */
    public class JavaScriptObject {
        // 供页面脚本调用，重新加载当前页面
        @JavascriptInterface
        public void reload() {
            // Bridge calls arrive off the UI thread, so the dialog and load are posted to it. The
            // load uses the starting url field, not the current page.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showUnClickableProcessDialog(ReportAnalysis.this);
                    mWebView.loadUrl(url);
                }
            });
        }
    }
}
