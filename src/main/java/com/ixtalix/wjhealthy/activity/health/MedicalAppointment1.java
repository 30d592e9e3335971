/*
 * Shows a list of medical checkup packages filtered by sex and exam location, and opens a detail
 * screen for a tapped package. initData loads the list through AppointmentService.getMedicalList
 * with the current mHospitalId and mTypeId. Both start null and are set from one shared drop-down
 * popup, which lists either locations fetched by getExamAddr or two fixed sex entries. Creation,
 * pull-to-refresh and each popup selection all reload the list and replace its contents. A
 * broadcast with action "appointmentClose" finishes the screen; the receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.activity.personal.ReservationList;
import com.ixtalix.wjhealthy.adapter.AppointmentAdapter;
import com.ixtalix.wjhealthy.adapter.MySimpleAdapter;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.AutoListView;
import com.ixtalix.wjhealthy.commontools.ui.BasePopupWindow;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.model.MAppointment;
import com.ixtalix.wjhealthy.model.MSimpleModel;
import com.ixtalix.wjhealthy.service.AppointmentService;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检预约列表
 */
public class MedicalAppointment1 extends BaseActivity {

	private RelativeLayout mRlType;
	private RelativeLayout mRlHospital;

	private AutoListView mListView;

	private List<MAppointment> mList;
	private AppointmentAdapter mAdapter;
	private AppointmentService mService;
	private TextView mTvType;
	private TextView mTvHospital;
	private String mHospitalId;
	private String mTypeId;

	public static final int TYPE_SEX = 1;// 套餐分类
	public static final int TYPE_HOSPITAL = 2;// 体检地点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthy_medical_appoint);
		super.onCreate(savedInstanceState);
		
		initView();
		onCreateTitleBar();
		initEvents();
		// This dialog is closed by either callback of the initData call below.
		showUnClickableProcessDialog(this);
		initData();
		// Any broadcast with this action closes this screen; the detail screen listens for the
		// same action, so one broadcast closes both.
		IntentFilter counterActionFilter = new IntentFilter("appointmentClose");
		registerReceiver(receiver, counterActionFilter);
	}

	@Override
	protected void initView() {
		mRlType = (RelativeLayout) findViewById(R.id.rl_type);
		mRlHospital = (RelativeLayout) findViewById(R.id.rl_hospital);
		mService = new AppointmentService();
		mListView = (AutoListView) findViewById(R.id.list_view);
		mList = new ArrayList<>();
		mAdapter = new AppointmentAdapter(getApplicationContext(), mList);
		mListView.setAdapter(mAdapter);
		// Paging is off, so only pull-to-refresh reloads the list.
		mListView.setLoadEnable(false);
		mTvType = (TextView) findViewById(R.id.tv_type);
		mTvHospital = (TextView) findViewById(R.id.tv_hospital);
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
				// The login screen opens only when there is no user id and UserService.replace()
				// returns false; otherwise the reservation list opens.
				if( Consts.userId == null && !UserService.replace()){
					Intent intent = new Intent(MedicalAppointment1.this, Login.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(MedicalAppointment1.this, ReservationList.class);
					startActivity(intent);
				}
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	/**
	 * 获取所有体检中心
	 * */
	private void getHospital() {
		showUnClickableProcessDialog(this);
		mService.getExamAddr(new OnResultListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				// The result is shown with TYPE_HOSPITAL, so a tapped row sets the location
				// filter.
				showPop((List<Object>) resultList, TYPE_HOSPITAL);
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}

	/**
	 * type decides which filter a tapped row writes: TYPE_HOSPITAL sets the location, and any
	 * other value sets mTypeId. For either type the popup is anchored below mRlHospital.
	 */
	private void showPop(List<Object> list, final int type) {
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_view_simple, null);
		final BasePopupWindow popwindow = new BasePopupWindow(this, contentView);
		ListView listView = (ListView) contentView.findViewById(R.id.pop_view);

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		listView.setLayoutParams(params);

		MySimpleAdapter adapter = new MySimpleAdapter(getApplicationContext(), list);
		listView.setAdapter(adapter);

		popwindow.showAsDropDown(mRlHospital);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Rows without an item_id view are ignored. The id and the name come from the
				// tapped row's text views, not from the list passed in.
				TextView tv_id = (TextView) view.findViewById(R.id.item_id);
				if (tv_id != null) {
					String idStr = tv_id.getText().toString();
					TextView item_name = (TextView) view.findViewById(R.id.item_name);
					String text = item_name.getText().toString();
					if (type == TYPE_HOSPITAL) {
						mTvHospital.setText(text);
						mHospitalId = idStr;
					} else {
						mTvType.setText(text);
						mTypeId = idStr;
					}
					popwindow.dismiss();
					showUnClickableProcessDialog(MedicalAppointment1.this);
					// Reloads with the changed filter; the other filter keeps its earlier value.
					initData();
				}
			}
		});
	}

	/**
	 * Builds two local entries with ids 1 and 2 and shows them as TYPE_SEX, so a choice sets
	 * mTypeId to the id text of the tapped row.
	 */
	private void getSex() {
		List<Object> list = new ArrayList<>();
		MSimpleModel m = new MSimpleModel();
		m.id = 1;
		m.name = "男";
		list.add(m);
		MSimpleModel m2 = new MSimpleModel();
		m2.id = 2;
		m2.name = "女";
		list.add(m2);
		showPop(list, TYPE_SEX);
	}

	@Override
	protected void initEvents() {
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData();
			}
		});
		mRlType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSex();
			}
		});

		mRlHospital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getHospital();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The extras are read from the tapped row's text views, so once item_id is present
				// the price, type and address views must exist too. Of these extras, the detail
				// screen reads detailId and addrId.
				TextView tv_id = (TextView) view.findViewById(R.id.item_id);
				if (tv_id != null) {
					TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
					TextView tvSex = (TextView) view.findViewById(R.id.item_type);
					TextView tvAddrId = (TextView) view.findViewById(R.id.item_addrId);
					String price = tvPrice.getText().toString();
					String idStr = tv_id.getText().toString();
					String addrId = tvAddrId.getText().toString();
					Intent intent = new Intent(MedicalAppointment1.this, MedicalAppointmentDetail.class);
					intent.putExtra("detailId", idStr);
					intent.putExtra("price", price);
					intent.putExtra("sex", tvSex.getText().toString());
					intent.putExtra("addrId", addrId);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Fetches the list for both current filters; a filter that was never chosen is passed as null.
	 * On success mList is cleared and refilled from the result. On error the old rows stay, the
	 * result size is set to 0 and the message is toasted.
	 */
	private void initData() {

		mService.getMedicalList(mHospitalId, mTypeId, new OnResultListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object resultList) {
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				closeProcessDialog();
				mList.clear();
				mList.addAll((List<MAppointment>) resultList);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String error) {
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				mListView.setResultSize(0);
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
		
	}
}
