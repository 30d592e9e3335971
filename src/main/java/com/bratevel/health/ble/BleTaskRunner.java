package com.bratevel.health.ble;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs GATT follow-up work (reads, analysis) off the Bluetooth callback thread, one task at a time
 * and in the order posted.
 */
public final class BleTaskRunner {
	/**
	 * One thread, shared by all callers and never shut down here.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static void post(Runnable task) {
		executor.execute(task);
	}
}
