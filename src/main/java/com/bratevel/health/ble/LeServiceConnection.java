/*
 * Finishes the bind started by DeviceFoundTask. Once connected, it stores and initializes the
 * service, then connects to the address DeviceFoundTask recorded, passing the manager's callback.
 * Losing the service only clears the reference, so the next found device binds again.
 */
package com.bratevel.health.ble;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bratevel.health.bp.manager.service.BleServiceBinder;
import com.bratevel.health.bp.manager.service.BluetoothLeService;

final class LeServiceConnection implements ServiceConnection {
	private final LeServiceManager owner;

	LeServiceConnection(LeServiceManager leManager) {
		owner = leManager;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast requires the binder to be a BleServiceBinder.
		owner.leService = ((BleServiceBinder) binder).getService();
		owner.leService.initialize();
		// 开始连接
		if (owner.leService != null) {
			owner.leService.connect(owner.deviceAddress, owner.analysisData);
		} else if (owner.leService == null) {
			Intent intent = new Intent(owner.context, BluetoothLeService.class);
			owner.context.bindService(intent, owner.serviceConnection, Context.BIND_AUTO_CREATE);
			owner.bound = true;
		}
	}

	public final void onServiceDisconnected(ComponentName name) {
		owner.leService = null;
	}
}
