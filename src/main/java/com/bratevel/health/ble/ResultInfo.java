/*
 * Holds the systolic, diastolic and pulse words that BleDataAnalyzer reads from a status result
 * reply.
 */
package com.bratevel.health.ble;

/** A finished measurement. */
public final class ResultInfo {
	/** 收缩压 */
	public final int sbpValue;
	/** 舒张压 */
	public final int dbpValue;
	/** 心率 */
	public final int hhValue;

	ResultInfo(int sbpValue, int dbpValue, int hhValue) {
		this.sbpValue = sbpValue;
		this.dbpValue = dbpValue;
		this.hhValue = hhValue;
	}
}
