/*
 * Posted after each characteristic write, it asks the LE service to read the rx characteristic.
 */
package com.bratevel.health.bp.manager.service;

final class ReadCharacteristicTask implements Runnable {
    final GattCallback callback;

    ReadCharacteristicTask(GattCallback callback) {
        this.callback = callback;
    }

    public final void run() {
        callback.service.readData();
    }
}
