/*
 * Shows a month calendar of the days the server offers for booking at the chosen exam site,
 * package and sex, each labelled with its remaining count, and returns the day the user taps.
 * onCreate reads the four ids from the intent and wires the calendar's click. It then asks
 * AppointmentService for the counts behind a blocking progress dialog, and setValidDate turns the
 * reply into calendar labels on the view's queue. A tap builds a Calendar from the calendar's
 * selected year, month and day and finishes with result code 1, which is not RESULT_OK (-1), so
 * the caller must test for 1.
 */
package com.ixtalix.wjhealthy.activity.health.calendar;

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
import java.util.List;

/**
 * 体检日期选择: the bookable days of the exam site, package and sex with their remaining numbers.
 * The chosen day goes back with setResult(1) in the "date" extra as yyyy-MM-dd.
 */
public class CalcendarCheckedActivity extends BaseActivity {
	private AppointmentService mService;
	private CalendarView mCalendarView;
	private TextView mTvInfo;
	private String mAddrId;
	private String mPackageId;
	private String mDetailId;
	/**
	 * The four ids come from intent extras and go unchanged to the appointment query; an absent
	 * extra stays null.
	 */
	private String mSex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_healthy_calendar_checked);
		super.onCreate(savedInstanceState);
		// initView has to come before initEvents and getData, because they use the calendar view,
		// the service and the ids it sets up.
		initView();
		onCreateTitleBar();
		initEvents();
		getData();
	}

	@Override
	protected void initView() {
		mService = new AppointmentService();
		mTvInfo = (TextView) findViewById(R.id.tv_info);
		mCalendarView = (CalendarView) findViewById(R.id.calendarView);
		Intent intent = getIntent();
		mAddrId = intent.getStringExtra("addrId");
		mPackageId = intent.getStringExtra("packageId");
		mDetailId = intent.getStringExtra("detailId");
		mSex = intent.getStringExtra("sex");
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
		mCalendarView.setDateViewClick(new CalendarView.DateViewClick() {
			@Override
			public void dateClick() {
				Calendar c = Calendar.getInstance();
				// getSelectMonth counts from 0, as Calendar does.
				c.set(mCalendarView.getSelectYear(), mCalendarView.getSelectMonth(), mCalendarView.getSelectDay());
				Intent intent = new Intent();
				intent.putExtra("date", DateUtil.dateToStr(c.getTime(), "yyyy-MM-dd"));
				setResult(1, intent);
				finish();
			}
		});
	}

	private void getData() {
		showUnClickableProcessDialog(this);
		mService.getAppointmentNumber(mAddrId, mPackageId, mDetailId, mSex, new OnResultListener() {
			@Override
			public void onSuccess(Object resultList) {
				closeProcessDialog();
				// Unchecked cast: the reply must be a list whose elements are all MAppointNum, or
				// setValidDate throws ClassCastException.
				setValidDate((List<Object>) resultList);
			}

			@Override
			public void onError(String error) {
				closeProcessDialog();
				showShortToast(error);
			}
		});
	}

	/** Each MAppointNum becomes a DayAndPrice labelled "余<rest>", its month counted from 1. */
	private void setValidDate(List<Object> appointList) {
		final List<DayAndPrice> list = new ArrayList<DayAndPrice>();
		Calendar c = Calendar.getInstance();
		for (Object o : appointList) {
			MAppointNum num = (MAppointNum) o;
			c.setTime(DateUtil.strToDate(num.scheduleDay, "yyyy-MM-dd"));
			// Calendar.MONTH counts from 0 while DayAndPrice takes months from 1, so a scheduleDay
			// in March reads 2 here and is stored as 3.
			list.add(new DayAndPrice("余" + num.rest, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
					c.get(Calendar.DAY_OF_MONTH)));
		}
		// An empty reply still reaches the calendar below, which then marks no day.
		if (list.isEmpty()) {
			mTvInfo.setText("没有可预订的日期");
		}
		// post queues the update on the view's UI thread behind work already queued there, such as
		// a pending layout.
		mCalendarView.post(new Runnable() {
			@Override
			public void run() {
				mCalendarView.setListDayAndPrice(list);
				mCalendarView.refresh();
			}
		});
	}
}
