/*
 * Runs a classic Bluetooth RFCOMM session to one device over the serial port profile UUID.
 * connect() starts a ConnectThread, and if that attempt succeeds it calls connected(), which
 * starts a ConnectedThread that reads frames into dataAnalyzer. connect(), connected() and close()
 * each cancel and drop both threads first, so the session holds at most one of each. Each state
 * change is reported to dataAnalyzer before it is stored, and the worker threads change state only
 * under the session lock.
 */
package com.bratevel.health.bp.manager.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import com.bratevel.health.ble.BleDataAnalyzer;
import com.bratevel.health.ble.ProxyBleManager.IAnalysisData;

import java.util.UUID;

public final class BpMeasureSession {
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	ConnectThread connectThread;
	ConnectedThread connectedThread;
	BleDataAnalyzer dataAnalyzer = new BleDataAnalyzer();
	/**
	 * new Handler() binds to the Looper of the thread that builds the session, so that thread
	 * needs a Looper, and DelayedStateTask runs on it.
	 */
	private Handler handler = new Handler();
	boolean autoReconnect = true;
	int reconnectCount = 0;

	public BpMeasureSession(IAnalysisData dataHandler) {
		this.dataAnalyzer.setAnalysisData(dataHandler);
	}

	final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	private int state = 0;
	synchronized void setState(int state) {
		dataAnalyzer.onStateChanged(state);
		this.state = state;
		if (state == 3) {
			handler.postDelayed(new DelayedStateTask(this), 200L);
		}
	}

	final synchronized void connectionLost() {
		setState(1);
	}

	public final synchronized int getState() {
		return state;
	}

	public final synchronized void connect(BluetoothDevice device) {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}

		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}

		connectThread = new ConnectThread(this, device);
		connectThread.start();
		setState(2);
	}

	public final synchronized void connected(BluetoothSocket socket) {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}

		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}

		connectedThread = new ConnectedThread(this, socket);
		connectedThread.start();
		Log.e("mg", "blu....  conected...");
		setState(3);
	}


	public final void setRunning(boolean running) {
		this.autoReconnect = running;
		// With true, failed attempts 1 to 100 retry and the 101st reports the loss. With false,
		// retries stop both through the flag and through the count of 100.
		if (autoReconnect) this.reconnectCount = 0;
		else this.reconnectCount = 100;
	}

	public final void write(byte[] out, int len) {
		ConnectedThread r;
		// The thread reference is taken under the lock, but the blocking write runs outside it. A
		// slow write therefore does not hold up connect() or close().
		synchronized (this) {
			// Bytes are dropped without error unless connected() has set state 3.
			if (state != 3)
				return;
			r = this.connectedThread;
		}
		r.write(out, len);
	}

	public final synchronized void close() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}

		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}

		setState(0);
	}

}
