/*
 * Socket factory that builds its own TLS SSLContext once, in the constructor, and turns on every
 * protocol that context supports for each socket it creates. Each createSocket overload delegates
 * to the context's own socket factory and passes the result through enableProtocols. The cipher
 * suite queries delegate to that factory without changes.
 */
package com.renvimex.walkertouch;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

//
// SSL 接続の失敗後に使うソケットファクトリ（HttpConnection.recoverSSLConnection）
// 新しい TLS コンテキストを作り、そのコンテキストが対応するプロトコルをすべて有効にする。
// 引数が null の場合はシステム標準のキー・トラストマネージャ、乱数を使う。
//
public class SSLSocketFactoryEx extends SSLSocketFactory {

	private SSLContext _context;
	private String[] _protocols;

	public SSLSocketFactoryEx(KeyManager[] km, TrustManager[] tm, SecureRandom random) throws NoSuchAlgorithmException, KeyManagementException {
		_context = SSLContext.getInstance("TLS");
		_context.init(km, tm, random);
		// The list is read once and shared by every socket, so protocols that the context supports
		// but would not enable by default are turned on as well.
		_protocols = _context.getSupportedSSLParameters().getProtocols();
	}

	/**
	 * Sockets that are not SSLSocket are returned untouched; returning the socket lets each
	 * overload wrap its delegate call in a single expression.
	 */
	private Socket enableProtocols(Socket socket) {
		if (socket instanceof SSLSocket) {
			((SSLSocket)socket).setEnabledProtocols(_protocols);
		}
		return socket;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return _context.getSocketFactory().getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return _context.getSocketFactory().getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket() throws IOException {
		return enableProtocols(_context.getSocketFactory().createSocket());
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over the already connected socket s; autoClose decides whether closing the
		// TLS socket also closes s.
		return enableProtocols(_context.getSocketFactory().createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return enableProtocols(_context.getSocketFactory().createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return enableProtocols(_context.getSocketFactory().createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return enableProtocols(_context.getSocketFactory().createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return enableProtocols(_context.getSocketFactory().createSocket(address, port, localAddress, localPort));
	}
}
