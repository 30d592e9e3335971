/*
 * Lets a user sign in with a phone number and password, adding an image captcha when the server
 * asks for one. initView finds the widgets and builds the image options; initEvents then wires the
 * register and forgot-password links, the login button and the captcha refresh button. One
 * UserService is reused, and it gets a new result listener before each login request. A successful
 * login finishes the screen with result code 10 and restarts PushService, and any broadcast with
 * action "close" also finishes the screen.
 */
package com.ixtalix.wjhealthy.activity.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.common.PushService;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ImageManager;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

/**
 * 登录界面
 */
public class Login extends BaseActivity {
	private TextView mTvRegister;
	private TextView mTvForget;
	private Button mBtnLogin;
	private EditText mEtPhone;
	private EditText mEtPassword;
	private EditText mEtSecurityCode;
	private String mPhone;
	private UserService mService;
	private ImageView mIvSecurityCode;
	private LinearLayout mLlSecurityCode;
	private Button mBtnRefresh;
	/**
	 * Display settings used only by the captcha refresh load; the captcha shown after a login
	 * reply is loaded without them.
	 */
	DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.activity_personal_login);
		super.onCreate(arg0);

		// initView must run before initEvents, since the listeners are attached to the fields it
		// fills.
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mService=new UserService();
		mTvRegister = (TextView) findViewById(R.id.tv_register);
		mTvForget = (TextView) findViewById(R.id.tv_forget);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mLlSecurityCode = (LinearLayout) findViewById(R.id.ll_security_code);
		mEtSecurityCode = (EditText) findViewById(R.id.et_security_code);
		mIvSecurityCode = (ImageView) findViewById(R.id.iv_security_code);
		mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.friends_sends_pictures_no)//加载图片出错显示的图片
		.considerExifParams(true) //开启图片人性化比例
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.displayer(new FadeInBitmapDisplayer(100))  /*淡入淡出*/
		.displayer(new RoundedBitmapDisplayer(5))
		.build();
		// A phone number passed under the "phone" extra prefills the phone field.
		String phone=getIntent().getStringExtra("phone");
		if(phone!=null&&!mEtPhone.equals("")){
			mEtPhone.setText(phone);
		}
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
				Login.this.finish();
			}

		});
	}

	@Override
	protected void initEvents() {
		
		mTvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到注册界面
				Intent intent = new Intent(Login.this, RegisterPhone.class);
				// Both links open RegisterPhone, and only the added flag tells it whether to
				// register or to reset a password.
				intent.addFlags(RegisterPhone.REGISTER_FLAG);
				Login.this.startActivity(intent);
			}
		});

		mTvForget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到忘记密码界面
				Intent intent = new Intent(Login.this, RegisterPhone.class);
				intent.addFlags(RegisterPhone.FORGET_PASSWORD_FLAG);
				Login.this.startActivity(intent);
			}
		});

		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mPhone is kept in a field because the error handler and the refresh button read
				// it later; until the first login click it stays null.
				mPhone = mEtPhone.getText().toString().trim();
				String password = mEtPassword.getText().toString().trim();
				// An empty phone or password after trimming is rejected with a toast, and no
				// request is sent.
				if (mPhone.equals("")) {
					showShortToast("请输入手机号登录");
				} else if (password.equals("")) {
					showShortToast(R.string.password_tips);
				} else {
					// The listener is replaced on every click, so only the latest request's
					// callbacks act on this screen.
					mService.setResultListener(new OnResultListener() {
						@Override
						public void onSuccess(Object resultList) {
							BaseActivity.closeProcessDialog();
							// A non-null result is taken as the path of a captcha image: the
							// captcha row is shown and the image is loaded from the server, and
							// the user must press login again with the code.
							if (resultList != null) {
								mLlSecurityCode.setVisibility(View.VISIBLE);
								ImageManager.load("http://203.0.113.10:8082" + resultList, mIvSecurityCode);
							} else {
								// A null result means login passed: result code 10 goes back to
								// the caller, and PushService is stopped and then started so that
								// it is restarted.
								Login.this.setResult(10);
								Login.this.finish();
								showShortToast(R.string.login_success);
								Intent intent = new Intent(Login.this, PushService.class);
								stopService(intent);
								startService(intent);
							}
						}

						@Override
						public void onError(String error) {
							BaseActivity.closeProcessDialog();
							// Only an error text containing "未注册" sends the user to registration,
							// carrying the typed phone; any other error text is shown as a toast.
							if (error != null && error.contains("未注册")) {
								showShortToast("您还未注册请先注册");
								Intent intent = new Intent(Login.this, RegisterPhone.class);
								intent.addFlags(RegisterPhone.REGISTER_FLAG);
								intent.putExtra("phone", mPhone);
								Login.this.startActivity(intent);
								
							}else{
							showShortToast(error);
						}
						}
					});
					// Both callbacks close this dialog, and onDestroy closes it again if the
					// screen goes away first.
					showUnClickableProcessDialog(Login.this, R.string.login_ing);
					// The captcha text is sent only once its row is visible, which happens after
					// the server has returned a captcha; before that, null is passed.
					if (mLlSecurityCode.isShown()) {
						String num = mEtSecurityCode.getText().toString();
						mService.userLogin(mPhone, password, num);
					} else {
						mService.userLogin(mPhone, password, null);
					}

				}
			}
		});
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 刷新验证码
				if (mPhone != null && !"".equals(mPhone)) {
					ImageManager.load("http://203.0.113.10:8082/healthy/user/getAuthenticodeById.action?mobile=" + mPhone,
							mIvSecurityCode, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									// The loaded bitmap is also set on the view by hand in
									// addition to the loader's own display.
									mIvSecurityCode.setImageBitmap(loadedImage);
									
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							}, options);
				}else{
					showShortToast("请输入电话号码");
				}
			}
		});
	}

	/**
	 * Any broadcast with action "close" finishes this screen, whatever it carries.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Login.this.finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("close");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		closeProcessDialog();
		super.onDestroy();
	}
}
