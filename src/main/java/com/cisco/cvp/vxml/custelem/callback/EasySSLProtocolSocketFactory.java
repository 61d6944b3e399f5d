/*
 * Supplies commons-httpclient 3 with TLS sockets from one SSLSocketFactory, built once per
 * instance from the context that EasySSLProtocolSocketFactoryImpl.createTrustAllContext returns.
 * Each overload passes its arguments straight to that factory. The exception is the overload
 * taking HttpConnectionParams, which connects by hand so that a connection timeout can apply.
 */
package com.cisco.cvp.vxml.custelem.callback;

import com.cisco.cvp.ivr.util.EasySSLProtocolSocketFactoryImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * An https socket factory for commons-httpclient 3 that accepts any server certificate (the TLS context of
 * EasySSLProtocolSocketFactoryImpl). Used only when the callback URL asks to accept untrusted certificates.
 */
public class EasySSLProtocolSocketFactory implements SecureProtocolSocketFactory {

  private final SSLSocketFactory _factory = EasySSLProtocolSocketFactoryImpl.createTrustAllContext().getSocketFactory();

  public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
    return _factory.createSocket(host, port);
  }

  public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
      throws IOException, UnknownHostException {
    return _factory.createSocket(host, port, localAddress, localPort);
  }

  public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
      HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
    // Null params count as no timeout, and zero sends the call to the plain overload, which sets
    // no timeout of its own.
    int timeout = params == null ? 0 : params.getConnectionTimeout();
    if (timeout == 0) {
      return createSocket(host, port, localAddress, localPort);
    }
    // An unconnected socket lets bind and connect run as separate steps, so the timeout reaches
    // connect. With 5000, for example, connect throws a SocketTimeoutException after five seconds.
    Socket socket = _factory.createSocket();
    socket.bind(new InetSocketAddress(localAddress, localPort));
    socket.connect(new InetSocketAddress(host, port), timeout);
    return socket;
  }

  public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
      throws IOException, UnknownHostException {
    // Layers TLS over a socket that is already connected; when autoClose is true, closing the TLS
    // socket also closes that socket.
    return _factory.createSocket(socket, host, port, autoClose);
  }
}
