/*
 * Tells which of a host's TCP ports accept a connection, trying them on a pool of threads.
 */
package com.ralvitia.angrybolt.networkadapters;

import com.ralvitia.angrybolt.utils.PortState;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PortScanner {

	private int socketTimeOut = 1000; // milliseconds for each connection
	private int poolthreadNumber = 5;
	private ArrayList<Integer> portsList = new ArrayList<Integer>();

	public void setSocketTimeOut(int socketTimeOut) {
		this.socketTimeOut = socketTimeOut;
	}

	public void setPoolthreadNumber(int poolthreadNumber) {
		this.poolthreadNumber = poolthreadNumber;
	}

	public ArrayList<Integer> getPortsList() {
		return portsList;
	}

	public void setPortsList(ArrayList<Integer> portsList) {
		this.portsList = portsList;
	}

	/**
	 * @return one PortState for each port, in the order of the given list.
	 */
	public ArrayList<PortState> ScanPorts(final String address, ArrayList<Integer> ports) {

		// A fixed pool caps concurrent connection attempts at poolthreadNumber: with 5 threads and
		// 12 ports, 7 attempts wait in the queue. The value must be at least 1, or
		// newFixedThreadPool throws.
		ExecutorService pool = Executors.newFixedThreadPool(poolthreadNumber);
		ArrayList<Future<Boolean>> scans = new ArrayList<Future<Boolean>>();
		for (final Integer port : ports) {
			scans.add(pool.submit(() -> {
				try (Socket socket = new Socket()) {
					// A port counts as open only if the TCP handshake completes within
					// socketTimeOut; a refusal, a timeout or an unresolvable host all end in the
					// catch as closed.
					socket.connect(new InetSocketAddress(address, port), socketTimeOut);
					return true;
				} catch (IOException e) {
					return false;
				}
			}));
		}
		// Queued scans still run after shutdown, but no new task is accepted, so the threads end
		// after the last port.
		pool.shutdown();

		ArrayList<PortState> portStates = new ArrayList<PortState>();
		for (int i = 0; i < ports.size(); i++) {
			boolean open = false;
			try {
				// get blocks until this port's scan ends, and reading by index keeps the input
				// order whichever scan finishes first; a failed or interrupted wait leaves the
				// port closed.
				open = scans.get(i).get();
			} catch (InterruptedException | ExecutionException e) {
			}
			portStates.add(new PortState(ports.get(i), open));
		}
		return portStates;
	}
}
