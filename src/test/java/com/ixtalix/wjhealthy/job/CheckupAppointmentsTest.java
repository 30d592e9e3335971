/*
 * Covers the screens after a booking. Every test first logs in and books the 入职体检套餐 for a woman
 * through AppointmentService. From there the tests reach the appointment through the me tab or
 * ReservationList, with its detail and item list, the pre-exam questionnaire with its validation,
 * submission and back-key prompt, and the add-ons screen. Some tests switch the test server to
 * another questionnaire with HospitalServer.useBaseline, and the After method switches it back so
 * that later tests get the default one. bookForAWoman is static so that AppointOrderTest can book
 * the same way.
 */
package com.ixtalix.wjhealthy.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;
import com.ixtalix.wjhealthy.activity.health.HealthyQuestionNew;
import com.ixtalix.wjhealthy.activity.health.HealthyQuestionSuccess;
import com.ixtalix.wjhealthy.activity.personal.ReservationAppointDetail;
import com.ixtalix.wjhealthy.activity.personal.ReservationDetail;
import com.ixtalix.wjhealthy.activity.personal.ReservationList;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.fragment.Persoanal;
import com.ixtalix.wjhealthy.service.AppointmentService;
import com.ixtalix.wjhealthy.server.HospitalServer;
import com.ixtalix.wjhealthy.service.OnResultListener;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** J26: my check-up appointments and their details; J28: the pre-exam questionnaire and its add-on items. */
public class CheckupAppointmentsTest extends AppTest {

	/**
	 * The booked date in yyyy-MM-dd; it finds the row in ReservationList and is checked on the
	 * detail.
	 */
	private String day;

	@Before
	public void book() throws Exception {
		logIn();
		day = bookForAWoman();
	}

