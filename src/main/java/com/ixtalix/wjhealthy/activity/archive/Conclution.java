/*
 * Shows the exam-result suggestion page for the record named by the "idRow" extra in a WebView.
 * initEvents picks a personal URL (a logged-in, authenticated user whose record is not in
 * Consts.demoIds) or a static demo URL, then configures and loads the WebView. MyWebViewClient
 * routes each link the page follows: knowledge-detail links open ActWebview, and consultation
 * links open Login or AskBegin with the query parameters as extras. Any other link loads in place,
 * with credentials appended when it points at the same server. The url field is shared with
 * JavaScriptObject, whose reload always returns to that starting page. A progress dialog wraps
 * every page load, and a one-time tip popup follows an exam details page.
 */
package com.ixtalix.wjhealthy.activity.archive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActWebview;
import com.ixtalix.wjhealthy.activity.health.AskBegin;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.BasePopupWindow;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;

import java.net.URLDecoder;

public class Conclution extends BaseActivity {
    private WebView mWebView;
    private String url;
    private Integer idRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_archive_conclution);
        onCreateTitleBar();
        initView();
        initEvents();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Shows the tip image at most once per install, using the "isFirst" flag in the "tip"
     * preferences, which defaults to true. The flag is written false with a synchronous commit as
     * soon as the popup is built, so it is not shown again even if the user never taps it.
     */
    private void showTips() {
        SharedPreferences per = getSharedPreferences("tip", Context.MODE_PRIVATE);
        boolean isFirst = per.getBoolean("isFirst", true);
        if (isFirst) {
            View view = getLayoutInflater().inflate(R.layout.tip_view, null);
            final ImageView iv = (ImageView) view.findViewById(R.id.pop_view);
            iv.setImageDrawable(getResources().getDrawable(R.drawable.tip_iv));
            final BasePopupWindow p = new BasePopupWindow(getApplicationContext(), view);
            // Showing a popup on a finishing activity has no live window to attach to, so the show
            // is skipped then, but the flag is still cleared.
            if (this != null && !isFinishing()) {
                p.showAtLocation(mWebView, Gravity.TOP, 0, 0);
            }
            SharedPreferences.Editor edit = per.edit();
            edit.putBoolean("isFirst", false);
            edit.commit();
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    p.dismiss();
                }
            });
        }
    }


    @Override
    protected void initView() {
        mWebView = (WebView) findViewById(R.id.wv_archive);
        // A missing extra yields 0, which initEvents treats as nothing to load.
        idRow = getIntent().getIntExtra("idRow", 0);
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

    /**
     * initView must have run first, because this reads idRow and mWebView.
     */
    @JavascriptInterface
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "NewApi"})
    @Override
    protected void initEvents() {
        // With idRow 0 the WebView is left unconfigured and blank, and url stays null.
        if (0 == idRow) {
            return;
        }
        // For example, a set userId, an authenticationFlag of 1 and an idRow of 7 not in demoIds
        // give the suggestion URL carrying userId and token. If any check fails, the demo URL with
        // ids=7 is used instead.
        if (null != Consts.userId && 0 != Consts.authenticationFlag && !Consts.demoIds.contains(idRow))
            url = "http://203.0.113.10:8082/healthy/exam2/html_getExamSuggestionHtml.action?typeHospital=1&idRow="
                    + idRow + "&userId=" + Consts.userId + "&token=" + Consts.token;
        else {
            url = "http://203.0.113.10:8082/healthy/exam2/html_getStaticDemoHtml.action?typeHospital=1&type=exam_result&ids="
                    + idRow;
        }
        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8"); // 设置字体编码
        settings.setJavaScriptEnabled(true);
        int textSize = getResources().getInteger(R.integer.webViewDefaultSize);
        settings.setDefaultFontSize(textSize);

        // Fully transparent, so the layout behind shows until the page paints.
        mWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Either this or onPageFinished may close the dialog first.
                if (newProgress == 100) {
                    closeProcessDialog();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Page scripts reach JavaScriptObject as the global named androidObject.
        mWebView.addJavascriptInterface(new JavaScriptObject(this, mWebView), "androidObject");
        mWebView.loadUrl(url);
    }

    /**
     * True only when the target's host (ignoring case), port and scheme all match those of the url
     * field, and false if either is null. Uri.getPort gives -1 when no port is written, so a link
     * to the same host without ":8082" does not match a base that has one, and an https link does
     * not match an http base.
     */
    private boolean isAppServerUrl(String target) {
        if (null == url || null == target) {
            return false;
        }
        Uri base = Uri.parse(url);
        Uri uri = Uri.parse(target);
        return base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getPort() == uri.getPort()
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme());
    }

    /**
     * 供页面脚本调用，重新加载当前页面
     */
    public class JavaScriptObject {
        Context mContext;
        WebView mWebView;

        /**
         * Keeps its own WebView reference, but reload reads the url field of the enclosing
         * activity.
         */
        public JavaScriptObject(Context c, WebView wv) {
            this.mContext = c;
            this.mWebView = wv;
        }

        /**
         * Bridge methods are called off the UI thread, so the dialog and load are posted to the UI
         * thread. The load uses the starting url, not whatever page is showing.
         */
        @JavascriptInterface
        public void reload() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showUnClickableProcessDialog(Conclution.this);
                    mWebView.loadUrl(url);
                }
            });
        }
    }


    private class MyWebViewClient extends WebViewClient {

        /**
         * Branches are tested by substring, in order. Returning true in every case means the
         * WebView never loads a link on its own, so each branch must either load it or start an
         * activity.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent;
            if (url.contains("/healthy/knowledge/html_getKnowledgeDetailHtml.action")) {
                if (isAppServerUrl(url)) {
                    // Only the local parameter, which shadows the url field, is changed. For
                    // example, ".../html_getKnowledgeDetailHtml.action?id=5" becomes
                    // "...?id=5&userId=U&token=T&typeHospital=1", and "?" is used instead of "&"
                    // when the link has no query yet.
                    url += (url.contains("?") ? "&" : "?") + "userId=" + Consts.userId + "&token=" + Consts.token + "&typeHospital=1";
                }
                intent = new Intent(Conclution.this, ActWebview.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "名词解释");
                startActivity(intent);
            } else if (url.contains("/healthy/consultation.action")) {
                // With no user signed in, only the login screen opens; the link's parameters are
                // dropped.
                if (null == Consts.userId){
                    intent = new Intent(Conclution.this, Login.class);
                    startActivity(intent);
                }else {
                    intent = new Intent(Conclution.this, AskBegin.class);

                // Decodes the whole link, then splits the text after the first "?" on "&". If
                // there is no "?", indexOf gives -1 and the whole link is split. Each piece is
                // split at its first "=" only, so "a=1&b=x=y&c" gives the extras a="1" and
                // b="x=y", while c is skipped. A repeated key keeps its last value.
                String decodedUrl = URLDecoder.decode(url);
                    String[] splits = decodedUrl.substring(decodedUrl.indexOf("?") + 1).split("&");
                    for (String split : splits) {
                        if (split.contains("=")) {
                            String[] s = split.split("=", 2);
                            intent.putExtra(s[0], s[1]);
                        }
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }

            } else if (url.contains("/healthy/exam2/html_getStaticDemoHtml.action")) {
                // Demo pages load as they are, with no credentials appended.
                view.loadUrl(url);
            } else {
                if (isAppServerUrl(url)) {
                    url += (url.contains("?") ? "&" : "?") + "userId=" + Consts.userId + "&token=" + Consts.token + "&typeHospital=1";
                }
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any certificate error cancels the load rather than proceeding.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                       String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Replaces the failed page with the fail page bundled in the app's assets.
            view.loadUrl("file:///android_asset/fail_page.html");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showUnClickableProcessDialog(Conclution.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            closeProcessDialog();
            // Only the exam details page triggers the tip, and showTips itself limits it to the
            // first time.
            if (url.indexOf("/healthy/exam2/html_getExamDetailsHtml.action") > -1) {
                showTips();
            }
        }

    }
}
