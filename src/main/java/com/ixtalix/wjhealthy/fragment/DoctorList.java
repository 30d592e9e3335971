/*
 * Shows a paged, filterable list of consult doctors loaded through HealthyService. The hospital,
 * department and level filters each fetch their options and show a popup. Each stores the chosen
 * id in an mCurrent field, where -1 means no filter, then resets mPage to 0 and calls getData.
 * getData raises mPage before each request, so after a reset it loads page 1 and clears mList
 * before appending. Pull-to-refresh makes the same reset, while load-more just asks for the next
 * page. Tapping a row opens the doctor detail screen with the id read from that row.
 */
package com.ixtalix.wjhealthy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.common.Filter;
import com.ixtalix.wjhealthy.activity.health.ConsultDoctorDetail;
import com.ixtalix.wjhealthy.adapter.ConsultDoctorAdapter;
import com.ixtalix.wjhealthy.adapter.MySimpleAdapter;
import com.ixtalix.wjhealthy.commontools.BaseFragment;
import com.ixtalix.wjhealthy.commontools.ui.AutoListView;
import com.ixtalix.wjhealthy.commontools.ui.BasePopupWindow;
import com.ixtalix.wjhealthy.commontools.ui.TwiceChoiceItem;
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

public class DoctorList extends BaseFragment {

