/*
 * Follows a push message from the server to the phone. The push service posts a single
 * notification that opens the message list, and stores the message unread in the local database.
 * On the Me tab, the title bar's message button shows a badge, and the list marks the row unread.
 * Opening the detail clears that mark on the row and sets the stored message as read. stored looks
 * a message up by text in the first query page, and titleBarOfTab climbs from a view in a tab to
 * that tab's title bar.
 */
package com.ixtalix.wjhealthy.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;
import com.ixtalix.wjhealthy.activity.personal.Message;
import com.ixtalix.wjhealthy.activity.personal.MessageDetail;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.common.PushService;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.model.MMessage;
import com.ixtalix.wjhealthy.server.HospitalServer;
import com.ixtalix.wjhealthy.sqlite.MessageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** J37: a push message arrives as a notification and is read in the message list. */
public class MessagesTest extends AppTest {

	@Test
	public void pushedMessageIsNotifiedListedAndRead() throws Exception {
		logIn();
		// Login starts the push service, which connects to the server's push channel.
		ServiceController<PushService> push = Robolectric.buildService(PushService.class).create();
		HospitalServer.push(Integer.valueOf(Consts.userId), "您的体检报告已出，请查看", "system");

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Delivery is asynchronous, and exactly one notification must come of it.
		waitFor(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您的体检报告已出，请查看", shadowOf(n).getContentText());
		assertEquals(Message.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		MessageHelper messages = new MessageHelper(RuntimeEnvironment.getApplication());
		waitFor(() -> stored(messages, "您的体检报告已出，请查看") != null);
		// A stored isRead of 0 goes with the unread mark on the row, and 1 with the mark gone
		// after reading.
		assertEquals(0, stored(messages, "您的体检报告已出，请查看").isRead);

		// The Me tab's message button shows the red dot and opens the list.
		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		index.findViewById(R.id.four).performClick();
		TopBar bar = titleBarOfTab(index, R.id.ll_vip);
		// The badge is the second child of the parent that holds the title bar's right text view.
		View badge = ((ViewGroup) bar.getRightTextView().getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		bar.getRightTextView().performClick();
		Activity list = next(index);
		assertTrue(list instanceof Message);
		ListView rows = (ListView) list.findViewById(R.id.listView_message);
		View row = rowWith(rows, "您的体检报告已出，请查看");
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_readable).getVisibility());

		tapRow(rows, "您的体检报告已出，请查看");
		Activity detail = next(list);
		assertTrue(detail instanceof MessageDetail);
		assertTrue(texts(detail).containsAll(java.util.Arrays.asList("示例医院", "您的体检报告已出，请查看")));
		// The row view found before the tap now hides its unread mark, so the list updates after
		// the detail opens.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_readable).getVisibility());
		assertEquals(1, stored(messages, "您的体检报告已出，请查看").isRead);
		// Destroying the service ends its connection, so it does not outlive the test.
		push.destroy();
	}

	/** The message kept on the phone with this text, or null. */
	static MMessage stored(MessageHelper messages, String content) {
		// Only what queryAll(1, 10) returns is searched, so a message outside that page reads as
		// null.
		for (MMessage m : messages.queryAll(1, 10)) {
			if (content.equals(m.content)) {
				return m;
			}
		}
		return null;
	}

	/** The title bar of the tab that holds the view. */
	static TopBar titleBarOfTab(Activity index, int viewInTab) throws Exception {
		waitFor(() -> index.findViewById(viewInTab) != null);
		View v = index.findViewById(viewInTab);
		// Climbs the parents until one contains a titlebar view, which gives the nearest title bar
		// above the view, the one of its own tab.
		while (v.findViewById(R.id.titlebar) == null) {
			v = (View) v.getParent();
		}
		return (TopBar) v.findViewById(R.id.titlebar);
	}
}
