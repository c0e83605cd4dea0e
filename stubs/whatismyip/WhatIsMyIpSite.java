/*
 * Stand-in for the what-is-my-IP sites that raw/xml_myip names, which can't be reached from here:
 * a small HTTP server on loopback that answers every GET, whatever the host or path asked for,
 * with the caller's address. Point the JVM at it as an HTTP proxy (http.proxyHost=127.0.0.1,
 * http.proxyPort=<port>) and the sites of xml_myip are answered on this machine.
 * Run: java whatismyip.WhatIsMyIpSite [port]  (default 8099)
 */
package whatismyip;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class WhatIsMyIpSite {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			byte[] body = ("Current IP Address: " + exchange.getRemoteAddress().getAddress().getHostAddress() + "\n")
					.getBytes(StandardCharsets.US_ASCII);
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("what-is-my-IP stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}
}
