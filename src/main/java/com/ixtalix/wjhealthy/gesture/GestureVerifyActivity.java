/*
 * Asks the user to redraw their saved gesture pattern before they can go on. Failed tries are
 * counted down and stored under "count" in the "gesture" preferences, so the count survives
 * restarts. onCreate reads the stored pattern and count, fills the header views, and builds a
 * GestureContentView whose callbacks handle success and failure. When no tries remain, or the
 * other-account text is tapped, Login is opened for a result. A result code of 10 from Login
 * resets the count to 3 and opens GestureLockActivity. Back goes to ActIndex with "isClose" set.
 */
package com.ixtalix.wjhealthy.gesture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.utils.PreferenceUtils;
import com.ixtalix.wjhealthy.gesture.weiget.GestureContentView;
import com.ixtalix.wjhealthy.gesture.weiget.GestureDrawline;
import com.ixtalix.wjhealthy.service.UserService;

public class GestureVerifyActivity extends Activity implements View.OnClickListener {
	private String gestureCode;
	private GestureContentView mGestureContentView;
	private FrameLayout mGestureContainer;
	private TextView mTextTip;
	private ImageView mUserLogo;
	private TextView phoneTextView;
	private String phoneNumber;
	private TextView mTextOther;

	/**
	 * Remaining tries, 3 by default; ObtainExtraData replaces it with the stored value, and zero
	 * or less means the user must log in.
	 */
	private int count = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draw_gesture_verify_layout);
		// Looked up before ObtainExtraData because that method sets this view's drawable.
		mUserLogo = (ImageView) findViewById(R.id.user_logo);
		ObtainExtraData();
		setUpViews();
		setUpListeners();
	}

	private void ObtainExtraData() {
		PreferenceUtils sp = PreferenceUtils.getInstance("gesture");
		gestureCode = sp.getPrefString("gesturePsw", "");
		count = sp.getPrefInt("count", 3);
		// With no saved pattern, or when UserService.replace() is false, user info is cleared and
		// the user is sent to ActIndex.
		if (!UserService.replace() || "".equals(gestureCode)) {
			Intent intent = new Intent(this, ActIndex.class);
			this.startActivity(intent);
			UserService.clearUserInfo();
			this.finish();
		}
		// Consts.sex picks the avatar: 2 gives icon_mail, 1 gives icon_femail, and any other value
		// gives the default icon.
		if (Consts.sex == 2) {
			mUserLogo.setImageDrawable(getResources().getDrawable(R.drawable.icon_mail));
		}else if (Consts.sex == 1) {
			mUserLogo.setImageDrawable(getResources().getDrawable(R.drawable.icon_femail));
		}else {
			mUserLogo.setImageDrawable(getResources().getDrawable(R.drawable.icon_default));
		}
		phoneNumber = Consts.phone;
	}

	private void setUpViews() {
		
		phoneTextView = (TextView) findViewById(R.id.text_phone_number);
		mTextTip = (TextView) findViewById(R.id.text_tip);
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		mTextOther = (TextView) findViewById(R.id.text_other_account);

		// 显示用户名或者电话
		phoneTextView.setText(getProtectedMobile(phoneNumber));
		// 初始化一个显示各个点的viewGroup
		mGestureContentView = new GestureContentView(this, true, gestureCode, new GestureDrawline.GestureCallBack() {

			@Override
			public void onGestureCodeInput(String inputCode) {
			}

			@Override
			public void checkedSuccess() {
				// A correct pattern only unlocks when tries remain; a count already at 0 from an
				// earlier session still leads to Login. On success the stored count goes back to
				// 3.
				mGestureContentView.clearDrawlineState(0L);
				if(count>0) {
					finish();
					PreferenceUtils.getInstance("gesture").setPrefInt("count", 3);
				} else {
					showExceedTimes();
				}
			}

			@Override
			public void checkedFail() {
				// The count is saved on every failure. Starting from 3, three wrong patterns store
				// 2, 1, then 0. The first two show the shaking tip, and the third opens Login
				// straight away.
				count--;
				PreferenceUtils sp = PreferenceUtils.getInstance("gesture");
				sp.setPrefInt("count", count);
				if (count > 0) {
					mGestureContentView.clearDrawlineState(300L);
					mTextTip.setVisibility(View.VISIBLE);
					mTextTip.setText(Html
							.fromHtml("<font color='#c70c1e'>密码错误，还有</font><font color='#8C806F'>" + count + "</font><font color='#c70c1e'>次机会</font>"));
					// 左右移动动画
					Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
					mTextTip.startAnimation(shakeAnimation);
				}
				if (count <= 0) {

					mGestureContentView.clearDrawlineState(0L);
					showExceedTimes();
				}
			}
		});
		// 设置手势解锁显示到哪个布局里面
		mGestureContentView.setParentView(mGestureContainer);
	}

	private void setUpListeners() {
		mTextOther.setOnClickListener(this);
	}

	private String getProtectedMobile(String phoneNumber) {
		// Masks the middle digits: "12345678901" becomes "123****8901". Characters after the
		// eleventh are dropped, and shorter or empty input gives "".
		if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11) {
			return new StringBuilder().append(phoneNumber.subSequence(0, 3)).append("****")
					.append(phoneNumber.subSequence(7, 11)).toString();
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_other_account:
			// other Account
			showExceedTimes();
			break;
		}

	}

	// 超过次数锁定
	private void showExceedTimes() {
		// Request code 1 is passed, but onActivityResult only checks the result code.
		Intent intent = new Intent(GestureVerifyActivity.this, Login.class);
		intent.putExtra("phone", phoneNumber);
		startActivityForResult(intent, 1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; every other key goes to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		Intent intent = new Intent(this, ActIndex.class);
		intent.putExtra("isClose", true);
		this.startActivity(intent);
		finish();
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 from Login resets the tries and moves on; any other result leaves
		// this screen as it is.
		if (resultCode == 10) {
			PreferenceUtils sp = PreferenceUtils.getInstance("gesture");
			sp.setPrefInt("count", 3);
			Intent intent = new Intent(this, GestureLockActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
