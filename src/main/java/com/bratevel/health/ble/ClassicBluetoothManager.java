/*
 * Holds the classic Bluetooth path's state: the adapter, the device chosen by
 * BluetoothStateReceiver, and the BpMeasureSession that talks to it. The receiver made in the
 * constructor changes state, retryCount, targetDevice and session directly, which is why those
 * fields are package-private. init must run first, because setScanEnabled needs adapter and
 * registerReceiver needs context. enabledByUs records that a scan request turned the radio on, and
 * close turns it off only in that case.
 */
package com.bratevel.health.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.bratevel.health.bp.manager.service.BpMeasureSession;

/**
 * Bluetooth BP Event Manager
 */
public final class ClassicBluetoothManager {
	/** interface to send analysis message */
	ProxyBleManager.IAnalysisData analysisData;

	Context context;

	/** bluetooth session */
	BpMeasureSession session;

	BluetoothAdapter adapter;
	BluetoothDevice targetDevice;

	private boolean enabledByUs;

	private IntentFilter filter;

	/**
	 * Counts finished discovery rounds that ended without a connection.
	 */
	int retryCount;

	/**
	 * 0 while searching or idle, and 1 once a device was matched and its session started.
	 */
	int state;
	private BroadcastReceiver receiver;

	public ClassicBluetoothManager() {
		this.adapter = null;
		this.session = null;
		this.enabledByUs = false;
		this.state = 0;
		this.retryCount = 0;
		this.receiver = new BluetoothStateReceiver(this);
	}

	/** 停止扫描数据 */
	public final void stopScan() {
		// Only marks the session not running, leaving discovery and the connection as they are.
		if (this.session != null) {
			this.session.setRunning(false);
		}
	}

	public final void init(Context context, final ProxyBleManager.IAnalysisData analysisData) {
		this.context = context;
		this.analysisData = analysisData;
		this.adapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * 设置扫描
	 * 
	 * @param isScan
	 */
	public final void setScanEnabled(boolean isScan) {
		if (this.adapter == null)
			return;

		if (!isScan && this.adapter.isDiscovering()) {
			this.adapter.cancelDiscovery();
		}
		// check is open the bluetooth; only a scan request turns the radio on or starts discovery
		if (isScan && this.adapter.getState() == BluetoothAdapter.STATE_OFF) {
			// enable only begins turning the radio on. Discovery then starts from the STATE_ON
			// broadcast, but only if the receiver is registered.
			this.adapter.enable();
			this.enabledByUs = true;
		} else if (isScan && this.state == 0) {
			if (!this.adapter.isDiscovering()) {
				this.adapter.startDiscovery();
			}
		}
		Log.e("mg", "scanLeDevice:  " + this.adapter.isDiscovering());
	}

	/**
	 * 发送数据
	 * 
	 * @param buffer
	 * @param len
	 */
	public final void sendData(byte[] buffer, int len) {
		if (this.session != null) {
			// Writes only when the session state is 3 and the length is positive, and anything
			// else is dropped without notice.
			synchronized (this.session) {
				if (this.session.getState() == 3 && len > 0) {
					this.session.write(buffer, len);
				}
			}
		}
	}

	/**
	 * 注册广播接收器
	 */
	public final void registerReceiver() {
		// The filter is built once and reused on each later registration.
		if (this.filter == null) {
			this.filter = new IntentFilter();
			this.filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
			this.filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
			this.filter.addAction("android.bluetooth.device.action.FOUND");
			this.filter.addAction("android.bluetooth.device.action.NAME_CHANGED");
			this.filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
			this.filter.addAction("android.bluetooth.device.action.NAME_CHANGED");
		}
		context.registerReceiver(this.receiver, this.filter);
		Log.e("mg", "===>registerReceiver");
	}

	/**
	 * 解除广播器
	 */
	public final void unregisterReceiver() {
		context.unregisterReceiver(this.receiver);
		Log.e("mg", "===>unRegisterReceiver");
	}

	/**
	 * 关闭测量服务
	 */
	public final void releaseSession() {
		if (this.session != null) {
			synchronized (this.session) {
				this.session.close();
				this.session = null;
			}
		}
		// state returns to 0 even when there is no session, so discovery can match a device again.
		this.state = 0;
	}

	/**
	 * 关闭蓝牙服务
	 */
	public final void close() {
		releaseSession();
		if (this.adapter != null && this.adapter.isDiscovering()) {
			this.adapter.cancelDiscovery();
		}
		if (this.enabledByUs && this.adapter != null) {
			this.adapter.disable();
		}

		// With adapter null, setScanEnabled returns early until init runs again.
		this.adapter = null;
	}
}
