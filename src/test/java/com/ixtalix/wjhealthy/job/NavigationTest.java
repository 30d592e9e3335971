package com.ixtalix.wjhealthy.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;
import com.ixtalix.wjhealthy.activity.common.ActNavigation;
import com.ixtalix.wjhealthy.activity.discover.GuideHospitalList;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** J29: Discover → 导医 → the clinic → the route on the map, by car, on foot and by bus. */
public class NavigationTest extends AppTest {

	@Test
	public void theRouteToTheClinicIsPlannedFromTheFix() throws Exception {
		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		index.findViewById(R.id.third).performClick();
		// Runs the queued main-thread work so the Discover tab's content exists before its 导医
		// entry is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		index.findViewById(R.id.ll_guide).performClick();
		Activity guide = next(index);
		assertTrue(guide instanceof GuideHospitalList);
		ListView hospitals = (ListView) guide.findViewById(R.id.list_view);
		// The first hospital in the list. The destination name and coordinates expected below
		// belong to it.
		shadowOf(hospitals).performItemClick(0);
		Activity map = next(guide);
		assertTrue(map instanceof ActNavigation);

		// The first fix plans the drive from here (the stand-in's fix) to the clinic.
		final BaiduMap baidu = ((MapView) map.findViewById(R.id.map_view)).getMap();
		// A planned route leaves two overlays on the map. Each mode below replaces them, so the
		// count stays at two.
		waitFor(() -> overlays(baidu).size() == 2);
		assertTrue(texts(map).contains("自驾线路"));
		map.findViewById(R.id.route).performClick();
		PopupWindow steps = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("示例诊所", ((TextView) steps.getContentView().findViewById(R.id.hotelName)).getText().toString());
		ListView lines = (ListView) steps.getContentView().findViewById(R.id.route_list);
		// Coordinates print with five decimals: the fix's 30.657 reads 30.65700, and the clinic's
		// 30.6442 reads 30.64420.
		assertEquals("从(30.65700, 104.06600)出发", lines.getAdapter().getItem(0));
		assertEquals("到达(30.64420, 104.07638)", lines.getAdapter().getItem(1));
		steps.dismiss();

		map.findViewById(R.id.walking).performClick();
		waitFor(() -> texts(map).contains("步行线路") && overlays(baidu).size() == 2);
		// The bus route needs the city; its steps open by themselves.
		map.findViewById(R.id.bus).performClick();
		// The bus steps open a popup of their own. A latest popup that differs from the drive's
		// shows a new one opened.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != steps);
		assertTrue(texts(map).contains("公交线路"));
		assertEquals(2, overlays(baidu).size());

		// There is no Baidu Maps app to hand the navigation to.
		((TopBar) map.findViewById(R.id.titlebar)).getRightTextView().performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", shadowOf(ask).getMessage().toString());
		// 确认 tries the hand-off again; it fails the same way and the map stays.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(map).contains("公交线路"));
	}

	@Test
	public void routesAskedForBeforeTheFirstFixAreRefused() throws Exception {
		// A fix from an earlier visit to the map is still kept.
		Consts.latitude = 30.657;
		Intent clinic = new Intent(RuntimeEnvironment.getApplication(), ActNavigation.class).putExtra("desLatitude", 30.6442)
				.putExtra("desLongitude", 104.07638).putExtra("desName", "示例诊所");
		// The screen is not made visible yet, so no fix has come. The kept Consts.latitude alone
		// does not count as a fix.
		ActivityController<ActNavigation> screen = Robolectric.buildActivity(ActNavigation.class, clinic).create().start().resume();
		Activity map = screen.get();
		for (int button : new int[] {R.id.driver, R.id.walking, R.id.bus}) {
			map.findViewById(button).performClick();
			assertEquals("对不起，定位失败", ShadowToast.getTextOfLatestToast());
			// Clears the toast, so each button is checked against its own refusal and not the one
			// before.
			ShadowToast.reset();
		}
		((TopBar) map.findViewById(R.id.titlebar)).getRightTextView().performClick();
		assertEquals("对不起，定位失败", ShadowToast.getTextOfLatestToast());

		// The first fix then plans the drive.
		screen.visible();
		final BaiduMap baidu = ((MapView) map.findViewById(R.id.map_view)).getMap();
		waitFor(() -> overlays(baidu).size() == 2 && texts(map).contains("自驾线路"));
	}

	static List<?> overlays(BaiduMap map) {
		// Reads the map's private "overlays" field by name. Renaming that field breaks every
		// overlay count here.
		return ReflectionHelpers.getField(map, "overlays");
	}
}
