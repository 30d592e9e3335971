/*
 * Shows where an SMS code was sent and counts down 60 seconds before a resend is allowed. It
 * checks the typed code against the one the previous screen received from the server. The intent
 * flags carry the mode: change-mobile sends the user back to RegisterPhone in new-phone mode,
 * new-phone submits the change through UserService and broadcasts close, and any other mode
 * continues to RegisterPassword. A Timer thread decrements totalTime and posts each value to the
 * handler, which updates the counter on the main thread.
 */
package com.ixtalix.wjhealthy.activity.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.model.MUser;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入验证码页面
 * 
 */
public class RegisterSecurityCode extends BaseActivity {

	private LinearLayout mLlCounter;
	/**
	 * Seconds left before a resend is allowed; the timer thread writes it, and a resend resets it
	 * to 60.
	 */
	private int totalTime = 60;
	private TextView mTvLeftTime;
	/**
	 * Code returned by the server and compared locally with the typed input; a successful resend
	 * replaces it.
	 */
	private String mRealSercurityCode;
	private Button mBtnSubmit;
	private TextView mTvSecurity;
	private TextView mTvSendSercurity;
	private String mUserId;
	private UserService mService;
	private String mPhone;
	private Button mBtnSendAgain;
	/**
	 * Mode for entering the new number once the old one is verified; RegisterPhone also uses it.
	 */
	public static final int NEW_PHONE = 4;
	private int flag;
	private int mUserType;
	private String mCode;
	private String uuid;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// what carries the remaining seconds: 0 swaps the counter for the resend button, and
			// any other value is shown as text.
			if (msg.what == 0) {
				mLlCounter.setVisibility(View.GONE);
				mBtnSendAgain.setVisibility(View.VISIBLE);
			} else {
				mTvLeftTime.setText(String.valueOf(msg.what));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_security_code);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		mRealSercurityCode = intent.getStringExtra("securityCode");
		mUserId = intent.getStringExtra("userId");
		mPhone = intent.getStringExtra("phone");
		mService = new UserService();
		mUserType = intent.getIntExtra("userType", 0);
		mCode = intent.getStringExtra("code");
		uuid = intent.getStringExtra("uuid");
		String phone = subStringPhone();
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mTvSecurity = (TextView) findViewById(R.id.tv_security);
		mTvSendSercurity = (TextView) findViewById(R.id.tv_send_security);
		mLlCounter = (LinearLayout) findViewById(R.id.ll_counter);
		mTvLeftTime = (TextView) findViewById(R.id.left_time);
		mLlCounter = (LinearLayout) findViewById(R.id.ll_counter);
		mBtnSendAgain = (Button) findViewById(R.id.btn_send_again);
		mTvSendSercurity.setText("已经向" + phone + "发送了短信验证码");
		// Mode as set by RegisterPhone through addFlags.
		flag = getIntent().getFlags();
		startCountTimer();
	}

	/**
	 * 启动倒计时
	 */
	private void startCountTimer() {
		mLlCounter.setVisibility(View.VISIBLE);
		mBtnSendAgain.setVisibility(View.GONE);
		final Timer timer = new Timer();
		// The first tick fires at once, so the display starts at 59. When totalTime reaches 0 that
		// tick posts 0, and the next tick posts 0 again and cancels the task.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (totalTime > 0) {
					totalTime--;
					handler.sendEmptyMessage(totalTime);
				} else {
					handler.sendEmptyMessage(0);
					// 取消任务并清理定时器
					cancel();
					timer.purge();
				}
			}
		}, 0, 1000);
	}

	/**
	 * 截取手机号码
	 */
	private String subStringPhone() {
		// Masks the middle of the number, so 13800001234 gives 138***1234; a null phone or one
		// shorter than four characters makes substring throw, and the empty string is returned.
		String subPhone = "";
		try {
			int length = mPhone.length();
			subPhone = mPhone.substring(0, 3) + "***"
					+ mPhone.substring(length - 4, length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subPhone;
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
				String currentSecurity = mTvSecurity.getText().toString();
				// The match is exact, with no trimming; a null server code never matches.
				if (currentSecurity.equals(mRealSercurityCode)) {
					// 验证码正确，按来源分别处理
					if (flag == RegisterPhone.CHANGE_MOBILE) {
						Intent intent = new Intent(RegisterSecurityCode.this,
								RegisterPhone.class);
						// Reopens RegisterPhone in new-phone mode so the user enters and verifies
						// the new number.
						intent.addFlags(NEW_PHONE);
						startActivity(intent);
					} else if (flag == NEW_PHONE) {
						mService.setResultListener(new OnResultListener() {

							@Override
							public void onSuccess(Object resultList) {
								Intent i = new Intent();
								i.setAction("close");
								// RegisterPhone and this screen both listen for close, so the
								// broadcast finishes the instances of both that are still
								// registered.
								sendBroadcast(i);
								showShortToast("设置成功");
							}

							@Override
							public void onError(String error) {
								showShortToast(error);
							}
						});
						mService.changeMobile(mPhone, currentSecurity);
					} else {
						Intent intent = new Intent(RegisterSecurityCode.this,
								RegisterPassword.class);
						// Passes the user id and the server code, with the same mode, to the
						// password step.
						intent.putExtra("userId", mUserId);
						intent.putExtra("securityCode", mRealSercurityCode);
						intent.addFlags(flag);
						startActivity(intent);
					}
				} else {
					showShortToast(getResources().getString(
							R.string.security_error));
				}
			}
		});

		mBtnSendAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mService.setResultListener(new OnResultListener() {

					@Override
					public void onSuccess(Object resultList) {
						MUser user = (MUser) resultList;
						// Only the stored code changes; a failed resend is ignored, but the
						// countdown restarts anyway.
						mRealSercurityCode = user.securityCode;
					}

					@Override
					public void onError(String error) {
					}
				});
				mService.getSecurityCode(mPhone, flag, mUserType, mCode,
						uuid);
				// The resend button becomes visible only after the count reached 0, so the new
				// timer starts from a full 60 seconds.
				totalTime = 60;
				startCountTimer();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("close");
		filter.addAction("close1");
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

}
