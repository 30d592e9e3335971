package com.ixtalix.wjhealthy.commontools.volley;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

import java.io.InputStream;
import java.security.KeyStore;

/**
 * An HttpClient whose https scheme, on the given port, trusts the certificates of the given
 * PKCS12 keystore; http stays plain on port 80. Its connections are pooled, so Volley's
 * dispatcher threads can share it.
 */
public class SslHttpClient extends DefaultHttpClient {
	private final KeyStore mTrustStore;
	private final int mHttpsPort;

	public SslHttpClient(InputStream keyStore, String keyStorePassword, int httpsPort) {
		try {
			mTrustStore = loadKeyStore(keyStore, keyStorePassword);
		} catch (Exception e) {
			// Keystore failures come out unchecked, so the constructor declares no exception.
			throw new IllegalStateException("could not load the keystore", e);
		}
		// createClientConnectionManager reads both mTrustStore and mHttpsPort, so both must be set
		// before a request is made.
		mHttpsPort = httpsPort;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		try {
			registry.register(new Scheme("https", new SSLSocketFactory(mTrustStore), mHttpsPort));
		} catch (Exception e) {
			throw new IllegalStateException("could not set up https", e);
		}
		// Pooling lets several threads run requests on this one client at once.
		return new PoolingClientConnectionManager(registry);
	}

	/** Loads a PKCS12 keystore from in and closes in. */
	static KeyStore loadKeyStore(InputStream in, String password) throws Exception {
		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			// A wrong password or a stream that is not PKCS12 throws here.
			keyStore.load(in, password.toCharArray());
			return keyStore;
		} finally {
			// in is closed even when loading fails, so the caller must not reuse it.
			in.close();
		}
	}
}
