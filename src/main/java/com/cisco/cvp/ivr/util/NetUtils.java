package com.cisco.cvp.ivr.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContextBuilder;

/**
 * 
 * Utility class for net related functions.
 * 
 */
public final class NetUtils {


    /**
     * Scheme names under which the socket factories are registered; HttpClient picks the factory
     * that matches the scheme of the request URI.
     */
    private static final String PROTOCOL_HTTPS_NAME = "https";
    private static final String PROTOCOL_HTTP_NAME = "http";

    private static PoolingHttpClientConnectionManager connectionMgr = null;
    private static CloseableHttpClient closeableHttpClient = null;

    /**
     * Set once the shared client has been built; every later call to initHttpClient returns early.
     */
    private static volatile boolean _bInitedHttpClient = false;
    
	
	/**
	 * Private constructor added to prevent this class from being instantiated.
	 */
	private NetUtils() {
		//No implementation
	}
	
	/**
	 * This is a utility method that is used to obtain the localhost address.
	 * @return string containing the localhost address.  An empty string is
	 * 	returned if the localhost address cannot be obtained.
	 */
	public static String getLocalHostAddress() {
		String localHostAddr = "";
		try {
			localHostAddr = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			localHostAddr = "";
		}
		
		return localHostAddr;
	}

    /**
     * Initialize http client
     *
     * @param acceptUntrusted Boolean indicating whether untrusted certificates
     *            are accepted
     * @throws NoSuchAlgorithmException Exception
     * @throws KeyManagementException Exception
     * @throws KeyStoreException Exception
     */
    public static synchronized void initHttpClient(boolean acceptUntrusted)
            throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException {
        RegistryBuilder<ConnectionSocketFactory> schemeRegistry = RegistryBuilder
                .<ConnectionSocketFactory>create();

        SSLContext sslContext = SSLContextBuilder.create().build();
        // Only the first call builds the client, so the acceptUntrusted value of that call stays
        // in effect; later calls with a different value change nothing.
        if (_bInitedHttpClient) {
            return;
        }
        Object o;
        if (acceptUntrusted) {
            // With acceptUntrusted, https connections skip both certificate and host-name checks.
            o = new EasySSLProtocolSocketFactoryImpl();
        } else {
            // The context built above loads no trust material of its own, so the platform default
            // trust managers and the factory's default host-name verifier apply.
            o = new SSLConnectionSocketFactory(sslContext);
        }

        Registry<ConnectionSocketFactory> registry = schemeRegistry
                .register(PROTOCOL_HTTPS_NAME, (ConnectionSocketFactory) o)
                .register(PROTOCOL_HTTP_NAME, PlainConnectionSocketFactory
                        .getSocketFactory())
                .build();

        connectionMgr = new PoolingHttpClientConnectionManager(registry);

        // Because the connection manager is marked shared, closing this client does not shut down
        // connectionMgr; the manager has to be closed separately.
        closeableHttpClient = HttpClients.custom()
                .setConnectionManager(connectionMgr).setConnectionManagerShared(true).build();

        // The flag is set last, so an exception in any step above leaves it false and a later call
        // builds the client from scratch.
        _bInitedHttpClient = true;
    }
}
