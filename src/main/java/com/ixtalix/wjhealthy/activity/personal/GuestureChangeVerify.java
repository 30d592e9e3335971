/*
 * Checks the user's saved gesture before the gesture lock is changed or turned off. It reads the
 * stored pattern from the "gesture" preferences, gives it to a GestureContentView placed in the
 * container, and reacts to that view's success and failure callbacks. The "isCloseGesture" extra
 * chooses what a match does: with it, the lock is switched off and the saved pattern cleared;
 * without it, GestureLockActivity opens so a new pattern can be set. On a match the screen then
 * finishes.
 */
package com.ixtalix.wjhealthy.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.utils.PreferenceUtils;
import com.ixtalix.wjhealthy.gesture.GestureLockActivity;
import com.ixtalix.wjhealthy.gesture.weiget.GestureContentView;
import com.ixtalix.wjhealthy.gesture.weiget.GestureDrawline;

/**
 * @ClassName: GuestureChangeVerify
 * @Description: 验证手势密码
 * 
 */
public class GuestureChangeVerify extends BaseActivity{

	
	private TextView mTextTip;
	private FrameLayout mGestureContainer;
	
	
	private GestureContentView mGestureContentView;
	/**
	 * Defaults to false, so a launch without the extra, such as from the change-gesture row in
	 * GuesturePckSetup, takes the change path.
	 */
	private boolean isCloseGesture = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_guesture_change);
		initView();
		onCreateTitleBar();
		initEvents();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		mTextTip = (TextView) findViewById(R.id.text_tip);
		
		isCloseGesture = getIntent().getBooleanExtra("isCloseGesture", false);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar)findViewById(R.id.titlebar);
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
		// 手势密码
		PreferenceUtils spUtils = PreferenceUtils.getInstance("gesture");
		// With no saved pattern, the empty string is passed as the code to match.
		String gestureCode = spUtils.getPrefString("gesturePsw", "");
		
		mGestureContentView= new GestureContentView(this, true, gestureCode,
				new GestureDrawline.GestureCallBack() {

					@Override
					public void onGestureCodeInput(String inputCode) {
					}

					@Override
					public void checkedSuccess() {
							// The drawn line is cleared at once, with delay 0, before the screen
							// leaves.
							mGestureContentView.clearDrawlineState(0L);
							if(isCloseGesture){ // 关闭手势解锁
								PreferenceUtils sp = PreferenceUtils.getInstance("gesture");
								// Both the flag and the pattern are reset; GuesturePckSetup reads
								// "isOpen" from this same store to reset its switch when this
								// screen returns.
								sp.setPrefBoolean("isOpen", false);
								sp.setPrefString("gesturePsw", "");
							}else{
								Intent intent = new Intent(GuestureChangeVerify.this,GestureLockActivity.class);
								startActivity(intent);
							}
							finish();
					}

					@Override
					public void checkedFail() {
						// On a mismatch the line stays for 300 ms before clearing, while the tip
						// turns red and shakes; the user stays on the screen to try again.
						mGestureContentView.clearDrawlineState(300L);
						mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>密码错误，请重新输入！</font>"));
						Animation shakeAnimation = AnimationUtils.loadAnimation(GuestureChangeVerify.this, R.anim.shake);
						mTextTip.startAnimation(shakeAnimation);
					}
				});
		// 设置手势解锁视图
		mGestureContentView.setParentView(mGestureContainer);

	}

}
