/*
 * Posted ten seconds after a scan starts; reports connect state 5 if no device was found, then
 * stops scanning.
 */
package com.bratevel.health.ble;

final class ScanTimeoutTask implements Runnable {
	private final LeServiceManager owner;

	ScanTimeoutTask(LeServiceManager leManager) {
		owner = leManager;
	}

	public final void run() {
		if (owner.state == 0) {
			if (owner.analysisData != null) {
				owner.analysisData.getConnetState(5);
			}
		}
		owner.setScanEnabled(false);
	}
}
