/*
 * Data holder for one schedule day's appointment numbers: an id, the remaining count and the
 * total.
 */
package com.ixtalix.wjhealthy.model;

public class MAppointNum {
	public int id;
	public int rest;
	public int total;
	public String scheduleDay;
}
