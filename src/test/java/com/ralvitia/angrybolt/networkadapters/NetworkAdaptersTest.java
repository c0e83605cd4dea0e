/*
 * Runs the network adapters against the local machine: Ping on the loopback address, on an
 * unresolvable name and on malformed input, and PortScanner on two local ports, one listening and
 * one just freed. The ping cases start the system ping command, so it must exist where the tests
 * run.
 */
package com.ralvitia.angrybolt.networkadapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvitia.angrybolt.utils.ExceptionsEnum;
import com.ralvitia.angrybolt.utils.PortState;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class NetworkAdaptersTest {

	@Test
	public void pingOfLoopbackSucceeds() {
		AdapterResult result = new Ping().ping("127.0.0.1");
		assertTrue(result.isSucessful());
		assertTrue(result.getResult(), result.getResult().contains("received"));
	}

	@Test
	public void pingOfUnresolvableNameFailsWithItsReason() {
		// Here ping runs and exits but prints no received-count summary, so the test expects the
		// failure to come from the summary match and not from starting the process.
		AdapterResult result = new Ping().ping("nosuchhost.invalid");
		assertFalse(result.isSucessful());
		assertEquals(ExceptionsEnum.PING_SCRAPPER_EXCEPTION, result.getExceptionsEnum());
	}

	@Test
	public void pingRefusesWhatIsNotAHost() {
		// A leading dash, a space or a semicolon, and the empty string each fail the address
		// pattern before any process is started.
		for (String address : new String[] { "-c 1 127.0.0.1", "127.0.0.1; ls", "" }) {
			AdapterResult result = new Ping().ping(address);
			assertFalse(address, result.isSucessful());
			assertEquals(address, ExceptionsEnum.PING_VALIDATION_EXCEPTION, result.getExceptionsEnum());
		}
	}

	@Test
	public void scanFindsTheListeningPortAndKeepsTheOrder() throws Exception {
		int closedPort;
		// Binding port 0 and closing the socket at once gives a port that nothing listens on
		// during the scan.
		try (ServerSocket closed = new ServerSocket(0)) {
			closedPort = closed.getLocalPort();
		}
		try (ServerSocket open = new ServerSocket(0)) {
			ArrayList<PortState> states = new PortScanner().ScanPorts("127.0.0.1",
					new ArrayList<Integer>(Arrays.asList(closedPort, open.getLocalPort())));
			assertEquals(2, states.size());
			assertEquals(closedPort, states.get(0).getPort());
			assertFalse(states.get(0).isPortOpen());
			assertEquals(open.getLocalPort(), states.get(1).getPort());
			assertTrue(states.get(1).isPortOpen());
		}
	}
}
