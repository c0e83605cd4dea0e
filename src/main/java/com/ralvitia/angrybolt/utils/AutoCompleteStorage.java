/*
 * Keeps a serializable list of previously entered hosts for an autocomplete field, seeded with one
 * default entry; FileManager persists it whole, and entries are stored lowercased.
 */
package com.ralvitia.angrybolt.utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 *         Stores ips from AutoComplete text view in the widget configuration
 *         activity for next use, gets auto complete list for text view and
 *         also resets the list.
 */

public class AutoCompleteStorage implements Serializable {

	private static final long serialVersionUID = 1563704385452377552L;
	private ArrayList<String> data = null;

	public AutoCompleteStorage() {
		if (data == null) {

			data = new ArrayList<String>();
			data.add("www.google.com");
		}
	}

	public void AddItem(String item) {

		// Matching ignores case: "Example.com" is stored as "example.com", and a later
		// "EXAMPLE.com" is skipped as a duplicate.
		if (!item.equals("") && !data.contains(item.toLowerCase())) {

			data.add(item.toLowerCase());
		}
	}

	public String[] GetListItems() {

		return data.toArray(new String[data.size()]);
	}

	public void ResetAutoCompleteStorage() {
		data.clear();
	}

}
