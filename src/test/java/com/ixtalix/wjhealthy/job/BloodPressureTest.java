/*
 * Runs the blood-pressure measurement path with a simulated BLE cuff. BodyQuality opens
 * BodyEquipmentMumu, which scans, connects and measures, then passes the reading to
 * BodyResultBloodPressure, whose save returns to BodyQuality with the value. The tests that
 * connect declare BLE support and register BluetoothLeService's binder so that the screen's
 * bindService reaches a real service. The main looper is advanced by hand past the screen's scan
 * delay and timeout, because Robolectric's clock does not move on its own. Other tests cover an
 * adapter that is off until a state broadcast, leaving right after opening, and a scan that finds
 * nothing.
 */
package com.ixtalix.wjhealthy.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.bratevel.health.ble.FakeCuff;
import com.bratevel.health.bp.manager.service.BluetoothLeService;
import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.health.BodyEquipmentMumu;
import com.ixtalix.wjhealthy.activity.health.BodyQuality;
import com.ixtalix.wjhealthy.activity.health.BodyResultBloodPressure;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;

/**
 * J30: measure the blood pressure with the BLE cuff. Nothing in the app opens 体征数据 (BodyQuality),
 * so it is opened as its missing opener would.
 */
public class BloodPressureTest extends AppTest {

	@Test
	public void theCuffsReadingIsShownAndKept() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric reports no BLE feature unless told; it is declared here for the screen to
		// find.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		// Robolectric does not start services on bindService; mapping the component to this
		// service's own binder makes the screen's bind connect to this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(null));
		// The 128 and 84 given here reappear below as the measured reading.
		FakeCuff cuff = new FakeCuff("00:15:83:00:12:34", 128, 84, 72);

		Activity quality = Robolectric.buildActivity(BodyQuality.class).setup().get();
		quality.findViewById(R.id.btn_blood_pressure_start).performClick();
		final Activity mumu = next(quality);
		assertTrue(mumu instanceof BodyEquipmentMumu);
		// The scan starts 200 ms after the screen opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The cuff advertises only once the scan is running.
		cuff.advertise();
		final TextView status = (TextView) mumu.findViewById(R.id.tv_status);
		waitFor(() -> "设备已连接".equals(status.getText().toString()));
		// The scan's 10 s timeout still fires after the connection; it leaves the screen connected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("设备已连接", status.getText().toString());

		Button start = (Button) mumu.findViewById(R.id.btn_start);
		start.performClick();
		// While it measures, the button reads 停止; it is back to 开始 once the result screen has been
		// started.
		assertEquals("停止", start.getText().toString());
		Activity result = next(mumu);
		assertTrue(result instanceof BodyResultBloodPressure);
		assertTrue(texts(result).containsAll(java.util.Arrays.asList("测量结果", "128", "84")));
		assertTrue(((TextView) result.findViewById(R.id.tv_blood_tips)).getText().toString().contains("保持有规律的体力活动"));
		assertEquals("开始", start.getText().toString());
		mumu.finish();

		result.findViewById(R.id.btn_savemeasure).performClick();
		Activity saved = next(result);
		assertTrue(saved instanceof BodyQuality);
		// The saved values come back as floats, hence 128.0 / 84.0.
		assertEquals("128.0 / 84.0mmHg", ((TextView) saved.findViewById(R.id.tv_blood_pressure_data)).getText().toString());
	}

	@Test
	@Config(shadows = TurningOnAdapter.class)
	public void theRadioIsTurnedOnForTheScan() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(null));
		FakeCuff cuff = new FakeCuff("00:15:83:00:12:34", 128, 84, 72);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Scanning not always available, plus the adapter off, means the radio is truly down, so
		// the screen has to ask to enable it.
		shadowOf(adapter).setBleScanAlwaysAvailable(false);
		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);

		Activity quality = Robolectric.buildActivity(BodyQuality.class).setup().get();
		quality.findViewById(R.id.btn_blood_pressure_start).performClick();
		Activity mumu = next(quality);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The radio comes on a moment after the screen asked for it.
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		// Robolectric's setState sends no broadcast, so ACTION_STATE_CHANGED is sent by hand and
		// the looper idled to deliver it.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		shadowOf(Looper.getMainLooper()).idle();
		cuff.advertise();
		final TextView status = (TextView) mumu.findViewById(R.id.tv_status);
		waitFor(() -> "设备已连接".equals(status.getText().toString()));
	}

	@Test
	public void backRightAfterOpeningClosesTheScreen() throws Exception {
		// Opened directly, without BodyQuality, because only its delayed startup matters here.
		Activity mumu = Robolectric.buildActivity(BodyEquipmentMumu.class).setup().get();
		// Within the 100 ms before the screen registers its receiver, which it then leaves alone.
		mumu.onBackPressed();
		assertTrue(mumu.isFinishing());
		// Receiver count taken right after finishing; 300 ms later it must not have grown, so the
		// delayed registration is skipped once the screen is finishing.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
	}

	@Test
	public void noCuffInReachIsToldAfterTheScansTimeout() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		Activity quality = Robolectric.buildActivity(BodyQuality.class).setup().get();
		quality.findViewById(R.id.btn_blood_pressure_start).performClick();
		Activity mumu = next(quality);
		// The scan starts 200 ms after the screen opens and gives up 10 s later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10300));
		final TextView status = (TextView) mumu.findViewById(R.id.tv_status);
		waitFor(() -> "没有找到设备".equals(status.getText().toString()));
	}

	/** A phone's radio: enable() only starts turning it on. */
	@Implements(BluetoothAdapter.class)
	public static class TurningOnAdapter extends ShadowBluetoothAdapter {
		@Implementation
		protected boolean enable() {
			// Moves only to STATE_TURNING_ON; the test sets STATE_ON itself later, so the screen
			// must wait for the state broadcast instead of reading the state right after enable().
			setState(BluetoothAdapter.STATE_TURNING_ON);
			return true;
		}
	}
}
