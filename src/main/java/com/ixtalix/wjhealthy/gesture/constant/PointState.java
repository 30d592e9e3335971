/*
 * Integer codes for a gesture point's drawing state: normal, selected or error.
 */
package com.ixtalix.wjhealthy.gesture.constant;

public class PointState {

	public static final int NORMAL = 0x00;
	public static final int SELECTED = 0x01;
	public static final int ERROR = 0x10;
}
