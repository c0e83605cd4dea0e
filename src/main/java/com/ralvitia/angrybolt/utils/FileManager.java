/*
 * Serializes the widget map and the autocomplete list to app-private files with Java object
 * streams and reads them back. All four file methods are static synchronized, so they share one
 * class lock, and a read never overlaps a write within the process. Reads never fail outward: any
 * error yields a fresh object, so callers always get a non-null result.
 */
package com.ralvitia.angrybolt.utils;

import android.content.Context;

import com.ralvitia.angrybolt.widget.R;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 
 * This class is a thread safe helper to read and write the hash map with all
 * widget data and the auto complete storage.
 * 
 */

public class FileManager {

	/**
	 * A missing file, corrupt data, or a class whose serialVersionUID no longer matches all end in
	 * the catch and return an empty map, so stored widget data is then treated as absent.
	 */
	public static synchronized HashMap<Integer, WidgetInformation> ReadHashMapWidgets(
			Context context) {

		HashMap<Integer, WidgetInformation> hashMapWidgets = null;

		try (DataInputStream in = new DataInputStream(
					context.openFileInput(FileLocation
							.GetWidgetDataLocation(context)))) {

			ObjectInputStream obj_in = new ObjectInputStream(in);
			hashMapWidgets = (HashMap<Integer, WidgetInformation>) obj_in
					.readObject();
			obj_in.close();
			in.close();

		} catch (Exception e) {
			hashMapWidgets = new HashMap<Integer, WidgetInformation>();
		}

		return hashMapWidgets;

	}

	public static synchronized void SaveHashMapWidgets(Context context,
			HashMap<Integer, WidgetInformation> hashMapWidgets) {
		try (FileOutputStream fos = context.openFileOutput(
					FileLocation.GetWidgetDataLocation(context),
					Context.MODE_PRIVATE)) {

			// MODE_PRIVATE replaces the whole file, so callers pass the complete map, not just the
			// changed entries; exceptions are dropped, and the method returns normally either way.
			ObjectOutputStream obj_out = new ObjectOutputStream(fos);
			obj_out.writeObject(hashMapWidgets);
			obj_out.close();
			fos.close();

		} catch (Exception e) {

		}
	}

	public static synchronized AutoCompleteStorage ReadAutoCompleteStorage(
			Context context) {

		AutoCompleteStorage autoCompleteStorage = null;

		try (DataInputStream in = new DataInputStream(
					context.openFileInput(FileLocation
							.GetAutoCompleteData(context)))) {

			ObjectInputStream obj_in = new ObjectInputStream(in);
			autoCompleteStorage = (AutoCompleteStorage) obj_in.readObject();
			obj_in.close();
			in.close();

		} catch (Exception e) {
			// A fresh storage holds the seeded default entry, not an empty list.
			autoCompleteStorage = new AutoCompleteStorage();
		}

		return autoCompleteStorage;

	}

	public static synchronized void SaveAutoCompleteStorage(Context context,
			AutoCompleteStorage autoCompleteStorage) {
		try (FileOutputStream fos = context.openFileOutput(
					FileLocation.GetAutoCompleteData(context),
					Context.MODE_PRIVATE)) {

			ObjectOutputStream obj_out = new ObjectOutputStream(fos);
			obj_out.writeObject(autoCompleteStorage);
			obj_out.close();
			fos.close();

		} catch (Exception e) {

		}
	}

	/**
	 * 
	 * Returns a formated string with date and time
	 * 
	 * @param widgetTime
	 *            takes date and time variables to form the string; if null
	 *            the widget time hint is returned
	 * @return String - Returns formated string with date time
	 */

	public static String WidgetDateTimeFormatter(Calendar widgetTime,
			Context context) {
		String time = context.getResources().getString(R.string.hintWidgetTime);
		if (widgetTime != null) {
			// Formats with the default locale, so 5 March 14:07 becomes "Mar-05 14:07"; the year
			// and the seconds are dropped.
			SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd HH:mm");
			time = sdf.format(widgetTime.getTime());
		}
		return time;

	}

}
