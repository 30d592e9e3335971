/*
 * Loads one follow-up record by the "id" extra and shows its disease, department, doctor, dates
 * and frequency. onCreate sets up the views and then calls initData, which requests the record and
 * fills the six text views when it arrives.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.os.Bundle;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.model.MFollow;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.OnResultListener;

//复诊详情
public class FollowDetail extends BaseActivity {

	private HealthyService mService;
	private TextView mTvDeseaseName, mTvDepartName, mTvDoctorName, mTvEndDate,
			mTvStartDate, mTvFre;
	private String mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.follow_detail);
		initView();
		onCreateTitleBar();
		initEvents();
		initData();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mService = new HealthyService();
		// Passed to getFollowUpDetail without any check.
		mId = getIntent().getStringExtra("id");
		mTvDeseaseName = (TextView) findViewById(R.id.tv_desease_name);
		mTvDepartName = (TextView) findViewById(R.id.tv_depart_name);
		mTvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
		mTvFre = (TextView) findViewById(R.id.tv_fre);
		mTvStartDate = (TextView) findViewById(R.id.tv_start_date);
		mTvEndDate = (TextView) findViewById(R.id.tv_end_date);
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

	}

	private void initData() {
		// The dialog is closed in both callbacks.
		showUnClickableProcessDialog(this);
		mService.getFollowUpDetail(mId, new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				BaseActivity.closeProcessDialog();
				// The result is expected to be an MFollow. Only freq is shown, without its unit.
				MFollow follow = (MFollow) resultList;
				mTvDeseaseName.setText(follow.disease);
				mTvDepartName.setText(follow.deptName);
				mTvDoctorName.setText(follow.doctor);
				mTvStartDate.setText(follow.startDate);
				mTvEndDate.setText(follow.endDate);
				mTvFre.setText(follow.freq);
			}

			@Override
			public void onError(String error) {
				BaseActivity.closeProcessDialog();
				showShortToast(error);
			}
		});
	}
}
