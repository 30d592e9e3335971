/*
 * Handler that LeServiceManager posts device-found and scan-timeout tasks to.
 */
package com.bratevel.health.ble;

import android.os.Handler;

final class ConnectHandler extends Handler {
	private final LeServiceManager owner;

	ConnectHandler(LeServiceManager leManager) {
		owner = leManager;
	}
}
