package com.bratevel.health.ble;

/** The cuff's device reply. */
public final class DeviceInfo {
	/**
	 * As BleDataAnalyzer builds it: eight uppercase hex digits from four bytes.
	 */
	private final String deviceId;

	DeviceInfo(String deviceId) {
		this.deviceId = deviceId;
	}

	/** the id's bytes in hex, e.g. "0280…" */
	public String getDeviceId() {
		return deviceId;
	}
}
