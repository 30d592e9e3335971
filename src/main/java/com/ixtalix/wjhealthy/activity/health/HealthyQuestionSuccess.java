/*
 * Shows the exam items recommended for an appointment after its questionnaire has been submitted.
 * initView reads the appointment id, binds an adapter to a list it owns, and requests the items.
 * The callback replaces the list's contents and refreshes the adapter, or shows a "nothing to
 * recommend" message when the result is empty.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.adapter.AppointItemAdapter;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.NoScrollListView;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.service.AppointmentService;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
import com.ixtalix.wjhealthy.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;

public class HealthyQuestionSuccess extends BaseActivity{
	
	private NoScrollListView mListView; 
	/**
	 * Defaults to -1 when the intent has no "appointmentId"; that value is still sent, as the
	 * string "-1".
	 */
	private int mAppointmentId;// 预约单Id 
	private AppointItemAdapter<Object> mAdapter;
	private List<Object> mList;
	private TextView mTvTop,mTvBottom;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		setContentView(R.layout.activity_healthy_question_success);
		super.onCreate( savedInstanceState );
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mListView = (NoScrollListView)findViewById(R.id.list_view);
		mAppointmentId = getIntent().getIntExtra("appointmentId", -1);
		
		mList = new ArrayList<>();
		mAdapter = new AppointItemAdapter<Object>(mList);
		mListView = (NoScrollListView) findViewById(R.id.list_view);
		mListView.setAdapter(mAdapter);
		
		mTvTop = (TextView) findViewById(R.id.tv_top);
		mTvBottom = (TextView) findViewById(R.id.tv_bottom);
		
		 //获取预约单中集合
		showUnClickableProcessDialog(this);
		AppointmentService service = new AppointmentService();
		service.getAttachExamItemsAfterQuestionnaire(String.valueOf(mAppointmentId), new OnResultListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				List<Object> list = (List<Object>)resultList;
				// The adapter was built on mList, so the list is refilled in place rather than
				// replaced, and the adapter sees the new data after notifyDataSetChanged.
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				
				if(mList == null || mList.isEmpty()) {
					// With no items, the top text is replaced and the bottom text hidden, leaving
					// only the message.
					mTvTop.setText("根据您提交的问卷答案，我们没有发现可以推荐的体检单项，感谢您的支持！");
					mTvBottom.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onError(String error) {
				closeProcessDialog();
				if(!LoginUnuseHandle.handleUnLogin(HealthyQuestionSuccess.this, error)) {
					showShortToast(error);
				}
			}
		});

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
