/*
 * Screen that only inflates its layout and looks up its AutoListView; no data is loaded and the
 * title bar and events hooks do nothing.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.os.Bundle;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.AutoListView;

/**
 * 
 * 探诊到哪家医院的列表
 * 
 */
public class ConsultHospitalList extends BaseActivity {

	private AutoListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_hospital_list);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		// The only view looked up; no adapter is attached to it here.
		mListView = (AutoListView) findViewById(R.id.listView);
	}

	@Override
	protected void onCreateTitleBar() {

	}

	@Override
	protected void initEvents() {

	}

}
