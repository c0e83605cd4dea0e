/*
 * Parses an XML input stream into a DOM document once, in the constructor, and then builds
 * configuration objects from it on request. Each Parse method creates a new object and fills it
 * from named elements when the document exists; otherwise it returns the object with its own
 * defaults. Failures while building the parser or parsing are caught and leave the document null
 * rather than throwing, so callers can't tell a bad file from a missing one except by the defaults
 * they get back.
 */
package com.ralvitia.angrybolt.utils;

import com.ralvitia.angrybolt.networkadapters.Ping;
import com.ralvitia.angrybolt.networkadapters.PortScanner;
import com.ralvitia.angrybolt.networkadapters.WhatIsMyIp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * This Class uses DOM parsing to get parameters from xml files and
 * populates objects with value needed.
 * 
 */

public class XMLReader {

	private Document document = null;

	public XMLReader(InputStream inputStream) {

		DocumentBuilderFactory builderFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder builder = null;

		// Do not resolve doctype declarations or external entities
		try {
			// Rejects any DOCTYPE, so a file containing one parses to a null document; a parser
			// lacking this feature throws here, and parsing proceeds without it.
			builderFactory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);
		} catch (ParserConfigurationException e) {
			// Parser does not support this feature
		}
		// Leaves entity references as nodes instead of replacing them with their text.
		builderFactory.setExpandEntityReferences(false);

		try {
			builder = builderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// Exception thrown if there's a problem with the XML parser;
			// document stays null and the parse methods return defaults
		}

		if (builder != null) {
			try {
				document = builder.parse(inputStream);
				// Merges adjacent text nodes, so each getFirstChild call below returns an
				// element's whole text rather than a fragment.
				document.getDocumentElement().normalize();
			} catch (SAXException | IOException e) {
				// maybe IOException or SAXException;
				// document stays null and the parse methods return defaults
			}

		}

