/*
 * Collects a new password twice, validates it, and sends it to UserService.userRegister with the
 * user id and security code taken from the starting Intent. The Intent flags pick the mode: when
 * they equal RegisterPhone.FORGET_PASSWORD_FLAG, success broadcasts action "close1", clears
 * Consts.userId and calls UserService.insert. Any other flag value is handled as registration: it
 * opens CompletePersonalInfo, broadcasts "close" and starts PushService. In both modes the screen
 * finishes after success, while an error only closes the dialog and shows the message.
 */
package com.ixtalix.wjhealthy.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.common.PushService;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

public class RegisterPassword extends BaseActivity {
	private EditText mEtPassword, mEtPasswordConfirm;
	private Button mBtnSubmit;
	private String mUserId;
	private String mSecurityCode;
	/**
	 * Holds the whole Intent flags word, compared with == to FORGET_PASSWORD_FLAG, so any extra
	 * flag on the Intent selects the registration branch.
	 */
	private int flag;
	private UserService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_password);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mService = new UserService();
		mUserId = getIntent().getStringExtra("userId");
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mEtPasswordConfirm = (EditText) findViewById(R.id.et_password_confirm);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		Intent intent = getIntent();
		mSecurityCode = intent.getStringExtra("securityCode");
		flag = intent.getFlags();
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		titleBar.setClickListener(new TopBar.ButtonClickListener() {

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
				String password = mEtPassword.getText().toString().trim();
				String passwordConfirm = mEtPasswordConfirm.getText()
						.toString().trim();
				// The request runs only after validation passes; the listener is set first because
				// the service reports through the listener it holds.
				if (isValidy(password, passwordConfirm)) {
					mService.setResultListener(new OnResultListener() {

						@Override
						public void onSuccess(Object resultList) {
							Intent intent = new Intent();
							if (flag == RegisterPhone.FORGET_PASSWORD_FLAG) {
								intent.setAction("close1");
								RegisterPassword.this.showShortToast("设置成功");
								Consts.userId = null;
								UserService.insert();
							} else {
								Intent registerIntent = new Intent(
										RegisterPassword.this,
										CompletePersonalInfo.class);
								registerIntent.putExtra("isRegisterSuccess",
										true);
								startActivity(registerIntent);
								RegisterPassword.this
										.showShortToast(R.string.register_success);
								intent.setAction("close");
								// 启动PushService
								Intent pushIntent = new Intent(
										RegisterPassword.this, PushService.class);
								startService(pushIntent);
							}
							// Sent in both modes, carrying whichever action the branch above set.
							sendBroadcast(intent);
							closeProcessDialog();
							finish();
						}

						@Override
						public void onError(String error) {
							closeProcessDialog();
							showShortToast(error);
						}
					});
					showUnClickableProcessDialog(RegisterPassword.this,
							R.string.submiting);
					mService.userRegister(mUserId, password, passwordConfirm,
							mSecurityCode);
				}
			}
		});
	}

	/**
	 * Checks in order and stops at the first failure, focusing the field at fault and showing its
	 * message: empty password, empty confirmation, length outside 6 to 16, then mismatch. Inputs
	 * arrive trimmed, so a password of only spaces counts as empty, and "abc12" fails on length
	 * (5) before the two entries are compared.
	 */
	private boolean isValidy(String password, String passwordConfirm) {
		boolean result = false;
		if (password == null || "".equals(password)) {
			mEtPassword.requestFocus();
			showShortToast(R.string.password_tips);
		} else if (passwordConfirm == null || "".equals(passwordConfirm)) {
			mEtPasswordConfirm.requestFocus();
			showShortToast(R.string.password_confirm_tips);
		} else if (password.length() < 6 || password.length() > 16) {
			mEtPassword.requestFocus();
			showShortToast(R.string.password_length_error);
		} else if (!password.equals(passwordConfirm)) {
			mEtPasswordConfirm.requestFocus();
			showShortToast(R.string.password_not_same);
		} else {
			result = true;
		}
		return result;
	}
}
