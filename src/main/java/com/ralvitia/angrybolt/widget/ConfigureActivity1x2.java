/*
 * The configuration screen of the 1x2 widget.
 */
package com.ralvitia.angrybolt.widget;

import com.ralvitia.angrybolt.utils.WidgetsEnum;

public class ConfigureActivity1x2 extends ConfigureActivity {

	public ConfigureActivity1x2() {
		super(WidgetsEnum.WIDGET_1X2, Widget1x2.class);
	}
}