		// The document is built, or never will be, so the stream is closed for every caller.
		try {
			inputStream.close();
		} catch (IOException e) {
			// closing a read-only stream that failed leaves nothing to undo
		}

	}

	/**
	 * 
	 * Method to parse the my ip xml and populate WhatIsMyIp object.
	 * 
	 * @return Object WhatIsMyIp with lists of sites to query
	 */
	public WhatIsMyIp ParseMyIP() {

		WhatIsMyIp whatIsMyIp = new WhatIsMyIp();
		ArrayList<String> sitesList = new ArrayList<String>();

		// If document is populated with data from xml file fetches parameters
		// for populate data.

		if (document != null) {

			// Fetches connection timeout from node

			NodeList conectionTimeout = document
					.getElementsByTagName("connectionTimeOut");
			// Reads only the first connectionTimeOut element and expects it to hold text; a
			// missing or empty element makes this chain throw, since only NumberFormatException is
			// caught.
			String conecttimeout = conectionTimeout.item(0).getFirstChild()
					.getNodeValue().trim();

			// A non-numeric value is ignored, and WhatIsMyIp keeps its own default for that
			// setting.
			try {
				whatIsMyIp.setConnectTimeout(Integer.parseInt(conecttimeout));
			} catch (NumberFormatException e) {
			}

			// Fetches reading timeout from node

			NodeList readTimeOut = document
					.getElementsByTagName("readTimeOut");
			String readingTimeOut = readTimeOut.item(0).getFirstChild()
					.getNodeValue().trim();
			try {
				whatIsMyIp.setReadTimeOut(Integer.parseInt(readingTimeOut));
			} catch (NumberFormatException e) {
			}

			// Fetches sites url list from node.

			NodeList URLConnections = document
					.getElementsByTagName("URLConnection");
			// Collects only the link elements inside the first URLConnection element, in document
			// order, which is the order isOnline queries them.
			NodeList filhos = ((Element) URLConnections.item(0))
					.getElementsByTagName("link");
			for (int i = 0; i < filhos.getLength(); i++) {
				String url = filhos.item(i).getFirstChild().getNodeValue()
						.trim();
				sitesList.add(url);
			}

			whatIsMyIp.setSitesList(sitesList);

		}

		return whatIsMyIp;
	}

	/**
	 * @return Set Map with donate link and currency.
	 */
	public Map<String, String> ParseDonate() {

		// Keyed by the currency taken from the first attribute of each donateLink, so each element
		// is expected to carry a single attribute; when two entries share a currency, the later
		// one replaces the earlier.
		Map<String, String> donateMap = new HashMap<String, String>();

		if (document != null) {

			NodeList paypalLinkNodes = document
					.getElementsByTagName("paypalLink");
			NodeList filhos = ((Element) paypalLinkNodes.item(0))
					.getElementsByTagName("donateLink");

			for (int i = 0; i < filhos.getLength(); i++) {
				String url = filhos.item(i).getFirstChild().getNodeValue()
						.trim();
				String currency = filhos.item(i).getAttributes().item(0)
						.getNodeValue().trim();
				donateMap.put(currency, url);
			}
		}

		return donateMap;
	}

	/**
	 * 
	 * Method to parse the ping xml and populate Ping object.
	 * 
	 * @return Object Ping with timeout and packet count.
	 */

	public Ping ParsePing() {

		// Reads the first timeOut and packetCount elements; if either is non-numeric, Ping keeps
		// its own default for it.
		Ping pinger = new Ping();

		if (document != null) {

			// Fetches ping timeout from node

			NodeList timeOutNodes = document
					.getElementsByTagName("timeOut");
			String timeOut = timeOutNodes.item(0).getFirstChild()
					.getNodeValue().trim();

			try {
				pinger.setTimeout(Integer.parseInt(timeOut));
			} catch (NumberFormatException e) {
			}

			// Fetches packet count from node

			NodeList packetCountNodes = document
					.getElementsByTagName("packetCount");
			String packetCount = packetCountNodes.item(0).getFirstChild()
					.getNodeValue().trim();
			try {
				pinger.setPacketCount(Integer.parseInt(packetCount));
			} catch (NumberFormatException e) {
			}

		}

		return pinger;

	}

	/**
	 * 
	 * Method to parse the port scanner xml and populate PortScanner object.
	 * 
	 * @return Object PortScaner with lists with ports to scan.
	 */

	public PortScanner ParsePortScanner() {

		PortScanner portScanner = new PortScanner();
		ArrayList<Integer> portsList = new ArrayList<Integer>();

		if (document != null) {

			// Fetches socket timeout from node

			NodeList socketTimeOutNodes = document
					.getElementsByTagName("socketTimeOut");
			String socketTimeOut = socketTimeOutNodes.item(0).getFirstChild()
					.getNodeValue().trim();

			try {
				portScanner.setSocketTimeOut(Integer.parseInt(socketTimeOut));
			} catch (NumberFormatException e) {
			}

			// Fetches pool threads number from node

			NodeList poolthreadNumer = document
					.getElementsByTagName("poolThreadNumber");
			// Follows the same rule as the timeout above: only the first element is read, and a
			// bad number keeps the default.
			String poolThreadNumber = poolthreadNumer.item(0).getFirstChild()
					.getNodeValue().trim();

			try {
				portScanner.setPoolthreadNumber(Integer
						.parseInt(poolThreadNumber));
			} catch (NumberFormatException e) {
			}

			// Fetches ports list

			NodeList portsNodes = document.getElementsByTagName("ports");
			NodeList filhos = ((Element) portsNodes.item(0))
					.getElementsByTagName("port");

			// Each port is parsed on its own, so the entries 80, abc and 443 yield the list [80,
			// 443], and one bad entry does not discard the rest.
			for (int i = 0; i < filhos.getLength(); i++) {
				String port = filhos.item(i).getFirstChild().getNodeValue()
						.trim();
				try {
					portsList.add(Integer.parseInt(port));
				} catch (NumberFormatException e) {
				}
			}

			// Set even when no port parsed, in which case the scanner receives an empty list.
			portScanner.setPortsList(portsList);

		}

		return portScanner;

	}

}
