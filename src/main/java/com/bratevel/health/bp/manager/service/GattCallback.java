/*
 * Turns GATT events for BluetoothLeService into state reports and reads. A connection reports 3,
 * starts service discovery and tries the service lookup; a disconnection reports 0; a successful
 * discovery reports 4. Each completed write posts a read of the rx characteristic through
 * BleTaskRunner, and each completed read posts the value to dataAnalyzer, so a write is followed
 * by an analyzed reply. Notifications are only logged.
 */
package com.bratevel.health.bp.manager.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.bratevel.health.ble.BleTaskRunner;

final class GattCallback extends BluetoothGattCallback {
    final BluetoothLeService service;

    GattCallback(BluetoothLeService service) {
        this.service = service;
    }

    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Log.e("mg", "onCharacteristicChange:::0-->");
    }

    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.i("mg", "onCharacteristicRead..." + status + "characteristic.getValue():" + characteristic.getValue());
        // The value is posted whatever the read status.
        BleTaskRunner.post(new CharacteristicReadTask(this, characteristic));
    }

    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        BleTaskRunner.post(new ReadCharacteristicTask(this));
    }

    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            service.setConnectionState(3);
            Log.i(BluetoothLeService.TAG, "Connected to GATT server.");
            Log.i(BluetoothLeService.TAG, "Attempting to start service discovery:" + service.bluetoothGatt.discoverServices());
            service.updateState(3);
            // Discovery is asynchronous, so this lookup may leave gattService null; writeData()
            // repeats it before each write.
            service.ensureService();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            service.updateState(0);
        }
    }

    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Failures are only logged.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            service.updateState(4);
            return;
        }
        Log.w(BluetoothLeService.TAG, "onServicesDiscovered received: " + status);
    }
}
