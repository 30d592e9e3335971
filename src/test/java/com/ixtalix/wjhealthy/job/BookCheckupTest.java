/*
 * Walks the check-up booking path from ActIndex's health tab through the package list, package
 * detail, booking form and calendar to ReservationList. Other tests cover what stops or changes
 * it: a package with no women's price, a logged-out user, an expired token, a change of exam site,
 * and the hospital calendar screen. Calendar results are handed back with receiveResult because
 * Robolectric does not deliver them. Two static helpers are shared with other tests: tapText
 * clicks a view by its exact text, and tapDay turns the calendar to the right month and taps the
 * day's cell by coordinates until the calendar accepts it.
 */
package com.ixtalix.wjhealthy.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;
import com.ixtalix.wjhealthy.activity.health.MainActivity;
import com.ixtalix.wjhealthy.activity.health.MedicalAppointment;
import com.ixtalix.wjhealthy.activity.health.MedicalAppointmentDetail;
import com.ixtalix.wjhealthy.activity.health.MedicalAppointmentInfo;
import com.ixtalix.wjhealthy.activity.health.calendar.CalcendarCheckedActivity;
import com.ixtalix.wjhealthy.activity.personal.Login;
import com.ixtalix.wjhealthy.activity.personal.ReservationList;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.datePick.CalendarView;
import com.ixtalix.wjhealthy.fragment.Healthy;
import com.ixtalix.wjhealthy.service.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** J25: book a medical check-up, from the health tab to the list of my appointments. */
public class BookCheckupTest extends AppTest {

	@Test
	public void bookAPackageForAWomanOnTomorrow() throws Exception {
		logIn();
		FragmentActivity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		index.findViewById(R.id.second).performClick();
		// Idling lets the ViewPager attach the health fragment before it is looked up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		// FragmentPagerAdapter's tag for the page: the health tab is page 1.
		Fragment healthy = index.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
		assertTrue(healthy instanceof Healthy);
		healthy.getView().findViewById(R.id.ll_reservation).performClick();
		Activity packages = next(index);
		assertTrue(packages instanceof MedicalAppointment);

		tapRow((ListView) packages.findViewById(R.id.list_view), "入职体检套餐");
		Activity detail = next(packages);
		assertTrue(detail instanceof MedicalAppointmentDetail);
		// The item rows have a tv_price too: the package price is the one in the bottom bar.
		final TextView price = (TextView) detail.findViewById(R.id.ll_bottom).findViewById(R.id.tv_price);
		// The price comes from the server and stays empty until then.
		waitFor(() -> price.getText().length() > 0);
		assertEquals("180.00", price.getText().toString());
		tapText(detail, "女");
		// Switching to 女 raises the package price from 180.00 to 200.00.
		assertEquals("200.00", price.getText().toString());
		// The women's lab group has the gynaecological check as well (more than the screen shows).
		assertEquals(4, ((ExpandableListView) detail.findViewById(R.id.expandable_listView)).getExpandableListAdapter()
				.getChildrenCount(1));
		detail.findViewById(R.id.btn_submit).performClick();

		Activity info = next(detail);
		assertTrue(info instanceof MedicalAppointmentInfo);
		// The form shows the price as a float string, 200.0, not the detail's two-decimal 200.00.
		assertEquals("200.0", ((TextView) info.findViewById(R.id.tv_total_price)).getText().toString());
		((TextView) info.findViewById(R.id.tv_name)).setText("张三");
		((TextView) info.findViewById(R.id.tv_id_card)).setText("510104199001011234");
		((TextView) info.findViewById(R.id.tv_mobile)).setText("13800000001");
		info.findViewById(R.id.btn_submit).performClick();
		// Name, id card and mobile are filled but no date is chosen, so submit is refused with a
		// toast and opens nothing.
		assertEquals("体检日期不能为空", toastText());

		info.findViewById(R.id.ll_date).performClick();
		Activity calendar = next(info);
		assertTrue(calendar instanceof CalcendarCheckedActivity);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		tapDay(calendar, tomorrow);
		// The calendar closes itself on a valid tap; its result is delivered by hand so that the
		// form shows the date.
		assertTrue(calendar.isFinishing());
		shadowOf(info).receiveResult(calendar.getIntent(), shadowOf(calendar).getResultCode(),
				shadowOf(calendar).getResultIntent());
		String day = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
		assertEquals(day, ((TextView) info.findViewById(R.id.tv_date)).getText().toString());

		info.findViewById(R.id.btn_submit).performClick();
		Activity list = next(info);
		assertTrue(list instanceof ReservationList);
		assertEquals("提交成功", toastText());
		// The list is filled from the server; finding the day's row makes sure it has loaded
		// before its texts are read.
		rowWith((ListView) list.findViewById(R.id.list_view), day);
		assertTrue(texts(list).containsAll(Arrays.asList("入职体检套餐", day, "示例医院体检中心", "￥200.0")));
	}

	@Test
	public void aPackageWithNoWomensPriceCannotBeBookedForAWomanAndBookingAsksToLogIn() throws Exception {
		// With no stored user, the booking button leads to Login.
		UserService.clearUserInfo();
		Activity packages = Robolectric.buildActivity(MedicalAppointment.class).setup().get();
		tapRow((ListView) packages.findViewById(R.id.list_view), "中老年全面体检");
		Activity detail = next(packages);
		final TextView price = (TextView) detail.findViewById(R.id.ll_bottom).findViewById(R.id.tv_price);
		waitFor(() -> price.getText().length() > 0);
		assertEquals("680.00", price.getText().toString());
		Button book = (Button) detail.findViewById(R.id.btn_submit);

		tapText(detail, "女");
		// A package without a women's price shows 无 and makes the booking button unclickable.
		assertEquals("无", price.getText().toString());
		assertEquals("暂不可预约", book.getText().toString());
		assertFalse(book.isClickable());

		tapText(detail, "男");
		assertEquals("立即预约", book.getText().toString());
		assertTrue(book.isClickable());
		book.performClick();
		// With no user the button opens Login instead of the booking form.
		assertTrue(next(detail) instanceof Login);
	}

