/*
 * Lists the user's medication records, ten per request, fetched through HealthyService into an
 * AutoListView. The field page holds the current page. A refresh, the first load and a return from
 * MedicationAdd reset it to 1, and the success callback then clears the old rows; load-more
 * increments it and appends. Loading requires a login, as in MedicationAdd, and requests tagged
 * "MedicationList" are cancelled on destroy.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.adapter.MedicationAdapter;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.AutoListView;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.volley.RequestManager;
import com.ixtalix.wjhealthy.model.MMedication;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * 用药记录界面
 * 
 */
public class MedicationList extends BaseActivity {
	private List<MMedication> medicationList = null;
	private MedicationAdapter medicationAdt = null;
	private AutoListView listView = null;
	private ProgressBar mProgressBar;
	private int page;
	private HealthyService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthy_medication_list);
		initView();
		onCreateTitleBar();
		initEvents();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mService = new HealthyService();
		listView = (AutoListView) findViewById(R.id.list_view);
		medicationList = new ArrayList<MMedication>();
		medicationAdt = new MedicationAdapter(App.getContext(), medicationList,
				listView);
		listView.setAdapter(medicationAdt);
	}

	@Override
	protected void onCreateTitleBar() {
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		TopBar bar = (TopBar) findViewById(R.id.titlebar);
		bar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {
				Intent intent = new Intent(MedicationList.this,
						MedicationAdd.class);
				// Request code 4 is what onActivityResult checks to reload the list.
				startActivityForResult(intent, 4);
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Page 1 makes onSuccess clear the old rows before adding new ones.
				page = 1;
				initMedicationList();
			}
		});

		listView.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// Example: after two pages of 10 rows, page becomes 3 and rows 21 to 30 are
				// appended.
				page++;
				initMedicationList();
			}
		});

		page = 1;
		initMedicationList();
	}

	/**
	 * 初始化用药记录列表
	 */
	private void initMedicationList() {
		if (UserService.replace()) {
			// The listener is replaced on each call; both callbacks end the refresh and load
			// states and stop the progress bar.
			mService.setResultListener(new OnResultListener() {

				@Override
				public void onSuccess(Object resultList) {
					listView.onLoadComplete();
					listView.onRefreshComplete();
					if (page == 1) {
						medicationList.clear();
					}
					endProgress(mProgressBar);
					// Unchecked cast; the service result must be a List<MMedication>.
					medicationList.addAll((List<MMedication>) resultList);
					medicationAdt.notifyDataSetChanged();
					// Scrolls back to the top only after a fresh first page.
					if (page == 1) {
						listView.setSelected(true);
						listView.setSelection(0);
					}
					// Reports how many rows just arrived, while onError reports 0.
					listView.setResultSize(((List<MMedication>) resultList)
							.size());
				}

				@Override
				public void onError(String error) {
					listView.onLoadComplete();
					listView.onRefreshComplete();
					listView.setResultSize(0);
					if (!LoginUnuseHandle.handleUnLogin(MedicationList.this,
							error)) {
						showShortToast(error);
					}
					endProgress(mProgressBar);
				}
			});

			startProgress(mProgressBar);
			mService.getMedicationList(page, 10);
		} else {
			Intent intent = new Intent(this, Login.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads from page 1 whatever the result code, including when the user backs out without
		// saving.
		if (requestCode == 4) {
			page = 1;
			initMedicationList();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RequestManager.cancelAll("MedicationList");
	}

}
