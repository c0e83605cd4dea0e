/*
 * Names the four widget sizes; WidgetInformation defaults to WIDGET_1X1.
 */
package com.ralvitia.angrybolt.utils;

import java.io.Serializable;

public enum WidgetsEnum implements Serializable {

	WIDGET_1X1, WIDGET_2X2, WIDGET_1X2, WIDGET_2X3

}
