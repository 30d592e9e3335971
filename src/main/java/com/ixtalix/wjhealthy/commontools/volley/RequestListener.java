/*
 * Callbacks for RequestManager calls: decoded response text, or the untouched VolleyError.
 */
package com.ixtalix.wjhealthy.commontools.volley;

import com.android.volley.VolleyError;

public interface RequestListener {
	public void requestSuccess(String result);

	public void requestError(VolleyError error);
}
