/*
 * Asks a what-is-my-IP site for the device's public address: the first IPv4 address in the body of
 * its answer.
 */
package com.ralvitia.angrybolt.networkadapters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WhatIsMyIp {

	private static final Pattern IPV4 = Pattern
			.compile("\\b((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)\\b");

	private int connectTimeout = 5000; // milliseconds
	private int readTimeOut = 5000; // milliseconds
	/**
	 * WhatsMyIp does not read this list; callers walk it and pass each site in turn.
	 */
	private ArrayList<String> sitesList = new ArrayList<String>();

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeOut(int readTimeOut) {
		this.readTimeOut = readTimeOut;
	}

	public ArrayList<String> getSitesList() {
		return sitesList;
	}

	public void setSitesList(ArrayList<String> sitesList) {
		this.sitesList = sitesList;
	}

	public AdapterResult WhatsMyIp(String site) {

		AdapterResult adapterResult = new AdapterResult();
		HttpURLConnection connection = null;
		try {
			// A malformed URL throws MalformedURLException, an IOException, and so ends in the
			// catch below.
			connection = (HttpURLConnection) new URL(site).openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeOut);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// For an HTTP error status getInputStream throws, so only the body of a successful
			// response is searched.
			try (InputStream in = connection.getInputStream()) {
				byte[] chunk = new byte[1024];
				for (int n; (n = in.read(chunk)) != -1;)
					body.write(chunk, 0, n);
			}
			// The body is decoded with the platform charset and only the first address in it is
			// kept; a body with none leaves the result unsuccessful, empty and with no
			// ExceptionsEnum set.
			Matcher address = IPV4.matcher(body.toString());
			if (address.find()) {
				adapterResult.setSucessful(true);
				adapterResult.setResult(address.group());
			}
		} catch (IOException e) {
			// an unreachable or malformed site leaves the result unsuccessful
		} finally {
			// Null when the URL could not be opened; otherwise the connection is disconnected on
			// every path, failure included.
			if (connection != null)
				connection.disconnect();
		}
		return adapterResult;
	}
}
