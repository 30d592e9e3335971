/*
 * Shows consultations in two tabs, in progress and finished, each as a DealingAsk fragment with a
 * "type" argument of 1 or 2 that setSelection swaps into fragment_container. A launch whose flags
 * equal FLAG_PAY sets isFromBegin, which is passed only to tab 1. The right title button opens
 * doctor selection and registers a receiver that finishes this screen on a "closeActivity"
 * broadcast. onDestroy cancels requests tagged "AskList" and unregisters the receiver.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.ui.TopBar.ButtonClickListener;
import com.ixtalix.wjhealthy.commontools.volley.RequestManager;
import com.ixtalix.wjhealthy.fragment.DealingAsk;
import com.ixtalix.wjhealthy.service.OnFragmentCallBack;

public class AskList extends BaseActivity implements OnFragmentCallBack,
		OnClickListener {
	public static final int FLAG_PAY = 0x008;
	private TextView mTvSum,mTvDealing,mTvOver;
	private LinearLayout mLlDealing, mLlOver;
	private View mVDealing,mVOver;
	private boolean isFromBegin = false;
	/**
	 * Registered only after the right title button is pressed; any "closeActivity" broadcast then
	 * closes this list.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthy_ask_list);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
	}

	@Override
	protected void initView() {
		mLlDealing = (LinearLayout) findViewById(R.id.ll_dealing);
		mLlOver = (LinearLayout) findViewById(R.id.ll_over);
		mTvDealing = (TextView) findViewById(R.id.tv_dealing);
		mTvOver = (TextView) findViewById(R.id.tv_over);
		mVDealing = findViewById(R.id.img_dealing);
		mVOver = findViewById(R.id.img_over);
		mLlDealing.setOnClickListener(this);
		mLlOver.setOnClickListener(this);
		Intent i = getIntent();
		// An exact equality test on the flags, so FLAG_PAY combined with any other flag does not
		// set isFromBegin.
		if(i.getFlags()==FLAG_PAY){
			isFromBegin = true;
		}
		setSelection(1);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent always returns to the in-progress tab with a fresh fragment.
		setSelection(1);
	}
	
	@Override
	protected void onCreateTitleBar() {
		TopBar bar = (TopBar) findViewById(R.id.titlebar);
		bar.setClickListener(new ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
				Intent intent = new Intent(AskList.this,
						ConsultChooseDoctorList.class);
				startActivity(intent);
				IntentFilter filter = new IntentFilter();
				filter.addAction("closeActivity");
				registerReceiver(receiver, filter);
			}
			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void initEvents() {		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RequestManager.cancelAll("AskList");
		// Unregistering throws IllegalArgumentException when the receiver was never registered,
		// which happens whenever the right button was not pressed.
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCallBack(Object result) {
		Integer sum = (Integer) result;
		sum.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_over:
			setSelection(2);
			break;
		case R.id.ll_dealing:
			setSelection(1);
			break;
		}
	}

	/**
	 * Clears both indicators first, so only the chosen tab is highlighted. Each call creates a new
	 * fragment that replaces the old one. An index other than 1 or 2 leaves both tabs reset and
	 * commits nothing.
	 */
	private void setSelection(int index) {
		resetImg();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		switch (index) {
		case 1:
			mVDealing.setVisibility(View.VISIBLE);
			mTvDealing.setTextColor(getResources().getColor(R.color.btn_blue));
			Fragment dealing = new DealingAsk();
			Bundle b1 = new Bundle();
			b1.putInt("type", 1);
			b1.putBoolean("isFromBegin", isFromBegin);
			dealing.setArguments(b1);
			transaction.replace(R.id.fragment_container, dealing);
			transaction.commit();
			break;
		case 2:
			mVOver.setVisibility(View.VISIBLE);
			mTvOver.setTextColor(getResources().getColor(R.color.btn_blue));
			Fragment over = new DealingAsk();
			Bundle b2 = new Bundle();
			b2.putInt("type", 2);
			over.setArguments(b2);
			transaction.replace(R.id.fragment_container, over);
			transaction.commit();
			break;
		default:
			break;
		}
	}
	private void resetImg() {
		mVDealing.setVisibility(View.INVISIBLE);
		mVOver.setVisibility(View.INVISIBLE);
		mTvDealing.setTextColor(getResources().getColor(R.color.textBlack));
		mTvOver.setTextColor(getResources().getColor(R.color.textBlack));
	}

}
