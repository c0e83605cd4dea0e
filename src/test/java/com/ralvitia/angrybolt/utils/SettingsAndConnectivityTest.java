/*
 * Checks under Robolectric that the connectivity probe reports online or offline depending on
 * whether the HTTP proxy set by SiteStandIn answers. It also checks that the raw XML settings
 * files parse into their objects. Each settings check opens a raw resource through read and calls
 * the matching XMLReader parse method. The proxy lives in JVM-wide system properties that every
 * test shares, so the offline test puts the answering proxy back before it ends.
 */
package com.ralvitia.angrybolt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvitia.angrybolt.networkadapters.PortScanner;
import com.ralvitia.angrybolt.networkadapters.WhatIsMyIp;
import com.ralvitia.angrybolt.widget.R;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndConnectivityTest {

	private final Application application = RuntimeEnvironment.getApplication();

	/**
	 * Opens the raw resource with the given id as a stream and wraps it in a new XMLReader, so
	 * each parse call gets a reader of its own.
	 */
	private XMLReader read(int raw) {
		return new XMLReader(application.getResources().openRawResource(raw));
	}

	@Test
	public void onlineWhenASiteOfXmlMyIpAnswers() throws Exception {
		SiteStandIn.answer();
		assertTrue(InternetConnectionAvailable.isOnline(application));
	}

	@Test
	public void offlineWhenNoSiteAnswers() throws Exception {
		SiteStandIn.silence();
		assertFalse(InternetConnectionAvailable.isOnline(application));
		// Points the proxy back at the answering server, so later tests in the same JVM are not
		// left aimed at a closed port.
		SiteStandIn.answer();
	}

	@Test
	public void shippedSettingsFillTheirObjects() {
		WhatIsMyIp myIp = read(R.raw.xml_myip).ParseMyIP();
		assertEquals(3, myIp.getSitesList().size());
		assertTrue(myIp.getSitesList().get(0).startsWith("http://"));

		// xml_ping asks for two packets
		assertTrue(read(R.raw.xml_ping).ParsePing().ping("127.0.0.1").getResult().startsWith("2 packets transmitted"));

		PortScanner portScanner = read(R.raw.xml_portscanner).ParsePortScanner();
		// List equality compares element by element, so the file must give the ports in exactly
		// this order.
		assertEquals(Arrays.asList(80, 443, 21, 22, 25, 53, 3389, 8080), portScanner.getPortsList());

		Map<String, String> donate = read(R.raw.xml_donate).ParseDonate();
		assertEquals(4, donate.size());
		assertEquals("https://www.paypal.com/donate/?currency_code=BRL", donate.get("BRL"));
	}
}
