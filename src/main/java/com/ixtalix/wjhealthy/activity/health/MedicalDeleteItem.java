/*
 * Shows the package items that can be removed from an appointment. It reads them from
 * MedicalAppointmentInfo's static mCanDeleteItemList rather than from intent extras, and the
 * adapter receives that same list. The list is therefore filled only after a
 * MedicalAppointmentInfo screen has run its initView.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.os.Bundle;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.adapter.MedicalDeleteAdapter;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.AutoListView;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.model.MAppointentDetailItem;

import java.util.List;

/**
 * 剔除项目
 * 
 */
public class MedicalDeleteItem extends BaseActivity {
	
	
	private AutoListView mListView;
	private MedicalDeleteAdapter mAdapter;
	private List<MAppointentDetailItem> mList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_medical_delete_item);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
	}
	
	@Override
	protected void initView() {
		mListView = (AutoListView) findViewById(R.id.list_view);
		mList = MedicalAppointmentInfo.mCanDeleteItemList;
		mAdapter = new MedicalDeleteAdapter(mList);
		mListView.setAdapter(mAdapter);
		// Nothing here fetches data, so both pull-to-refresh and load-more are switched off on the
		// list view.
		mListView.setRefreshEnable(false);
		mListView.setLoadEnable(false);
	}




	@Override
	protected void onCreateTitleBar() {
		TopBar bar = (TopBar) findViewById(R.id.titlebar);
		bar.setClickListener(new TopBar.ButtonClickListener() {
			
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
		
	}





}
