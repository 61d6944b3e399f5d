package com.cisco.cvp.ivr.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

/**
 * An https socket factory for HttpClient 4 that accepts any server certificate and host name. It is used
 * only where untrusted certificates are explicitly accepted; it gives no protection against a server that
 * is not the one meant.
 */
public class EasySSLProtocolSocketFactoryImpl implements LayeredConnectionSocketFactory {

	/**
	 * All three socket operations are forwarded to this delegate, so its trust manager and
	 * host-name verifier decide the outcome of every connection made through this factory.
	 */
	private final SSLConnectionSocketFactory delegate;

	public EasySSLProtocolSocketFactoryImpl() {
		// NoopHostnameVerifier accepts any host name, so a certificate issued for a different host
		// is also taken.
		delegate = new SSLConnectionSocketFactory(createTrustAllContext(), NoopHostnameVerifier.INSTANCE);
	}

	/**
	 * @return a TLS context whose trust manager accepts every certificate chain
	 */
	public static SSLContext createTrustAllContext() {
		// Both check methods return without throwing, and that is how every chain passes,
		// including self-signed, expired or incomplete ones.
		TrustManager trustAll = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				// An empty array rather than null, so code that iterates the accepted issuers sees
				// no entries instead of failing.
				return new X509Certificate[0];
			}
		};
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			// A null key manager means no client certificate is offered; the single trust manager
			// replaces the platform's default trust store for this context.
			context.init(null, new TrustManager[] { trustAll }, new SecureRandom());
			return context;
		} catch (GeneralSecurityException e) {
			// Wrapped as unchecked so the constructor needs no throws clause; a runtime without a
			// TLS implementation fails when the factory is constructed.
			throw new IllegalStateException("Cannot create a TLS context", e);
		}
	}

	@Override
	public Socket createSocket(HttpContext context) throws IOException {
		return delegate.createSocket(context);
	}

	@Override
	public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
			InetSocketAddress localAddress, HttpContext context) throws IOException {
		return delegate.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
	}

	@Override
	public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
		return delegate.createLayeredSocket(socket, target, port, context);
	}
}
