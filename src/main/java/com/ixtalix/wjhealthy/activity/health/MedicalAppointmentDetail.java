/*
 * Shows the items of one checkup package in an expandable list, with a toggle between the male and
 * female versions, and passes the chosen version to the booking info screen. getAppointDetail
 * returns a map keyed by "男" and "女". Each entry holds list, price, sex, packageId and
 * isAppointmentable. The map is kept in mMap, so after the first load a toggle redraws through
 * showData without fetching again. showData chooses an entry by isFemail and enables or disables
 * the submit button. The same "appointmentClose" broadcast finishes this screen.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.adapter.ExtAppointDetailAdapter;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.AutoExpandedListView;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.ui.TwiceChoiceItem;
import com.ixtalix.wjhealthy.model.MAppointmentDetail;
import com.ixtalix.wjhealthy.service.AppointmentService;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 体检预约列表详情
 */
public class MedicalAppointmentDetail extends BaseActivity {

	private List<MAppointmentDetail> mList;
	private ExtAppointDetailAdapter mAdapter;
	private AutoExpandedListView mListView;
	private AppointmentService mService;

	private String mDetailId;// 体检预约id
	private TextView mTvPrice;
	private Button mBtnSubmit;

	private TwiceChoiceItem mTci;
	private String mPrice;
	private Map<String, Map<String, Object>> mMap;
	private String mSex;
	/**
	 * Chooses the key that showData reads: true reads "女" and false reads "男".
	 */
	private boolean isFemail;
	/**
	 * Limits the automatic switch to the female tab to the first successful load.
	 */
	private boolean isFirstLoad = true;
	private String mAddrId;
	private String mName;
	/**
	 * Stays -1 until a loaded entry has a packageId, and is sent as the packageId extra.
	 */
	private int mPackageId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthy_medical_appoint_detail);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		initData();
	}

	@Override
	protected void initView() {
		mList = new ArrayList<>();
		mService = new AppointmentService();
		mListView = (AutoExpandedListView) findViewById(R.id.expandable_listView);
		mAdapter = new ExtAppointDetailAdapter(mList);
		mListView.setAdapter(mAdapter);
		mDetailId = getIntent().getStringExtra("detailId");
		mAddrId = getIntent().getStringExtra("addrId");
		mName = getIntent().getStringExtra("name");
		mListView.setLoadEnable(false);
		mListView.setGroupIndicator(null);
		mTvPrice = (TextView) findViewById(R.id.tv_price);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mTci = (TwiceChoiceItem) findViewById(R.id.twice_choice);
		
		// Registered here rather than in onCreate; onDestroy unregisters it.
		IntentFilter counterActionFilter = new IntentFilter("appointmentClose");
		registerReceiver(receiver, counterActionFilter);
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
 
	@Override
	protected void onCreateTitleBar() {
		TopBar topbar = (TopBar) findViewById(R.id.titlebar);
		topbar.setClickListener(new TopBar.ButtonClickListener() {
			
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
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same login check as the list screen: login is needed only when there is no user
				// id and UserService.replace() returns false.
				if( Consts.userId == null && !UserService.replace()){
					Intent intent = new Intent(MedicalAppointmentDetail.this, Login.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(MedicalAppointmentDetail.this, MedicalAppointmentInfo.class);
					// Nothing starts while the list is empty, for example when the chosen sex has
					// no entry.
					if (!mList.isEmpty()) {
						intent.putExtra("detailList", (Serializable) mList);
						intent.putExtra("detailId", mDetailId);
						// mPrice comes from the "price" value that showData stored and must be a
						// numeric string; null or non-numeric text throws here.
						intent.putExtra("price", Double.valueOf(mPrice));
						intent.putExtra("packageId", mPackageId);
						intent.putExtra("sex", mSex);
						intent.putExtra("addrId", mAddrId);
						intent.putExtra("packageName", mName);
						startActivity(intent);
					}
				}
			}
		});

		mListView.setOnRefreshListener(new AutoExpandedListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData();
			}
		});

		mTci.setButtonClickListener(new TwiceChoiceItem.OnItemButtonClickListener() {

			@Override
			public void rightButtonClick() {
				isFemail = true;
				// Until the first load succeeds mMap is null, so the toggle fetches instead of
				// redrawing.
				if (mMap == null) {
					initData();
				} else {
					showData(mMap);
				}
			}

			@Override
			public void leftButtonClick() {
				isFemail = false;
				if (mMap == null) {
					initData();
				} else {
					showData(mMap);
				}
			}
		});
	}

	/**
	 * 加载数据
	 * */
	private void initData() {
		// Fetches the package by the detailId and name extras. On success the map is cached in
		// mMap and drawn. On error only the refresh indicator stops and a toast is shown.
		mService.getAppointDetail(mDetailId, mName, new OnResultListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				mListView.onRefreshComplete();
				mList.clear();
				Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) resultList;
				mMap = map;
				// A package with no male entry opens on the female tab, but only on the first
				// load, so later refreshes never move the toggle.
				if (map.get("男") == null && isFirstLoad) {
					mTci.setRightButtonOn();
					isFemail = true;
					isFirstLoad = false;
				}
				showData(map);
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				mListView.onRefreshComplete();
				showShortToast(error);
			}
		});
	}

	/**
	 * 显示数据
	 * */
	@SuppressWarnings("unchecked")
	private void showData(Map<String, Map<String, Object>> map) {
		Map<String, Object> m = null;
		if (isFemail) {
			m = map.get("女");
		} else {
			m = map.get("男");
		}
		// 没有套餐数据
		if (m == null) {
			// An alpha of 100 out of 255 dims the button to show that booking is unavailable.
			mBtnSubmit.getBackground().setAlpha(100);
			mBtnSubmit.setClickable(false);
			mBtnSubmit.setText("暂不可预约");
			mList.clear();
			mAdapter.notifyDataSetChanged();
			mTvPrice.setText("无");
		} else {
			mBtnSubmit.setText("立即预约");
			mBtnSubmit.setClickable(true);
			List<MAppointmentDetail> list = (List<MAppointmentDetail>) m.get("list");
			// The price, items and sex update only when isAppointmentable is present; otherwise
			// only the button text and clickability change and the previous items stay.
			if (m.get("isAppointmentable") != null) {
				Integer isAppointmentable = (Integer) m.get("isAppointmentable");
				mSex = (String) m.get("sex");
				mPrice = (String) m.get("price");
				mTvPrice.setText(mPrice);
				// Without a packageId the previous value, or -1, is kept.
				if (m.get("packageId") != null)
					mPackageId = (Integer) m.get("packageId");
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				// Expands every group so all items are visible without tapping.
				for (int i = 0; i < mAdapter.getGroupCount(); i++) {
					mListView.expandGroup(i);
				}

				// A value of 0 disables booking. Any other value restores full opacity and leaves
				// the button clickable as set above.
				if (isAppointmentable == 0) {
					mBtnSubmit.getBackground().setAlpha(100);
					mBtnSubmit.setClickable(false);
					mBtnSubmit.setText("暂不可预约");
				} else {
					mBtnSubmit.getBackground().setAlpha(255);
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView.
		unregisterReceiver(receiver);
		
	}
}
