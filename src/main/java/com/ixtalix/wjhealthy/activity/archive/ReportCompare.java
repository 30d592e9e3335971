/*
 * Lists the user's archived examination reports for one hospital and lets the user tick exactly
 * two of them to open ReportCompareDetail. onCreate either shows two demo entries (no
 * Consts.userId and UserService.replace() false) or fetches the user's hospitals, makes the first
 * one current and loads its archives through initData. Tapping the title text or the arrow below
 * it first passes the LoginOrBindHospital check, then fetches the hospitals again and shows them
 * in a popup; picking one changes mCurrentHospitalId and reloads the list. The adapter's check
 * callback dims or enables the compare button, and the button's handler sends the idRow values of
 * the checked rows as reportId1 and reportId2.
 */
package com.ixtalix.wjhealthy.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.personal.CompletePersonalInfo;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.adapter.ArchiveAdapter;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.AutoListView;
import com.ixtalix.wjhealthy.commontools.ui.BasePopupWindow;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.model.Hospital;
import com.ixtalix.wjhealthy.model.MArchive;
import com.ixtalix.wjhealthy.service.ArchiveService;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 报告比较
 */
public class ReportCompare extends BaseActivity {
	private ArchiveAdapter mAdapter;
	private Button mBtnCompare;
	private AutoListView mArchiveListView;
	private List<MArchive> mList;
	private ArchiveService mService;
	private ProgressBar mProgressBar;
	/**
	 * One map per hospital with keys "id" and "name"; these keys must match the from-array of the
	 * SimpleAdapter in showHospitalPopWindow.
	 */
	private List<Map<String, Object>> mHospitalList;
	/**
	 * Hospital id as text; null until a hospital is chosen, either the first fetched one or one
	 * picked in the popup.
	 */
	private String mCurrentHospitalId;
	private LayoutInflater mInflater;
	private TextView mTitleText;
	private ImageView mIvBottom;
	private TopBar titleBar;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_archive_report_compare);
		initView();
		onCreateTitleBar();
		initEvents();
		if (Consts.userId == null && !UserService.replace()) {
			initData();
		} else {
			getHospitalList(false);
		}

		super.onCreate(savedInstanceState);
	}

	protected void initView() {
		mList = new ArrayList<MArchive>();
		mArchiveListView = (AutoListView) findViewById(R.id.archive_list_view);
		mHospitalList = new ArrayList<Map<String, Object>>();
		mAdapter = new ArchiveAdapter(App.getContext(), mList, mArchiveListView, ArchiveAdapter.REPORT_COMPARE_TYPE);
		mArchiveListView.setLoadEnable(false); // 只是用下来刷新
		mArchiveListView.setAdapter(mAdapter);
		mService = new ArchiveService();
		mBtnCompare = (Button) findViewById(R.id.btn_compare);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mIvBottom = (ImageView) findViewById(R.id.iv_bottom);
	}

	protected void onCreateTitleBar() {
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
			}

			@Override
			public void leftButtonOnClick() {
				ReportCompare.this.finish();
			}
		});

		mTitleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginOrBindHospital()) {
					getHospitalList(true);
				}

			}
		});

		mIvBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginOrBindHospital()) {
					getHospitalList(true);
				}

			}
		});
	}

	protected void initEvents() {
		mArchiveListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData();
			}
		});

		mAdapter.setListener(new ArchiveAdapter.OnCheckedListener() {
			@Override
			public void onChecked(int checkedCount) {
				// Below two ticks the button is dimmed to alpha 100 of 255 and made unclickable;
				// two or more restore full opacity, so three ticks still enable it and are
				// rejected by the click handler below.
				if (checkedCount < 2) {
					mBtnCompare.getBackground().setAlpha(100);
					mBtnCompare.setClickable(false);

				} else {
					mBtnCompare.getBackground().setAlpha(255);
					mBtnCompare.setClickable(true);
				}
			}
		});

		mBtnCompare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Integer> checkedReportId = new ArrayList<Integer>();
				for (int i = 0; i < mList.size(); i++) {
					// Relies on mChecked holding one entry per row of mList, in the same index
					// order.
					boolean checked = mAdapter.mChecked.get(i);
					if (checked) {
						checkedReportId.add(mList.get(i).idRow);
					}
				}
				// Exactly two are required: with three ticked rows the list has size 3 and only
				// the toast is shown.
				if (checkedReportId.size() != 2) {
					showShortToast("请选择两份报告进行对比");
				} else {
					Intent intent = new Intent(ReportCompare.this, ReportCompareDetail.class);
					intent.putExtra("reportId1", checkedReportId.get(0));
					intent.putExtra("reportId2", checkedReportId.get(1));
					startActivity(intent);
				}
			}
		});

	}

	private void initData() {
		// Real archives are fetched only when UserService.replace() is true and authenticationFlag
		// is 1; every other case fills the list with the two demo reports.
		if (UserService.replace() && Consts.authenticationFlag == 1) {
			mService.setResultListener(new OnResultListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object resultList) {
					mList.clear();
					mList.addAll((List<MArchive>) resultList);
					mArchiveListView.onLoadComplete();
					mArchiveListView.onRefreshComplete();
					mAdapter.notifyDataSetChanged();
					endProgress(mProgressBar);
				}

				@Override
				public void onError(String error) {
					endProgress(mProgressBar);
					mArchiveListView.onLoadComplete();
					mArchiveListView.onRefreshComplete();
					// The toast is shown only when handleUnLogin returns false for this error.
					if (!LoginUnuseHandle.handleUnLogin(ReportCompare.this, error))
						showShortToast(error);
				}
			});

			// The listener is set before the request so the result of this call reaches it.
			startProgress(mProgressBar);
			mService.getArchiveListByHopitalId(mCurrentHospitalId);
		} else {
			if (mList != null) {
				mList.clear();
				mList.addAll(initDemoData());
				mArchiveListView.onLoadComplete();
				mArchiveListView.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Two fixed demo entries with ids 1 and 2, used when the user cannot load real reports.
	 */
	public List<MArchive> initDemoData() {
		List<MArchive> la = new ArrayList<MArchive>();
		MArchive a1 = new MArchive(1, "示范体检中心", "2014-04-18 体检报告", null);
		MArchive a2 = new MArchive(2, "示范体检中心", "2012-12-21 体检报告", null);
		la.add(a1);
		la.add(a2);
		return la;
	}

	/**
	 * 获取医院列表
	 */
	private void getHospitalList(final boolean isClick) {
		// isClick is true when the user opened the picker; false is the silent load from onCreate
		// that only selects a default hospital.
		if (isClick) {
			showUnClickableProcessDialog(this);
		}
		mService.findUserHospitals(new OnResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				// A null result leaves the hospital list and the screen as they were, with only
				// the dialog closed.
				if (resultList != null) {
					List<Object> list = (List<Object>) resultList;
					mHospitalList.clear();
					// With no hospitals a user tap goes back through LoginOrBindHospital, while
					// the startup load falls back to initData with mCurrentHospitalId still
					// unchanged.
					if (list.isEmpty()) {
						if (isClick) {
							LoginOrBindHospital();
						} else {
							initData();
						}

					} else {
						for (int i = 0; i < list.size(); i++) {
							Hospital h = (Hospital) list.get(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", h.id);
							map.put("name", h.name);
							mHospitalList.add(map);
							// Only index 0 on a non-click load triggers a fetch, so initData runs
							// once, not once per hospital.
							if (!isClick && i == 0) {
								// 默认使用第一个可用的项作为当前查询的医院
								mCurrentHospitalId = String.valueOf(h.id);
								mTitleText.setText(h.name + "报告对比");
								initData();
							}

						}
						if (isClick) {
							showHospitalPopWindow(mHospitalList);
						}

					}
				}

			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}

		});
	}

	/**
	 * 弹出选择医院列表框
	 */
	private void showHospitalPopWindow(List<Map<String, Object>> list) {
		if (mInflater == null) {
			mInflater = LayoutInflater.from(getApplicationContext());
		}
		// Each call inflates a new view and popup, anchored under the title bar.
		View view = mInflater.inflate(R.layout.hospital_list_view, null);
		final BasePopupWindow popupWindow = new BasePopupWindow(this, view, R.anim.push_top_in);
		popupWindow.showAsDropDown(titleBar);
		ListView listView = (ListView) view.findViewById(R.id.pop_view);
		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), list, R.layout.list_item_hospital, new String[] { "id", "name" }, new int[] { R.id.item_id, R.id.item_name });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tvId = (TextView) view.findViewById(R.id.item_id);
				TextView tvName = (TextView) view.findViewById(R.id.item_name);
				// If the row has no item_id view nothing changes and the popup stays open.
				if (tvId != null) {
					// The id is read back from the row's item_id TextView, so the hospital id
					// travels as its displayed text.
					String idStr = tvId.getText().toString();
					mCurrentHospitalId = idStr;
					String nameStr = tvName.getText().toString();
					mTitleText.setText(nameStr + "报告对比");
					initData();
					popupWindow.dismiss();
				}

			}
		});
	}

	private boolean LoginOrBindHospital() {
		boolean isLoginOrAuthen = true;
		// Returns false after starting Login when there is no user id and UserService.replace() is
		// false, or after starting CompletePersonalInfo when authenticationFlag is 0; callers go
		// on only on true.
		if (Consts.userId == null && !UserService.replace()) {
			Intent intent = new Intent(this, Login.class);
			startActivity(intent);
			isLoginOrAuthen = false;
		} else if (Consts.authenticationFlag == 0) {
			Intent i = new Intent(this, CompletePersonalInfo.class);
			startActivity(i);
			isLoginOrAuthen = false;
		}
		return isLoginOrAuthen;
	}

}
