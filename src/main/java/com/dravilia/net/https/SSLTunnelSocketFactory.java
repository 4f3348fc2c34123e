/*
 * Opens TLS connections through an HTTP proxy. Every createSocket variant ends up in the
 * four-argument form. That form connects a plain socket to the proxy, asks it with CONNECT to open
 * a tunnel to the target host and port, and only after a 200 reply layers the delegate factory's
 * TLS socket on top. Cipher suite queries go straight to the delegate, and the proxy address and
 * user agent are fixed at construction.
 */
package com.dravilia.net.https;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * 通过https代理(CONNECT)建立隧道，再在隧道上用delegate建立SSL连接
 */
public class SSLTunnelSocketFactory extends SSLSocketFactory {

	private String proxyHost;

	private int proxyPort;

	private SSLSocketFactory delegate;

	private String userAgent;

	public SSLTunnelSocketFactory(String proxyHost, int proxyPort, SSLSocketFactory delegate, String userAgent) {
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.delegate = delegate;
		this.userAgent = userAgent;
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		// A fresh connection to the proxy is opened on each call; after the handshake this tunnel
		// carries the TLS session.
		Socket tunnel = new Socket(proxyHost, proxyPort);
		doTunnelHandshake(tunnel, host, port);
		// autoClose true makes closing the TLS socket also close the tunnel beneath it. Passing
		// the real host and port lets the TLS layer see the target rather than the proxy.
		return delegate.createSocket(tunnel, host, port, true);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return createSocket(null, host, port, true);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return createSocket(null, host, port, true);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		// getHostName can trigger a reverse lookup when the address was built from a literal IP.
		return createSocket(null, host.getHostName(), port, true);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
			throws IOException {
		return createSocket(null, address.getHostName(), port, true);
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	/**
	 * 发送CONNECT请求，读取代理的响应头，非200时抛出IOException
	 */
	private void doTunnelHandshake(Socket tunnel, String host, int port) throws IOException {
		OutputStream out = tunnel.getOutputStream();
		// HTTP/1.0 request with a single User-Agent header. For port 443 it reads "CONNECT
		// host:443 HTTP/1.0", then the header line, then a blank line.
		String msg = "CONNECT " + host + ":" + port + " HTTP/1.0\r\n" + "User-Agent: " + userAgent + "\r\n\r\n";
		// ISO-8859-1 maps each char to exactly one byte, which matches the byte-by-byte reading of
		// the reply below.
		out.write(msg.getBytes("ISO-8859-1"));
		out.flush();

		// 读到空行为止
		InputStream in = tunnel.getInputStream();
		StringBuilder reply = new StringBuilder();
		// Counts line feeds in a row, skipping carriage returns, so the loop stops at the blank
		// line that ends the headers with either CRLF or bare LF. For "OK\r\n\r\n", the \n after
		// "OK" sets 1 and the next \n sets 2.
		int newlines = 0;
		while (newlines < 2) {
			// Reading one byte at a time stops exactly at the end of the headers, so no byte the
			// TLS layer needs is consumed. EOF before the blank line fails the handshake.
			int c = in.read();
			if (c < 0) {
				throw new IOException("Unexpected EOF from proxy");
			}
			if (c == '\n') {
				newlines++;
			} else if (c != '\r') {
				newlines = 0;
			}
			// Casting each byte straight to char is the same as ISO-8859-1 decoding.
			reply.append((char) c);
		}
		// Only the status line decides the outcome; the other headers are read and dropped.
		String statusLine = reply.toString().split("\r?\n")[0];
		// Accepts HTTP/1.0 or 1.1 with status 200 and any reason text. Any other reply, such as
		// 407, closes the tunnel and fails with the status line in the message.
		if (!statusLine.matches("HTTP/1\\.[01] 200.*")) {
			tunnel.close();
			throw new IOException("Unable to tunnel through " + proxyHost + ":" + proxyPort + ". Proxy returns \"" + statusLine + "\"");
		}
	}
}
