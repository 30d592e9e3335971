/*
 * Lists the user's appointments and opens ReservationDetail for a tapped row. The adapter is built
 * once over mList. Each load, first from onCreate and later from pull-to-refresh, replaces that
 * list's contents in place and notifies the adapter. A row's id is read back from its tv_id text
 * view and handed on as the "id" extra.
 */
package com.ixtalix.wjhealthy.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.adapter.ReservationAdapter;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.AutoListView;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.service.AppointmentService;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
import com.ixtalix.wjhealthy.service.OnResultListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ReservationList extends BaseActivity {

	private AutoListView mListView;
	private ReservationAdapter mAdapter;
	/**
	 * Shared with the adapter, so it must be changed in place and never reassigned.
	 */
	private List<Object> mList;
	private AppointmentService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_reservation_list);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		initData();
	}

	@Override
	protected void initView() {
		mListView = (AutoListView) findViewById(R.id.list_view);
		mService = new AppointmentService();
		mList = new ArrayList<Object>();
		mAdapter = new ReservationAdapter(mList);

		mListView.setAdapter(mAdapter);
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
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 获取数据
				initData();
			}
		});

		// 点击条目
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {

				// Rows without a tv_id view are ignored.
				TextView tvId = (TextView) view.findViewById(R.id.tv_id);

				if (tvId != null) {

					String id = tvId.getText().toString();

					Intent intent = new Intent(ReservationList.this,
							ReservationDetail.class);
					
					// ReservationDetail reads this same "id" key.
					intent.putExtra("id", id);
					
					startActivity(intent);

				}

			}

		});
	}

	/**
	 * 获取数据
	 */
	private void initData() {
		mService.getAppointmentList(new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				// 加载完成
				mListView.onLoadComplete();
				// Both completion calls run on success and on error, so the list leaves its
				// loading and refreshing states either way.
				mListView.onRefreshComplete();
				@SuppressWarnings("unchecked")
				List<Object> at = (List<Object>) resultList;
				// An empty result gives 0, and any non-empty result gives 5 whatever its count.
				mListView.setResultSize(at.size() == 0 ? 0 : 5);
				mList.clear();
				// Clearing first means each load replaces the rows instead of appending to them.
				mList.addAll((Collection<? extends Object>) resultList);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String error) {
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				// On failure the rows already shown are kept, and only the result size is reset to
				// 0.
				mListView.setResultSize(0);
				if (!LoginUnuseHandle.handleUnLogin(ReservationList.this, error)) {
					showShortToast(error);
				}
			}
		});
	}
}
