package com.bratevel.health.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the LE scan that waited for the radio, once the radio reports that it is on.
 */
final class AdapterOnReceiver extends BroadcastReceiver {
	private final LeServiceManager owner;

	AdapterOnReceiver(LeServiceManager leManager) {
		owner = leManager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Any state but on is ignored and the receiver stays registered. Once on, it removes
		// itself before scanning, so the scan starts only once.
		if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
			owner.context.unregisterReceiver(this);
			owner.adapterOnReceiver = null;
			owner.adapter.startLeScan(owner.scanCallback);
		}
	}
}
