/*
 * Shows a pending examination order passed in through Intent extras, counts down the time left to
 * pay, and starts payment in ActAlipy. The countdown is a Handler that reposts itself every second
 * from initEvents until time runs out or onDestroy sets isOver. When payment returns with result
 * code 1 and state 11, it broadcasts "appointmentClose" and shows a dialog that leads either to
 * ReservationList or to HealthyQuestionNew. isOk keeps the dismiss listener from navigating a
 * second time after a button was chosen.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.common.ActAlipy;
import com.ixtalix.wjhealthy.activity.personal.ReservationList;
import com.ixtalix.wjhealthy.common.MyDialog;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.utils.DateUtil;

import java.util.Date;

public class AppointOrder extends BaseActivity {
	private TextView mTvOrderNumber, mTvOrderTime, mTvLeftTime, mTvTotalPrice;
	private Button mBtnSubmit;
	private String mOrderNumber;
	/**
	 * Set when a dialog button was chosen, so the dismiss listener knows navigation already
	 * happened.
	 */
	private boolean isOk;

	private Handler mHandler;
	/**
	 * Set in onDestroy so the countdown stops rescheduling once the activity is gone.
	 */
	private boolean isOver;

	private Date mCurrentDate;
	private Date mOrderTime;
	private int appointmentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_appoint_order);

		initView();
		onCreateTitleBar();
		initEvents();
	}

	// 加载Activity用到的view控件
	@Override
	protected void initView() {
		mTvOrderNumber = (TextView) findViewById(R.id.tv_order_number);
		mTvOrderTime = (TextView) findViewById(R.id.tv_order_time);
		mTvLeftTime = (TextView) findViewById(R.id.tv_left_time);
		mTvTotalPrice = (TextView) findViewById(R.id.tv_total_price);

		mBtnSubmit = (Button) findViewById(R.id.btn_submit);

		Intent intent = getIntent();

		String orderNumber = intent.getStringExtra("orderNumber");
		mOrderNumber = orderNumber;

		String totalPrice = intent.getStringExtra("realCost");
		String orderTime = intent.getStringExtra("orderTime");
		// Defaults to 0 when the extra is absent; it is later forwarded to the questionnaire
		// screen.
		appointmentId = intent.getIntExtra("appointmentId", 0);

		mTvOrderNumber.setText(orderNumber);
		mTvTotalPrice.setText(totalPrice);
		mTvOrderTime.setText(orderTime);
		// The order time extra must match this pattern, since the countdown measures elapsed time
		// from it.
		mOrderTime = DateUtil.strToDate(orderTime, "yyyy-MM-dd HH:mm:ss");
		mCurrentDate = new Date();

		mBtnSubmit.setText(totalPrice + "元" + "   确认支付");
	}

	// 注册TitleBar上需要用到的事件处理
	@Override
	protected void onCreateTitleBar() {
		TopBar bar = (TopBar) findViewById(R.id.titlebar);
		bar.setClickListener(new TopBar.ButtonClickListener() {
			@Override
			public void rightButtonOnClick() {
			}

			@Override
			public void leftButtonOnClick() {
				finish();
			}
		});
	}

	// 注册Activity中用到的view控件的事件处理
	@Override
	protected void initEvents() {
		// 显示剩余支付时间
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mCurrentDate = new Date();
				// Seconds left in a 15-minute window from the order time. For example, 100 s after
				// the order time gives 900 − 100 = 800, shown as "13:20". Seconds are not
				// zero-padded, so a value of 65 shows as "1:5".
				int s = (int) (15 * 60 - (mCurrentDate.getTime() - mOrderTime
						.getTime()) / 1000);
				int minute = s / 60;
				int mis = s % 60;
				mTvLeftTime.setText(minute + ":" + mis);
				// The tick reschedules only while s is non-negative and the activity is not
				// destroyed, so ticking stops after the first negative value.
				if (s >= 0 && !isOver) {
					mHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		};

		// The first tick runs at once, so the remaining time shows without a one-second delay.
		mHandler.sendEmptyMessage(0);
		
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A relative payment path carrying the order number is handed to ActAlipy.
				String url = "/healthy/alipay/sendOrder.action?orderNumber=" + mOrderNumber;

				Intent intent = new Intent(AppointOrder.this, ActAlipy.class);
				intent.putExtra("url", url);
				// Request code 1 is passed here, but onActivityResult checks only the result code
				// and the state extra.
				startActivityForResult(intent, 1);
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with data is handled; any other result leaves this screen as it is.
		if (resultCode == 1 && data != null) {
			if (Integer.valueOf(data.getStringExtra("state")) == 11) {
				Intent intent = new Intent();
				intent.setAction("appointmentClose");
				// The "appointmentClose" action reaches any receiver registered for it elsewhere
				// in the app.
				sendBroadcast(intent);

				final MyDialog dialog = new MyDialog(AppointOrder.this,
						"您已成功预约体检。为给您提供更优质的体检服务，请您填写一套健康问卷！", "暂不作答", "好的，去答卷");
				dialog.show();

				dialog.setClickListener(new MyDialog.ClickListener() {
					@Override
					public void onButtonOk() {
						isOk = true;
						Intent intent = new Intent(AppointOrder.this,
								ReservationList.class);
						startActivity(intent);
						dialog.dismiss();
						finish();
					}

					@Override
					public void onButtonCancel() {
						isOk = true;
						Intent intent = new Intent(AppointOrder.this,
								HealthyQuestionNew.class);
						intent.putExtra("appointmentId", appointmentId);
						startActivity(intent);
						finish();
						dialog.dismiss();
					}
				});
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// If the dialog is dismissed without a button (isOk still false), it still
						// goes to ReservationList and closes this screen.
						if (!isOk) {
							Intent intent = new Intent(AppointOrder.this,
									ReservationList.class);
							startActivity(intent);
							dialog.dismiss();
							finish();
						}
					}
				});

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isOver = true;
	}
}
