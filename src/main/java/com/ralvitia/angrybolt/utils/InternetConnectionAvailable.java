/*
 * Decides whether the device is online in two stages. First, the platform's active network must
 * report connected. Then the public-IP sites listed in a raw XML resource are queried until one
 * answers.
 */
package com.ralvitia.angrybolt.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvitia.angrybolt.networkadapters.AdapterResult;
import com.ralvitia.angrybolt.networkadapters.WhatIsMyIp;
import com.ralvitia.angrybolt.widget.R;

public class InternetConnectionAvailable {

	/**
	 * This method verifies the device does have Internet access by trying
	 * to get the public ip from a list of websites. Returns true if any
	 * website in the list can be reached, false otherwise. If the website
	 * list can't be read, a connected network is taken as online.
	 * 
	 * @param context
	 * @return boolean Returns true sucess false no internet access.
	 */
	public static boolean isOnline(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = null;

		if (cm != null) {
			netInfo = cm.getActiveNetworkInfo();
		}

		// If there is no connectivity service or no active network, the method returns false
		// without making any network request.
		if (netInfo != null && netInfo.isConnected()) {

			// Reading website lists in orther to get public ip address from
			// retrieves and lists from xml file from raw folder.

			XMLReader myIPreader = null;

			try {

				myIPreader = new XMLReader(context.getResources()
						.openRawResource(R.raw.xml_myip));

			} catch (Exception e) {
				// fails if can't retrieve website lists; the connection is
				// then taken as available.
			}

			if (myIPreader != null) {

				// if no error reading list queries each site until one
				// succeeds.

				WhatIsMyIp myIp = myIPreader.ParseMyIP();
				// Sites are tried in file order, and the loop stops at the first success. With
				// sites A, B and C, where A fails and B succeeds, the result is true and C is
				// never queried. An empty list falls through to false.
				for (String siteMyIp : myIp.getSitesList()) {
					AdapterResult result = myIp.WhatsMyIp(siteMyIp);
					if (result.isSucessful())
						return true;
				}

				return false;
			}

			return true;

		} else
			return false;
	}

}
