/*
 * The configuration screen of the 2x2 widget.
 */
package com.ralvitia.angrybolt.widget;

import com.ralvitia.angrybolt.utils.WidgetsEnum;

public class ConfigureActivity2x2 extends ConfigureActivity {

	public ConfigureActivity2x2() {
		super(WidgetsEnum.WIDGET_2X2, Widget2x2.class);
	}
}
