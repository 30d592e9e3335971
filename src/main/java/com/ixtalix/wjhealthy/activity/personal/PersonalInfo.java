/*
 * Shows the user's profile, saves edits to the address fields, and opens RegisterPhone,
 * ChangePassword, GuesturePckSetup and AddAppeal from their rows. initData runs on every onResume,
 * so the profile reloads each time the screen comes back to the front. Loading and saving share
 * one UserService and swap its result listener with setResultListener just before each request, so
 * the reply is handled by whichever listener was set last. An "unLogin" reply opens Login, at most
 * once per screen instance when loading.
 */
package com.ixtalix.wjhealthy.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.model.MUser;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

/**
 * 个人信息
 */
public class PersonalInfo extends BaseActivity {
	private TextView mTvRealName, mTvPatientId, mTvIdcard;
	private TextView mEtMobile;
	private EditText mEtAddress, mEtAddressCode;
	private LinearLayout mLlMobile, mLlChangePassword, mLlPckGesture,
			mLlAddAppeal;
	private boolean isAreadyGoLogin; // 在本页是否已经跳转过登录，避免登录页返回时再次跳转
	private UserService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_info);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void onResume() {
		// Reloads the fields each time the screen is shown again, for example after returning from
		// one of the screens started from the rows below.
		initData();
		super.onResume();
	}

	@Override
	protected void initView() {
		mService = new UserService();
		mTvRealName = (TextView) findViewById(R.id.tv_real_name);
		mTvPatientId = (TextView) findViewById(R.id.tv_patient_id);
		mTvIdcard = (TextView) findViewById(R.id.tv_idcard);
		mEtMobile = (TextView) findViewById(R.id.et_mobile);
		mEtAddress = (EditText) findViewById(R.id.et_address);
		mEtAddressCode = (EditText) findViewById(R.id.et_address_code);
		mLlMobile = (LinearLayout) findViewById(R.id.ll_mobile);
		mLlChangePassword = (LinearLayout) findViewById(R.id.ll_change_password);
		mLlPckGesture = (LinearLayout) findViewById(R.id.ll_pck_gesture);
		mLlAddAppeal = (LinearLayout) findViewById(R.id.ll_add_appeal);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {
				submitPersonalInfo();
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		mLlMobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInfo.this,
						RegisterPhone.class);
				String mobile = mEtMobile.getText().toString().trim();
				// The change-mobile screen opens only when a number is shown; CHANGE_MOBILE is
				// passed as an Intent flag, which is how the mode reaches the next screen, and the
				// current number goes in as "oldMobile".
				if (!"".equals(mobile)) {
					intent.addFlags(RegisterPhone.CHANGE_MOBILE);
					intent.putExtra("oldMobile", mobile);
					startActivity(intent);
				}
			}
		});
		mLlChangePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInfo.this,
						ChangePassword.class);
				startActivity(intent);
			}
		});
		mLlPckGesture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInfo.this,
						GuesturePckSetup.class);
				startActivity(intent);
			}
		});
		mLlAddAppeal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInfo.this,
						AddAppeal.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取个人信息
	 */
	private void initData() {
		// The listener is set before the request because the service reports through the listener
		// it holds at reply time.
		mService.setResultListener(new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				MUser user = (MUser) resultList;
				mTvRealName.setText(user.realName);
				mTvPatientId.setText(user.idPatientArchive);
				mTvIdcard.setText(user.idCard);
				mEtMobile.setText(user.mobile);
				mEtAddress.setText(user.address);
				mEtAddressCode.setText(user.addressCode);
				closeProcessDialog();
			}

			@Override
			public void onError(String error) {
				if ("unLogin".equals(error)) {
					// onResume runs again when Login closes; this flag keeps a failed reload from
					// opening Login a second time.
					if (!isAreadyGoLogin) {
						Intent intent = new Intent(PersonalInfo.this, Login.class);
						startActivity(intent);
						isAreadyGoLogin = true;
					}
				} else {
					showShortToast(error);
				}
				closeProcessDialog();
			}
		});
		showUnClickableProcessDialog(PersonalInfo.this, R.string.submiting);
		mService.getUserInfoById(Consts.userId);
	}
	
	/** 提交个人资料 */
	private void submitPersonalInfo() {
		String address = mEtAddress.getText().toString().trim();
		String addressCode = mEtAddressCode.getText().toString().trim();
		// The value sent as the nickname is the real name shown from the loaded profile.
		String nickName = mTvRealName.getText().toString();
		mService.setResultListener(new OnResultListener() {
			
			@Override
			public void onSuccess(Object resultList) {
				showShortToast(R.string.submit_success);
				closeProcessDialog();
				// The screen closes only after a successful save; on error it stays open with the
				// edits.
				finish();
			}
			
			@Override
			public void onError(String error) {
				// Unlike loading, saving has no guard flag, so each "unLogin" reply starts Login
				// again.
				if ("unLogin".equals(error)) {
					Intent intent = new Intent(PersonalInfo.this, Login.class);
					startActivity(intent);
				} else {
					showShortToast(error);
				}
				closeProcessDialog();
			}
		});
		showUnClickableProcessDialog(PersonalInfo.this, R.string.submiting);
		mService.submitPersonalInfo(address, addressCode, nickName);
	}
}
