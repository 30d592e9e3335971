package com.bratevel.health.bp.manager.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bratevel.health.ble.BleDataAnalyzer;
import com.bratevel.health.ble.ProxyBleManager.IAnalysisData;

import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */

public class BluetoothLeService extends Service {

	void setConnectionState(int connectionState) {
		this.connectionState = connectionState;
	}

	/**
	 * Synchronized so that state reports from GattCallback reach the analyzer one at a time.
	 */
	synchronized void updateState(int state) {
		this.dataAnalyzer.onStateChanged(state);
	}

	final static String TAG = BluetoothLeService.class.getSimpleName();

	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private String deviceAddress;
	BluetoothGatt bluetoothGatt;
	int connectionState = STATE_DISCONNECTED;
	private BluetoothGattService gattService;
	private BluetoothGattCharacteristic txCharacteristic;
	private BluetoothGattCharacteristic rxCharacteristic;
	private static final int STATE_DISCONNECTED = 0;
	BleDataAnalyzer dataAnalyzer = new BleDataAnalyzer();
	private final BluetoothGattCallback gattCallback = new GattCallback(this);
	private final IBinder binder = new BleServiceBinder(this);

	/**
	 * Must succeed before connect(), which refuses while bluetoothAdapter is null. Returns false
	 * if the device has no Bluetooth manager or adapter.
	 */
	public final boolean initialize() {
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

			if (bluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();

		if (bluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 *
	 * @param address the device address of the destination device.
	 * @return Return true if the connection is initiated successfully. The
	 * connection result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 * callback.
	 */
	public final boolean connect(String address, IAnalysisData analysisData) {
		// Requires a successful initialize() and a non-null address.
		if (bluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		dataAnalyzer.setAnalysisData(null);
		dataAnalyzer.setAnalysisData(analysisData);

		final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// A GATT client left from an earlier connection is released, and the service is looked
		// up anew on the new one.
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
		}
		gattService = null;
		// autoConnect false makes a direct attempt. The outcome arrives later in
		// GattCallback.onConnectionStateChange.
		bluetoothGatt = device.connectGatt(this, false, gattCallback);
		Log.d(TAG, "Trying to create a new connection.");
		deviceAddress = address;
		connectionState = BluetoothProfile.STATE_CONNECTING;
		return true;
	}

	/**
	 * Requires an earlier connect(), since ensureService() dereferences bluetoothGatt. Each
	 * completed write triggers a read of rxCharacteristic from GattCallback.
	 */
	public final boolean writeData(byte[] data) {
		ensureService();
		if (gattService == null || txCharacteristic == null) return false;
		txCharacteristic.setValue(data);
		return bluetoothGatt.writeCharacteristic(txCharacteristic);
	}

	/**
	 * Disconnects an existing connection or cancel a pending connection. The
	 * disconnection result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 * callback.
	 */
	public final void disconnect() {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		bluetoothGatt.disconnect();
	}

	/**
	 * The service and characteristics are looked up once per connection and cached. Until the
	 * service is discovered the lookup yields null, and it is repeated on the next call.
	 */
	public final void ensureService() {
		if (gattService != null) {
			return;
		}
		gattService = bluetoothGatt.getService(UUID.fromString("00001810-0000-1000-8000-00805f9b34fb"));
		Log.e("mg", "service:  " + gattService);
		if (gattService != null) {
			rxCharacteristic = this.gattService.getCharacteristic(UUID.fromString("00002a51-0000-1000-8000-00805f9b34fb"));
			txCharacteristic = this.gattService.getCharacteristic(UUID.fromString("00002a50-0000-1000-8000-00805f9b34fb"));
		}
	}

	/**
	 * Does no lookup of its own, so it returns false until ensureService() has found the service.
	 */
	public final boolean readData() {
		if (gattService == null || rxCharacteristic == null) return false;
		return bluetoothGatt.readCharacteristic(rxCharacteristic);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Closing releases the GATT client. A later connect() creates a new one.
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
		return super.onUnbind(intent);
	}
}
