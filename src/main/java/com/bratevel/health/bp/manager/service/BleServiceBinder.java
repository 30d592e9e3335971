/*
 * Binder returned by the LE service's onBind, so a bound client reaches that same service instance
 * through getService.
 */
package com.bratevel.health.bp.manager.service;

import android.os.Binder;

public final class BleServiceBinder extends Binder {
    final BluetoothLeService service;

    public BleServiceBinder(BluetoothLeService service) {
        this.service = service;
    }

    public final BluetoothLeService getService() {
        return this.service;
    }
}
