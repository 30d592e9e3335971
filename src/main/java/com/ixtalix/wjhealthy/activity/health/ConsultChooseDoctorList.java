/*
 * Shows a paged list of doctors to consult, filtered by hospital, department and sub-department,
 * and level. It has two list modes, 2 and 3, switched by the TwiceChoiceItem; only mode 3 shows
 * and applies the department filter. Every filter change sets mPage to 0 and calls getData, which
 * increments it before the request, so the list restarts at page 1; refresh and load-more reuse
 * the same filter fields. When the Intent flags equal TYPE_CHANGE_DOCTOR, tapping a doctor
 * reassigns the current consult instead of opening the doctor detail screen. A "closeActivity"
 * broadcast, or a result code 3 from a child screen, closes this screen.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActWebview;
import com.ixtalix.wjhealthy.activity.common.Filter;
import com.ixtalix.wjhealthy.activity.common.Filter.OnResultBackListener;
import com.ixtalix.wjhealthy.adapter.ConsultDoctorAdapter;
import com.ixtalix.wjhealthy.adapter.MySimpleAdapter;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.AutoListView;
import com.ixtalix.wjhealthy.commontools.ui.AutoListView.OnLoadListener;
import com.ixtalix.wjhealthy.commontools.ui.AutoListView.OnRefreshListener;
import com.ixtalix.wjhealthy.commontools.ui.BasePopupWindow;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.ui.TopBar.ButtonClickListener;
import com.ixtalix.wjhealthy.commontools.ui.TwiceChoiceItem;
import com.ixtalix.wjhealthy.commontools.ui.TwiceChoiceItem.OnItemButtonClickListener;
import com.ixtalix.wjhealthy.commontools.utils.PreferenceUtils;
import com.ixtalix.wjhealthy.model.Hospital;
import com.ixtalix.wjhealthy.model.MCity;
import com.ixtalix.wjhealthy.model.MDepartment;
import com.ixtalix.wjhealthy.model.MDepartmentSub;
import com.ixtalix.wjhealthy.model.MDisease;
import com.ixtalix.wjhealthy.model.MSimpleModel;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
import com.ixtalix.wjhealthy.service.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 医生列表
 */
public class ConsultChooseDoctorList extends BaseActivity {

	/**
	 * Compared with the Intent flags read in initView; a match puts the screen in change-doctor
	 * mode, where a doctor tap calls changeDoctor.
	 */
	public static int TYPE_CHANGE_DOCTOR = 1;

	private TextView mTvHospital;

	private TextView mTvDepart;

	private AutoListView mListView;

	private HealthyService mService;

	/**
	 * The same instance is handed to mAdapter, so getData fills it in place and then calls
	 * notifyDataSetChanged rather than replacing it.
	 */
	private List<Object> mList;

	private ConsultDoctorAdapter mAdapter;

	/**
	 * Page number of the last request; getData increments it before sending and its onError
	 * decrements it again, so a failed load is retried at the same page.
	 */
	private int mPage;

	/**
	 * A value of -1 in these filter ids means no filter; the "全部" entries prepended in
	 * getDepartList and getLevel also carry -1, so picking them clears the filter.
	 */
	private int mCurrentHospitalId = -1;

	private int mCurrentDeptId = -1;

	private int mCurrentSubDeptId = -1;

	private int mCurrentLevelId = -1;

	private Filter mFilter;

	private Button mBtnNormalConsult;

	private TwiceChoiceItem mTci;

	/**
	 * Either 2 or 3; sent as the list type to getDoctorList and as "type" to ConsultDoctorDetail.
	 */
	private int choiceType;
	
	/**
	 * Set only in change-doctor mode, otherwise null when passed to getDoctorList.
	 */
	private String mDoctorId;

	private int mType;
	
	private String mConsultId;

	private RelativeLayout mRlDepart;

