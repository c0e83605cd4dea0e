/*
 * The configuration screen of the 2x3 widget.
 */
package com.ralvitia.angrybolt.widget;

import com.ralvitia.angrybolt.utils.WidgetsEnum;

public class ConfigureActivity2x3 extends ConfigureActivity {

	public ConfigureActivity2x3() {
		super(WidgetsEnum.WIDGET_2X3, Widget2x3.class);
	}
}
