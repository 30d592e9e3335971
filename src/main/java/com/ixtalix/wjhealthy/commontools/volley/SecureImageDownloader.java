/*
 * Opens each image connection for the loader in two steps. The url is rewritten by
 * Consts.serverUrl before the base class opens it. An https connection then gets
 * MySSLSocketFactory's factory before it is returned.
 */
package com.ixtalix.wjhealthy.commontools.volley;

import android.content.Context;

import com.ixtalix.wjhealthy.common.Consts;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Image loader downloader that fetches from the server Consts.serverUrl names, and opens https
 * images through the app's keystore (MySSLSocketFactory).
 */
public class SecureImageDownloader extends BaseImageDownloader {

	public SecureImageDownloader(Context context, int connectTimeout, int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}

	@Override
	protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
		// Only https connections need the socket factory; plain http ones go back as opened.
		HttpURLConnection conn = super.createConnection(Consts.serverUrl(url), extra);
		if (conn instanceof HttpsURLConnection) {
			try {
				((HttpsURLConnection) conn).setSSLSocketFactory(MySSLSocketFactory
						.getSocketFactory());
			} catch (Exception e) {
				// A failure while building the factory becomes an IOException, the only checked
				// exception createConnection may throw.
				throw new IOException("could not set up https", e);
			}
		}
		return conn;
	}
}
