/*
 * Drives AboutActivity under Robolectric: it launches the activity, clicks its donate, email and
 * link buttons, and reads back the intent or toast each click produces. The donation tests pick a
 * spinner position and check the data URI of the next started activity. The fallback test swaps in
 * an adapter whose only item names a currency the settings lack. The last test turns on activity
 * resolution, so a link that no app handles must produce the alert toast.
 */
package com.ralvitia.angrybolt.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	private final Application application = RuntimeEnvironment.getApplication();

	/**
	 * setup() runs create, start and resume, so the views exist before any click.
	 */
	private AboutActivity launch() {
		return Robolectric.buildActivity(AboutActivity.class, new Intent(application, AboutActivity.class)).setup().get();
	}

	/**
	 * getNextStartedActivity takes the oldest started intent off the shadow's queue, so each call
	 * returns the intent from its own donate click.
	 */
	private String donateWith(AboutActivity activity, int position) {
		((Spinner) activity.findViewById(R.id.spinner_donate)).setSelection(position);
		activity.findViewById(R.id.bt_donate).performClick();
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void donateOpensTheChosenCurrencyLink() {
		AboutActivity activity = launch();
		String[] currencies = application.getResources().getStringArray(R.array.donate_currency);
		// Looks the position up by label rather than fixing an index, so reordering the string
		// array does not break the test.
		int euro = Arrays.asList(currencies).indexOf("EUR - Euro");
		assertEquals("https://www.paypal.com/donate/?currency_code=EUR", donateWith(activity, euro));
	}

	@Test
	public void donateFallsBackToTheDefaultForAnUnknownCurrency() {
		AboutActivity activity = launch();
		((Spinner) activity.findViewById(R.id.spinner_donate)).setAdapter(
				new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, new String[] { "XYZ - None" }));
		// An unknown currency yields the default currency string resource, which is read here
		// rather than hard-coded.
		assertEquals(application.getString(R.string.paypalDefaultcurrency), donateWith(activity, 0));
	}

	@Test
	public void gmailOpensAnEmailChooser() {
		AboutActivity activity = launch();
		activity.findViewById(R.id.imageButton_gmail).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real email intent in EXTRA_INTENT, and the recipient is the first
		// entry of that intent's EXTRA_EMAIL array.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(application.getString(R.string.email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void linkWithNoAppShowsItsToast() {
		// With checkActivities on, starting an intent that no activity resolves throws
		// ActivityNotFoundException, as on a device without the app; the activity is expected to
		// answer with its alert toast.
		shadowOf(application).checkActivities(true);
		AboutActivity activity = launch();
		activity.findViewById(R.id.imageButton_facebook).performClick();
		assertEquals(application.getString(R.string.facebookClientAlert), ShadowToast.getTextOfLatestToast());
	}
}
