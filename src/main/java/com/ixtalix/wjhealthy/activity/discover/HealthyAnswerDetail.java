/*
 * Shows the Q&A entries of one category, fetched ten at a time, with pull-to-refresh and
 * load-more. mPage holds the last page requested. getData increments it before each request, so
 * the first request is page 1. Refresh resets mPage to 0, so its request is also page 1. A page-1
 * response replaces the rows, and a later page appends to them. Both success and error end the
 * list's loading and refreshing states.
 */
package com.ixtalix.wjhealthy.activity.discover;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.AutoListView;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.service.DiscoverService;
import com.ixtalix.wjhealthy.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *	健康问答
 */
public class HealthyAnswerDetail extends BaseActivity{
	
	private List<Map<String,String>> mList;
	private SimpleAdapter mAdapter;
	private AutoListView mListView;
	private DiscoverService mService;
	private String mCategoryId;
	/**
	 * Zero means no page has been requested yet. getData raises it before it asks the service.
	 */
	private int mPage = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_discover_healthy_answer_detail);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		getData();
	}

	@Override
	protected void initView() {
		mService = new DiscoverService();
		mList = new ArrayList<Map<String,String>>();
		mAdapter = new SimpleAdapter(getApplicationContext(), mList,
				R.layout.list_item_healthy_answer_detail,
				new String[]{"ask","answer"}, 
				new int[]{R.id.tv_question,R.id.tv_answer});
		mListView = (AutoListView) findViewById(R.id.listView);
		mListView.setAdapter(mAdapter);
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

	@Override
	protected void initEvents() {
		// The category id is read here, before onCreate calls getData, so the first request
		// already has it.
		mCategoryId = getIntent().getStringExtra("id");
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPage = 0;
				getData();
			}
		});
		
		mListView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				getData();
			}
		});
	}
	
	private void getData(){
		mService.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				
				List<Map<String,String>> list = (List<Map<String,String>>) resultList;
				// Trace: a refresh sets mPage to 0, getData raises it to 1, and the response
				// clears the old rows first. A load-more after that requests page 2 and appends.
				if (mPage == 1){
					mList.clear();
				}
				
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				// The number of rows in this page is reported to the list view. onError reports 0
				// instead.
				mListView.setResultSize(list.size());
			}
			@Override
			public void onError(String error) {
				showShortToast(error);
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				mListView.setResultSize(0);
			}
		});
		// The increment happens before the request, so the page sent and the page checked in
		// onSuccess match.
		mPage++;
		mService.getAskAnswer(mCategoryId,mPage,10);
	}
	
}
