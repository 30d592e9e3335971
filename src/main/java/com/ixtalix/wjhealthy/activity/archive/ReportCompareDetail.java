/*
 * Shows the comparison of two reports, whose ids arrive as reportId1 and reportId2 extras, in a
 * WebView. initView reads the ids, defaulting to 0, and initEvents then builds url: a demo page
 * when there is no user id or authenticationFlag is 0, otherwise the real page with userId and
 * token in the query. MyWebViewClient routes link clicks, appending userId and token only to links
 * on the same scheme, host and port as url. A blocking progress dialog is shown when a page starts
 * and closed when it finishes. The page can call androidObject.reload to load url again.
 */
package com.ixtalix.wjhealthy.activity.archive;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.service.ArchiveService;

/**
 * 报告对比详情
 */
public class ReportCompareDetail extends BaseActivity {
	 private Integer id1;
	 private Integer id2;
	 private WebView mWebView;
	 private ArchiveService mService;
	 /**
	  * Set once in initEvents; isReportServer and JavaScriptObject.reload both read this field.
	  */
	 private String url; //加载的URL

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report_compare_detail);
        super.onCreate(savedInstanceState);
        // initView must run before initEvents, because the URL is built from id1 and id2.
        initView();
        onCreateTitleBar();
        initEvents();
    }

    protected void initView() {
		mWebView = (WebView) findViewById(R.id.webview);
		mService = new ArchiveService();
		Intent intent = getIntent();
		id1 = intent.getIntExtra("reportId1", 0);
		id2 = intent.getIntExtra("reportId2", 0);
	}

    protected void onCreateTitleBar() {
        // 标题栏
        TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
        titleBar.setClickListener(new TopBar.ButtonClickListener() {

            @Override
            public void rightButtonOnClick() {
            }

            @Override
            public void leftButtonOnClick() {
                ReportCompareDetail.this.finish();
            }

        });
    }

    @SuppressLint({"ResourceAsColor", "SetJavaScriptEnabled"})
	protected void initEvents() {
    	if(Consts.userId==null || Consts.authenticationFlag==0){
    		//未登陆或未关联就诊人，加载默认报告内容
    		url = "http://203.0.113.10:8082/healthy/exam2/html_getStaticDemoHtml.action?type=compare_result&ids="+id1+"_"+id2; 
    	}else{
    		//已授权登陆，加载真实报告内容
    		url = "http://203.0.113.10:8082/healthy/exam2/html_getExamSuggestionsHtml.action?"
    				+ "id1="+id1
    				+"&id2="+id2
    				+ "&userId="+Consts.userId
    				+ "&token=" + Consts.token;
    	}
		WebSettings settings = mWebView.getSettings(); 
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptEnabled(true);
		// The same integer resource sets both the proportional and the fixed-width default font
		// size.
		int textSize = getResources().getInteger(R.integer.webViewDefaultSize);
		settings.setDefaultFontSize(textSize);
  		settings.setDefaultFixedFontSize(textSize);
  		mWebView.setBackgroundColor(android.graphics.Color.argb(0, 0, 0, 0)); //背景透明
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		        	return super.onJsAlert(view, url, message, result);
			}
		});
		
		mWebView.addJavascriptInterface(new JavaScriptObject(), "androidObject");
		mWebView.loadUrl(url);
        // A WebView keeps only one WebChromeClient, so this replaces the one set above; from here
        // on the dialog also closes when progress reaches 100.
        mWebView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress) {
	           if (newProgress == 100) {
	              closeProcessDialog();
	           }
	           super.onProgressChanged(view, newProgress);
	         }
   		});

    }
    
    private boolean isReportServer(String link) {
    	Uri target = Uri.parse(link);
    	Uri base = Uri.parse(url);
    	// A link matches only if its host equals url's host ignoring case and its port and scheme
    	// are the same; the same host on another port, or https when url is http, does not match,
    	// and a link without a host never does.
    	return target.getHost() != null
    			&& target.getHost().equalsIgnoreCase(base.getHost())
    			&& target.getPort() == base.getPort()
    			&& base.getScheme().equalsIgnoreCase(target.getScheme());
    }

    private class MyWebViewClient extends WebViewClient {
		
  		@Override
  		public boolean shouldOverrideUrlLoading(WebView view, String url) {
  			// The url parameter here shadows the field, so isReportServer still compares against
  			// the page first loaded.
  			if(url.contains("/healthy/exam2/html_getStaticDemoHtml.action")){
  				view.loadUrl(url);
  			}else if(!isReportServer(url)){
  				view.loadUrl(url);
  			}else{
  				// The separator depends on an existing query: a link ending in ".action" gets
  				// "?userId=…", one with "?x=1" gets "&userId=…".
  				view.loadUrl(url + (url.contains("?") ? "&" : "?") + "userId="+Consts.userId
		  				+ "&token=" + Consts.token);
  			}
  			
  			// Returning true tells the WebView the load has already been started above.
  			return true;
  		}
  		
  		@Override
  		public void onPageStarted(WebView view, String url, Bitmap favicon) {
  			super.onPageStarted(view, url, favicon);
  			showUnClickableProcessDialog(ReportCompareDetail.this);
  		}
  		
  		@Override
  		public void onPageFinished(WebView view, String url) {
  			super.onPageFinished(view, url);
  			closeProcessDialog();
  		}
  		
  		@Override  
		 public void onReceivedError(WebView view, int errorCode,  
		  
		    String description, String failingUrl) {  
		  // 只记录地址的路径部分，不把查询参数中的 token 写入日志
		  int queryStart = failingUrl.indexOf('?');
		  Log.v("webViewFilter", queryStart < 0 ? failingUrl : failingUrl.substring(0, queryStart));  
		  // The local failure page replaces the broken content.
		  view.loadUrl("file:///android_asset/fail_page.html");
		  
		  super.onReceivedError(view, errorCode, description, failingUrl);  
		  
		 }  
  	}
    
    public class JavaScriptObject {

		@JavascriptInterface
		public void reload() {
			// JavaScript interface methods run on a WebView background thread, so the dialog and
			// loadUrl are posted to the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					showUnClickableProcessDialog(ReportCompareDetail.this);
					mWebView.loadUrl(url);
				}
			});

		}
		
	}

}