	@Test
	public void anExpiredSessionSendsTheBookingToLogin() throws Exception {
		logIn();
		Activity packages = Robolectric.buildActivity(MedicalAppointment.class).setup().get();
		tapRow((ListView) packages.findViewById(R.id.list_view), "入职体检套餐");
		final Activity detail = next(packages);
		waitFor(() -> ((TextView) detail.findViewById(R.id.ll_bottom).findViewById(R.id.tv_price)).getText().length() > 0);
		detail.findViewById(R.id.btn_submit).performClick();
		Activity info = next(detail);
		((TextView) info.findViewById(R.id.tv_name)).setText("张三");
		((TextView) info.findViewById(R.id.tv_id_card)).setText("510104199001011234");
		((TextView) info.findViewById(R.id.tv_mobile)).setText("13800000001");
		info.findViewById(R.id.ll_date).performClick();
		Activity calendar = next(info);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		tapDay(calendar, tomorrow);
		shadowOf(info).receiveResult(calendar.getIntent(), shadowOf(calendar).getResultCode(),
				shadowOf(calendar).getResultIntent());

		// The token is overwritten only after the form is filled, so only the final submit is
		// refused.
		Consts.token = "expired";
		info.findViewById(R.id.btn_submit).performClick();
		assertTrue(next(info) instanceof Login);
		assertTrue(info.isFinishing());
		assertEquals("登录失效请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(UserService.replace());
	}

	@Test
	public void choosingAnExamSiteListsItsPackages() throws Exception {
		Activity packages = Robolectric.buildActivity(MedicalAppointment.class).setup().get();
		final ListView list = (ListView) packages.findViewById(R.id.list_view);
		rowWith(list, "入职体检套餐");
		// Opens the exam-site picker, which appears as a popup window.
		packages.findViewById(R.id.rl_hospital).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		ListView sites = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_view);
		tapRow(sites, "示例医院东院体检部");

		assertEquals("示例医院东院体检部", ((TextView) packages.findViewById(R.id.tv_hospital)).getText().toString());
		// The other site's packages give way to this site's one (rows besides the pull-to-refresh header and the footer).
		waitFor(() -> row(list, "入职体检套餐") == null);
		rowWith(list, "单位团体体检");
		// Exactly one package row must remain once the header and footer are subtracted.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void theHospitalCalendarOffersTheSitesDays() throws Exception {
		// Nothing in the app opens the hospital calendar (MainActivity): it is opened as its missing opener would.
		Intent open = new Intent().putExtra("addrId", "1").putExtra("sex", "女");
		// The addrId and sex extras are the screen's inputs for the days it offers.
		Activity calendar = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		tapDay(calendar, tomorrow);
		// getLatestDialog must be non-null here, so the screen showed a dialog at some point, and
		// that dialog must be closed once the day is taken.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The screen returns result code 1 with the date in yyyy-MM-dd as the date extra.
		assertEquals(1, shadowOf(calendar).getResultCode());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()),
				shadowOf(calendar).getResultIntent().getStringExtra("date"));
	}

	/** Taps the view showing exactly this text. */
	static void tapText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches case-insensitively and by containment, so the loop keeps only
		// the exact match; the cast assumes every match is a TextView.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (text.equals(((TextView) view).getText().toString())) {
				view.performClick();
				// Idling runs whatever the click posted, so callers see its effects at once.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Fails the test when no view shows exactly this text.
		throw new AssertionError("no " + text);
	}

	/** Taps the day on the calendar the way a finger does, turning to its month first. */
	static void tapDay(Activity calendar, final Calendar day) throws Exception {
		final CalendarView view = (CalendarView) calendar.findViewById(R.id.calendarView);
		float density = view.getResources().getDisplayMetrics().density;
		// Assumes a 48 dp title row and a 32 dp weekday row above six week rows of seven columns.
		float cellWidth = view.getWidth() / 7f, title = 48 * density, week = 32 * density;
		float cellHeight = (view.getHeight() - title - week) / 6;
		// Only a day outside the current month needs the month arrow, tapped at the right end of
		// the title row; this turns at most one month forward.
		if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
			tap(view, view.getWidth() - cellWidth / 2, title / 2);
		}
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Cell index counts from the first column: the weekday of the 1st (Sunday is 1, so minus 1
		// gives 0) plus the day minus 1. For a month starting on Wednesday (4), day 15 is 3 + 14 =
		// 17, which is row 2, column 3.
		int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
		final float x = cellWidth * (cell % 7 + 0.5f), y = title + week + cellHeight * (cell / 7 + 0.5f);
		// The bookable days come from the server: tap until the calendar takes it.
		waitFor(() -> {
			tap(view, x, y);
			// Each attempt taps again; it succeeds once the view's selected day equals the target
			// day of the month.
			return view.getSelectDay() == day.get(Calendar.DAY_OF_MONTH);
		});
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// DOWN and UP at the same point 50 ms apart make one tap for the view's own touch
		// handling; both share one downTime, as MotionEvent requires within a gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
