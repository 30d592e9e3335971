/*
 * Collects the examinee's name, ID card number, mobile number and exam date for a package
 * appointment and submits them through AppointmentService. initView reads the package details,
 * price and ids from intent extras, then getPreMensList sorts the package items into menstrual,
 * pregnancy and removable lists. The removable list is the static mCanDeleteItemList, which
 * MedicalDeleteItem reads. The date comes back from CalcendarCheckedActivity through
 * onActivityResult, and submit validates the four fields before sending mRealPrice. A broadcast
 * with action "appointmentClose" finishes the screen; its receiver is registered in initView and
 * unregistered in onDestroy.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActWebview;
import com.ixtalix.wjhealthy.activity.health.calendar.CalcendarCheckedActivity;
import com.ixtalix.wjhealthy.activity.personal.ReservationList;
import com.ixtalix.wjhealthy.adapter.AppointItemAdapter;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.model.MAppointentDetailItem;
import com.ixtalix.wjhealthy.model.MAppointmentDetail;
import com.ixtalix.wjhealthy.service.AppointmentService;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
import com.ixtalix.wjhealthy.service.OnResultListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 填写体检者信息界面
 * 
 */
public class MedicalAppointmentInfo extends BaseActivity {

	private TextView mTvTip;
	private TextView mTvTotalPrice;
	private LinearLayout mLlDate;
	private TextView mTvDate;
	private Button mBtnSubmit;

	private TextView mTvName;
	private TextView mTvIdcard;
	private TextView mTvMobile;

	private AppointItemAdapter<MAppointentDetailItem> mAdapter; // 体检可删除项目
	private List<MAppointentDetailItem> mList;
	private List<MAppointentDetailItem> mPregnancyList; // 怀孕项目
	private List<MAppointentDetailItem> mMenstrualList; // 月经项目
	private List<MAppointmentDetail> mDetailList;

	/**
	 * Static so MedicalDeleteItem can read the same list instance; each run of initView replaces
	 * it with a new list, so it holds the items of the most recently created screen.
	 */
	public static List<MAppointentDetailItem> mCanDeleteItemList; // 可以删除的总项目
	private List<MAppointentDetailItem> mDeletedList; // 已经删除的项目，即被剔除的
	/**
	 * Starts at 0, so with no removals onResume leaves the real price equal to the total.
	 */
	private double mDeletePrice; // 已经删除的项目的价格总和
	private double mRealPrice; // 减去mDeletePrice后最后的总价格
	private double mTotalPrice; // 总价格
	/**
	 * Passed to addAppointment as is, together with isMensure.
	 */
	private boolean isPregment;
	private boolean isMensure;

	private String mDetailId; // 套餐组合id
	private String mSex;
	private String mPackageName; // 套餐名
	private String mAddrId;
	private int mPackageId;
	
	private AppointmentService mService;

