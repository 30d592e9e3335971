/*
 * Shows a switch for the gesture lock and a row for changing the gesture, both following the
 * "isOpen" flag in the "gesture" preferences. Turning the switch on opens GestureLockActivity, and
 * turning it off opens GuestureChangeVerify in close mode. Both are started for a result, and
 * onActivityResult then re-reads the flag and brings the switch and row back in line with it. This
 * screen never writes the flag itself. When no user is signed in, a toggle is undone and the login
 * screen opens instead.
 */
package com.ixtalix.wjhealthy.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.SwitchButton;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.utils.PreferenceUtils;
import com.ixtalix.wjhealthy.gesture.GestureLockActivity;
import com.ixtalix.wjhealthy.service.UserService;

/**
 * @ClassName: GuesturePckSetup
 * @Description: 手势密码开关设置
 * 
 */
public class GuesturePckSetup extends BaseActivity{

	
	private SwitchButton mSwitchGesture;
	private LinearLayout mllPckGesture;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setup_gesture);
		initView();
		onCreateTitleBar();
		initEvents();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mSwitchGesture =(SwitchButton)findViewById(R.id.switch_gesture);
		mllPckGesture =(LinearLayout)findViewById(R.id.ll_pck_gesture);
		// initView runs before initEvents adds the checked-change listener, so setting the switch
		// here opens no screen; the change row is hidden while the lock is off.
		PreferenceUtils spUtils = PreferenceUtils.getInstance("gesture");
		boolean isOpen = spUtils.getPrefBoolean("isOpen", false);
		if(isOpen){
			mSwitchGesture.setChecked(true);
		}else{
			mSwitchGesture.setChecked(false);
			mllPckGesture.setVisibility(View.GONE);  
		}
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
		mSwitchGesture.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.e("click","click"); 
			}
		});
		
		mSwitchGesture.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		
		mllPckGesture.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Started without the close extra, so a correct gesture leads on to setting a new
				// one.
				Intent intent = new Intent(GuesturePckSetup.this,GuestureChangeVerify.class);
				startActivity(intent);
			}
		});
	}
	
	private void openGuesture(){
		Intent intent = new Intent(this,GestureLockActivity.class);
		// Request code 1 is shared with closeGuesture; onActivityResult ignores the request and
		// result codes and resyncs after either one.
		startActivityForResult(intent, 1);
	}
	
	private void closeGuesture(){
		Intent intent = new Intent(this,GuestureChangeVerify.class);
		intent.putExtra("isCloseGesture", true);
		startActivityForResult(intent, 1);
	}
	
	class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener { 
		   // 定义组件状态发生改变时激发的方法
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			
			// A toggle counts as signed in when Consts.userId is set or UserService.replace()
			// returns true; otherwise the switch goes back to its previous state and the login
			// screen opens, so no gesture screen starts.
			if(Consts.userId==null && !UserService.replace()){
				mSwitchGesture.setChecked(!isChecked);
				Intent intent = new Intent(GuesturePckSetup.this, Login.class);
				startActivity(intent);
			}else{
				if (isChecked) {
					// 开启手势解锁
					openGuesture();
				} else {
					// 关闭手势解锁
					closeGuesture();
				}
			}
		}
	}
	
	/**
	 * For example, if the user turns the switch off but backs out of the verify screen without a
	 * match, "isOpen" is still true, so the switch goes back on and the row stays visible.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		PreferenceUtils spUtils = PreferenceUtils.getInstance("gesture");
		// With no saved flag the lock is off, as in initView. The listener is removed
		// before setChecked so syncing to the stored flag does not start another open or close
		// screen, then it is added back.
		boolean isOpen = spUtils.getPrefBoolean("isOpen", false);
		if(isOpen){
			mSwitchGesture.setOnCheckedChangeListener(null);
			mSwitchGesture.setChecked(true);
			mllPckGesture.setVisibility(View.VISIBLE);
		}else{
			mSwitchGesture.setOnCheckedChangeListener(null);
			mSwitchGesture.setChecked(false);
			mllPckGesture.setVisibility(View.GONE);  
		}
		mSwitchGesture.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
	}
}
