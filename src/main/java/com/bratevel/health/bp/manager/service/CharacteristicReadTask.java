/*
 * Runnable that GattCallback posts after each characteristic read. When it runs, it takes the
 * characteristic's current value and passes it to the LE service's dataAnalyzer.
 */
package com.bratevel.health.bp.manager.service;

import android.bluetooth.BluetoothGattCharacteristic;

final class CharacteristicReadTask implements Runnable {
    final GattCallback callback;
    private final BluetoothGattCharacteristic characteristic;

    CharacteristicReadTask(GattCallback callback, BluetoothGattCharacteristic characteristic) {
        this.callback = callback;
        this.characteristic = characteristic;
    }

    public final void run() {
        callback.service.dataAnalyzer.analyze(this.characteristic.getValue());
    }
}
