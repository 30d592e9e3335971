/*
 * Buys a membership from the Me tab. The grades load from the server, the first grade is
 * preselected for one month, and picking another grade and duration changes the description and
 * total. Submitting opens the payment WebView on an order page. Leaving it unpaid ends the
 * membership screen with result code 4, and the consultation tile still refuses the account.
 */
package com.ixtalix.wjhealthy.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;
import com.ixtalix.wjhealthy.activity.common.ActAlipy;
import com.ixtalix.wjhealthy.activity.personal.PayMember;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J27: buy VIP membership; the payment page opens and, unpaid, the user stays no member. */
public class MembershipTest extends AppTest {

	@Test
	public void buyingMembershipOpensThePaymentPageAndStaysUnpaid() throws Exception {
		logIn();
		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		index.findViewById(R.id.four).performClick();
		waitFor(() -> index.findViewById(R.id.ll_vip) != null);
		index.findViewById(R.id.ll_vip).performClick();
		Activity pay = next(index);
		assertTrue(pay instanceof PayMember);

		// The first grade comes preselected for one month.
		ViewGroup grades = (ViewGroup) pay.findViewById(R.id.ll_grade);
		// Grades and their descriptions arrive from the server after the screen opens, hence the
		// wait before any price check.
		waitFor(() -> texts(pay).containsAll(java.util.Arrays.asList("普通会员", "高级会员", "每月可向医生咨询5次")));
		// The preselected first grade for one month totals 30.0.
		assertEquals("30.0", text(pay, R.id.total_price));

		grades.getChildAt(1).performClick();
		pay.findViewById(R.id.ll_twelve_month_price).performClick();
		assertEquals("不限次数咨询，优先接诊", text(pay, R.id.description));
		// The total is recomputed from the chosen grade and duration, so both clicks must happen
		// before this check.
		assertEquals("576.0", text(pay, R.id.total_price));

		pay.findViewById(R.id.btn_submit).performClick();
		Activity alipay = next(pay);
		assertTrue(alipay instanceof ActAlipy);
		String page = shadowOf((WebView) alipay.findViewById(R.id.wv_pay)).getLastLoadedUrl();
		// The loaded URL is the assertion message, so a failure prints it; the order number starts
		// with a fixed prefix.
		assertTrue(page, page.startsWith("http://203.0.113.10:8082/healthy/alipay/sendOrder.action?orderNumber=WJ"));

		// Leaving the unpaid page: the consultation area still refuses a non-member.
		alipay.finish();
		// Back goes straight to onKeyDown, and the screen then sets result code 4.
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(4, shadowOf(pay).getResultCode());
		index.findViewById(R.id.second).performClick();
		index.findViewById(R.id.ll_healthy_ask).performClick();
		// The refusal comes after the server's answer, so the test waits for the toast.
		waitFor(() -> "您不是vip会员，暂不能咨询。".equals(toastText()));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
