/*
 * Pings a host with the system ping command and reads how many replies came back from its summary.
 */
package com.ralvitia.angrybolt.networkadapters;

import com.ralvitia.angrybolt.utils.ExceptionsEnum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Ping {

	// A host name, an IPv4 or an IPv6 address; a leading dash would be read as an option.
	private static final Pattern ADDRESS = Pattern.compile("[A-Za-z0-9.:][A-Za-z0-9.:-]*");
	// The summary line, e.g. "2 packets transmitted, 2 received, 0% packet loss, time 1001ms".
	private static final Pattern RECEIVED = Pattern.compile("^.*?(\\d+) (?:packets )?received.*$",
			Pattern.MULTILINE);

	private int timeout = 2; // seconds to wait for each reply
	private int packetCount = 2;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setPacketCount(int packetCount) {
		this.packetCount = packetCount;
	}

	public AdapterResult ping(String address) {

		AdapterResult adapterResult = new AdapterResult();

		if (address == null || !ADDRESS.matcher(address).matches()) {
			adapterResult.setExceptionsEnum(ExceptionsEnum.PING_VALIDATION_EXCEPTION);
			return adapterResult;
		}

		String output;
		try {
			Process process = new ProcessBuilder("ping", "-c", String.valueOf(packetCount), "-W",
					String.valueOf(timeout), address).redirectErrorStream(true).start();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			try (InputStream in = process.getInputStream()) {
				byte[] chunk = new byte[1024];
				for (int n; (n = in.read(chunk)) != -1;)
					buffer.write(chunk, 0, n);
			}
			process.waitFor();
			output = buffer.toString();
		} catch (IOException | InterruptedException e) {
			adapterResult.setExceptionsEnum(ExceptionsEnum.PING_EXCEPTION);
			return adapterResult;
		}

		Matcher received = RECEIVED.matcher(output);
		if (!received.find()) {
			adapterResult.setExceptionsEnum(ExceptionsEnum.PING_SCRAPPER_EXCEPTION);
			return adapterResult;
		}

		adapterResult.setResult(received.group().trim());
		if (Integer.parseInt(received.group(1)) > 0)
			adapterResult.setSucessful(true);
		else
			adapterResult.setExceptionsEnum(ExceptionsEnum.PING_FAILED);

		return adapterResult;
	}
}
