/*
 * Checks the medication record from the Healthy tab, and the switch that keeps its tile closed.
 * The tile opens only while the dynamic_module preference holds true under the tile's key. The
 * first test gets that by running the splash screen, and the second writes false by hand. The add
 * form defaults its date to today and refuses a record without both names. The new record appears
 * on the list once the form's result is handed back to it.
 */
package com.ixtalix.wjhealthy.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;
import com.ixtalix.wjhealthy.activity.ActWelcome;
import com.ixtalix.wjhealthy.activity.health.MedicationAdd;
import com.ixtalix.wjhealthy.activity.health.MedicationList;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.utils.DateUtil;
import com.ixtalix.wjhealthy.commontools.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J17: record a medication from the Healthy tab's 用药记录 tile. */
public class MedicationTest extends AppTest {

	@Test
	public void aRecordedMedicationIsListed() throws Exception {
		signIn("13800000001", "123456");
		// The splash screen fetches which modules are open.
		Robolectric.buildActivity(ActWelcome.class).setup();
		// The module fetch ends after the splash screen is built, so the test waits for the
		// preference to turn true.
		waitFor(() -> PreferenceUtils.getInstance("dynamic_module").getPrefBoolean("用药记录", false));

		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		index.findViewById(R.id.second).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		index.findViewById(R.id.ll_medication_record).performClick();
		Activity list = next(index);
		assertTrue(list instanceof MedicationList);

		((TopBar) list.findViewById(R.id.titlebar)).getRightTextView().performClick();
		Activity add = next(list);
		assertTrue(add instanceof MedicationAdd);
		// DateUtil gives today in the same yyyy-MM-dd form that the form's date field starts with.
		String today = DateUtil.getCurrentDate("yyyy-MM-dd");
		assertEquals(today, ((TextView) add.findViewById(R.id.et_time)).getText().toString());
		((EditText) add.findViewById(R.id.et_type_name)).setText("阿司匹林");
		add.findViewById(R.id.btn_submit).performClick();
		// With only the drug name filled in, submission ends in this toast.
		assertEquals("信息未完善", toastText());

		((EditText) add.findViewById(R.id.et_medication_name)).setText("每日一片");
		add.findViewById(R.id.btn_submit).performClick();
		waitFor(add::isFinishing);
		assertEquals("添加成功", toastText());

		// Back on the list, the new record shows.
		shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
		rowWith((ListView) list.findViewById(R.id.list_view), "阿司匹林");
		assertTrue(texts(list).containsAll(java.util.Arrays.asList("阿司匹林", "每日一片", today)));
	}

	@Test
	public void theTileStaysClosedWhileTheModuleIsOff() throws Exception {
		// Written straight into the preferences, with no server call, this keeps the tile shut,
		// and tapping it only gives a toast.
		PreferenceUtils.getInstance("dynamic_module").setPrefBoolean("用药记录", false);
		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		index.findViewById(R.id.second).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		index.findViewById(R.id.ll_medication_record).performClick();
		assertEquals("该功能暂未开放", toastText());
	}
}
