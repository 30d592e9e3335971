/*
 * Runs on the manager's handler after an LE scan finds a matching device. It stops scanning, sets
 * state to 1 so the pending ScanTimeoutTask reports no failure, and records the address. It then
 * connects through the service if one is held; otherwise it binds the service, and
 * LeServiceConnection connects once binding completes.
 */
package com.bratevel.health.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.bratevel.health.bp.manager.service.BluetoothLeService;

/**
 * 连接服务
 */
final class DeviceFoundTask implements Runnable {
	private final LeScanListener owner;
	private final BluetoothDevice device;

	DeviceFoundTask(LeScanListener scanListener, BluetoothDevice device) {
		this.owner = scanListener;
		this.device = device;
	}

	public final void run() {
		owner.owner.setScanEnabled(false);
		owner.owner.state = 1;

		owner.owner.deviceAddress = device.getAddress();
		if (owner.owner.leService != null) {
			owner.owner.leService.connect(owner.owner.deviceAddress, owner.owner.analysisData);
		} else if (owner.owner.leService == null) {
			Intent intent = new Intent(owner.owner.context, BluetoothLeService.class);
			owner.owner.context.bindService(intent, owner.owner.serviceConnection, Context.BIND_AUTO_CREATE);
			owner.owner.bound = true;
		}
	}
}
