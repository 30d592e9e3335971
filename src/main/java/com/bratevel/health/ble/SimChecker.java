/*
 * Reports whether the SIM's subscriber ID starts with a fixed prefix, asking TelephonyManager
 * again on each call. An empty or missing ID gives false, and subscriberId keeps only the most
 * recent read.
 */
package com.bratevel.health.ble;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Mobile Operator Checker
 */
public final class SimChecker {
	private String subscriberId;
	private TelephonyManager telephonyManager;

	public SimChecker(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public final boolean isTargetSim() {
		subscriberId = telephonyManager.getSubscriberId();
		return TextUtils.isEmpty(subscriberId) ? false : subscriberId.startsWith("46003");
	}
}
