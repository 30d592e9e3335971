/*
 * Lets the user pick a member grade and a purchase length, shows discounted prices, and places an
 * order that is handed to ActAlipy. getData loads the grade list from UserService, addLlGrade
 * builds one row per grade and preselects the first grade with one month, and setClickListener
 * then wires those rows. Grade clicks and month clicks both go through computTotalPrice, which
 * records the chosen length in the shared month field and prices it with getPrice from the grade's
 * discount JSON. Submitting needs a nonzero month, and after an order is created isRefresh makes
 * both back paths return result code 4 instead of RESULT_OK.
 */
package com.ixtalix.wjhealthy.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.common.ActAlipy;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.model.MemberGrade;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 会员加入与续费
 */
public class PayMember extends BaseActivity {
	private LinearLayout mLlGrade;
	private TextView mTvDescription;
	private LinearLayout mLlMonth;
	private LinearLayout mLlOneMonth, mLlThreeMonth, mLlSixMonth, mLlTwelveMonth;
	private Button mBtnSubmit;
	/**
	 * Written by computTotalPrice and reset to 0 by clearMonthChoice; 0 means no length is chosen,
	 * which blocks submission and leaves the total text alone.
	 */
	private int month; // 自行选择的购买月数
	/**
	 * Grade id taken from the first grade when the list loads, then from the hidden tv_id text of
	 * each clicked row; matched against MemberGrade.id in click and computTotalPrice.
	 */
	private int mCurrentId; // 当前选择的会员等级id
	/**
	 * Holds the objects delivered by getMemberGradeList; every reader casts each element to
	 * MemberGrade.
	 */
	private List<Object> mList;
	private TextView mTvOneMonthPrice, mTvThreeMonthPrice, mTvSixMonthPrice,
			mTvTwelveMonthPrice, mTvTotalMoney;
	private LayoutInflater mInflater;
	private UserService mService;
	private HealthyService mHealthyService;
	/**
	 * Turns true once an order number comes back, so leaving the screen reports result code 4
	 * rather than RESULT_OK.
	 */
	private boolean isRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_pay_member);
		initView();
		onCreateTitleBar();
		initEvents();
		// The grade list arrives asynchronously, while the month listeners are already live; a
		// month click before then finds no grade in the empty mList and shows 0.0 as the total.
		getData();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mService = new UserService();
		mHealthyService = new HealthyService();
		mList = new ArrayList<Object>();
		mInflater = LayoutInflater.from(getApplicationContext());

		mLlGrade = (LinearLayout) findViewById(R.id.ll_grade);
		mTvDescription = (TextView) findViewById(R.id.description);
		mTvOneMonthPrice = (TextView) findViewById(R.id.one_month_price);
		mTvThreeMonthPrice = (TextView) findViewById(R.id.three_month_price);
		mTvSixMonthPrice = (TextView) findViewById(R.id.six_month_price);
		mTvTwelveMonthPrice = (TextView) findViewById(R.id.twelve_month_price);

		mLlOneMonth = (LinearLayout) findViewById(R.id.ll_one_month_price);
		mLlThreeMonth = (LinearLayout) findViewById(R.id.ll_three_month_price);
		mLlSixMonth = (LinearLayout) findViewById(R.id.ll_six_month_price);
		mLlTwelveMonth = (LinearLayout) findViewById(R.id.ll_twelve_month_price);
		mLlMonth = (LinearLayout) findViewById(R.id.ll_month_price);
		mTvTotalMoney = (TextView) findViewById(R.id.total_price);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
	}

	@Override
	protected void onCreateTitleBar() {
		TopBar titlebar = (TopBar) findViewById(R.id.titlebar);
		titlebar.setClickListener(new TopBar.ButtonClickListener() {

			@Override
			public void rightButtonOnClick() {

			}

			@Override
			public void leftButtonOnClick() {
				Intent intent = new Intent();
				if (isRefresh) {
					// Same result choice as onKeyDown: code 4 once an order was placed, otherwise
					// RESULT_OK.
					PayMember.this.setResult(4, intent);
				} else {
					PayMember.this.setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen, so a held key does not repeat it; the
		// method returns false for every key, leaving the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			if (isRefresh) {
				PayMember.this.setResult(4, intent);
			} else {
				PayMember.this.setResult(RESULT_OK, intent);
			}
			finish();
		}
		return false;
	}

	@Override
	protected void initEvents() {
		mLlOneMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each month handler first resets all month cells and sets month to 0, then
				// highlights its own cell; computTotalPrice stores the new length.
				clearMonthChoice();
				mLlOneMonth.setBackgroundColor(getResources().getColor(
						R.color.btn_blue));
				setChoiceTextColor(mLlOneMonth);
				computTotalPrice(1, mCurrentId);
			}
		});
		mLlThreeMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearMonthChoice();
				mLlThreeMonth.setBackgroundColor(getResources().getColor(
						R.color.btn_blue));
				setChoiceTextColor(mLlThreeMonth);
				computTotalPrice(3, mCurrentId);
			}
		});
		mLlSixMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearMonthChoice();
				mLlSixMonth.setBackgroundColor(getResources().getColor(
						R.color.btn_blue));
				month = 6;
				setChoiceTextColor(mLlSixMonth);
				computTotalPrice(6, mCurrentId);
			}
		});
		mLlTwelveMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearMonthChoice();
				mLlTwelveMonth.setBackgroundColor(getResources().getColor(
						R.color.btn_blue));
				month = 12;
				setChoiceTextColor(mLlTwelveMonth);
				computTotalPrice(12, mCurrentId);
			}
		});

		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// month stays 0 after clearMonthChoice until a month handler, or the default
				// one-month choice in addLlGrade, runs computTotalPrice with a nonzero value.
				if (month == 0) {
					showShortToast("请选择购买月数");
				} else {
					// 提交
					showUnClickableProcessDialog(PayMember.this);
					mHealthyService.addOrder(1, mCurrentId,
							month, null, new OnResultListener() {

								@Override
								public void onSuccess(Object resultList) {
									// The success result is cast to String and used as the order
									// number.
									String orderNumber = (String) resultList;
									// Relative path with the order number as query value; for
									// example order number 123 gives the path ending in
									// orderNumber=123, passed to ActAlipy under the "url" extra.
									String url = "/healthy/alipay/sendOrder.action?orderNumber="
											+ orderNumber;
									Intent intent = new Intent(PayMember.this,
											ActAlipy.class);
									intent.putExtra("url", url);
									isRefresh = true;
									startActivity(intent);
									closeProcessDialog();
								}

								@Override
								public void onError(String error) {
									showShortToast(error);
									closeProcessDialog();
								}
							});
				}
			}
		});
	}

	// 设置点击月份价格选中后，文字与背景
	private void setChoiceTextColor(LinearLayout layout) {
		// 改变文字颜色
		for (int i = 0; i < layout.getChildCount(); i++) {
			// Every child of the cell must be a TextView, or this cast throws.
			TextView tv = (TextView) layout.getChildAt(i);
			tv.setTextColor(getResources().getColor(R.color.white));
		}
	}

	// 把价格选择布局全部归位，及清空月份和设置月份全部为不选中状态
	private void clearMonthChoice() {
		int count = mLlMonth.getChildCount();
		month = 0;
		for (int i = 0; i < count; i++) {
			// Each child of mLlMonth must be a ViewGroup whose children are all TextViews; the
			// border drawable and black text undo the blue highlight set by the month handlers.
			ViewGroup layout = (ViewGroup) mLlMonth.getChildAt(i);
			// 改变背景
			layout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.layout_selector_border));
			// 改变文字颜色
			for (int j = 0; j < layout.getChildCount(); j++) {
				TextView tv = (TextView) layout.getChildAt(j);
				tv.setTextColor(getResources().getColor(R.color.textBlack));
			}
		}
	}

	/** 清除CheckBox的选中状态 */
	private void clearChecked() {
		for (int i = 0; i < mLlGrade.getChildCount(); i++) {
			View layout = mLlGrade.getChildAt(i);
			// Every grade row needs a view with id checkbox, which the row layout inflated in
			// addLlGrade provides.
			CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkbox);
			checkBox.setChecked(false);
		}
	}

	/**
	 * 获取会员级别类型
	 */
	public void getData() {
		showUnClickableProcessDialog(PayMember.this);
		mService.getMemberGradeList(new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				// Rows are built before listeners are attached, because setClickListener walks the
				// children already present in mLlGrade.
				mList = (List<Object>) resultList;
				addLlGrade(mList);
				closeProcessDialog();
				setClickListener();
			}

			@Override
			public void onError(String error) {
				showShortToast(error);
				closeProcessDialog();
			}
		});
	}

	/**
	 * 设置点击事件
	 */
	private void setClickListener() {
		int childCount = mLlGrade.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final LinearLayout child = (LinearLayout) mLlGrade.getChildAt(i);
			child.setClickable(true);
			child.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clearChecked();
					CheckBox checkBox = (CheckBox) v
							.findViewById(R.id.checkbox);
					checkBox.setChecked(true);
					TextView tvId = (TextView) v.findViewById(R.id.tv_id);
					// Parses the id text that addLlGrade wrote into the row; text that is not a
					// number would throw NumberFormatException.
					mCurrentId = Integer.valueOf(tvId.getText().toString());
					click();
					// 计算总价
					computTotalPrice(month, mCurrentId);
				}
			});
		}
	}

	private void click() {
		// Linear search for the grade with mCurrentId; on a match it shows that grade's
		// description and refreshes the four price cells, and does nothing if none matches.
		for (int i = 0; i < mList.size(); i++) {
			MemberGrade grade = (MemberGrade) mList.get(i);
			if (mCurrentId == grade.id) {
				mTvDescription.setText(grade.description);
				setPrice(grade);
				break;
			}
		}
	}

	/**
	 * 添加 会员级别
	 * 
	 * @param list
	 */
	private void addLlGrade(List<Object> list) {
		for (int i = 0; i < list.size(); i++) {
			MemberGrade member = (MemberGrade) list.get(i);
			// Inflated without a parent, so the LayoutParams built below decide how the row sits
			// in mLlGrade; weight 1 gives each row an equal share of the leftover width.
			View view = mInflater.inflate(
					R.layout.activity_personal_pay_member_grade, null);
			TextView tvGradeName = (TextView) view
					.findViewById(R.id.grade_name);
			TextView tvId = (TextView) view.findViewById(R.id.tv_id);
			tvGradeName.setText(member.name);
			tvId.setText(String.valueOf(member.id));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 1;
			mLlGrade.addView(view, params);
			// Only the first grade is preselected: its checkbox, description, prices and the
			// one-month cell, so the screen opens with an order choice already made.
			if (i == 0) {
				mTvDescription.setText(member.description);
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.checkbox);
				mCurrentId = member.id;
				checkBox.setChecked(true);
				setPrice(member);
				// 默认选中1个月
				mLlOneMonth.setBackgroundColor(getResources().getColor(
						R.color.btn_blue));
				setChoiceTextColor(mLlOneMonth);
				// Also sets month to 1, which is why submit works without any month click.
				computTotalPrice(1, mCurrentId);
			}
		}
	}

	/**
	 * Looks up the month's discount as a percentage in the discount JSON, keyed by the month
	 * number as text, and returns rate × monthly price × months. Example: discount {"3":"90"},
	 * price 100, month 3 gives 0.9 × 100 × 3 = 270.0. A missing key or unparsable JSON shows the
	 * exception message as a toast and returns 0.
	 */
	private float getPrice(String discount, int price, int month) {
		float result = 0f;
		try {
			JSONObject jsonObject = new JSONObject(discount);
			String perDiscount;
			// 如果超过12个月，按照12个月折扣来算
			if (month > 12) {
				perDiscount = jsonObject.getString("12");
			} else {
				perDiscount = jsonObject.getString(String.valueOf(month));
			}
			Float discountRate = Float.valueOf(perDiscount) / 100f;
			result = discountRate * price * month;
		} catch (Exception e) {
			e.printStackTrace();
			showShortToast(e.getMessage());
		}
		return result;
	}

	private void setPrice(MemberGrade grade) {
		// Fills the fixed cells for 1, 3, 6 and 12 months, so the grade's discount JSON needs all
		// four keys or that cell shows 0.0 after a toast.
		float price = getPrice(grade.discount, grade.monthPrice, 1);
		mTvOneMonthPrice.setText(String.valueOf(price));
		mTvThreeMonthPrice.setText(String.valueOf(getPrice(grade.discount,
				grade.monthPrice, 3)));
		mTvSixMonthPrice.setText(String.valueOf(getPrice(grade.discount,
				grade.monthPrice, 6)));
		mTvTwelveMonthPrice.setText(String.valueOf(getPrice(grade.discount,
				grade.monthPrice, 12)));
	}

	/**
	 * 计算总价
	 * 
	 * @param month
	 * @param gradeId
	 */
	private float computTotalPrice(int month, int gradeId) {
		// The month is stored before the zero check, so a call with 0 also clears the selection.
		this.month = month;

		float price = 0;
		// 没选中月份不设置价格
		if (this.month == 0) {
			return price;
		}
		// An unknown gradeId leaves the price at 0, which is still written to the total.
		for (int i = 0; i < mList.size(); i++) {
			MemberGrade grade = (MemberGrade) mList.get(i);
			if (gradeId == grade.id) {
				price = getPrice(grade.discount, grade.monthPrice, this.month);
				break;
			}
		}
		mTvTotalMoney.setText(String.valueOf(price));
		return price;
	}
}
