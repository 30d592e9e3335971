/*
 * Form for adding a medication record with a category, a medication name and a date; the date is
 * prefilled with today and changed through Filter's date picker. On submit, login is checked with
 * UserService.replace(), and the record is sent by HealthyService.addMedication using a result
 * listener set just before the call. On success the screen finishes. When the user is not logged
 * in, the Login screen opens and this one closes. Pending requests tagged "MedicationAdd" are
 * cancelled in onDestroy.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.common.Filter;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.utils.DateUtil;
import com.ixtalix.wjhealthy.commontools.volley.RequestManager;
import com.ixtalix.wjhealthy.model.MDepartment;
import com.ixtalix.wjhealthy.model.MDepartmentSub;
import com.ixtalix.wjhealthy.model.MDisease;
import com.ixtalix.wjhealthy.model.MSimpleModel;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

/**
 * 添加用药记录界面
 * 
 */
public class MedicationAdd extends BaseActivity {
	private EditText mEtTypeName;
	private EditText mEtMedicationName;
	private TextView mEtTime;
	private Button mBtnSubmit;
	private ProgressBar mProgressBar;
	private int page;
	private HealthyService mService;
	private Filter filter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthy_medication_add);
		initView();
		onCreateTitleBar();
		initEvents();
		// Here super.onCreate runs only after the views and listeners have been set up.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mService = new HealthyService();
		filter = new Filter(this);
		mEtTypeName = (EditText) findViewById(R.id.et_type_name);
		mEtMedicationName = (EditText) findViewById(R.id.et_medication_name);
		mEtTime = (TextView) findViewById(R.id.et_time);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);

		// Today's date as yyyy-MM-dd, so a record can be submitted without opening the picker.
		mEtTime.setText(DateUtil.getCurrentDate("yyyy-MM-dd"));
	}

	@Override
	protected void onCreateTitleBar() {
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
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
		// Taps never move focus into the field for typing; they go to the click listener, which
		// opens the picker.
		mEtTime.setFocusableInTouchMode(false); // 不可编辑
		// 日期
		mEtTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getDateWheel();
			}
		});

		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addMedication();
			}
		});

	}

	/**
	 * 添加用药记录
	 */
	private void addMedication() {
		if (UserService.replace()) {
			// The listener is set on mService before each request and replaces any earlier one, so
			// these callbacks apply to this add call.
			mService.setResultListener(new OnResultListener() {

				@Override
				public void onSuccess(Object result) {
					showShortToast("添加成功");
					MedicationAdd.closeProcessDialog();
					finish();
				}

				@Override
				public void onError(String error) {
					MedicationAdd.closeProcessDialog();
					if (!LoginUnuseHandle.handleUnLogin(MedicationAdd.this,
							error)) {
						showShortToast(error);
					}
				}
			});

			String typeName = mEtTypeName.getText().toString();
			String medicationName = mEtMedicationName.getText().toString();
			String time = mEtTime.getText().toString();
			// Any empty field gives one generic toast, with no request and no dialog.
			if ("".equals(time) || "".equals(medicationName)
					|| "".equals(typeName)) {
				showShortToast("信息未完善");
			} else {
				// Both callbacks close this dialog.
				showUnClickableProcessDialog(this);
				mService.addMedication(typeName, medicationName, time);
			}
		} else {
			Intent intent = new Intent(this, Login.class);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * 获得日期
	 */
	private void getDateWheel() {
		// The keyboard is hidden for all three fields before the picker opens.
		dissSoft(mEtTime);
		dissSoft(mEtMedicationName);
		dissSoft(mEtTypeName);
		// The picker is bound to mEtTime; of the listener's callbacks only onBack(Object) does
		// anything, because this screen asks only for a date.
		filter.initDatePicker(mEtTime);
		filter.setListener(new Filter.OnResultBackListener() {

			@Override
			public void onBack(MDisease disease, MDepartment dept,
					MDepartmentSub subDept) {

			}

			@Override
			public void onPictypeBack(MSimpleModel simple) {

			}

			@Override
			public void onBack(Object o) {
				// A null result leaves the current date text unchanged.
				if (o != null) {
					mEtTime.setText((String) o);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The tag must match the one used when requests from this screen were queued.
		RequestManager.cancelAll("MedicationAdd");
	}

	/**
	 * 隐藏软键盘
	 */
	private void dissSoft(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

}
