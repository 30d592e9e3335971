/*
 * Collects a phone number and an image captcha answer, asks UserService for an SMS code, and on
 * success opens RegisterSecurityCode with the returned user id and code. The intent's flags value
 * is used as a mode (register, forgot password, change mobile, new phone). The mode picks the
 * title, decides whether the phone field is locked to the old number and whether the agreement
 * checkbox appears, and is passed on to the server and the next screen. The captcha image and its
 * uuid are fetched in onResume and again after each failed request. A close or close1 broadcast
 * finishes the screen.
 */
package com.ixtalix.wjhealthy.activity.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.ixtalix.wjhealthy.activity.ActWebview;
import com.ixtalix.wjhealthy.common.RSA;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ImageManager;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.utils.PreferenceUtils;
import com.ixtalix.wjhealthy.model.MUser;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

import java.util.Map;

/***
 * 注册（手机号码输入页面）
 * 
 */
public class RegisterPhone extends BaseActivity {
	
	/**
	 * Mode values carried in the intent flags; RegisterSecurityCode.NEW_PHONE (4) is the fourth
	 * mode handled here.
	 */
	public static final int REGISTER_FLAG = 1;
	public static final int FORGET_PASSWORD_FLAG = 0x003;
	public static int CHANGE_MOBILE = 0x002;

	private UserService mService;

	private EditText mEtPhone;
	private Button mBtnGetSecurity;
	private String mPhone;
	private String mSecurityCode;
	/**
	 * Mode read from getIntent().getFlags(); it is compared with the mode constants and forwarded
	 * with addFlags to the next screen.
	 */
	private int flag;
	private String mOldPhone;
	private LinearLayout mLlGrade;
	private LayoutInflater mInflater;
	private EditText mEtSecurityCode;
	private ImageView mIvSecurityCode;
	private Button mBtnRefresh;
	DisplayImageOptions options;
	/**
	 * Captcha id from the latest getAuthenticodeRandom response; it stays null until the first
	 * response arrives and is sent with every code request.
	 */
	private String uuid;
	/**
	 * Encrypted token built from the captcha answer and the phone's last digits; forwarded to
	 * RegisterSecurityCode, which reuses it when resending.
	 */
	private String mCode;
	/**
	 * User type from the user_type_info preferences; it stays 0 when the store is null or the key
	 * is missing.
	 */
	private int mUserType;
	
