/*
 * Drives the feedback journey through Robolectric activities against the in-process hospital
 * server. The first test opens the feedback list from the Me tab and is refused a submission with
 * no type. It then picks a type in a popup wheel and submits. It has the server answer the new
 * entry and checks both the row's status and the detail screen. The second test sends eleven
 * items, so the first one sent only appears on a later page. It cuts the server during a page load
 * and checks that a later scroll brings that page in.
 */
package com.ixtalix.wjhealthy.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;
import com.ixtalix.wjhealthy.activity.personal.SuggestDetail;
import com.ixtalix.wjhealthy.activity.personal.SuggestList;
import com.ixtalix.wjhealthy.activity.personal.Suggestion;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.ui.wheelview.WheelView;
import com.ixtalix.wjhealthy.server.HospitalServer;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J38: send feedback, then read the hospital's reply. */
public class FeedbackTest extends AppTest {

	@Test
	public void feedbackIsSentAndTheReplyRead() throws Exception {
		logIn();
		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		index.findViewById(R.id.four).performClick();
		waitFor(() -> index.findViewById(R.id.ll_suggestion) != null);
		index.findViewById(R.id.ll_suggestion).performClick();
		// The feedback entry on the Me tab only starts an intent, so the test builds SuggestList
		// from that same intent instead of letting Robolectric launch it.
		Intent opened = shadowOf(index).getNextStartedActivity();
		assertEquals(SuggestList.class.getName(), opened.getComponent().getClassName());
		ActivityController<SuggestList> screen = Robolectric.buildActivity(SuggestList.class, opened).setup();
		Activity list = screen.get();

		((TopBar) list.findViewById(R.id.titlebar)).getRightTextView().performClick();
		Activity form = next(list);
		// The list is paused and stopped while the form is in front, so restarting it later
		// replays a real return and triggers the reload on resume.
		screen.pause().stop();
		assertTrue(form instanceof Suggestion);
		((EditText) form.findViewById(R.id.et_suggestion)).setText("报告页面字太小");
		((TopBar) form.findViewById(R.id.titlebar)).getRightTextView().performClick();
		// Text alone is not enough: submitting without a chosen type ends in this toast.
		assertEquals("请选择意见类型", toastText());

		form.findViewById(R.id.rl_type).performClick();
		// The type picker is a PopupWindow, found through the application shadow's record of the
		// latest popup.
		waitFor(() -> latestPopup() != null && latestPopup().isShowing());
		View picker = latestPopup().getContentView();
		((WheelView) picker.findViewById(R.id.value)).setCurrentItem(1);
		picker.findViewById(R.id.btn_over).performClick();
		assertEquals("页面显示", ((TextView) form.findViewById(R.id.tv_suggestion_type)).getText().toString());
		((TopBar) form.findViewById(R.id.titlebar)).getRightTextView().performClick();
		// With text and type set, submission is asynchronous, and the form finishing marks the
		// server's success.
		waitFor(() -> form.isFinishing());
		assertEquals("提交成功，感谢您的反馈", toastText());

		// Back on the list (it reloads on resume): unanswered until the hospital replies.
		ListView rows = (ListView) list.findViewById(R.id.listView);
		// Replays the return from the form, so the list reloads and the new entry can be found as
		// a row.
		screen.restart().start().resume();
		View row = rowWith(rows, "报告页面字太小");
		assertEquals("未回复", ((TextView) row.findViewById(R.id.item_status)).getText().toString());
		// The row's id field holds the server's id for this entry, and answering that id changes
		// the status shown after the next reload.
		HospitalServer.answerFeedback(Integer.parseInt(((TextView) row.findViewById(R.id.item_id)).getText().toString()),
				"已调大报告字号，感谢反馈");
		// Another pause and resume triggers a reload, and the new status may come after it, hence
		// the wait below.
		screen.pause().resume();
		waitFor(() -> "已回复".equals(((TextView) rowWith(rows, "报告页面字太小").findViewById(R.id.item_status)).getText().toString()));

		tapRow(rows, "报告页面字太小");
		// Tapping the row opens the detail screen, which loads the reply asynchronously but also
		// shows the chosen type and the original text.
		Activity detail = next(list);
		assertTrue(detail instanceof SuggestDetail);
		waitFor(() -> texts(detail).contains("已调大报告字号，感谢反馈"));
		assertTrue(texts(detail).containsAll(java.util.Arrays.asList("页面显示", "报告页面字太小")));
	}

	@Test
	public void aPageThatFailedToLoadComesWithTheNextTry() throws Exception {
		sendFeedback(11);
		// The list is built only after all eleven items are sent, and the newest one shows on its
		// first page.
		ListView rows = (ListView) Robolectric.buildActivity(SuggestList.class).setup().get().findViewById(R.id.listView);
		rowWith(rows, "意见11");
		// The network drops while the next page loads.
		HospitalServer.stop();
		// The failed page load shows a toast, and the test waits for any toast, whatever its
		// wording.
		loadMore(rows);
		waitFor(() -> toastText() != null);
		// It comes back (the stand-in restarts, so the feedback is sent again) and the next try brings the page.
		HospitalServer.start();
		sendFeedback(11);
		loadMore(rows);
		// The selection is repeated on each check, so newly loaded rows near the end get laid out
		// before the search for the first item.
		waitFor(() -> {
			rows.setSelection(rows.getCount() - 2);
			return row(rows, "意见1") != null;
		});
	}

	/** Logs in and sends 意见1 .. 意见n, one after another, as the form does. */
	private static void sendFeedback(int n) throws Exception {
		logIn();
		// A one-element array lets the anonymous listener hand back the outcome: null while
		// pending, an empty string on success, otherwise the error text.
		final String[] answer = new String[1];
		UserService service = new UserService();
		service.setResultListener(new OnResultListener() {
			@Override
			public void onSuccess(Object result) {
				answer[0] = "";
			}

			@Override
			public void onError(String error) {
				answer[0] = error;
			}
		});
		// Sends each item and waits for its answer before sending the next, so the server receives
		// them in order 1 to n.
		for (int i = 1; i <= n; i++) {
			// Reset before each send, so the wait below sees this call's answer and not the
			// previous one's.
			answer[0] = null;
			service.submitSuggestion("意见" + i, "其他");
			waitFor(() -> answer[0] != null);
			// An error fails here with the error text shown in the assertion message.
			assertEquals("", answer[0]);
		}
	}

	/** Scrolls down to the last row and the footer under it, which asks for the next page. */
	private static void loadMore(ListView rows) throws Exception {
		// Rows near the selection are the ones laid out, so the list keeps scrolling to its end
		// until the footer row exists.
		waitFor(() -> {
			rows.setSelection(rows.getCount() - 2);
			return row(rows, "上拉加载更多") != null;
		});
		// The scroll listener is called directly with the idle state, since merely setting the
		// selection does not raise that callback.
		shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
