package com.ixtalix.wjhealthy.commontools.volley;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.commontools.App;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL sockets that trust the certificates of the app's keystore (res/raw/client, as for
 * RequestManager's https queue), for connections made outside Volley.
 */
public class MySSLSocketFactory {
	private static SSLSocketFactory sFactory;

	public static synchronized SSLSocketFactory getSocketFactory() throws Exception {
		// Built once and cached; synchronized so two first callers cannot both load the keystore.
		if (sFactory == null) {
			KeyStore trustStore = SslHttpClient.loadKeyStore(App.getContext().getResources()
					.openRawResource(R.raw.client), "KEYSTORE_PASSWORD");
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
					.getDefaultAlgorithm());
			tmf.init(trustStore);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, tmf.getTrustManagers(), null);
			// Any exception above leaves sFactory null, so a later call tries again from the
			// start.
			sFactory = context.getSocketFactory();
		}
		return sFactory;
	}
}
