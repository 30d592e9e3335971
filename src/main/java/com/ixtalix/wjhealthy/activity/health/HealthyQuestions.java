/*
 * Shows a pull-to-refresh list of health self-test questionnaires for the type given in the
 * launching intent, and opens the right questionnaire screen when a row is tapped. initView binds
 * the shared mList to a SimpleAdapter that copies each map's "name", "id", "type" and "endTime"
 * values into a row's text views. initData registers a result listener on the service and then
 * requests the list; it runs on every onResume and on each pull-to-refresh. Row clicks read the id
 * and type back from the row's own text views, not from mList.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.personal.Message;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.AutoListView;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
import com.ixtalix.wjhealthy.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 健康自测
 * 
 */
public class HealthyQuestions extends BaseActivity {
	private SimpleAdapter mAdapter;
	private HealthyService mService;
	private List<Map<String, String>> mList;
	private AutoListView mListView;
	private int mType;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initEvents, because the listeners are attached to the mListView
		// that initView looks up. No data is requested here; the first load comes from onResume,
		// which follows onCreate.
		setContentView(R.layout.activity_healthy_question_list);
		initView();
		onCreateTitleBar();
		initEvents();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mService = new HealthyService();
		mListView = (AutoListView) findViewById(R.id.listView);
		mList = new ArrayList<Map<String, String>>();
		mAdapter = new SimpleAdapter(getApplicationContext(), mList,
				R.layout.list_item_question, new String[] { "name", "id", "type", "endTime" }, new int[] {
						R.id.tv_name, R.id.tv_id, R.id.tv_type, R.id.tv_end_time });
		mListView.setAdapter(mAdapter);
		// Defaults to 0 when the intent has no "type" extra; the value is passed unchanged to
		// getQuestionList on every load.
		mType = getIntent().getIntExtra("type", 0);
	}

	@Override
	protected void onCreateTitleBar() {
		// initData uses this bar, and it only runs from onResume or refresh, so the bar is always
		// looked up before first use.
		progress = (ProgressBar) findViewById(R.id.progress);
		TopBar bar = (TopBar) findViewById(R.id.titlebar);
		bar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				Intent intent = new Intent(HealthyQuestions.this, Message.class);
				startActivity(intent);
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	protected void initEvents() {
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row whose view has no tv_id child is ignored.
				TextView tvId = (TextView) view.findViewById(R.id.tv_id);
				if (tvId != null) {
					String idStr = tvId.getText().toString();
					TextView tvType = (TextView) view.findViewById(R.id.tv_type);
					String type = tvType.getText().toString();
					Intent intent;
					// 类型3打开新版问卷页面
					if(type.equals("3")){
						intent = new Intent(HealthyQuestions.this, HealthyQuestionNew.class);
						intent.putExtra("id", idStr);
					}else{					
						// Any type other than "3", for example "1", opens the detail screen, which
						// also receives the type string.
						intent = new Intent(HealthyQuestions.this, HealthyQuestionDetail.class);
						intent.putExtra("id", idStr);
						intent.putExtra("type", type);
					}
					startActivity(intent);
				}
			}
		});
	}

	public void initData() {
		mService.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				endProgress(progress);
				mListView.onRefreshComplete();
				mListView.onLoadComplete();
				// Clearing before addAll makes each load replace the rows instead of appending to
				// them, and setResultSize gets the new count.
				mList.clear();
				mList.addAll((List<Map<String, String>>) resultList);
				mListView.setResultSize(mList.size());
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String error) {
				mListView.onRefreshComplete();
				mListView.onLoadComplete();
				mListView.setResultSize(0);
				endProgress(progress);
				// The error goes to the login handler first; the toast is shown only when that
				// handler returns false.
				if (!LoginUnuseHandle.handleUnLogin(HealthyQuestions.this, error)) {
					showShortToast(error);
				}
			}
		});
		startProgress(progress);
		mService.getQuestionList(mType);
	}
}
