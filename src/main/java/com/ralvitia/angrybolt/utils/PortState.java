/*
 * One scanned port and whether it accepted a connection.
 */
package com.ralvitia.angrybolt.utils;

public class PortState {

	private final int port;
	private final boolean portOpen;

	public PortState(int port, boolean portOpen) {
		this.port = port;
		this.portOpen = portOpen;
	}

	public int getPort() {
		return port;
	}

	public boolean isPortOpen() {
		return portOpen;
	}
}
