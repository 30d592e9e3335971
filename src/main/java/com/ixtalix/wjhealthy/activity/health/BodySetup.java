/*
 * Settings screen with three rows, each holding a SwitchButton, for blood pressure, blood oxygen
 * and heart rate. onCreate sets the layout and calls super.onCreate. It then looks up the rows and
 * switches and makes the title bar's left button close the screen. Three inner
 * OnCheckedChangeListener classes pass a switch's new state to setMessageFlag with type 1, 2 or 3.
 * getAllEquipments pairs these same numbers with the labels 血压, 血氧 and 心率.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.SwitchButton;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BodySetup extends BaseActivity {

	private LinearLayout mLlSetupBloodPressure;
	private LinearLayout mLlSetupOxygen;
	private LinearLayout mLlSetupHeartHate;
	private SwitchButton mSwitchSetupBloodPressure;
	private SwitchButton mSwitchSetupOxygen;
	private SwitchButton mSwitchHeartHate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be in place before initView searches it for the rows and switches.
		setContentView(R.layout.activity_healthy_body_setup);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mLlSetupBloodPressure = (LinearLayout) findViewById(R.id.ll_setup_blood_pressure);
		mLlSetupOxygen = (LinearLayout) findViewById(R.id.ll_setup_oxygen);
		mLlSetupHeartHate = (LinearLayout) findViewById(R.id.ll_setup_heart_hate);
		
		mSwitchSetupBloodPressure = (SwitchButton) findViewById(R.id.switch_setup_blood_pressure);
		mSwitchSetupOxygen = (SwitchButton) findViewById(R.id.switch_setup_oxygen);
		mSwitchHeartHate = (SwitchButton) findViewById(R.id.switch_setup_heart_hate);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
		// Only the left button acts, closing the screen; the right button does nothing.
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
	
	}


	private void initData() {		
		// 获取当前版本
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			// Flag 0 asks for no extra package details; versionCode is turned into a string held
			// only in a local variable.
			info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// When the package name is not found, the stack trace is printed and the method
			// returns normally.
			e.printStackTrace();
		}
	}

	/**
	 * Called by the inner listeners with a type number from 1 to 3 and the switch's new checked
	 * state.
	 */
	private void setMessageFlag(int messageType,boolean value){
		
	}
	
	/**
	 * 返回设备类型 
	 * @return
	 */
	private List<Map<String,Object>> getAllEquipments(){
		 // Builds a new list on every call, in the fixed order 1, 2, 3; each entry maps "id" to an
		 // Integer and "text" to a display label.
		 List<Map<String,Object>>  lstmap=new ArrayList<Map<String,Object>>();
		 Map<String,Object> map1=new HashMap<String,Object>();
		 map1.put("id", 1);
		 map1.put("text", "血压");
		 Map<String,Object> map2=new HashMap<String,Object>();
		 map2.put("id", 2);
		 map2.put("text", "血氧");
		 Map<String,Object> map3=new HashMap<String,Object>();
		 map3.put("id", 3);
		 map3.put("text", "心率");
		 lstmap.add(map1);
		 lstmap.add(map2);
		 lstmap.add(map3);
		 return lstmap;
	}

	/**
	 * Passes type 1, the id getAllEquipments gives to 血压.
	 */
	class OnMessageCheckedListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			BodySetup.this.setMessageFlag(1, isChecked);
		}
	}

	/**
	 * Passes type 2, the id getAllEquipments gives to 血氧.
	 */
	class OnMotionCheckedListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			BodySetup.this.setMessageFlag(2, isChecked);
		}
	}

	/**
	 * Passes type 3, the id getAllEquipments gives to 心率.
	 */
	class OnFollowUpCheckedListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			BodySetup.this.setMessageFlag(3, isChecked);
		}
	}	
}