	/** Books the 入职体检套餐 for a woman in two days, as MedicalAppointmentInfo does; returns the day. */
	static String bookForAWoman() throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 2);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		// Written from the callbacks; waitFor polls for a non-null value, and the assert turns a
		// server error string into a failure that shows it.
		final String[] answer = new String[1];
		new AppointmentService().addAppointment("入职体检套餐", "女", day, "510104199001011234", "13800000001", "张三",
				"200.0", false, false, 101, new OnResultListener() {
					@Override
					public void onSuccess(Object result) {
						answer[0] = "ok";
					}

					@Override
					public void onError(String error) {
						answer[0] = error;
					}
				});
		waitFor(() -> answer[0] != null);
		assertEquals("ok", answer[0]);
		return day;
	}

	@Test
	public void myAppointmentsShowTheOrderAndItsItems() throws Exception {
		FragmentActivity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		// four is the tab for page 3; idling lets the pager create its fragment before the tag
		// lookup.
		index.findViewById(R.id.four).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// FragmentPagerAdapter's tag for the page: "me" is page 3.
		Fragment me = index.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":3");
		assertTrue(me instanceof Persoanal);
		me.getView().findViewById(R.id.ll_reservation).performClick();
		Activity list = next(index);
		assertTrue(list instanceof ReservationList);

		tapRow((ListView) list.findViewById(R.id.list_view), "入职体检套餐");
		Activity detail = next(list);
		assertTrue(detail instanceof ReservationDetail);
		final TextView order = (TextView) detail.findViewById(R.id.tv_orderNumber);
		// The detail fills in asynchronously; the order number showing marks the load as done.
		waitFor(() -> order.getText().length() > 0);
		assertTrue(texts(detail).containsAll(Arrays.asList(day, "示例医院体检中心", "体检套餐", "入职体检套餐", "￥200.0", "未支付")));

		detail.findViewById(R.id.ll_detail).performClick();
		Activity items = next(detail);
		assertTrue(items instanceof ReservationAppointDetail);
		ExpandableListView groups = (ExpandableListView) items.findViewById(R.id.expandable_listView);
		// The package has two item groups.
		assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
		// The women's lab group, with the gynaecological check.
		assertEquals(4, groups.getExpandableListAdapter().getChildrenCount(1));
		// This items screen only lists items, so the book label must not appear.
		assertFalse(texts(items).contains("立即预约"));
	}

	@Test
	public void answerThePreExamQuestionnaireAndSeeTheAddOns() throws Exception {
		Activity detail = openMyAppointment();
		detail.findViewById(R.id.btn_next).performClick();
		final Activity survey = next(detail);
		assertTrue(survey instanceof HealthyQuestionNew);
		// The start button shows only after the questionnaire has loaded.
		waitFor(() -> survey.findViewById(R.id.btn_start).isShown());
		assertEquals("体检前健康问卷", ((TextView) survey.findViewById(R.id.welcome_title)).getText().toString());
		survey.findViewById(R.id.btn_start).performClick();

		BookCheckupTest.tapText(survey, "目前吸烟");
		BookCheckupTest.tapText(survey, "否");
		TextView button = (TextView) survey.findViewById(R.id.btn_next);
		assertEquals("下一页", button.getText().toString());
		button.performClick();
		BookCheckupTest.tapText(survey, "口渴多饮");
		TextView height = (TextView) survey.findViewById(R.id.et_answer);
		// Typing and then clearing leaves the required height answer empty; the label still reads
		// 提交问卷, and the submit is refused with a toast naming question 4.
		height.setText("1");
		height.setText("");
		assertEquals("提交问卷", button.getText().toString());
		button.performClick();
		assertEquals("第4题为必答题!", toastText());
		height.setText("170");
		button.performClick();

		Activity addOns = next(survey);
		assertEquals("问卷提交成功", toastText());
		assertTrue(survey.isFinishing());
		assertTrue(addOns instanceof HealthyQuestionSuccess);
		waitFor(() -> texts(addOns).containsAll(Arrays.asList("低剂量螺旋CT", "糖化血红蛋白")));

		// Back on the appointment the questionnaire button is gone.
		shadowOf(detail).receiveResult(survey.getIntent(), shadowOf(survey).getResultCode(), null);
		assertFalse(detail.findViewById(R.id.btn_next).isShown());
	}

	@Test
	public void aOnePageQuestionnaireIsSentWithItsOptionNumbersAndTimes() throws Exception {
		HospitalServer.useBaseline("baselineShort");
		// Afternoon wherever the test runs: a time zone where it is two o'clock now.
		TimeZone home = TimeZone.getDefault();
		// The offset makes local time 14:00 now. If UTC time of day is 09:00, it is (14 - 9) h = 5
		// h; at 20:00, floorMod gives 18 h, which, being over 12 h, becomes -6 h, keeping the zone
		// within ±12 h.
		long hour = 3600000L, offset = Math.floorMod(14 * hour - System.currentTimeMillis(), 24 * hour);
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > 12 * hour ? offset - 24 * hour : offset), "PM"));
		try {
			Activity survey = startQuestionnaire();
			BookCheckupTest.tapText(survey, "已戒烟");
			((TextView) survey.findViewById(R.id.et_answer)).setText("65");
			TextView button = (TextView) survey.findViewById(R.id.btn_next);
			assertEquals("提交问卷", button.getText().toString());
			button.performClick();
			assertTrue(next(survey) instanceof HealthyQuestionSuccess);
			assertEquals("问卷提交成功", toastText());

			// What the server stored for this user's questionnaire submission, keyed by the
			// numeric user id.
			Map<String, String> sent = HospitalServer.baselineSaved(Integer.valueOf(Consts.userId));
			JSONArray answers = new JSONArray(sent.get("answerJson"));
			// The short questionnaire gives exactly two answers: the smoking choice and the typed
			// value.
			assertEquals(2, answers.length());
			for (int i = 0; i < answers.length(); i++) {
				if (answers.getJSONObject(i).getInt("arrId") == 21) {
					// 已戒烟 is the second option: the prompt line under the first is no option.
					assertEquals("2", answers.getJSONObject(i).getString("val"));
				}
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (String time : Arrays.asList(sent.get("startTime"), sent.get("endTime"))) {
				// Both times must lie within 10 minutes of now; in this afternoon zone a clock
				// written with 12-hour hours would read 12 hours off and fail the bound.
				assertTrue(time, Math.abs(format.parse(time).getTime() - System.currentTimeMillis()) < 10 * 60000);
			}
		} finally {
			// Restores the default zone even when an assertion fails, so later tests keep the real
			// clock.
			TimeZone.setDefault(home);
		}
	}

	@Test
	public void hiddenPagesAndQuestionsAreLeftOut() throws Exception {
		HospitalServer.useBaseline("baselineRules");
		Activity survey = startQuestionnaire();
		BookCheckupTest.tapText(survey, "从不吸烟");
		BookCheckupTest.tapText(survey, "否");
		// The last question of the page is optional. A non-smoker's smoking page is hidden, and so is
		// the question on smoking while drinking; the height is left.
		TextView button = (TextView) survey.findViewById(R.id.btn_next);
		assertEquals("下一页", button.getText().toString());
		button.performClick();
		List<String> shown = texts(survey);
		// Passing shown.toString() as the message prints every visible text when the check fails.
		assertTrue(shown.toString(), shown.contains("6、（填空）您的身高（厘米）"));
		assertFalse(shown.toString(), shown.contains("4、（填空）您每天吸烟多少支"));
		((TextView) survey.findViewById(R.id.et_answer)).setText("170");
		assertEquals("提交问卷", button.getText().toString());
		button.performClick();
		assertTrue(next(survey) instanceof HealthyQuestionSuccess);
	}

	@Test
	public void beforeTheQuestionnaireTheDoctorRecommendsNothing() throws Exception {
		Activity detail = openMyAppointment();
		detail.findViewById(R.id.ll_doctor_recommend).performClick();
		final Activity addOns = next(detail);
		assertTrue(addOns instanceof HealthyQuestionSuccess);
		waitFor(() -> texts(addOns).contains("根据您提交的问卷答案，我们没有发现可以推荐的体检单项，感谢您的支持！"));
		assertFalse(addOns.findViewById(R.id.tv_bottom).isShown());
	}

	@Test
	public void backOnTheQuestionnaireAsksBeforeDroppingTheAnswers() throws Exception {
		Activity detail = openMyAppointment();
		detail.findViewById(R.id.btn_next).performClick();
		final Activity survey = next(detail);
		waitFor(() -> survey.findViewById(R.id.btn_start).isShown());
		survey.findViewById(R.id.btn_start).performClick();
		BookCheckupTest.tapText(survey, "目前吸烟");

		// Back is sent as a real key down and up pair and then idled, so the screen's own key
		// handling raises the confirm dialog.
		survey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		survey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("返回后已答的所有问卷将删除，是否确定返回?", ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
		assertFalse(survey.isFinishing());
		// button_cancel keeps the answers: the screen stays open with the chosen option still
		// shown.
		ask.findViewById(R.id.button_cancel).performClick();
		assertFalse(survey.isFinishing());
		assertTrue(texts(survey).contains("目前吸烟"));
	}

	@After
	public void backToTheBaselineQuestionnaire() {
		// Restores the default questionnaire on the shared test server after every test, failed
		// ones included.
		HospitalServer.useBaseline("baseline");
	}

	/** Opens the booking's questionnaire from its ReservationDetail and starts it. */
	private Activity startQuestionnaire() throws Exception {
		Activity detail = openMyAppointment();
		detail.findViewById(R.id.btn_next).performClick();
		final Activity survey = next(detail);
		waitFor(() -> survey.findViewById(R.id.btn_start).isShown());
		survey.findViewById(R.id.btn_start).performClick();
		return survey;
	}

	/** ReservationDetail for the booking, opened from ReservationList as a person taps it. */
	private Activity openMyAppointment() throws Exception {
		Activity list = Robolectric.buildActivity(ReservationList.class).setup().get();
		// The row is found by its booked date.
		tapRow((ListView) list.findViewById(R.id.list_view), day);
		final Activity detail = next(list);
		waitFor(() -> ((TextView) detail.findViewById(R.id.tv_orderNumber)).getText().length() > 0);
		return detail;
	}
}
