package com.ralvitia.angrybolt.utils;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;

import whatismyip.WhatIsMyIpSite;

/** Points the JVM's HTTP proxy at the what-is-my-IP stand-in, or at a port where nothing answers. */
public class SiteStandIn {

	private static HttpServer server;

	public static synchronized void answer() throws IOException {
		if (server == null)
			server = WhatIsMyIpSite.start(0);
		proxy(server.getAddress().getPort());
	}

	public static void silence() throws IOException {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		proxy(closedPort);
	}

	private static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}
}
