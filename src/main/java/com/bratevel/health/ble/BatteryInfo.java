package com.bratevel.health.ble;

/** The cuff's battery reply; its arrival is the heartbeat. */
public final class BatteryInfo {
	/**
	 * The level byte is read unsigned, so it runs from 0 to 255.
	 */
	public final int level;

	BatteryInfo(int level) {
		this.level = level;
	}
}
