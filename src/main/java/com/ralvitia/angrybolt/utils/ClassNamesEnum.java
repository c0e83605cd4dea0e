/*
 * Maps each constant to a fully qualified class or package name; toString returns that stored name
 * rather than the constant's identifier, and FileLocation compares the last two against the
 * running package name.
 */
package com.ralvitia.angrybolt.utils;

import java.io.Serializable;

public enum ClassNamesEnum implements Serializable {

	WIDGET_1X1("com.ralvitia.angrybolt.widget.Widget1x1"), 
	WIDGET_2X2("com.ralvitia.angrybolt.widget.Widget2x2"), 
	WIDGET_1X2("com.ralvitia.angrybolt.widget.Widget1x2"), 
	WIDGET_2X3("com.ralvitia.angrybolt.widget.Widget2x3"), 
	START_MENU_ACTIVITY("com.ralvitia.angrybolt.widget.StartMenuActivity"), 
	ANGRYBOLT_WIDGET_HD("com.ralvitia.angrybolt.widget.hd"), 
	ANGRYBOLT_WIDGET("com.ralvitia.angrybolt.widget");

	private final String name;

	private ClassNamesEnum(String s) {
		name = s;
	}

	public String toString() {
		return name;
	}

}
