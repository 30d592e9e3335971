/*
 * Callback pair through which a request reports a payload or an error message.
 */
package com.ixtalix.wjhealthy.service;

public interface OnResultListener
{
	void onSuccess(Object data);

	void onError(String msg);
}