	private TextView mTvLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_choose_doctor);
		// initView must run before onCreateTitleBar and initEvents, because the listeners are
		// attached to views and fields it assigns.
		initView();
		onCreateTitleBar();
		initEvents();
		choiceType = 2;
		mRlDepart.setVisibility(View.GONE);
		// First load, with every filter at -1; mPage is 0, so getData requests page 1.
		getData(mCurrentHospitalId, mCurrentDeptId, mCurrentSubDeptId, mCurrentLevelId, choiceType);
	}

	@Override
	protected void initView() {
		mListView = (AutoListView) findViewById(R.id.listView);
		mTvHospital = (TextView) findViewById(R.id.tv_hospital);
		mTvHospital.setText("示例诊所");
		mTvDepart = (TextView) findViewById(R.id.tv_depart);
		mService = new HealthyService();
		mList = new ArrayList<Object>();
		mAdapter = new ConsultDoctorAdapter(getApplicationContext(), mList, 0);
		mListView.setAdapter(mAdapter);
		mBtnNormalConsult = (Button) findViewById(R.id.btn_normal_consult);
		mTci = (TwiceChoiceItem) findViewById(R.id.twice_choice);
		mRlDepart = (RelativeLayout) findViewById(R.id.rl_depart);
		// 注册关闭页面广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction("closeActivity");
		// Stays registered for the whole life of the screen and is unregistered in onDestroy.
		registerReceiver(receiver, filter);
		Intent intent = getIntent();
		// The mode comes from the Intent flags, not from an extra.
		mType = intent.getFlags();
		if (mType == TYPE_CHANGE_DOCTOR) {
			mDoctorId = intent.getStringExtra("doctorId");
			mConsultId = intent.getStringExtra("consultId");
		}
		mTvLevel = (TextView) findViewById(R.id.tv_level);
	}
	
	private void showtips() {
		PreferenceUtils prefs = PreferenceUtils.getInstance("first_info");
		// Defaults to true, and it is written false right after the popup is shown, so the tip
		// appears at most once per stored preference.
		boolean isFirst = prefs.getPrefBoolean("isFirstDoctorList",true);
		if (isFirst) {
			LayoutInflater inflater = LayoutInflater.from(App.getContext());
			View view = inflater.inflate(R.layout.pop_window_tips, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			iv.setBackgroundResource(R.drawable.icon_doctor_list);
			final BasePopupWindow popWindow = new BasePopupWindow(ConsultChooseDoctorList.this, view);
			// Showing a popup needs the activity window to be attached, which is why showtips is
			// called from onAttachedToWindow instead of onCreate.
			popWindow.showAtLocation(mTvLevel, Gravity.BOTTOM, 0,20);
			prefs.setPrefBoolean("isFirstDoctorList", false);
			view.findViewById(R.id.iv).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popWindow.dismiss();
				}
			});
		}
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		showtips();
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {
				Intent intent = new Intent(ConsultChooseDoctorList.this, ActWebview.class);
				intent.putExtra("title", "成为医生");
				intent.putExtra("url", "http://203.0.113.1:8082/healthy/templates/jsp/becomeDoc.jsp");
				startActivity(intent);
			}

			@Override
			public void leftButtonOnClick() {
				Intent intent = new Intent();
				// The top-bar back button and the hardware back key both return RESULT_OK with an
				// empty Intent.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking the repeat count acts on the first press only, so holding the key does not call
		// finish again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

		return false;
	}

	@Override
	protected void initEvents() {
		mTvHospital.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getHospitalList();
			}
		});

		mTvDepart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getDepartList();
			}
		});

		mListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts from page 1 with the current filters.
				mPage = 0;
				getData(mCurrentHospitalId, mCurrentDeptId, mCurrentSubDeptId, mCurrentLevelId, choiceType);
			}
		});

		mListView.setOnLoadListener(new OnLoadListener() {

			@Override
			public void onLoad() {
				// Load-more keeps mPage as it is, so getData's increment fetches the next page.
				getData(mCurrentHospitalId, mCurrentDeptId, mCurrentSubDeptId, mCurrentLevelId, choiceType);
			}
		});

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows without an R.id.tv_id view are ignored.
				TextView tvId = (TextView) view.findViewById(R.id.tv_id);
				if (tvId != null) {
					TextView tvType = (TextView) view.findViewById(R.id.tv_type);
					String type = tvType.getText().toString();
					// Rows whose hidden type text is "3" open ConsultTeamDoctorList for request 1;
					// a result code 3 from it is forwarded in onActivityResult.
					if (type.equals(String.valueOf(3))) {
						Intent intent = new Intent(ConsultChooseDoctorList.this, ConsultTeamDoctorList.class);
						intent.putExtra("hospitalId", mCurrentHospitalId);
						intent.putExtra("chooseDoctorType", mType);
						intent.putExtra("typeDoctor", type);
						intent.putExtra("consultId", mConsultId);
						startActivityForResult(intent, 1);
					} else {
						if (mType == TYPE_CHANGE_DOCTOR) {
							changeDoctor(mConsultId,tvId.getText().toString());
						} else {
							String idStr = tvId.getText().toString();
							Intent intent = new Intent(ConsultChooseDoctorList.this, ConsultDoctorDetail.class);
							intent.putExtra("type", choiceType);
							intent.putExtra("idStr", idStr);
							startActivity(intent);
						} 
					}
				}
			}
		});

		mBtnNormalConsult.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showShortToast("该功能暂未开放");
			}
		});

		mTvLevel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is closed in both callbacks of getLevel.
				showUnClickableProcessDialog(ConsultChooseDoctorList.this);
				getLevel();
			}
		});

		mTci.setButtonClickListener(new OnItemButtonClickListener() {

			@Override
			public void rightButtonClick() {
				// The right button shows the department row and switches to mode 3; the left one
				// hides it and goes back to mode 2. Both restart paging.
				mRlDepart.setVisibility(View.VISIBLE);
				choiceType = 3;
				mPage = 0;
				getData(mCurrentHospitalId, mCurrentDeptId, mCurrentSubDeptId, mCurrentLevelId, choiceType);
			}

			@Override
			public void leftButtonClick() {
				mRlDepart.setVisibility(View.GONE);
				choiceType = 2;
				mPage = 0;
				getData(mCurrentHospitalId, mCurrentDeptId, mCurrentSubDeptId, mCurrentLevelId, choiceType);
			}
		});
	}
	
	private void changeDoctor(String consultid,String doctorId){
		showUnClickableProcessDialog(ConsultChooseDoctorList.this);
		mService.changeDoctor(consultid, doctorId, new OnResultListener() {
			
			@Override
			public void onSuccess(Object resultMsg) {
				closeProcessDialog();
				showShortToast((String)resultMsg);
				// Result code 3 tells the caller that the doctor was changed.
				setResult(3);
				finish();
			}
			
			@Override
			public void onError(String error) {
				closeProcessDialog();
				// The error toast is shown only when handleUnLogin returns false.
				if (!LoginUnuseHandle.handleUnLogin(ConsultChooseDoctorList.this, error)) {
					showShortToast(error);
				}
			}
		});
	}

	/**
	 * The department drop reads the choiceType field, not the type parameter; every caller passes
	 * that field as type, so the two agree.
	 */
	private void getData(int hospitalId, int deptId, int subDeptId, int levelId, int type) {
		mPage++;
		// 选择类型为 2 时不按科室筛选
		int queryDeptId = deptId;
		if (choiceType == 2)  {
			// Example: after picking a department in mode 3 and then switching to mode 2,
			// mCurrentDeptId is kept but -1 is sent; switching back to mode 3 applies it again.
			queryDeptId = -1;
		}
		mService.getDoctorList(hospitalId, queryDeptId, subDeptId, levelId, mPage,mDoctorId, type, new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) resultList;
				List<Object> list = (List<Object>) map.get("list");
				// When the response carries "name", its hospital label and id replace the current
				// ones, so later pages and the level query use that hospital.
				if (map.containsKey("name")) {
					String name = (String) map.get("name");
					mTvHospital.setText(name);
					mCurrentHospitalId = Integer.valueOf(String.valueOf(map.get("hospitalId")));
				}
				// Page 1 replaces the list and later pages append. Example: a filter change sets
				// mPage to 0, getData makes it 1, and this branch clears the old rows.
				if (mPage == 1) {
					mList.clear();
				}
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				// Reports how many rows this page returned to the list view.
				mListView.setResultSize(list.size());
			}

			@Override
			public void onError(String error) {
				// Undoes the increment made before the request.
				mPage--;
				closeProcessDialog();
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				mListView.setResultSize(0);
				if (!LoginUnuseHandle.handleUnLogin(ConsultChooseDoctorList.this, error)) {
					showShortToast(error);
				}
			}
		});
	}

	private void getHospitalList() {
		// The hospital Filter is created once and reused; getDepartList builds a new Filter on
		// each call.
		if (mFilter == null) {
			mFilter = new Filter(this);
		}
		showUnClickableProcessDialog(this);
		mService.getConsultHospitalList(new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				@SuppressWarnings("unchecked")
				List<MCity> cityList = (List<MCity>) resultList;
				// The popup is not shown if the activity is finishing by the time the response
				// arrives.
				if (ConsultChooseDoctorList.this != null && !(ConsultChooseDoctorList.this.isFinishing())) {
					mFilter.popHospital(mTvHospital, cityList, new OnResultBackListener() {

						@Override
						public void onPictypeBack(MSimpleModel simple) {
						}

						@Override
						public void onBack(Object simple) {
							Hospital hp = (Hospital) simple;
							// A null hospital leaves the label and the filters unchanged.
							if (hp != null) {
								mTvHospital.setText(hp.name);
								mCurrentHospitalId = hp.id;
								showUnClickableProcessDialog(ConsultChooseDoctorList.this);
								mPage = 0;
								getData(mCurrentHospitalId, mCurrentDeptId, mCurrentSubDeptId, mCurrentLevelId, choiceType);
							}
						}

						@Override
						public void onBack(MDisease disease, MDepartment dept, MDepartmentSub mdeptSub) {
						}
					});
				}
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}

	private void getDepartList() {
		showUnClickableProcessDialog(this);
		mService.getConsultDepartment(new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				@SuppressWarnings("unchecked")
				List<MDepartment> list = (List<MDepartment>) resultList;
				// Builds an "all" department with id -1 and a single "all" sub-department with id
				// -1 before the server departments, so the picker can clear the filter.
				MDepartment dept = new MDepartment();
				dept.deptId = -1;
				dept.deptName = "全部";
				dept.subList = new ArrayList<Object>();
				MDepartmentSub sub = new MDepartmentSub();
				sub.subId = -1;
				sub.subName = "全部";
				dept.subList.add(sub);
				list.add(0, dept);
				Filter filter = new Filter(ConsultChooseDoctorList.this);
				filter.popConsultDepart(mTvDepart, list, new OnResultBackListener() {

					@Override
					public void onPictypeBack(MSimpleModel simple) {

					}

					@Override
					public void onBack(Object simple) {

					}

					@Override
					public void onBack(MDisease disease, MDepartment dept1, MDepartmentSub deptSub) {
						// Both ids are reset first, so a department picked without a
						// sub-department clears any older sub-department id. The label uses the
						// sub name if present, otherwise the department name.
						mCurrentDeptId = -1;
						mCurrentSubDeptId = -1;
						if (deptSub != null) {
							mTvDepart.setText(deptSub.subName);
							mCurrentSubDeptId = deptSub.subId;
						} else if (dept1 != null) {
							mTvDepart.setText(dept1.deptName);
						}
						if (dept1 != null) {
							mCurrentDeptId = dept1.deptId;
						}
						showUnClickableProcessDialog(ConsultChooseDoctorList.this);
						mPage = 0;
						getData(mCurrentHospitalId, mCurrentDeptId, mCurrentSubDeptId, mCurrentLevelId, choiceType);
					}
				});
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				if (!LoginUnuseHandle.handleUnLogin(ConsultChooseDoctorList.this, error)) {
					showShortToast(error);
				}
			}
		});
	}

	private void getLevel() {
		// Sent as a string; it is "-1" when no hospital has been picked and no response has
		// supplied one.
		mService.getLevel(String.valueOf(mCurrentHospitalId), new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_view_simple, null);
				final BasePopupWindow popwindow = new BasePopupWindow(ConsultChooseDoctorList.this, view);
				ListView listView = (ListView) view.findViewById(R.id.pop_view);
				MSimpleModel model = new MSimpleModel();
				model.id = -1;
				model.name = "全部";
				@SuppressWarnings("unchecked")
				List<Object> list = (List<Object>) resultList;
				// The "all" entry with id -1 goes first, so choosing it clears the level filter.
				list.add(0, model);
				MySimpleAdapter adapter = new MySimpleAdapter(getApplicationContext(), list);
				listView.setAdapter(adapter);
				popwindow.showAsDropDown(mTvLevel);
				listView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

						TextView tvId = (TextView) itemView.findViewById(R.id.item_id);
						if (tvId != null) {
							String idStr = tvId.getText().toString();
							TextView tvName = (TextView) itemView.findViewById(R.id.item_name);
							String nameStr = tvName.getText().toString();
							mTvLevel.setText(nameStr);
							// The level id is parsed from the row's item_id text, and the row's
							// name text becomes the label.
							mCurrentLevelId = Integer.valueOf(idStr);
							popwindow.dismiss();
							showUnClickableProcessDialog(ConsultChooseDoctorList.this);
							mPage = 0;
							getData(mCurrentHospitalId, mCurrentDeptId, mCurrentSubDeptId, mCurrentLevelId, choiceType);
						}
					}
				});
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any child returning result code 3 closes this screen
		// with the same code.
		if (resultCode == 3) {
			setResult(3);
			finish();
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On the broadcast, opens AskList with FLAG_PAY added to its Intent and then finishes
			// this screen.
			Intent i = new Intent(ConsultChooseDoctorList.this, AskList.class);
			i.addFlags(AskList.FLAG_PAY);
			startActivity(i);
			ConsultChooseDoctorList.this.finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
