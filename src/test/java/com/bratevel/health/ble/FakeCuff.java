// Stands in for the blood-pressure cuff, a device: plays it against Robolectric's Bluetooth shadows.
package com.bratevel.health.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stands in for the blood-pressure cuff ("MUMU-BLE-BP…", GATT service 0x1810, write 0x2A50, read
 * 0x2A51), played against Robolectric's Bluetooth shadows. It answers each command with a reply
 * frame (see BleDataAnalyzer): after start, the first poll reads a cuff pressure and the next one the
 * result it was given.
 */
public final class FakeCuff extends BluetoothGattCallback implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
	private static final int TIME = 0x5F3C2A10;
	private final BluetoothDevice device;
	private final int sbp, dbp, pulse;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BluetoothGattCharacteristic rx = characteristic(0x2A51, BluetoothGattCharacteristic.PROPERTY_READ);
	private BluetoothGattCallback app;
	/** polls answered since start; -1 while not measuring */
	private int polls = -1;

	public FakeCuff(String address, int sbp, int dbp, int pulse) {
		this.sbp = sbp;
		this.dbp = dbp;
		this.pulse = pulse;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName("MUMU-BLE-BP01");
		shadowOf(device).setGattConnectionInterceptor(this);
	}

	/** Every LE scan running now finds the cuff. */
	public void advertise() {
		// Copied so a callback that stops its scan cannot disturb the loop.
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
			scan.onLeScan(device, -60, new byte[0]);
		}
	}

	/** Offers the service and comes up once connectGatt has returned; the app's callback is served through this one. */
	@Override
	public void onNewGattConnection(final BluetoothGatt gatt) {
		BluetoothGattService service = new BluetoothGattService(uuid(0x1810), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(characteristic(0x2A50, BluetoothGattCharacteristic.PROPERTY_WRITE));
		service.addCharacteristic(rx);
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		shadow.addDiscoverableService(service);
		app = shadow.getGattCallback();
		// The callback is swapped so every write passes through answer before the app hears of it.
		shadow.setGattCallback(this);
		// Posted so connect runs only after connectGatt has returned its gatt to the app.
		handler.post(gatt::connect);
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		app.onConnectionStateChange(gatt, status, newState);
	}

	@Override
	public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
		handler.post(() -> app.onServicesDiscovered(gatt, status));
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		app.onCharacteristicRead(gatt, characteristic, status);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// The reply is in place before the app learns the write finished, so a read right after it
		// gets the reply.
		rx.setValue(answer(characteristic.getValue()));
		app.onCharacteristicWrite(gatt, characteristic, status);
	}

	private byte[] answer(byte[] command) {
		// command[1] is the command byte, after the leading FA.
		switch (command[1]) {
		case 0x01:
			polls = 0;
			return frame(0x01, 1);
		case 0x02:
			polls = -1;
			return frame(0x02, 1);
		case 0x06:
			return frame(0x06, 0x01, 0x23, 0x45, 0x67);
		case 0x21:
			return frame(0x21, TIME >> 24, TIME >> 16, TIME >> 8, TIME);
		case 0x07:
			// Rebuilds the big-endian int in bytes 2-5. The top byte needs no mask since << 24
			// drops the sign bits. Answers 1 only if it equals TIME.
			return frame(0x07, (command[2] << 24 | (command[3] & 0xFF) << 16 | (command[4] & 0xFF) << 8 | (command[5] & 0xFF)) == TIME ? 1 : 0);
		}
		// Any other command is answered with a 0x20 frame chosen by command[2] and whether a
		// measurement is running.
		if (command[2] == 0) {
			return frame(0x20, 0, 90);
		}
		if (polls < 0) {
			// Not measuring: the pressure reads 0.
			return frame(0x20, 1, 0, 0);
		}
		if (polls++ == 0) {
			// The first poll after start reads sbp + 30: sbp 128 gives 158, bytes 00 9E.
			return frame(0x20, 1, (sbp + 30) >> 8, sbp + 30);
		}
		polls = -1;
		// The second poll gives the result as three big-endian words, and the measurement ends.
		return frame(0x20, 2, sbp >> 8, sbp, dbp >> 8, dbp, pulse >> 8, pulse);
	}

	private static byte[] frame(int... body) {
		byte[] frame = new byte[body.length + 3];
		int sum = 0xFA;
		frame[0] = (byte) 0xFA;
		for (int i = 0; i < body.length; i++) {
			// The cast keeps the low 8 bits, so TIME >> 16 and the like give successive bytes.
			frame[i + 1] = (byte) body[i];
			sum += body[i];
		}
		// The checksum makes every byte from the first FA through itself sum to 0 mod 256.
		frame[body.length + 1] = (byte) -sum;
		frame[body.length + 2] = (byte) 0xFA;
		return frame;
	}

	private static BluetoothGattCharacteristic characteristic(int id, int property) {
		return new BluetoothGattCharacteristic(uuid(id), property, 0);
	}

	private static UUID uuid(int id) {
		// Expands a 16-bit id into the Bluetooth base UUID: 0x1810 gives
		// 00001810-0000-1000-8000-00805f9b34fb.
		return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
	}
}
