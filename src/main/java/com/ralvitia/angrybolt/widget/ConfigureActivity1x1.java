/*
 * The configuration screen of the 1x1 widget.
 */
package com.ralvitia.angrybolt.widget;

import com.ralvitia.angrybolt.utils.WidgetsEnum;

public class ConfigureActivity1x1 extends ConfigureActivity {

	public ConfigureActivity1x1() {
		super(WidgetsEnum.WIDGET_1X1, Widget1x1.class);
	}
}
