/*
 * Chooses the internal file names for widget data and autocomplete data from the running package
 * name, so the standard and hd packages keep separate files.
 */
package com.ralvitia.angrybolt.utils;

import android.content.Context;

public class FileLocation {

	public static String CONFIGURE_ACTIVITY_ACTION = "ConfigureActivityAction";
	public static String BUTTON_CLIK_ACTION = "ButtonClickAction";
	public static String BUTTON_CLIK_WIDGET_ID = "ButtonClickWidgetId";

	public static String GetWidgetDataLocation(Context context) {

		// Any package matching neither constant keeps this default, which is the same name the
		// standard package gets.
		String widgetpath = "widget_file.data";

		//set data file location based on app id widget or widget hd
		if (context.getPackageName().equals(
				ClassNamesEnum.ANGRYBOLT_WIDGET.toString())) {
			widgetpath = "widget_file.data";
		} else if (context.getPackageName().equals(
				ClassNamesEnum.ANGRYBOLT_WIDGET_HD.toString())) {
			widgetpath = "widget_hd_file.data";
		}

		return widgetpath;
	}

	/**
	 * Applies the same choice as GetWidgetDataLocation to the autocomplete file; the two methods
	 * must stay in step if a package is added.
	 */
	public static String GetAutoCompleteData(Context context) {
		String autocomplete = "auto_complete_file.data";

		//set data file location based on app id widget or widget hd
		if (context.getPackageName().equals(
				ClassNamesEnum.ANGRYBOLT_WIDGET.toString())) {
			autocomplete = "auto_complete_file.data";
		} else if (context.getPackageName().equals(
				ClassNamesEnum.ANGRYBOLT_WIDGET_HD.toString())) {
			autocomplete = "auto_complete_hd_file.data";
		}

		return autocomplete;
	}

}
