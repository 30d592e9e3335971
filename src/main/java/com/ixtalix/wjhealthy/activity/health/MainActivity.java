/*
 * Lets the user pick an appointment date on a calendar filled with the remaining slot counts for
 * the "addrId" and "sex" passed in the intent, and returns the chosen date to the caller. onCreate
 * calls initView, which reads the extras and starts initData. The service result goes to
 * setValiteDate, which turns each entry into a day label on the CalendarView and installs the
 * day-click handler. A click formats the picked day as yyyy-MM-dd, sets it as the result under
 * "date" with result code 1, and finishes.
 */
package com.ixtalix.wjhealthy.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.utils.DateUtil;
import com.ixtalix.wjhealthy.datePick.CalendarView;
import com.ixtalix.wjhealthy.datePick.DayAndPrice;
import com.ixtalix.wjhealthy.model.MAppointNum;
import com.ixtalix.wjhealthy.service.AppointmentService;
import com.ixtalix.wjhealthy.service.OnResultListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 医院日历
 * 
 */
public class MainActivity extends BaseActivity {
	private AppointmentService mService;
	private TextView mTvInfo;
	private String mAddrId;
	private String mSex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.date_picker);
		super.onCreate(savedInstanceState);
		// initView starts the network load straight away, so the progress dialog appears while the
		// title bar and events are still being set up.
		initView();
		onCreateTitleBar();
		initEvents();
	}

	private void initData() {
		// setValiteDate writes to this view when no dates come back, so it is looked up before the
		// request is sent.
		mTvInfo = (TextView) findViewById(R.id.tv_info);
		showUnClickableProcessDialog(this);
		mService.getAppointmentNumber(mAddrId, null, null, mSex, new OnResultListener() {

			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				setValiteDate((List<Object>) resultList);
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}

	private void setValiteDate(List<Object> appointList) {
		List<DayAndPrice> list = new ArrayList<DayAndPrice>();
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < appointList.size(); i++) {
			 MAppointNum num = (MAppointNum) appointList.get(i);
			// Adding "" turns scheduleDay into a string before it is parsed with the yyyy-MM-dd
			// pattern.
			Date d = DateUtil.strToDate(num.scheduleDay + "", "yyyy-MM-dd");
			c.setTime(d);
			 // The label is "余" followed by the rest count. One is added because Calendar.MONTH is
			 // zero-based: a scheduleDay in March gives 2, stored as 3.
			 DayAndPrice dp = new DayAndPrice("余" + num.rest, c.get(Calendar.YEAR),
			 c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
			 list.add(dp);
		}
		// With an empty result the calendar still gets an empty day list, and only this message
		// tells the user there is nothing to book.
		if (appointList.isEmpty()) {
			mTvInfo.setText("没有可预订的日期");
		}
		final CalendarView calendarView = (CalendarView) findViewById(R.id.calendarView);
		// The list is handed over in a posted Runnable, so the calendar receives the days and
		// refreshes on a later pass of the UI thread.
		calendarView.post(new Runnable() {

			@Override
			public void run() {
				calendarView.setListDayAndPrice(list);
				calendarView.refresh();
			}
		});

		calendarView.setDateViewClick(new CalendarView.DateViewClick() {

			@Override
			public void dateClick() {
				int year = calendarView.getSelectYear();
				int month = calendarView.getSelectMonth();
				int day = calendarView.getSelectDay();
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, month);
				c.set(Calendar.DAY_OF_MONTH, day);

				String str = DateUtil.dateToStr(c.getTime(), "yyyy-MM-dd");
				Intent intent = new Intent();
				intent.putExtra("date", str);
				// The caller receives result code 1 with the formatted day under "date".
				setResult(1, intent);
				finish();
			}
		});
	}

	@Override
	protected void initView() {
		mService = new AppointmentService();
		// Both extras are null when missing and are passed to the service as they are, along with
		// two null arguments.
		mAddrId = getIntent().getStringExtra("addrId");
		mSex = getIntent().getStringExtra("sex");
		initData();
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

	}
}
