package com.bratevel.health.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;

import com.bratevel.health.bp.manager.service.BluetoothLeService;

/**
 * Bluetooth LE Event Manager
 */
public final class LeServiceManager {
	/** interface to send analysis message */
	ProxyBleManager.IAnalysisData analysisData;
	/** service binder */
	final ServiceConnection serviceConnection;

	Context context;

	BluetoothLeService leService;

	/** whether the service has been bound */
	boolean bound;
	/** scan state */
	int state;
	/** device address */
	String deviceAddress;

	BluetoothAdapter adapter;
	private boolean adapterEnabledByUs;
	/** LE scan callback */
	BluetoothAdapter.LeScanCallback scanCallback;
	/** while the radio turned on for a scan is still coming up, starts the scan once it is on */
	BroadcastReceiver adapterOnReceiver;
	/** scan Timeout Handler */
	Handler handler;

	/**
	 * The scan callback and timeout handler are created once here, so starting and stopping a scan
	 * always pass the same callback object.
	 */
	public LeServiceManager() {
		adapterEnabledByUs = false;
		state = 0;
		bound = false;
		serviceConnection = new LeServiceConnection(this);
		scanCallback = new LeScanListener(this);
		handler = new ConnectHandler(this);
	}

	/** 服务断开 */
	public final void unbind() {
		// Exceptions from unbindService are printed and swallowed, so leService is always cleared
		// even if unbinding fails.
		try {
			if (bound) {
				context.unbindService(serviceConnection);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		leService = null;
	}

	public final void init(Context context, ProxyBleManager.IAnalysisData analysisData) {
		this.context = context;
		this.analysisData = analysisData;
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = bluetoothManager.getAdapter();
	}

	/**
	 * 初始化蓝牙设配器并扫描指定的蓝牙血压计
	 * 
	 * @param enabled
	 */
	public final void setScanEnabled(boolean enabled) {
		// Without an adapter, scanning is a silent no-op; init must run first or this is always
		// null.
		if (adapter == null) {
			return;
		}

		// The flag makes close() turn the radio off again only
		// if this manager turned it on. enable() only starts turning the radio on, so a scan
		// waits for it to report STATE_ON.
		if (adapter.getState() == BluetoothAdapter.STATE_OFF) { // 若不是开启状态就打开
			if (enabled && adapterOnReceiver == null) {
				adapterOnReceiver = new AdapterOnReceiver(this);
				context.registerReceiver(adapterOnReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
			}
			adapter.enable();
			adapterEnabledByUs = true;
		}

		// Each start posts a new timeout task; repeated starts within ten seconds leave several
		// pending timeouts, and each of them stops the scan.
		if (enabled) {
			state = 0;
			// 10秒后扫描超时
			handler.postDelayed(new ScanTimeoutTask(this), 10 * 1000);
			if (adapterOnReceiver == null) {
				adapter.startLeScan(this.scanCallback);
			}
		} else {
			adapter.stopLeScan(this.scanCallback);
			if (adapterOnReceiver != null) {
				context.unregisterReceiver(adapterOnReceiver);
				adapterOnReceiver = null;
			}
		}
	}

	/**
	 * 发送数据
	 * 
	 * @param byteData
	 */
	public final void send(byte[] byteData) {
		if (leService != null) {
			leService.writeData(byteData);
		}
	}

	/**
	 * Locks on the service object itself, so it serialises only with other code that synchronizes
	 * on the same instance.
	 */
	public final void clearData() {
		if (leService != null) {
			synchronized (leService) {
				leService.disconnect();
			}
		}

	}

	/**
	 * 发送命令
	 * 
	 * @param command
	 *            发送的命令
	 */
	public final boolean sendCommand(byte[] command) {
		// Returns false when no service is connected, so callers can tell an unsent command apart
		// from a sent one.
		return leService == null ? false : leService.writeData(command);
	}

	/**
	 * Order matters: disconnect first, then stop scanning, then disable the adapter only if it was
	 * enabled here; afterwards the adapter is null and scan calls do nothing until init runs
	 * again.
	 */
	public final void close() {
		clearData();
		if (adapter != null) {
			setScanEnabled(false);
		}
		if (adapterEnabledByUs && adapter != null) {
			adapter.disable();
		}
		adapter = null;
	}
}
