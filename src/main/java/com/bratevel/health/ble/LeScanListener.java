/*
 * For scanned devices whose name starts with the fixed prefix, posts a DeviceFoundTask to the
 * manager's handler instead of acting inside the scan callback.
 */
package com.bratevel.health.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

final class LeScanListener implements BluetoothAdapter.LeScanCallback {
	final LeServiceManager owner;

	LeScanListener(LeServiceManager leManager) {
		owner = leManager;
	}

	public final void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {

		String name = device.getName();
		// Devices with no name never match.
		if (name != null && name.startsWith("MUMU-BLE-BP")) {
			owner.handler.post(new DeviceFoundTask(this, device));
		}

	}
}
