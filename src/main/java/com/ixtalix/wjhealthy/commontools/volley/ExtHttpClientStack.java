package com.ixtalix.wjhealthy.commontools.volley;

import com.android.volley.toolbox.HttpClientStack;

import org.apache.http.client.HttpClient;

/**
 * Volley's HttpClientStack over the given client (an SslHttpClient). Multipart bodies need
 * nothing more here: ByteArrayRequest hands them over as its body and content type.
 */
public class ExtHttpClientStack extends HttpClientStack {

	public ExtHttpClientStack(HttpClient client) {
		// All request execution is HttpClientStack's; only the client passed in differs.
		super(client);
	}
}