	/**
	 * 关闭此activity的广播
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any intent matching the "appointmentClose" filter registered in initView closes this
			// screen, whatever extras it carries.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthy_appoint_info);
		// The layout is set before initView so every findViewById there resolves; initView must
		// also run before initEvents, which attaches listeners to the views it looked up.
		super.onCreate(savedInstanceState);
		initView();
		onCreateTitleBar();
		initEvents();
	}

	@Override
	protected void initView() {
		mService = new AppointmentService();
		mList = new ArrayList<MAppointentDetailItem>();
		mPregnancyList = new ArrayList<MAppointentDetailItem>();
		mMenstrualList = new ArrayList<MAppointentDetailItem>();
		mCanDeleteItemList = new ArrayList<MAppointentDetailItem>();
		mDeletedList = new ArrayList<MAppointentDetailItem>();

		mTvTip = (TextView) findViewById(R.id.tv_tip);
		mTvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
		mLlDate = (LinearLayout) findViewById(R.id.ll_date);
		mTvDate = (TextView) findViewById(R.id.tv_date);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvIdcard = (TextView) findViewById(R.id.tv_id_card);
		mTvMobile = (TextView) findViewById(R.id.tv_mobile);
		mAdapter = new AppointItemAdapter<MAppointentDetailItem>(mList);

		Intent intent = getIntent();
		// Unchecked cast of the serializable "detailList" extra; a missing extra yields null,
		// which getPreMensList tolerates.
		mDetailList = (List<MAppointmentDetail>) intent
				.getSerializableExtra("detailList");
		// A missing "price" gives 0 and a missing "packageId" gives -1, and the -1 is still sent
		// to the calendar screen and the service.
		mTotalPrice = intent.getDoubleExtra("price", 0);
		mDetailId = intent.getStringExtra("detailId");
		mSex = intent.getStringExtra("sex");
		mPackageName = intent.getStringExtra("packageName");
		mAddrId = intent.getStringExtra("addrId");
		mPackageId = intent.getIntExtra("packageId", -1);
		// Must run after mDetailList is read and after the lists are created, since it appends to
		// them.
		getPreMensList();

		// Until onResume recomputes it, the real price is the full package price.
		mRealPrice = mTotalPrice;
		mTvTotalPrice.setText(String.valueOf(mTotalPrice));

		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		IntentFilter filter = new IntentFilter("appointmentClose");
		registerReceiver(receiver, filter);
	}

	/**
	 * 准备list
	 */
	private void getPreMensList() {
		// A null detail list leaves all three lists empty; each detail's items list is expected to
		// be non-null.
		if (mDetailList != null) {
			for (int i = 0; i < mDetailList.size(); i++) {
				MAppointmentDetail ad = mDetailList.get(i);
				for (int j = 0; j < ad.items.size(); j++) {
					// One item can land in several lists: an item flagged both
					// isCancelableMenstrual and abolishable is added to mMenstrualList and to
					// mCanDeleteItemList.
					MAppointentDetailItem item = (MAppointentDetailItem) ad.items.get(j);
					if (item.isCancelableMenstrual) {
						mMenstrualList.add(item);
					}
					if (item.isCancelablePregnancy) {
						mPregnancyList.add(item);
					}
					if (item.abolishable) {
						// Each removable item is marked selected as it is collected.
						item.isSelection = true;
						mCanDeleteItemList.add(item);
					}
				}
			}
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
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: total 300.0 and removed price 45.5 give 254.5; half-up rounding to two decimals
		// would turn 254.456 into 254.46.
		mRealPrice = mTotalPrice - mDeletePrice;
		// 保留两位小数
		mRealPrice = new BigDecimal(mRealPrice).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	@Override
	protected void initEvents() {
		mLlDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MedicalAppointmentInfo.this,
						CalcendarCheckedActivity.class);
				intent.putExtra("addrId", mAddrId);
				intent.putExtra("packageId", String.valueOf(mPackageId));
				intent.putExtra("detailId", mDetailId);
				intent.putExtra("sex", mSex);
				// Request code 1; onActivityResult does not check it and relies on result code 1
				// instead.
				startActivityForResult(intent, 1);
			}
		});

		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = mTvName.getText().toString();
				String idCard = mTvIdcard.getText().toString();
				String date = mTvDate.getText().toString();
				String mobile = mTvMobile.getText().toString();
				
				// isValidate shows its own toast for the first empty field, and nothing is sent in
				// that case.
				if (isValidate(name, idCard, date, mobile)) {
					// Blocks further taps until a callback closes the dialog, which both onSuccess
					// and onError do.
					showUnClickableProcessDialog(MedicalAppointmentInfo.this);
					// The price goes out as the string form of mRealPrice, for example "254.5".
					mService.addAppointment(mPackageName, mSex, date, idCard,
							mobile, name,String.valueOf(mRealPrice),
							isPregment, isMensure, mPackageId, new OnResultListener() {
								
								@Override
								public void onSuccess(Object resultList) {
									MedicalAppointmentInfo.closeProcessDialog();
									Intent intent = new Intent(
											MedicalAppointmentInfo.this,
											ReservationList.class);
									startActivity(intent);
									showShortToast("提交成功");
									finish();
								}
								
								@Override
								public void onError(String error) {
									MedicalAppointmentInfo.closeProcessDialog();
									// handleUnLogin gets the first chance at the error; the raw
									// message is toasted only when it returns false.
									if (!LoginUnuseHandle
											.handleUnLogin(
													MedicalAppointmentInfo.this,
													error)) {
										showShortToast(error);
									}
								}
							});
				}
			}
		});

		LinearLayout llNotice = (LinearLayout) findViewById(R.id.ll_notice);
		llNotice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // The notice page is requested as page 1 with a limit of 100 entries and shown in
				 // ActWebview under a fixed title.
				 String url_notice_normal = "http://203.0.113.10:8082/healthy/notice/html_getAllNoticeInfoHtml.action?page=1&limit=100";
				 Intent intent = new Intent(MedicalAppointmentInfo.this,
				 ActWebview.class);
				 intent.putExtra("title", "健康检查注意事项");
				 intent.putExtra("url",url_notice_normal);
				 startActivity(intent);

			}

		});
	}
	

	/**
	 * 获得剔除后的索引id
	 * 
	 * @return
	 */
	private String getCulledId() {
		// Joins idExamFeeItem values with commas, mList first and then mDeletedList; ids 11 and 12
		// plus deleted 30 give "11,12,30", and two empty lists give "".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mList.size(); i++) {
			MAppointentDetailItem item = mList.get(i);
			sb.append(item.idExamFeeItem + ",");
		}
		for (MAppointentDetailItem item : mDeletedList) {
			sb.append(item.idExamFeeItem + ",");
		}
		// 去掉最后一个","
		if ((sb.length() >= 1) && (sb.charAt(sb.length() - 1) == ',')) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}
	
	/**
	 * 获得剔除后的sheetid
	 * @return
	 */
	private String getculledExcel(){
		// Same joining as getCulledId, but over basExamFeeItemId.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mList.size(); i++) {
			MAppointentDetailItem item = mList.get(i);
			sb.append(item.basExamFeeItemId + ",");
		}
		for (MAppointentDetailItem item : mDeletedList) {
			sb.append(item.basExamFeeItemId + ",");
		}
		//去掉最后一个","
		if ((sb.length() >= 1) && (sb.charAt(sb.length() - 1) == ',')) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * 验证输入
	 * 
	 * @param name
	 * @param idCard
	 * @param date
	 * @param mobile
	 * @return
	 */
	private boolean isValidate(String name, String idCard, String date,
			String mobile) {
		boolean result = true;

		// Fields are checked in the order name, ID card, date, mobile, and only the first empty
		// one is reported; whitespace-only text passes.
		if ("".equals(name)) {
			result = false;
			showShortToast("体检者姓名不能为空");
		} else if ("".equals(idCard)) {
			result = false;
			showShortToast("身份证号不能为空");
		} else if ("".equals(date)) {
			result = false;
			showShortToast("体检日期不能为空");
		} else if ("".equals(mobile)) {
			result = false;
			showShortToast("手机号码不能为空");
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with non-null data updates the date, so backing out of the calendar
		// keeps the previous date.
		if (resultCode == 1) {
			if (data != null) {
				String date = data.getStringExtra("date");
				mTvDate.setText(date);
			}
		}
	}
	/**
	 * 判断mList中是否已经存在item，只需要判断item名字相同即可
	 * 
	 * @param item
	 * @param list
	 * @return true为已存在，false为不存在
	 */
	private boolean isExistInMList(MAppointentDetailItem item,
			List<MAppointentDetailItem> list) {
		// Matches by itemName alone, so two items with different ids but equal names count as the
		// same; stops at the first hit.
		boolean isExist = false;
		for (int j = 0; j < list.size(); j++) {
			MAppointentDetailItem adi = list.get(j);
			if (adi.itemName.equals(item.itemName)) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * 从mList中删除与list中的item同名的项目
	 * 
	 * @param list
	 */
	private void deleteList(List<MAppointentDetailItem> list) {
		// For each item in list, entries of mList with the same name are removed and the item's
		// price, parsed with Double.valueOf, is subtracted from mDeletePrice; a non-numeric price
		// throws NumberFormatException.
		for (int i = 0; i < list.size(); i++) {
			MAppointentDetailItem item = list.get(i);
			for (int j = 0; j < mList.size(); j++) {
				MAppointentDetailItem adi = mList.get(j);
				if (adi.itemName.equals(item.itemName)) {
					mList.remove(j);
					mDeletePrice -= Double.valueOf(item.price);
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(receiver);
	}

}
