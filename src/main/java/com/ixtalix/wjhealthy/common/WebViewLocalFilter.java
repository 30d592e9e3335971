/*
 * Serves selected script requests from the app's assets instead of the network. It cancels each
 * page load that hits an SSL error and loads a bundled failure page when loading fails.
 */
package com.ixtalix.wjhealthy.common;

import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtalix.wjhealthy.commontools.App;

import java.io.IOException;

public class WebViewLocalFilter extends WebViewClient {
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String uri) {
        // This stays null below API 11 and otherwise holds the default from super when no rule
        // matches, so the WebView fetches the resource normally.
        WebResourceResponse wr = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            //.../resources/xxx 形式的脚本请求改为从本地assets加载
            wr = super.shouldInterceptRequest(view, uri);
            if (uri.contains("/resources/jquery")) {
                // Keeps the text after "/resources/", so ".../resources/jquery/jquery.min.js"
                // becomes the asset path "jquery/jquery.min.js". If the asset cannot be opened,
                // the default response from super is kept.
                String path = uri.substring(uri.indexOf("/resources/jquery") + "/resources".length() + 1);
                try {
                    wr = new WebResourceResponse("text/javascript", "UTF-8", App.getContext().getAssets().open(path));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (uri.contains("/resources/echarts")){
                String path = uri.substring(uri.indexOf("/resources/echarts")+"/resources".length()+1);
                try {
                    wr= new WebResourceResponse("text/javascript","UTF-8",App.getContext().getAssets().open(path));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else if (uri.contains("huaxi://echarts/echarts.js")){
                String path="echarts/echarts.js";
                try {
                    wr= new WebResourceResponse("text/javascript","UTF-8",App.getContext().getAssets().open(path));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return wr;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling stops the load instead of going on past the certificate error.
        handler.cancel();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.v("webViewFilter",failingUrl);
        // Replaces the failed page with the bundled fail_page.html; the failing URL is only
        // logged.
        view.loadUrl("file:///android_asset/fail_page.html");
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
