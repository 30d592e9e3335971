/*
 * Shows one appointment's details, fetched by the "id" extra, and sends taps on its parts to
 * related screens. onCreate finds the views and wires the listeners once, while onResume reloads
 * the data through AppointmentService each time the screen comes to the front. The success
 * callback fills the text views and stores the row list and coordinate that the detail and map
 * listeners read later. The questionnaire is started for a result under request code 111, and a
 * successful return hides its button.
 */
package com.ixtalix.wjhealthy.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActWebview;
import com.ixtalix.wjhealthy.activity.common.ActNavigation;
import com.ixtalix.wjhealthy.activity.health.HealthyQuestionNew;
import com.ixtalix.wjhealthy.activity.health.HealthyQuestionSuccess;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.model.MAppointment;
import com.ixtalix.wjhealthy.model.MAppointmentDetail;
import com.ixtalix.wjhealthy.service.AppointmentService;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
import com.ixtalix.wjhealthy.service.OnResultListener;

import java.io.Serializable;
import java.util.List;

public class ReservationDetail extends BaseActivity {

	/** 订单号 */
	private TextView mTvOrderNumber;
	/** 姓名 */
	private TextView mTvName;
	/** 地址 */
	private TextView mTvAddr;
	/** 检查日期 */
	private TextView mTvDate;
	/** 总价 */
	private TextView mTvTotalPrice;
	/** 支付宝流水号 */
	private TextView mTvAlipayNumber;
	/** 支付时间 */
	private TextView mTvPaidTime;
	/** 明细 */
	private LinearLayout mLlDetail;
	/** 预约明细列表 */
	private List<MAppointmentDetail> mItem;
	/** service */
	private AppointmentService mService;
	/**
	 * Appointment id from the launching intent. The questionnaire and doctor-recommendation
	 * listeners parse it as an int, so it must hold a decimal integer when either is tapped.
	 */
	private String mId;
	
	private MAppointment at;
	/** 健康问卷 */
	private Button btnNext;
	private RelativeLayout mRlNotice;
	private LinearLayout mLlDoctorRecommend;
	/**
	 * Set only when data loads and null until then, so tapping the address does nothing before the
	 * first successful fetch.
	 */
	private String mCoordinate;
	private LinearLayout mLlAddr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so BaseActivity's onCreate already runs with
		// the content view in place.
		setContentView(R.layout.activity_personal_reservation_detail);
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
	}
	
	@Override
	protected void onResume() {
		// Loading here rather than in onCreate refreshes the fields each time the user comes back,
		// for example from the questionnaire or the details screen.
		super.onResume();
		// 获取数据
		initData();
	}

	@Override
	protected void initView() {
		mTvOrderNumber = (TextView) findViewById(R.id.tv_orderNumber);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvAddr = (TextView) findViewById(R.id.tv_addr);
		mTvDate = (TextView) findViewById(R.id.tv_date);
		mTvTotalPrice = (TextView) findViewById(R.id.tv_totalPrice);
		mTvAlipayNumber = (TextView) findViewById(R.id.tv_alipayNumber);
		mTvPaidTime = (TextView) findViewById(R.id.tv_paidTime);
		mLlDetail = (LinearLayout) findViewById(R.id.ll_detail);
		btnNext = (Button) findViewById(R.id.btn_next);
		
		mService = new AppointmentService();
		mId = getIntent().getStringExtra("id");
		mRlNotice = (RelativeLayout) findViewById(R.id.rl_notice);
		mLlDoctorRecommend = (LinearLayout) findViewById(R.id.ll_doctor_recommend);
		mLlAddr = (LinearLayout) findViewById(R.id.ll_addr);
		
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
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		// 明细
		mLlDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReservationDetail.this,
						ReservationAppointDetail.class);
				// mItem is null until the first fetch succeeds, so a tap before then sends a null
				// list.
				intent.putExtra("list", (Serializable) mItem);
				startActivity(intent);
			}
		});
		
		// 健康问卷
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(ReservationDetail.this, HealthyQuestionNew.class);
				// Request code 111 is matched in onActivityResult. parseInt throws if mId is null
				// or not numeric.
				intent.putExtra("appointmentId", Integer.parseInt(mId));
				startActivityForResult(intent, 111);
			}
		});
		// 注意事项Notice
		mRlNotice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String url_notice_normal = "http://203.0.113.10:8082/healthy/notice/html_getAllNoticeInfoHtml.action?page=1&limit=100";
				Intent viewIntent = new Intent(ReservationDetail.this, ActWebview.class);
				viewIntent.putExtra("title", "健康检查注意事项");
				viewIntent.putExtra("url", url_notice_normal);
				startActivity(viewIntent);
			}
		});
		
		// 医生推荐
		mLlDoctorRecommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unlike the questionnaire button, this tap first checks for a null or empty id
				// and does nothing in that case.
				if(null != mId && !mId.equals("")){
					Intent searchJk = new Intent(ReservationDetail.this, HealthyQuestionSuccess.class);
			        searchJk.putExtra("appointmentId", Integer.parseInt(mId));
			        startActivity(searchJk);
				}
			}
		});
		
		//地图导航
		mLlAddr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(ReservationDetail.this, ActNavigation.class);
				
				// 坐标格式: 经度,纬度
				if(null!=mCoordinate){
					// Coordinates arrive as "longitude,latitude", so "104.06,30.67" gives a
					// destination latitude of 30.67 and a longitude of 104.06. With fewer than two
					// parts no navigation starts, and a non-numeric part makes Double.valueOf
					// throw.
					String[] str=	mCoordinate.split(",");
					if(str.length>=2){
						double desLatitude= 0;
						double desLongitude=0;
						desLatitude=	Double.valueOf(str[1]);
						desLongitude=	Double.valueOf(str[0]);
					
						i.putExtra("desLatitude", desLatitude);
						i.putExtra("desLongitude", desLongitude);
						// The address text on screen is passed as the destination name.
						i.putExtra("desName", mTvAddr.getText().toString());
						startActivity(i);
					}
						
				}
			}
		});

	}

	/**
	 * 获取数据
	 */
	private void initData() {
		// The dialog is closed in both callbacks, so it lasts exactly one request.
		showUnClickableProcessDialog(this);
		mService.getAppointmentInfo(mId, new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				BaseActivity.closeProcessDialog();
				at = (MAppointment) resultList;
				mTvAddr.setText(at.addr);
	        	mTvDate.setText(at.examDate);
	        	mTvName.setText(at.name);
	        	mTvOrderNumber.setText(at.orderNumber);
	        	mTvTotalPrice.setText("￥" + at.totalPrice);
	        	mTvAlipayNumber.setText(at.alipayNumber);
	        	mTvPaidTime.setText(at.paidTime);
	        	// Kept for the detail and map listeners, which read these fields only when tapped.
	        	mItem = at.rows;
	        	mCoordinate=at.coordinate;
			}

			@Override
			public void onError(String error) {
				BaseActivity.closeProcessDialog();
				// The error becomes a toast only when handleUnLogin returns false.
				if (!LoginUnuseHandle.handleUnLogin(ReservationDetail.this, error)) {
					showShortToast(error);
				}
			}
		});
	}
	
	/**
	 * 返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		if (requestCode == 111 && resultCode == RESULT_OK) {
			// This only hides the button. initData never touches it, so it stays hidden through
			// later onResume reloads of this activity instance.
			btnNext.setVisibility(View.GONE);
		}
		
		
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
