/*
 * Static front for Volley with two queues: an HTTPS one built on a keystore read from a raw
 * resource, and a default one for plain HTTP. get, post and postHttp first check connectivity.
 * When the device is online they wrap the call in a ByteArrayRequest whose Volley callbacks adapt
 * to a RequestListener. When it is offline they report a ConnectNoOpenError asynchronously
 * instead. post and postHttp also add a typeHospital=1 parameter, while get does not. The static
 * fields are built when the class loads, so App.getContext() must already return a context by
 * then.
 */
package com.ixtalix.wjhealthy.commontools.volley;

import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.App;
import com.ixtalix.wjhealthy.commontools.utils.NetworkHandle;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class RequestManager {
	/**
	 * The keystore stream is opened once at class load and handed straight to SslHttpClient for
	 * the HTTPS queue.
	 */
	public static InputStream keyStore = App.getContext().getResources()
			.openRawResource(R.raw.client);
	public static RequestQueue mRequestQueue = Volley.newRequestQueue(App
	        .getContext());
	/**
	 * The HTTPS queue serves get, post, addRequest and cancelAll. Requests sent through postHttp
	 * go to mRequestQueue and can only be cancelled with cancelAllHttp.
	 */
	public static RequestQueue mRequestQueueHttps = Volley.newRequestQueue(App
			.getContext(),new ExtHttpClientStack(new SslHttpClient(keyStore,
					"KEYSTORE_PASSWORD", 8080)));
	/**
	 * A no-argument Handler binds to the Looper of the thread that first loads this class, which
	 * is where offline error callbacks are delivered; Android throws if that thread has no Looper.
	 */
	static Handler handler = new Handler();

	private RequestManager() {

	}

	/**
	 * 
	 * 
	 * @param url
	 *            请求地址
	 * @param tag
	 *            请求标识
	 * @param listener
	 *            请求回调
	 */
	public static void get(String url, Object tag, RequestListener listener) {
		get(url, tag, null, listener);
	}

	/**
	 * 
	 * 
	 * @param url
	 *            请求地址
	 * @param tag
	 *            请求标识
	 * @param params
	 *            请求参数
	 * @param listener
	 *            请求回调
	 */
	public static void get(String url, Object tag, RequestParams params,
			final RequestListener listener) {
		// The connectivity check happens before any request is built. When offline, the listener
		// gets a ConnectNoOpenError and nothing is queued. Unlike post, get sends params
		// unchanged, without typeHospital.
		if (NetworkHandle.isNetworkConnected()) {
			ByteArrayRequest request = new ByteArrayRequest(Request.Method.GET, url,
					params, responseListener(listener), responseError(listener));
			addRequest(request, tag);
		} else {
			responseNetworkError(listener);
		}
	}

	/**
	 * 
	 * @param url
	 *            请求地址
	 * @param tag
	 *            请求标识
	 * @param listener
	 *            请求回调
	 */
	public static void post(String url, Object tag, RequestListener listener) {
		post(url, tag, null, listener);
	}

	/**
	 * 
	 * @param url
	 *            请求地址
	 * @param tag
	 *            请求标识
	 * @param params
	 *            请求参数
	 * @param listener
	 *            请求回调
	 */
	public static void post(String url, Object tag, RequestParams params,
			final RequestListener listener) {
		// The parameter is added before the connectivity check, so a caller's params object gains
		// typeHospital even when no request is sent.
		params = addTypeHospital(params);
		if (NetworkHandle.isNetworkConnected()) {
			ByteArrayRequest request = new ByteArrayRequest(Request.Method.POST, url,
					params, responseListener(listener), responseError(listener));
			addRequest(request, tag);
		} else {
			responseNetworkError(listener);
		}
	}
	
	private static RequestParams addTypeHospital(RequestParams params){
		// A null argument is replaced by an empty RequestParams, so post(url, tag, listener) still
		// sends typeHospital=1.
		if(params == null || !(params instanceof RequestParams)){
			params = new RequestParams();
		}
		params.put("typeHospital", 1);
		return params;
	}

	public static void addRequest(Request<?> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		
		// Every request added here, tagged or not, goes to the HTTPS queue. A null tag leaves the
		// request's tag unset, so cancelAll cannot match it later.
		mRequestQueueHttps.add(request);
	}

	/**
	 * 去除请求 在activity 的onstop 或 ondestory 调用
	 * 
	 * @param tag
	 */
	public static void cancelAll(Object tag) {
		mRequestQueueHttps.cancelAll(tag);
	}

	/*
	 * 请求HTTP（非加密请求）
	 */
	public static void postHttp(String url, Object tag,
			final RequestListener listener) {
		postHttp(url, tag, null, listener);
	}

	/*
	 * 请求HTTP（非加密请求）
	 */
	public static void postHttp(String url, Object tag, RequestParams params,
			final RequestListener listener) {
		params = addTypeHospital(params);
		if (NetworkHandle.isNetworkConnected()) {
			ByteArrayRequest request = new ByteArrayRequest(Request.Method.POST, url,
					params, responseListener(listener), responseError(listener));
			addRequestHttp(request, tag);
		} else {
			responseNetworkError(listener);
		}
	}

	/*
	 * 请求HTTP（非加密请求）
	 */
	public static void addRequestHttp(Request<?> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		mRequestQueue.add(request);
	}

	/*
	 * 请求HTTP（非加密请求）
	 */
	public static void cancelAllHttp(Object tag) {
		mRequestQueue.cancelAll(tag);
	}

	protected static Response.Listener<byte[]> responseListener(
			final RequestListener listener) {
		return new Response.Listener<byte[]>() {
			@Override
			public void onResponse(byte[] response) {
				// If decoding threw, data would stay null and requestSuccess would receive null
				// rather than nothing.
				String data = null;
				try {
					data = new String(response, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// 回调成功
				listener.requestSuccess(data);
			}
		};
	}

	protected static Response.ErrorListener responseError(
			final RequestListener listener) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				// The VolleyError passes through unchanged; callers can turn it into text with
				// HandleVolleyError.handlerError.
				listener.requestError(e);
			}
		};
	}

	protected static void responseNetworkError(final RequestListener listener) {
		// The worker thread waits 500 ms and then posts to the shared handler. This means the
		// offline callback never runs inside the get or post call itself and always arrives on the
		// handler's thread.
		new Thread() {
			public void run() {
				try {
					sleep(500);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						ConnectNoOpenError e = new ConnectNoOpenError("无网络连接,请检查网络");
						listener.requestError(e);
					}
				});
			};
		}.start();
	}

}
