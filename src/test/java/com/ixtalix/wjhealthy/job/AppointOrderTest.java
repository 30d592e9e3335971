/*
 * Drives the check-up order payment screen against the test server. Setup logs in, books a package
 * for a woman and reads the first appointment back from AppointmentService. It then opens
 * AppointOrder with that booking's order number, price and id, and an order time 100 s in the
 * past. One test taps pay, checks the payment page's address, backs out and confirms through
 * ReservationList that the booking is still unpaid. The other feeds the payment page a return
 * address and follows the result back to the questionnaire prompt. Both tests read the booking and
 * order fields that setup fills, and both hand results back by hand with receiveResult.
 */
package com.ixtalix.wjhealthy.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.common.ActAlipy;
import com.ixtalix.wjhealthy.activity.health.AppointOrder;
import com.ixtalix.wjhealthy.activity.health.HealthyQuestionNew;
import com.ixtalix.wjhealthy.activity.personal.ReservationList;
import com.ixtalix.wjhealthy.model.MAppointment;
import com.ixtalix.wjhealthy.service.AppointmentService;
import com.ixtalix.wjhealthy.service.OnResultListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * J31: pay for a check-up order within 15 minutes. Nothing opens AppointOrder: it is opened here
 * as its opener would, with the order of a booking; the payment stays unpaid.
 */
public class AppointOrderTest extends AppTest {

	/**
	 * The appointment read back after setup's booking; its orderNumber, totalPrice and id feed the
	 * intent and the assertions.
	 */
	private MAppointment booking;
	private Activity order;

	@Before
	public void openTheOrderOfABooking() throws Exception {
		logIn();
		CheckupAppointmentsTest.bookForAWoman();
		// A one-element array lets the anonymous listener write the result back; it stays null
		// until either callback runs, which is what waitFor polls for.
		final Object[] answer = new Object[1];
		new AppointmentService().getAppointmentList(new OnResultListener() {
			@Override
			public void onSuccess(Object result) {
				answer[0] = result;
			}

			@Override
			public void onError(String error) {
				// An error string lands in the same slot, so the cast to List below throws
				// ClassCastException instead of the wait hanging.
				answer[0] = error;
			}
		});
		waitFor(() -> answer[0] != null);
		// Relies on the list holding at least one appointment, and takes the one at index 0 as the
		// booking just made.
		booking = (MAppointment) ((List<?>) answer[0]).get(0);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointOrder.class);
		intent.putExtra("orderNumber", booking.orderNumber);
		intent.putExtra("realCost", booking.totalPrice);
		// Ordered 100 s ago.
		intent.putExtra("orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 100000)));
		intent.putExtra("appointmentId", booking.id);
		// setup() runs create, start and resume, so the views read below are already filled from
		// the intent.
		order = Robolectric.buildActivity(AppointOrder.class, intent).setup().get();
	}

	@Test
	public void payTheOrderOnThePaymentPageAndLeaveItUnpaid() throws Exception {
		assertEquals(booking.orderNumber, ((TextView) order.findViewById(R.id.tv_order_number)).getText().toString());
		// The countdown is mm:ss of what is left of 15 minutes: 900 s minus the 100 s since
		// ordering gives 800 s, that is 13:20. 13:19 and 13:18 allow a second or two to pass
		// before the screen reads the clock.
		assertTrue(((TextView) order.findViewById(R.id.tv_left_time)).getText().toString().matches("13:(20|19|18)"));
		Button pay = (Button) order.findViewById(R.id.btn_submit);
		assertEquals("200.0元   确认支付", pay.getText().toString());

		pay.performClick();
		// The activity that the pay tap started.
		Activity alipay = next(order);
		assertTrue(alipay instanceof ActAlipy);
		assertEquals("http://203.0.113.10:8082/healthy/alipay/sendOrder.action?orderNumber=" + booking.orderNumber,
				shadowOf((WebView) alipay.findViewById(R.id.wv_pay)).getLastLoadedUrl());

		// Leaving the payment page unpaid: the order screen stays, and the booking is still unpaid.
		alipay.onBackPressed();
		// Robolectric does not return a finished activity's result to its caller, so it is
		// delivered by hand; without this the order screen would never see the payment outcome.
		shadowOf(order).receiveResult(alipay.getIntent(), shadowOf(alipay).getResultCode(), shadowOf(alipay).getResultIntent());
		assertFalse(order.isFinishing());
		// No dialog at all, so the questionnaire prompt of the paid path must not appear on an
		// unpaid return.
		assertEquals(null, ShadowDialog.getLatestDialog());
		Activity list = Robolectric.buildActivity(ReservationList.class).setup().get();
		tapRow((ListView) list.findViewById(R.id.list_view), "入职体检套餐");
		final Activity detail = next(list);
		// The detail fills in asynchronously; waiting for the order number first keeps the 未支付
		// check from running before the load.
		waitFor(() -> texts(detail).contains(booking.orderNumber));
		assertTrue(texts(detail).contains("未支付"));
	}

	@Test
	public void whenThePagePaysTheUserIsAskedForTheQuestionnaire() throws Exception {
		order.findViewById(R.id.btn_submit).performClick();
		Activity alipay = next(order);
		// The payment page's outcome, as ActAlipy takes it from the page's address (nothing is paid).
		WebView page = (WebView) alipay.findViewById(R.id.wv_pay);
		// Calls the WebViewClient that ActAlipy installed, as the page would on navigating to the
		// return address; the screen finishes on it.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://203.0.113.10:8082/healthy/alipay/return.action?state=11");
		assertTrue(alipay.isFinishing());
		shadowOf(order).receiveResult(alipay.getIntent(), shadowOf(alipay).getResultCode(), shadowOf(alipay).getResultIntent());

		// Takes the last entry of the broadcasts Robolectric recorded for the application, so it
		// must be the appointmentClose one sent on return.
		assertEquals("appointmentClose", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您已成功预约体检。为给您提供更优质的体检服务，请您填写一套健康问卷！",
				((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("好的，去答卷", ((TextView) ask.findViewById(R.id.button_cancel)).getText().toString());
		// button_cancel carries the go-answer label here, so tapping it accepts the questionnaire
		// rather than dismissing it.
		ask.findViewById(R.id.button_cancel).performClick();
		Intent survey = shadowOf(order).getNextStartedActivity();
		assertEquals(HealthyQuestionNew.class.getName(), survey.getComponent().getClassName());
		// 0 is the default, so a missing extra fails unless the booking's id were itself 0.
		assertEquals(booking.id, survey.getIntExtra("appointmentId", 0));
		assertTrue(order.isFinishing());
	}
}
