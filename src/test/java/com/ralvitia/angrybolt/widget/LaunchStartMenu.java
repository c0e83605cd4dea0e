/*
 * Finds the launcher intent that the package manager holds for the app, loads the class its
 * component names, and builds that activity through setup(). print then walks the window's decor
 * view depth first and writes each shown TextView's text to standard output in layout order.
 * Nothing is asserted, so the run fails only if the launch throws.
 */
package com.ralvitia.angrybolt.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does and prints what its screen shows (README: start). */
@RunWith(RobolectricTestRunner.class)
public class LaunchStartMenu {

	@Test
	public void start() throws ClassNotFoundException {
		Application application = RuntimeEnvironment.getApplication();
		Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		// asSubclass throws ClassCastException if the launcher component is not an Activity.
		Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		print(Robolectric.buildActivity(activity, launcher).setup().get().getWindow().getDecorView());
	}

	private void print(View view) {
		// isShown is false when the view or any ancestor is not visible, so hidden texts are
		// skipped, while their subtrees are still walked below.
		if (view instanceof TextView && view.isShown())
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