	/**
	 * Finishes this screen when a close or close1 broadcast arrives, such as the close that
	 * RegisterSecurityCode sends after a mobile change.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pesonal_register_phone);
		super.onCreate(savedInstanceState);
		// initView must run first: onCreateTitleBar reads flag and writes into mEtPhone, and
		// initEvents uses the views that initView looks up.
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mService = new UserService();
		mBtnGetSecurity = (Button) findViewById(R.id.btn_get_security);
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		flag = getIntent().getFlags();
		mInflater = LayoutInflater.from(getApplicationContext());
		mLlGrade = (LinearLayout) findViewById(R.id.ll_grade);
		PreferenceUtils shared = PreferenceUtils
				.getInstance("user_type_info");
		if (shared != null) {
			mUserType = shared.getPrefInt("userType", 0);
		}
		Intent intent = getIntent();
		if (intent != null) {
			String phone = intent.getStringExtra("phone");
			// Prefills any phone passed in; in change-mobile mode onCreateTitleBar overwrites it
			// with the old number.
			mEtPhone.setText(phone);
		}
		mEtSecurityCode = (EditText) findViewById(R.id.et_security_code);
		mIvSecurityCode = (ImageView) findViewById(R.id.iv_security_code);
		mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
		// Captcha image options: a fallback drawable on failure, RGB_565 to use two bytes per
		// pixel, and rounded corners.
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.friends_sends_pictures_no)
		.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
		.displayer(new FadeInBitmapDisplayer(100)).displayer(new RoundedBitmapDisplayer(5))
		.build();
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
		// Only the title depends on flag here; REGISTER_FLAG sets no title and shows the agreement
		// row instead.
		if (flag == FORGET_PASSWORD_FLAG) {
			titleBar.setTitle("找回密码");
		} else if (flag == CHANGE_MOBILE) {
			titleBar.setTitle("输入旧手机");
			// The old number is locked into the field, so the click handler's check can pass only
			// when oldMobile was supplied.
			mOldPhone = getIntent().getStringExtra("oldMobile");
			mEtPhone.setText(mOldPhone);
			mEtPhone.setEnabled(false);
		} else if (flag == RegisterSecurityCode.NEW_PHONE) {
			titleBar.setTitle("输入新手机");
		} else if (flag == REGISTER_FLAG) {
			// 设置协议
			setAgreement();
		}
	}

	@Override
	protected void initEvents() {
		 mBtnGetSecurity.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				mPhone = mEtPhone.getText().toString().trim();
				mSecurityCode = mEtSecurityCode.getText().toString().trim();
				// In change-mobile mode the entered number must equal the bound one; a null
				// mOldPhone always fails this check.
				if (flag == CHANGE_MOBILE) {
					if (mOldPhone == null || !mOldPhone.equals(mPhone)) {
						showShortToast("输入的手机号不正确,请输入您已经绑定的手机号");
						return;
					}
				}
				// An empty phone is rejected before the captcha answer is checked, so only one
				// toast shows.
				if (mPhone.equals("")) {
					showShortToast(R.string.register_hint);
					return;
				} else if ("".equals(mSecurityCode)) {
					showShortToast("请输入验证码");
					return;
				}
				// A new listener is installed on every click, before the request is sent.
				mService.setResultListener(new OnResultListener() {
	
					@Override
					public void onSuccess(Object resultList) {
						// Forwards what RegisterSecurityCode needs to verify and resend: the
						// server's user id and code, the phone, user type, token and captcha uuid,
						// plus the current mode as intent flags.
						closeProcessDialog();
						MUser user = (MUser) resultList;
						Intent intent = new Intent(RegisterPhone.this,
								RegisterSecurityCode.class);
						intent.putExtra("userId", user.userId);
						intent.putExtra("securityCode", user.securityCode);
						intent.putExtra("phone", mPhone);
						intent.putExtra("userType", mUserType);
						intent.putExtra("code", mCode);
						intent.putExtra("uuid", uuid);
						intent.addFlags(flag);
						startActivity(intent);
					}
					
					@Override
					public void onError(String error) {
						// On failure a fresh captcha is fetched, replacing both the image and
						// uuid, so the next attempt needs a new answer.
						closeProcessDialog();
						showShortToast(error);
						// 刷新图片验证码
						getAuthencode();
					}
				});
				showUnClickableProcessDialog(RegisterPhone.this, R.string.get_security_coding);
				try {
					// The token input is the captcha answer followed by the phone's last four
					// characters: answer k7p2 with phone 13800001234 gives k7p21234 before
					// encryption. A phone shorter than four characters makes substring throw, and
					// the catch closes the dialog without sending a request.
					mCode = RSA.getEncryptToken(mSecurityCode + mPhone.substring(mPhone.length()-4));
					mService.getSecurityCode(mPhone, flag, mUserType, mCode, uuid);
				} catch (Exception e) {
					e.printStackTrace();
					closeProcessDialog();
				}
			}
		});
		 // 刷新
		 mBtnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getAuthencode();
			}
		});
	}
	
	/**
	 * 接受协议
	 */
	private void setAgreement() {
		//设置接受协议
		((LinearLayout)findViewById(R.id.ll_checkbox)).setVisibility(View.VISIBLE);
		// Checked by default, so the button starts enabled; unchecking dims its background to
		// alpha 100 of 255 and makes it unclickable until the box is checked again.
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox);
		checkBox.setChecked(true);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					mBtnGetSecurity.getBackground().setAlpha(100);
					mBtnGetSecurity.setClickable(false);
				} else {
					mBtnGetSecurity.getBackground().setAlpha(255);
					mBtnGetSecurity.setClickable(true);
				}
			}
		});
		TextView tvAgreement = (TextView) findViewById(R.id.agreement);
		tvAgreement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the registration agreement page in ActWebview, passing its url and title
				// as extras.
				Intent intent = new Intent(RegisterPhone.this, ActWebview.class);
				intent.putExtra("url", "http://203.0.113.1:8082/healthy/templates/jsp/agreementOfRegister.jsp");
				intent.putExtra("title", "用户协议");
				startActivity(intent);
			}
			
		});
	}
	
	/**
	 * 获取验证码
	 */
	private void getAuthencode() {
		// 获取并显示图片验证码
		mService.getAuthenticodeRandom(new OnResultListener() {
			
			@Override
			public void onSuccess(Object resultList) {
				// The response map supplies an image path relative to the server host and the uuid
				// tied to this captcha.
				Map<String, String> map = (Map<String, String>) resultList;
				String url = map.get("url");
				uuid = map.get("uuid");
				// When loading completes, the bitmap is set on the view explicitly; the other
				// callbacks do nothing, and options supplies the fallback drawable on failure.
				ImageManager.load("http://203.0.113.1:8082" + url, mIvSecurityCode, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						mIvSecurityCode.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				}, options);
			}
			
			// Errors are ignored, leaving the previous image and uuid in place.
			@Override
			public void onError(String error) {
			
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 初始化获取验证码
		getAuthencode();
		IntentFilter filter = new IntentFilter();
		filter.addAction("close");
		filter.addAction("close1");
		// Registered in onResume but unregistered only in onDestroy, so the screen still reacts to
		// close broadcasts while another activity is in front.
		registerReceiver(receiver, filter);
	}
	
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	
}