	public static int TYPE_CHANGE_DOCTOR = 1;
	private AutoListView mListView;
	/**
	 * Last page requested. A value of 0 means the next getData call loads page 1 and replaces the
	 * list contents.
	 */
	private int mPage;
	private List<Object> mList;
	private ConsultDoctorAdapter mAdapter;
	private TextView mTvHospital;
	private TextView mTvDepart;
	private TextView mTvLevel;
	private HealthyService mService;
	private Filter mFilter;
	/**
	 * -1 means "no filter" for each of these ids; the department and level popups put an entry
	 * with id -1 at the top so the user can return to it.
	 */
	private int mCurrentHospitalId = -1;
	private int mCurrentDeptId = -1;
	private int mCurrentSubDeptId = -1;
	private int mCurrentLevelId = -1;
	private String mConsultId;
	private View mView;
	private int mType;
	private Button mBtnNormalConsult;
	private TwiceChoiceItem mTci;
	private String mDoctorId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.activity_healthy_choose_doctor,
					container, false);
			initView();
			onCreateTitleBar();
			initEvents();
		}
		return mView;
	}

	@Override
	protected void initView() {
		mListView = (AutoListView) mView.findViewById(R.id.listView);
		mTvHospital = (TextView) mView.findViewById(R.id.tv_hospital);
		mTvDepart = (TextView) mView.findViewById(R.id.tv_depart);
		mService = new HealthyService();
		mList = new ArrayList<Object>();
		mAdapter = new ConsultDoctorAdapter(getContext(), mList, 0);
		mListView.setAdapter(mAdapter);
		mBtnNormalConsult = (Button) mView.findViewById(R.id.btn_normal_consult);
		mTci = (TwiceChoiceItem) mView.findViewById(R.id.twice_choice);
		mTvLevel = (TextView) mView.findViewById(R.id.tv_level);
	}

	@Override
	protected void onCreateTitleBar() {

	}

	@Override
	protected void initEvents() {
		mTvHospital.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHospitalList();
			}
		});
		mTvDepart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDepartList();
			}
		});
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Reset so that getData's increment requests page 1 and the list is replaced
				// rather than extended.
				mPage = 0;
				getData(mCurrentHospitalId, mCurrentDeptId, mCurrentSubDeptId,
						mCurrentLevelId);
			}
		});
		mListView.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// Load-more leaves mPage alone, so getData requests the page after the last one
				// loaded.
				getData(mCurrentHospitalId, mCurrentDeptId, mCurrentSubDeptId,
						mCurrentLevelId);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				TextView tvId = (TextView) view.findViewById(R.id.tv_id);
				// Only rows that contain an id view open the detail screen.
				if (tvId != null) {
					TextView tvType = (TextView) view.findViewById(R.id.tv_type);
					tvType.getText().toString();
					String idStr = tvId.getText().toString();
					Intent intent = new Intent(getActivity(), ConsultDoctorDetail.class);
					intent.putExtra("idStr", idStr);
					startActivity(intent);
				}
			}
		});

		mBtnNormalConsult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShortToast("该功能暂未开放");
			}
		});
		mTvLevel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The blocking dialog is closed in getLevel's success or error callback.
				showUnClickableProcessDialog(getContext());
				getLevel();
			}
		});
		mTci.setButtonClickListener(new TwiceChoiceItem.OnItemButtonClickListener() {

			@Override
			public void rightButtonClick() {
			}

			@Override
			public void leftButtonClick() {

			}
		});
	}

	/**
	 * Requests page mPage+1 with the given filters. The success map carries the rows under list;
	 * when it also has name, that hospital name and its hospitalId replace the current hospital
	 * filter. Page 1 clears mList first and later pages append to it, and setResultSize tells the
	 * list how many rows arrived. On error mPage is decremented so the same page is asked for
	 * again: a failed page 3 leaves mPage at 2.
	 */
	private void getData(int hospitalId, int deptId, int subDeptId, int levelId) {
		mPage++;
		mService.getDoctorList(hospitalId, deptId, subDeptId, levelId, mPage,
				mDoctorId, 0, new OnResultListener() {

					@Override
					public void onSuccess(Object resultList) {
						closeProcessDialog();
						mListView.onLoadComplete();
						mListView.onRefreshComplete();
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>) resultList;
						List<Object> list = (List<Object>) map.get("list");
						if (map.containsKey("name")) {
							String name = (String) map.get("name");
							mTvHospital.setText(name);
							// The id is converted through its string form, so it parses whether
							// the map holds a number or a string.
							mCurrentHospitalId = Integer
									.valueOf(String.valueOf(map
											.get("hospitalId")));
						}
						if (mPage == 1) {
							mList.clear();
						}
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
						mListView.setResultSize(list.size());
					}

					@Override
					public void onError(String error) {
						mPage--;
						closeProcessDialog();
						mListView.onLoadComplete();
						mListView.onRefreshComplete();
						mListView.setResultSize(0);
						// Errors not taken by handleUnLogin are shown as a toast.
						if (!LoginUnuseHandle.handleUnLogin(getActivity(),
								error)) {
							showShortToast(error);
						}
					}
				});
	}

	/**
	 * open hospital list for user to choose
	 */
	private void getHospitalList() {
		// The Filter is created once and reused for later hospital popups.
		if (mFilter == null) {
			mFilter = new Filter(getActivity());
		}
		showUnClickableProcessDialog(getContext());
		mService.getConsultHospitalList(new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				@SuppressWarnings("unchecked")
				List<MCity> cityList = (List<MCity>) resultList;
				// The response arrives asynchronously, so the popup is skipped if the activity is
				// already gone or finishing.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				mFilter.popHospital(mTvHospital, cityList,
						new Filter.OnResultBackListener() {

							@Override
							public void onPictypeBack(MSimpleModel simple) {
							}

							@Override
							public void onBack(Object simple) {
								Hospital hp = (Hospital) simple;
								// A null choice leaves the hospital filter and the list unchanged.
								if (hp != null) {
									mTvHospital.setText(hp.name);
									mCurrentHospitalId = hp.id;
									showUnClickableProcessDialog(getActivity());
									mPage = 0;
									getData(mCurrentHospitalId,
											mCurrentDeptId, mCurrentSubDeptId,
											mCurrentLevelId);
								}
							}

							@Override
							public void onBack(MDisease disease,
									MDepartment dept, MDepartmentSub mdeptSub) {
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

	private void getDepartList() {
		showUnClickableProcessDialog(getActivity());
		mService.getConsultDepartment(new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				@SuppressWarnings("unchecked")
				List<MDepartment> list = (List<MDepartment>) resultList;
				// Prepends a catch-all department holding one catch-all sub-department, both with
				// id -1, so choosing it clears the department filter; this changes the list
				// returned by the service in place.
				MDepartment dept = new MDepartment();
				dept.deptId = -1;
				dept.deptName = "全部";
				dept.subList = new ArrayList<Object>();
				MDepartmentSub sub = new MDepartmentSub();
				sub.subId = -1;
				sub.subName = "全部";
				dept.subList.add(sub);
				list.add(0, dept);
				Filter filter = new Filter(getActivity());
				filter.popConsultDepart(mTvDepart, list,
						new Filter.OnResultBackListener() {

							@Override
							public void onPictypeBack(MSimpleModel simple) {
							}

							@Override
							public void onBack(Object simple) {
							}

							@Override
							public void onBack(MDisease disease,
									MDepartment dept, MDepartmentSub mDeptSub) {
								// Both ids are reset first so a stale sub id cannot survive. For
								// example, picking department 5 with no sub-department gives
								// deptId 5 and subDeptId -1.
								mCurrentDeptId = -1;
								mCurrentSubDeptId = -1;
								if (mDeptSub != null) {
									mTvDepart.setText(mDeptSub.subName);
									mCurrentSubDeptId = mDeptSub.subId;
								} else if (dept != null) {
									mTvDepart.setText(dept.deptName);
								}
								if (dept != null) {
									mCurrentDeptId = dept.deptId;
								}
								showUnClickableProcessDialog(getActivity());
								mPage = 0;
								getData(mCurrentHospitalId, mCurrentDeptId,
										mCurrentSubDeptId, mCurrentLevelId);
							}
						});
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				if (!LoginUnuseHandle.handleUnLogin(getActivity(), error)) {
					showShortToast(error);
				}
			}
		});
	}

	/**
	 * Loads the doctor levels for the current hospital; the id is sent as a string, so the
	 * unfiltered state is sent as "-1". The levels are shown in a drop-down under mTvLevel with a
	 * catch-all entry at the top, and a choice reloads the list from page 1.
	 */
	private void getLevel() {
		mService.getLevel(String.valueOf(mCurrentHospitalId),
				new OnResultListener() {
					@Override
					public void onSuccess(Object resultList) {
						closeProcessDialog();
						// The popup is skipped once the activity is gone or finishing, as for the
						// hospital list.
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						View view = LayoutInflater.from(getContext())
								.inflate(R.layout.list_view_simple, null);
						final BasePopupWindow popwindow = new BasePopupWindow(
								getActivity(), view);
						ListView listView = (ListView) view
								.findViewById(R.id.pop_view);
						// Catch-all level with id -1, inserted at position 0 of the returned list.
						MSimpleModel model = new MSimpleModel();
						model.id = -1;
						model.name = "全部";
						@SuppressWarnings("unchecked")
						List<Object> list = (List<Object>) resultList;
						list.add(0, model);
						MySimpleAdapter adapter = new MySimpleAdapter(
								getContext(), list);
						listView.setAdapter(adapter);
						popwindow.showAsDropDown(mTvLevel);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								TextView tvId = (TextView) view
										.findViewById(R.id.item_id);
								if (tvId != null) {
									String idStr = tvId.getText().toString();
									TextView tvName = (TextView) view
											.findViewById(R.id.item_name);
									String nameStr = tvName.getText()
											.toString();
									mTvLevel.setText(nameStr);
									// The row's id text is parsed as an int and becomes the level
									// filter before the list reloads from page 1.
									mCurrentLevelId = Integer.valueOf(idStr);
									popwindow.dismiss();
									showUnClickableProcessDialog(getActivity());
									mPage = 0;
									getData(mCurrentHospitalId,
											mCurrentDeptId, mCurrentSubDeptId,
											mCurrentLevelId);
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
}
