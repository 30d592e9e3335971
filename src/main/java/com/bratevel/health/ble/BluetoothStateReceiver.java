/*
 * Drives the classic Bluetooth connection from system broadcasts by reading and writing the owning
 * manager's package-private fields. State 0 means searching or idle, and 1 means a session has
 * been started. While still at 0, discovery restarts after each finished round, and once the
 * retries run out it reports connect state 5 to the callback. A found device that matches one of
 * three name or address rules gets a BpMeasureSession and moves state to 1. Unbonding, or the
 * adapter turning off, brings state back to 0 and releases the session.
 */
package com.bratevel.health.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratevel.health.bp.manager.service.BpMeasureSession;

/**
 * 蓝牙状态监听器
 */
final class BluetoothStateReceiver extends BroadcastReceiver {
	private final ClassicBluetoothManager owner;

	BluetoothStateReceiver(ClassicBluetoothManager classicBluetoothManager) {
		this.owner = classicBluetoothManager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The retry count goes 0, 1, 2, 3 over three restarts, and on the fourth finished round
		// without a connection, 3 > 2 reports state 5.
		int nbrRetries = 2;

		Log.e("mg", "actionL " + action);
		if (action == null) {
			return;
		}

		if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
			// A connected state or a missing callback resets the count, so the next failed search
			// starts from zero.
			if (this.owner.state == 0 && this.owner.analysisData != null) {
				if (this.owner.retryCount > nbrRetries) {
					this.owner.retryCount = 0;
					this.owner.analysisData.getConnetState(5);
				} else {
					this.owner.retryCount++;
					this.owner.setScanEnabled(true);
				}
			} else {
				this.owner.retryCount = 0;
			}
		} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			if (state == BluetoothAdapter.STATE_ON) {
				// Discovery starts whenever the radio comes on and no discovery is running, even
				// if no scan was requested.
				if (!this.owner.adapter.isDiscovering()) {
					this.owner.state = 0;
					this.owner.adapter.startDiscovery();
				}
			} else if (this.owner.state == 1) {
				// Only a turning-off event clears a connected session; other adapter states leave
				// it alone.
				if (state == BluetoothAdapter.STATE_TURNING_OFF) {
					this.owner.state = 0;
					this.owner.releaseSession();
					this.owner.targetDevice = null;
				}

			}
		} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Events for other devices are ignored, with devices compared by address.
			if ((this.owner.targetDevice != null) && (device.getAddress().equals(this.owner.targetDevice.getAddress()))) {
				switch (device.getBondState()) {
				case BluetoothDevice.BOND_NONE:
					this.owner.state = 0;
					this.owner.releaseSession();
					this.owner.targetDevice = null;
					break;
				default:
					break;
				}
			}

		} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String name = device.getName();
			String address = device.getAddress();

			Log.e("mg", "ACTION_FOUND:  " + name);
			// Found events are ignored while a session is running. The three matching rules below
			// create the session on first use and reuse it after that.
			if (this.owner.state != 1) {
				if ((name != null) && name.startsWith("MUMU-BP")) {
					if (this.owner.state == 0) {
						this.owner.targetDevice = device;
						// releaseSession closes this session and sets it to null, so the next
						// match creates a new one.
						if (this.owner.session == null)
							this.owner.session = new BpMeasureSession(owner.analysisData);
						this.owner.session.setRunning(true);
						this.owner.session.connect(device);
						this.owner.state = 1;
					}
				} else if (((name == null) && (address != null) && (address.startsWith("00:0E:EA"))) || ((name != null) && (address != null) && (name.equals(address)) && (address.startsWith("00:0E:EA")))) {
					if (this.owner.state == 0) {
						this.owner.targetDevice = device;
						if (this.owner.session == null)
							this.owner.session = new BpMeasureSession(owner.analysisData);
						this.owner.session.setRunning(true);
						this.owner.session.connect(device);
						this.owner.state = 1;
					}
				} else if ((address != null) && (address.startsWith("98:D3:31"))) {
					if (this.owner.state == 0) {
						this.owner.targetDevice = device;
						if (this.owner.session == null)
							this.owner.session = new BpMeasureSession(owner.analysisData);
						this.owner.session.setRunning(true);
						this.owner.session.connect(device);
						this.owner.state = 1;
					}
				}
			}
		} else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			Log.e("mg", "ACTION_NAME_CHANGED:  " + device.getName());
		}
	}
}
