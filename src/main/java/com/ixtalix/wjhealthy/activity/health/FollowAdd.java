/*
 * Collects one follow-up record and sends it through HealthyService. The two date fields and the
 * frequency unit open pickers from one shared Filter instead of the keyboard. Tapping the
 * department row fetches the department list and keeps the choice's name and id. On submit,
 * addFollow checks login, rejects empty required fields, builds an MFollow and posts it with a
 * result listener set beforehand.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.common.Filter;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.volley.RequestManager;
import com.ixtalix.wjhealthy.model.MDepartment;
import com.ixtalix.wjhealthy.model.MDepartmentSub;
import com.ixtalix.wjhealthy.model.MDisease;
import com.ixtalix.wjhealthy.model.MFollow;
import com.ixtalix.wjhealthy.model.MSimpleModel;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加复诊信息页面
 * */
public class FollowAdd extends BaseActivity {
	private HealthyService mService;
	private EditText mEtDisease;
	private TextView mEtDeptName; //科别
	private EditText mEtDoctor;
	private EditText mEtStartDate;
	private EditText mEtEndDate;
	private EditText mEtFreq;
	private TextView mEtFreqUnit;//频率(单位)
	private Button mBtnSubmit;
	private ImageView mIvFreqUnit;//频率选择
	/**
	 * One Filter serves the date, unit and department pickers. getDateWheel and getUnitWheel
	 * replace its listener on every call, so only the most recently opened picker receives
	 * results.
	 */
	private Filter filter;
	// 科室信息
	private int mDepartId;
	/**
	 * Tapping this row loads the departments and fills mEtDeptName and mDepartId.
	 */
	private LinearLayout mLlDepartName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthy_follow_add);

		initView();
		onCreateTitleBar();
		initEvents();
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initView() {
		mService = new HealthyService();
		filter = new Filter(FollowAdd.this);
		mEtDisease = (EditText) findViewById(R.id.et_disease);
		mEtDeptName = (TextView) findViewById(R.id.et_dept_name);
		mEtDoctor = (EditText) findViewById(R.id.et_doctor);
		mEtStartDate = (EditText) findViewById(R.id.et_start_date);
		mEtEndDate = (EditText) findViewById(R.id.et_end_date);
		mEtFreq = (EditText) findViewById(R.id.et_freq);
		mEtFreqUnit = (TextView) findViewById(R.id.et_freq_unit);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mIvFreqUnit = (ImageView) findViewById(R.id.iv_freq_unit);
		mLlDepartName= (LinearLayout) findViewById(R.id.ll_depart_name);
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
		// Turning off touch focus makes a tap fire the click listener, which opens the picker,
		// instead of starting text entry.
		mEtStartDate.setFocusableInTouchMode(false);
		mEtStartDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 getDateWheel(mEtStartDate);
			}
		});
		mEtEndDate.setFocusableInTouchMode(false);
		mEtEndDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getDateWheel(mEtEndDate);
			}
		});
		
		mEtFreqUnit.setFocusableInTouchMode(false);
		// Starts with "日", so the frequency-unit check in addFollow passes even if the user never
		// opens the unit picker.
		mEtFreqUnit.setText("日");
		mEtFreqUnit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getUnitWheel();
			}
		});
		mIvFreqUnit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getUnitWheel();
			}
		});
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addFollow();
			}
		});
		
		//科室选择
		mLlDepartName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is closed in both onSuccess and onError.
				showUnClickableProcessDialog(FollowAdd.this);
				mService.getDepartmentList(new OnResultListener() {
					
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object resultList) {
						BaseActivity.closeProcessDialog();
						List<Object> list = (List<Object>) resultList;
						// The picker is anchored to the department row. A non-null choice arrives
						// as an MSimpleModel in onBack(Object); a null choice keeps the previous
						// name and id.
						filter.initComboPickerObject(mLlDepartName, list, new Filter.OnResultBackListener() {
							
							@Override
							public void onPictypeBack(MSimpleModel simple) {
								
							}
							
							@Override
							public void onBack(Object simple) {
								if(simple != null) {
									MSimpleModel model = (MSimpleModel) simple;
									mEtDeptName.setText(model.name);
									mDepartId = model.id;
								}
							}
							
							@Override
							public void onBack(MDisease disease, MDepartment dept,
									MDepartmentSub mdeptSub) {
								
							}
						});
					}
					
					@Override
					public void onError(String error) {
						BaseActivity.closeProcessDialog();
						showShortToast(error);
					}
				});
			}
		});
	}
	//添加复诊信息
	private void addFollow() {
		// When UserService.replace() returns false, the user is sent to Login and this form is
		// closed without saving.
		if(UserService.replace()){
			// The listener is set on the service before addFollow runs, so the response reaches
			// it. It is set again on each submit.
			mService.setResultListener(new OnResultListener() {
				
				@Override
				public void onSuccess(Object result) {
					showShortToast("创建成功");
					closeProcessDialog();
					finish();
				}
				
				@Override
				public void onError(String error) {
					if(!LoginUnuseHandle.handleUnLogin(FollowAdd.this, error)){
						showShortToast(error);
					}
					
					closeProcessDialog();
				}
			});
			MFollow model = new MFollow();
			model.disease = mEtDisease.getText().toString();
			model.deptName = mEtDeptName.getText().toString();
			// Stays 0 if no department was picked. The empty check below covers deptName, not this
			// id.
			model.deptId = mDepartId;
			model.doctor = mEtDoctor.getText().toString();
			model.startDate =mEtStartDate.getText().toString();
			model.endDate = mEtEndDate.getText().toString();
			model.freq = mEtFreq.getText().toString();
			model.freqUnit = mEtFreqUnit.getText().toString();
			// Only exact empty strings are rejected, so a field holding just spaces passes. Doctor
			// is not checked: a record with no doctor is still sent.
			if("".equals(model.disease) || "".equals(model.deptName) || "".equals(model.startDate)||
					"".equals(model.endDate) || "".equals(model.freq) || "".equals(model.freqUnit)){
				showShortToast("信息未完善");
				return;
			}
			// The dialog is closed in both listener callbacks.
			showUnClickableProcessDialog(this);
			mService.addFollow(model);
		}else{
			Intent intent = new Intent(FollowAdd.this, Login.class);
			startActivity(intent);
			finish();
		}
	}
	/**
	 * 获取日期的滑动器
	 */
	private void getDateWheel(final EditText edit) {
		// Hides the keyboard for every field, whichever one holds focus, so it doesn't cover the
		// picker.
		dissSoft(mEtStartDate);
		dissSoft(mEtEndDate);
		dissSoft(mEtDeptName);
		dissSoft(mEtDisease);
		dissSoft(mEtFreq);
		dissSoft(mEtFreqUnit);
		dissSoft(mEtDoctor);
		// The same method serves the start and end dates; the picked value is written into
		// whichever field was passed in.
		filter.initDatePicker(edit);
		filter.setListener(new Filter.OnResultBackListener() {
			
			@Override
			public void onPictypeBack(MSimpleModel simple) {
				
			}
			
			@Override
			public void onBack(Object o) {
				if(o != null){
					
					// Date results arrive as strings through onBack(Object).
					edit.setText((String)o);
				}
			}

			@Override
			public void onBack(MDisease disease, MDepartment dept,
					MDepartmentSub subDept) {
				
			}
		});
	}
	//选择单位
	private void getUnitWheel(){
		dissSoft(mEtStartDate);
		dissSoft(mEtEndDate);
		dissSoft(mEtDeptName);
		dissSoft(mEtDisease);
		dissSoft(mEtFreq);
		dissSoft(mEtFreqUnit);
		dissSoft(mEtDoctor);
		// Units are built fresh on each call with ids 1 to 4. Only the chosen name goes into
		// freqUnit, not the id.
		List<MSimpleModel> lst = new ArrayList<MSimpleModel>();
		lst.add(new MSimpleModel(1,"日"));
		lst.add(new MSimpleModel(2,"周"));
		lst.add(new MSimpleModel(3,"月"));
		lst.add(new MSimpleModel(4,"年"));
		filter.initComboPicker(mEtFreqUnit,lst);
		
		filter.setListener(new Filter.OnResultBackListener() {
			
			@Override
			public void onPictypeBack(MSimpleModel simple) {
				if(simple != null){
					
					// The combo picker reports through onPictypeBack, so the other two callbacks
					// are left empty.
					mEtFreqUnit.setText(simple.name);
				}
			}
			
			@Override
			public void onBack(Object o) {
				
			}

			@Override
			public void onBack(MDisease disease, MDepartment dept,
					MDepartmentSub subDept) {
				
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged with this class's simple name, so no callbacks run after the
		// page is gone.
		RequestManager.cancelAll(FollowAdd.class.getSimpleName());
	}
	private void dissSoft(View view) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Uses the view's window token; the flag 0 means no extra hide options.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

}
