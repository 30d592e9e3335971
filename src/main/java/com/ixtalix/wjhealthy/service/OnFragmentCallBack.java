/*
 * A callback interface that hands one untyped result object to whatever implements it.
 */
package com.ixtalix.wjhealthy.service;

public interface OnFragmentCallBack {
	public void onCallBack(Object result);
}
