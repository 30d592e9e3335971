/*
 * Drives ProxyBleManager under Robolectric and checks what it reports. measuresWithCuff binds a
 * real BluetoothLeService, lets a FakeCuff advertise, and reads the replies recorded by
 * BleDataAnalyzerTest.Replies in order through connection, commands, a reset and a second
 * connection. classicScanStopsWhenAsked checks that the scan flag drives discovery on the default
 * adapter. Each next() takes the following reply, so every assertion relies on the ones before it.
 */
package com.bratevel.health.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.bratevel.health.bp.manager.service.BluetoothLeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProxyBleManagerTest {
	@Test
	public void measuresWithCuff() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		// Without this binding, a bindService call for the service's component would reach no
		// binder, and the manager would have no service to work through.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(null));
		FakeCuff cuff = new FakeCuff("00:15:83:00:12:34", 128, 84, 72);
		BleDataAnalyzerTest.Replies replies = new BleDataAnalyzerTest.Replies();
		ProxyBleManager manager = new ProxyBleManager(app, replies);

		manager.scanLeDevice(true);
		cuff.advertise();
		// Runs the callbacks posted by the scan and the advertisement; the two state replies exist
		// only after this.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("state 3", replies.next());
		assertEquals("state 4", replies.next());

		// There is no idling between commands, so each reply must already be recorded when its
		// send call returns.
		manager.sendDeviceCmd();
		assertEquals("device 01234567", replies.next());
		manager.sendStartMeasure();
		assertEquals("start true", replies.next());
		manager.sendResultCmd();
		assertEquals("pressure 158", replies.next());
		// Sent twice, the result command is answered first with a pressure reply and then with the
		// values given to FakeCuff.
		manager.sendResultCmd();
		assertEquals("result 128/84/72", replies.next());

		// Found again after a reset: the first connection's GATT client is released.
		BluetoothGatt first = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:15:83:00:12:34")).getBluetoothGatts().get(0);
		manager.stopConnet();
		assertEquals("state 0", replies.next());
		manager.scanLeDevice(true);
		cuff.advertise();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("state 3", replies.next());
		assertTrue(shadowOf(first).isClosed());
	}

	@Test
	public void classicScanStopsWhenAsked() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		ProxyBleManager manager = new ProxyBleManager(RuntimeEnvironment.getApplication(), new BleDataAnalyzerTest.Replies());

		// Here only the adapter is enabled and no BLE feature is declared, and discovery is
		// expected to follow the scan flag both ways.
		manager.scanLeDevice(true);
		assertTrue(adapter.isDiscovering());
		manager.scanLeDevice(false);
		assertFalse(adapter.isDiscovering());
	}
}
