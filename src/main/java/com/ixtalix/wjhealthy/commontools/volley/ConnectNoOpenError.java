/*
 * VolleyError subtype that RequestManager hands to listeners when no network is connected; its
 * message is the text users see.
 */
package com.ixtalix.wjhealthy.commontools.volley;

import com.android.volley.VolleyError;

public class ConnectNoOpenError extends VolleyError {

	private static final long serialVersionUID = 1L;

	public ConnectNoOpenError(String exceptionMessage) {
		super(exceptionMessage);
	}
	
}
