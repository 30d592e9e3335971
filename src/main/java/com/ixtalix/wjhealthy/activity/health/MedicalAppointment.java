/*
 * Lists medical exam packages, filtered by a chosen hospital and type id, and leads on to package
 * details, consulting doctors or the user's reservations. initData calls getMedicalList with the
 * current mHospitalId and mTypeId and replaces mList with the result. Tapping the hospital row
 * fetches exam addresses into a popup; choosing an entry stores its id and reloads the list. A
 * broadcast with the action "appointmentClose" finishes this screen; the receiver is registered in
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

public class MedicalAppointment extends BaseActivity {
	/**
	 * Passed to showPop to say which filter a popup choice sets: TYPE_HOSPITAL sets the hospital
	 * label and mHospitalId, and any other value sets mTypeId.
	 */
	public static final int TYPE_SEX = 1;
	public static final int TYPE_HOSPITAL = 2;
	private RelativeLayout mRlHospital;
	private AutoListView mListView;
	private AppointmentService mService;
	private AppointmentAdapter mAdapter;
	private TextView mTvHospital;
	private List<MAppointment> mList;
	/**
	 * Both filters stay null until the user picks from a popup, and are sent to getMedicalList as
	 * they are.
	 */
	private String mTypeId;
	private String mHospitalId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthy_medical_appoint);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
		// The dialog is opened before the first load; initData's success and error callbacks both
		// close it.
		showUnClickableProcessDialog(this);
		initData();
		IntentFilter filter = new IntentFilter("appointmentClose");
		registerReceiver(receiver, filter);
	}

	/**
	 * Built by a field initializer, so it already exists when onCreate registers it; any matching
	 * broadcast received while it is registered finishes this screen.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();

		}
	};

	@Override
	protected void initView() {
		mRlHospital = (RelativeLayout) findViewById(R.id.rl_hospital);
		mService = new AppointmentService();
		mListView = (AutoListView) findViewById(R.id.list_view);
		mList = new ArrayList<MAppointment>();
		mAdapter = new AppointmentAdapter(getApplicationContext(), mList);
		mListView.setAdapter(mAdapter);
		// Load-more is off, so pull-to-refresh is the only way the list reloads from the list
		// itself.
		mListView.setLoadEnable(false);
		mTvHospital = (TextView) findViewById(R.id.tv_hospital);
		findViewById(R.id.rl_ask).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MedicalAppointment.this, ConsultTeamDoctorList.class);
				// hospitalId and type are put as ints and typeDoctor as a string, so the receiving
				// screen must read each with the matching getter.
				i.putExtra("hospitalId", 1361);
				i.putExtra("typeDoctor", String.valueOf(3));
				i.putExtra("type", 1);
				startActivityForResult(i, 1);
			}
		});
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar bar = (TopBar) findViewById(R.id.titlebar);
		bar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {
				// Because of short-circuiting, UserService.replace() is called only when
				// Consts.userId is null; login opens only when it also returns false.
				if (Consts.userId == null && !UserService.replace()) {
					Intent intent = new Intent(MedicalAppointment.this, Login.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MedicalAppointment.this, ReservationList.class);
					startActivity(intent);
				}
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	private void getHospital() {
		showUnClickableProcessDialog(this);
		mService.getExamAddr(new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				showPop((List<Object>) resultList, TYPE_HOSPITAL);
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}

	private void showPop(List<Object> list, final int type) {
		// Inflated with no parent, so the list's layout params are set explicitly to full width
		// and content height.
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_view_simple, null);
		final BasePopupWindow popwindow = new BasePopupWindow(this, view);
		ListView listView = (ListView) view.findViewById(R.id.pop_view);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		listView.setLayoutParams(params);
		MySimpleAdapter adapter = new MySimpleAdapter(getApplicationContext(), list);
		listView.setAdapter(adapter);
		// Both the hospital choice and the sex choice drop down below the hospital row.
		popwindow.showAsDropDown(mRlHospital);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The id and name are read from the popup row's text views; a row without item_id
				// is ignored.
				TextView tvId = (TextView) itemView.findViewById(R.id.item_id);
				if (tvId != null) {
					String idStr = tvId.getText().toString();
					TextView tvName = (TextView) itemView.findViewById(R.id.item_name);
					String nameStr = tvName.getText().toString();
					if (type == TYPE_HOSPITAL) {
						mTvHospital.setText(nameStr);
						mHospitalId = idStr;
					} else {
						mTypeId = idStr;
					}
					// After a choice the popup closes, the dialog blocks input, and the list
					// reloads with the new filter.
					popwindow.dismiss();
					showUnClickableProcessDialog(MedicalAppointment.this);
					initData();
				}
			}
		});
	}

	private void getSex() {
		// Two fixed choices, ids 1 and 2, shown with TYPE_SEX so that the chosen id is stored in
		// mTypeId.
		List<Object> list = new ArrayList<Object>();
		MSimpleModel model = new MSimpleModel();
		model.id = 1;
		model.name = "男";
		list.add(model);
		MSimpleModel model2 = new MSimpleModel();
		model2.id = 2;
		model2.name = "女";
		list.add(model2);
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
		mRlHospital.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHospital();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				TextView tvId = (TextView) itemView.findViewById(R.id.item_id);
				if (tvId != null) {
					TextView view = (TextView) itemView.findViewById(R.id.tv_price);
					TextView tvSex = (TextView) itemView.findViewById(R.id.item_type);
					TextView tvAddrId = (TextView) itemView.findViewById(R.id.item_addrId);
					TextView tvName = (TextView) itemView.findViewById(R.id.item_name);
					// id, sex, address id and name all come from the row's text views and are
					// passed on as strings.
					String idStr = tvId.getText().toString();
					String addrId = tvAddrId.getText().toString();
					String name = tvName.getText().toString();
					Intent intent = new Intent(MedicalAppointment.this, MedicalAppointmentDetail.class);
					intent.putExtra("detailId", idStr);
					intent.putExtra("sex", tvSex.getText().toString());
					intent.putExtra("addrId", addrId);
					intent.putExtra("name", name);
					startActivity(intent);
				}

			}
		});

	}

	private void initData() {
		mService.getMedicalList(mHospitalId, mTypeId, new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				mListView.onLoadComplete();
				mListView.onRefreshComplete();
				closeProcessDialog();
				// Each successful load replaces the rows. On error the old rows stay, but the
				// result size is reset to 0.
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
		// Pairs with the registration in onCreate; without it the receiver would stay registered
		// after this activity is destroyed.
		unregisterReceiver(receiver);
	}
}
