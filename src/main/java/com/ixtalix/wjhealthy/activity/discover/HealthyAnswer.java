/*
 * Lists health Q&A categories loaded once from DiscoverService, and opens HealthyAnswerDetail with
 * the tapped category's id. In onCreate, initView creates the service, list and adapter, and
 * onCreateTitleBar looks up the progress bar. initData runs last because it needs both of them. It
 * shows progress, sends the request, and on success appends the returned rows and redraws.
 */
package com.ixtalix.wjhealthy.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
 *	健康问答列表	 
 */
public class HealthyAnswer extends BaseActivity{
	
	private SimpleAdapter mAdapter;
	private AutoListView mListView;
	/**
	 * This is a list of row maps, not a map. The adapter keeps this reference, so it is only
	 * changed in place.
	 */
	private List<Map<String,String>> mMap;
	private DiscoverService mService;
	private ProgressBar mProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_discover_healthy_answer);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		initData();
	}

	@Override
	protected void initView() {
		mListView = (AutoListView) findViewById(R.id.healthy_answer_list_view);
		// Paging and pull-to-refresh are turned off because the categories arrive in one response.
		mListView.setLoadEnable(false);
		mListView.setRefreshEnable(false);
		mService = new DiscoverService();
		mMap = new ArrayList<Map<String,String>>();
		mAdapter = new SimpleAdapter(getApplicationContext(), mMap, R.layout.list_item_simple,
				new String[]{"id","name"}, new int[]{R.id.item_id,R.id.item_name});
		mListView.setAdapter(mAdapter);
		
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {}
			@Override
			public void leftButtonOnClick() {
				finish();	
			}
		});	
		// The progress bar is found here, not in initView. initData uses it, so this method must
		// run first.
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	protected void initEvents() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tvId = (TextView) view.findViewById(R.id.item_id);
				// The category id is read from the row's item_id text and passed on as the "id"
				// extra, which HealthyAnswerDetail reads.
				String idStr = tvId.getText().toString();
				Intent intent = new Intent(HealthyAnswer.this,HealthyAnswerDetail.class);
				intent.putExtra("id", idStr);
				startActivity(intent);
			}
		});
	}
	
	private void initData(){	
		mService.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				// Rows are appended without clearing. This is only safe because initData runs
				// once, from onCreate, on an empty list.
				mMap.addAll((List<Map<String,String>>) resultList);
				mAdapter.notifyDataSetChanged();
				endProgress(mProgressBar);
			}
			@Override
			public void onError(String error) {
				showShortToast(error);
				endProgress(mProgressBar);
			}
		});
		startProgress(mProgressBar);
		mService.getHealthyAnswer();
	}
}
