/*
 * Walks through a follow-up plan from the Healthy tab: open the list, add a plan, see it listed,
 * read its detail and delete it. The form's department, dates and frequency unit come from popup
 * wheels, found through the latest-popup record on the application shadow. The list learns of the
 * new plan only when the test hands it the form's result. The expected dates are rebuilt from
 * Calendar in the same unpadded year-month-day form the pickers write.
 */
package com.ixtalix.wjhealthy.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;
import com.ixtalix.wjhealthy.activity.health.FollowAdd;
import com.ixtalix.wjhealthy.activity.health.FollowDetail;
import com.ixtalix.wjhealthy.activity.health.FollowList;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.ui.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

/** J18: follow-up plans from the Healthy tab: add one, list it, read it, delete it. */
public class FollowUpTest extends AppTest {

	@Test
	public void aPlanIsAddedListedShownAndDeleted() throws Exception {
		signIn("13800000001", "123456");
		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		index.findViewById(R.id.second).performClick();
		// Switching tabs posts work to the main looper, and idling runs it so the tab's tiles
		// exist before the click.
		shadowOf(Looper.getMainLooper()).idle();
		index.findViewById(R.id.ll_question).performClick();
		Activity list = next(index);
		assertTrue(list instanceof FollowList);

		((TopBar) list.findViewById(R.id.titlebar)).getRightTextView().performClick();
		Activity add = next(list);
		assertTrue(add instanceof FollowAdd);
		((EditText) add.findViewById(R.id.et_disease)).setText("高血压");
		((EditText) add.findViewById(R.id.et_doctor)).setText("张医生");
		((EditText) add.findViewById(R.id.et_freq)).setText("2");
		add.findViewById(R.id.btn_submit).performClick();
		// The disease, doctor and frequency alone are refused, because the department, dates and
		// unit are still empty.
		assertEquals("信息未完善", toastText());

		add.findViewById(R.id.ll_depart_name).performClick();
		final PopupWindow[] picker = new PopupWindow[1];
		// The array keeps the popup found inside the lambda, so the next line uses that same
		// window.
		waitFor(() -> (picker[0] = latestPopup()) != null);
		// Confirming without turning the wheel keeps its first item, the department checked next.
		picker[0].getContentView().findViewById(R.id.btn_over).performClick();
		assertEquals("内科", ((TextView) add.findViewById(R.id.et_dept_name)).getText().toString());

		// Start today; end a year on (the year wheel runs downwards from this year + 50).
		add.findViewById(R.id.et_start_date).performClick();
		// The start-date picker is confirmed untouched, which gives today's date.
		latestPopup().getContentView().findViewById(R.id.btn_over).performClick();
		add.findViewById(R.id.et_end_date).performClick();
		View dates = latestPopup().getContentView();
		((WheelView) dates.findViewById(R.id.wlv_year)).setCurrentItem(49);
		dates.findViewById(R.id.btn_over).performClick();
		add.findViewById(R.id.iv_freq_unit).performClick();
		View units = latestPopup().getContentView();
		((WheelView) units.findViewById(R.id.value)).setCurrentItem(1);
		units.findViewById(R.id.btn_over).performClick();
		assertEquals("周", ((TextView) add.findViewById(R.id.et_freq_unit)).getText().toString());

		Calendar c = Calendar.getInstance();
		// Calendar months start at 0, hence the +1, and nothing is zero-padded, so a March 1st
		// start reads Y-3-1.
		String start = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);
		// Only the year moves, matching the year-wheel choice, while month and day stay those of
		// the start.
		String end = (c.get(Calendar.YEAR) + 1) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);
		assertEquals(start, ((TextView) add.findViewById(R.id.et_start_date)).getText().toString());
		assertEquals(end, ((TextView) add.findViewById(R.id.et_end_date)).getText().toString());
		add.findViewById(R.id.btn_submit).performClick();
		waitFor(add::isFinishing);
		assertEquals("创建成功", toastText());

		// Back on the list, the new plan shows.
		shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
		final ListView rows = (ListView) list.findViewById(R.id.list_view);
		waitFor(() -> row(rows, "高血压随访") != null);
		assertTrue(texts(list).containsAll(Arrays.asList("内科")));

		View row = row(rows, "高血压随访");
		// performItemClick with the row's own position runs the list's item click listener and
		// opens the detail screen.
		rows.performItemClick(row, rows.getPositionForView(row), 0);
		Activity detail = next(list);
		assertTrue(detail instanceof FollowDetail);
		waitFor(() -> texts(detail).contains("张医生"));
		assertTrue(texts(detail).containsAll(Arrays.asList("高血压", "内科", start, end, "2")));

		// The long press is raised by calling the listener directly, and it shows a confirmation
		// dialog whose OK button asks for the deletion.
		rows.getOnItemLongClickListener().onItemLongClick(rows, row, rows.getPositionForView(row), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		waitFor(() -> "删除成功".equals(toastText()));
		// The row goes only after the delete's response reloads the list, so the test waits
		// instead of asserting at once.
		waitFor(() -> row(rows, "高血压随访") == null);
	}

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
