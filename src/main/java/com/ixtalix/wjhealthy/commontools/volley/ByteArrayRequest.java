/*
 * Builds a Volley request whose URL, body and content type all come from one RequestParams, then
 * passes the raw response bytes to the listener. For GET, the fields are encoded into the URL
 * before Consts.serverUrl is applied. Otherwise the constructor prepares a multipart entity when
 * there are files, and getBody and getBodyContentType choose between that entity and Volley's own
 * form encoding of getParams.
 */
package com.ixtalix.wjhealthy.commontools.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixtalix.wjhealthy.common.Consts;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * Sends its RequestParams (GET: in the query string; POST: as a UTF-8 form, or as multipart
 * when they hold files) to the server that Consts.serverUrl names, and hands back the body's
 * bytes.
 */
public class ByteArrayRequest extends Request<byte[]> {
	private final RequestParams mParams;
	private final Response.Listener<byte[]> mListener;
	/**
	 * Null unless the params hold files; when it is set, the body and content type become
	 * multipart.
	 */
	private HttpEntity mMultipart;

	public ByteArrayRequest(int method, String url, RequestParams params,
			Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
		// The query is added before serverUrl is applied, so serverUrl gets the path together with
		// its parameters.
		super(method, Consts.serverUrl(method == Method.GET ? withQuery(url, params) : url),
				errorListener);
		mParams = params;
		mListener = listener;
		if (params != null && params.hasFiles()) {
			Charset utf8 = Charset.forName("UTF-8");
			MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(utf8);
			// Each field becomes a UTF-8 text/plain part and each file a binary part under its
			// key, so one key can carry several files.
			for (Map.Entry<String, String> e : params.getFields().entrySet()) {
				builder.addTextBody(e.getKey(), e.getValue(),
						ContentType.create("text/plain", utf8));
			}
			for (Map.Entry<String, List<File>> e : params.getFiles().entrySet()) {
				for (File file : e.getValue()) {
					builder.addBinaryBody(e.getKey(), file);
				}
			}
			mMultipart = builder.build();
		}
	}

	private static String withQuery(String url, RequestParams params) {
		if (params == null || params.getFields().isEmpty()) {
			return url;
		}
		// Uses & when the URL already has a query.
		StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
		try {
			for (Map.Entry<String, String> e : params.getFields().entrySet()) {
				// Example: fields x=1 and y="b c" on "a" give "a?x=1&y=b+c", because URLEncoder
				// writes a space as +.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on Java, so this is not expected to run.
			throw new RuntimeException(e);
		}
		// Drops the trailing &.
		return sb.substring(0, sb.length() - 1);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// When the base getBody is used, Volley form-encodes these fields into the body.
		return mParams == null ? null : mParams.getFields();
	}

	@Override
	public String getBodyContentType() {
		if (mMultipart != null) {
			// The multipart type carries the boundary string that separates the parts.
			return mMultipart.getContentType().getValue();
		}
		return super.getBodyContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		if (mMultipart == null) {
			return super.getBody();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// The whole body, files included, is built in memory on each call.
			mMultipart.writeTo(out);
		} catch (IOException e) {
			// getBody can throw only AuthFailureError, so a failure to read a file is wrapped in
			// one.
			throw new AuthFailureError("could not read the files to upload", e);
		}
		return out.toByteArray();
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		// The bytes are passed on unchanged, and the cache entry is taken from the response
		// headers.
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		mListener.onResponse(response);
	}
}
