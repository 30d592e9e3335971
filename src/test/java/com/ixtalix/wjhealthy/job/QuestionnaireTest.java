/*
 * Answers the two Healthy-tab questionnaires through their screens and then checks the JSON the
 * test server stored. The follow-up is paged: the next button shows the page count, turns into
 * submit on the last page, and refuses an incomplete page. The satisfaction survey rates items
 * with stars. A low rating reveals a reason field, and the last item takes text only. open logs in
 * and navigates to a questionnaire by its title. find searches the shown view tree for exact text.
 */
package com.ixtalix.wjhealthy.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;
import com.ixtalix.wjhealthy.activity.health.HealthyQuestionDetail;
import com.ixtalix.wjhealthy.activity.health.HealthyQuestions;
import com.ixtalix.wjhealthy.server.HospitalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J19: questionnaires from the Healthy tab: the annual follow-up and the satisfaction survey. */
public class QuestionnaireTest extends AppTest {

	@Test
	public void theAnnualFollowUpIsAnsweredPageByPage() throws Exception {
		Activity detail = open("年度随访问卷");
		final Button next = (Button) detail.findViewById(R.id.btn_next);
		// The questions load after the screen opens; the label "(1/3)" is the first sign they are
		// in place.
		waitFor(() -> "下一题(1/3)".equals(next.getText().toString()));
		assertTrue(texts(detail).contains("本人"));
		find(detail, "高血压").performClick();
		next.performClick();
		assertTrue(texts(detail).contains("父母"));
		next.performClick();
		// On the last page the same button becomes the submit button.
		assertEquals("提交问卷", next.getText().toString());
		find(detail, "偶尔").performClick();
		next.performClick();
		// The last page has two questions and only one is answered, so submitting is refused until
		// 散步 is picked too.
		assertEquals("请答完本页所有题", toastText());

		find(detail, "散步").performClick();
		next.performClick();
		waitFor(detail::isFinishing);
		assertEquals("提交成功", toastText());
		// Reads back what the server stored for this user and questionnaire, to check the exact
		// payload the app sent.
		JSONObject saved = new JSONObject(HospitalServer.answer(10001, "1"));
		assertEquals("[{\"diseaseId\":1,\"diseaseRelationId\":101}]", saved.getJSONArray("relations").toString());
		assertEquals("[{\"titleId\":\"11\",\"optionItemsId\":2},{\"titleId\":\"12\",\"optionItemsId\":\"4,\"}]",
				saved.getJSONArray("choiceQuestion").toString());
	}

	@Test
	public void theSatisfactionSurveyIsRatedItemByItem() throws Exception {
		Activity detail = open("就医满意度调查");
		final Button next = (Button) detail.findViewById(R.id.btn_next);
		waitFor(() -> "下一题(1/3)".equals(next.getText().toString()));
		ViewGroup items = (ViewGroup) detail.findViewById(R.id.content);
		((RatingBar) items.getChildAt(0).findViewById(R.id.rating_bar)).setRating(5);
		// The label follows the ratings as they are given, without a tap on next.
		assertEquals("下一题(2/3)", next.getText().toString());
		// A low rating asks for the reason.
		View second = items.getChildAt(1);
		((RatingBar) second.findViewById(R.id.rating_bar)).setRating(2);
		EditText reason = (EditText) second.findViewById(R.id.et_tips);
		// Rating 2 of 5 reveals the reason field of that item.
		assertTrue(reason.isShown());
		reason.setText("等候太久");
		// The last item takes words, not stars.
		assertEquals("提交问卷", next.getText().toString());
		((EditText) items.getChildAt(2).findViewById(R.id.et_tips)).setText("整体不错");
		next.performClick();
		waitFor(detail::isFinishing);
		assertEquals("提交成功", toastText());
		// The first item, rated 5, is sent with an empty reason, and the text-only last item is
		// sent with 0 as its options.
		assertEquals("[{\"satisfactionId\":\"1\",\"options\":5,\"reason\":\"\"},"
				+ "{\"satisfactionId\":\"2\",\"options\":2,\"reason\":\"等候太久\"},"
				+ "{\"satisfactionId\":\"3\",\"options\":0,\"reason\":\"整体不错\"}]",
				new JSONObject(HospitalServer.answer(10001, "2")).getJSONArray("research").toString());
	}

	/** Logs in, goes Healthy tab → 健康自测 and taps the questionnaire. */
	private static Activity open(String name) throws Exception {
		signIn("13800000001", "123456");
		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		index.findViewById(R.id.second).performClick();
		// Runs the work posted by the tab switch before the 健康自测 row is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		index.findViewById(R.id.ll_follow).performClick();
		Activity list = next(index);
		assertTrue(list instanceof HealthyQuestions);
		final ListView rows = (ListView) list.findViewById(R.id.listView);
		waitFor(() -> find(rows, name) != null);
		// find returns the title's TextView; its parent is the list row that performItemClick
		// needs, together with that row's position.
		View row = (View) find(rows, name).getParent();
		rows.performItemClick(row, rows.getPositionForView(row), 0);
		Activity detail = next(list);
		assertTrue(detail instanceof HealthyQuestionDetail);
		return detail;
	}

	private static View find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	/** The shown view with this text, or null. */
	private static View find(View view, String text) {
		// Hidden views and their subtrees are skipped, so text on a page that is not shown never
		// matches.
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// Depth first, in child order; the first match found is returned.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
