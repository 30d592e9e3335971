/*
 * Turns a VolleyError into a user-facing message. A TimeoutError or an HTTP 408 reply gives the
 * timeout text, a ConnectNoOpenError keeps its own message, and anything else gives the generic
 * internal-server-error text.
 */
package com.ixtalix.wjhealthy.commontools.volley;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.apache.http.HttpStatus;

public class HandleVolleyError {

	public static String handlerError(VolleyError e){
		String msg = "内部服务器错误";
		 if (e instanceof TimeoutError) {
			msg = "请求超时,请检查网络";
        } else if (e instanceof ConnectNoOpenError) {
        	msg = e.getMessage();
        } else if(e.networkResponse != null && e.networkResponse.statusCode==HttpStatus.SC_REQUEST_TIMEOUT){
        		msg = "请求超时,请检查网络";
        }
		return msg;
	}
}
