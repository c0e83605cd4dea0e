/*
 * Checks StartMenuActivity when it is launched through the package's launcher intent: its
 * description text, where the About button is placed, and what each button starts. A showButtons
 * extra of "No" hides the About and home buttons while the link buttons stay. Started intents are
 * taken from the activity's shadow one at a time, in click order.
 */
package com.ralvitia.angrybolt.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartMenuActivityTest {

	private final Application application = RuntimeEnvironment.getApplication();

	private StartMenuActivity launch(Intent intent) {
		return Robolectric.buildActivity(StartMenuActivity.class, intent).setup().get();
	}

	private Intent launcherIntent() {
		return application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
	}

	@Test
	public void launcherShowsStartMenuAndAboutOpensAboutScreen() {
		Intent launcher = launcherIntent();
		assertEquals(StartMenuActivity.class.getName(), launcher.getComponent().getClassName());
		StartMenuActivity activity = launch(launcher);
		assertEquals(application.getString(R.string.applicationDescription),
				((TextView) activity.findViewById(R.id.textview_logo_description)).getText().toString());

		// The About button is laid out within the screen, not pushed below it.
		View about = activity.findViewById(R.id.bt_about);
		// getLocationOnScreen fills x then y. With a 100 px button on a 1920 px tall display, y =
		// 1800 passes (1900 ≤ 1920) and y = 1850 fails.
		int[] at = new int[2];
		about.getLocationOnScreen(at);
		assertTrue(about.getHeight() > 0 && at[1] > 0
				&& at[1] + about.getHeight() <= application.getResources().getDisplayMetrics().heightPixels);
		about.performClick();
		assertEquals(AboutActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeFinishesAndLinksOpenTheirUrls() {
		StartMenuActivity activity = launch(launcherIntent());
		// Each link button starts an intent whose data is the URL from its string resource.
		activity.findViewById(R.id.imageButton_market).performClick();
		assertEquals(application.getString(R.string.market_ralvitiaURL),
				shadowOf(activity).getNextStartedActivity().getDataString());

		// The home click both finishes the activity and starts a CATEGORY_HOME intent, which is
		// queued after the market link's intent.
		activity.findViewById(R.id.bt_homeScreen).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void showButtonsNoHidesAboutAndHome() {
		// The extra is the string "No", the value the configure screen sends when it opens this
		// menu.
		StartMenuActivity activity = launch(launcherIntent().putExtra("showButtons", "No"));
		assertEquals(View.GONE, activity.findViewById(R.id.bt_about).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.bt_homeScreen).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButton_market).getVisibility());
	}

	@Test
	public void linkWithNoAppShowsItsToast() {
		// Makes the YouTube link unresolvable, as in the About test, so the activity must fall
		// back to its alert toast.
		shadowOf(application).checkActivities(true);
		StartMenuActivity activity = launch(launcherIntent());
		activity.findViewById(R.id.imageButton_youtube).performClick();
		assertEquals(application.getString(R.string.youtubeClientAlert), ShadowToast.getTextOfLatestToast());
	}
}
