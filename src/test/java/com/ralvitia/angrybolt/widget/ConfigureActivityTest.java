/*
 * Exercises ConfigureActivity2x2 against a widget created in Robolectric's app widget manager.
 * setUp points the HTTP proxy at the answering server and makes a fresh widget id, and open
 * launches the configure activity for that id. The tests type into fields and click buttons, then
 * check the widget map that FileManager persists, the views and intents the activity produces, and
 * the activity result. store writes a prepared WidgetInformation under the id before open, so the
 * activity loads it. The helper test clicks a connection button and polls until the progress bar
 * hides.
 */
package com.ralvitia.angrybolt.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvitia.angrybolt.service.WidgetsService;
import com.ralvitia.angrybolt.utils.FileLocation;
import com.ralvitia.angrybolt.utils.FileManager;
import com.ralvitia.angrybolt.utils.SiteStandIn;
import com.ralvitia.angrybolt.utils.WidgetInformation;
import com.ralvitia.angrybolt.utils.WidgetInformation.ConnectionType;
import com.ralvitia.angrybolt.utils.WidgetsEnum;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigureActivityTest {

	private final Application application = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the app's widget manager, through which createWidget binds widgets and getViewFor
	 * returns the drawn widget view.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(application));
	private int widgetId;

	@Before
	public void setUp() throws Exception {
		// The myIp check reaches its sites through this proxy; setting it in every setUp keeps
		// each test independent of what earlier tests left in the system properties.
		SiteStandIn.answer();
		// Binds a new widget of the Widget2x2 provider with that layout and returns its id, so
		// each test gets its own widget.
		widgetId = widgets.createWidget(Widget2x2.class, R.layout.widget2x2_layout);
	}

	private ConfigureActivity2x2 open() {
		// The EXTRA_APPWIDGET_ID extra tells the activity which widget it configures; the result
		// intent is expected to echo the same id.
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(application, ConfigureActivity2x2.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return Robolectric.buildActivity(ConfigureActivity2x2.class, configure).setup().get();
	}

	private void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// Clicks a test button and waits until its result is shown.
	private String test(Activity activity, int button) throws InterruptedException {
		activity.findViewById(button).performClick();
		// Waits up to 400 rounds of 50 ms, about 20 s. Each round runs the main looper's pending
		// tasks with idle(), so results posted there can hide the progress bar. If time runs out,
		// the loop still ends and returns whatever output text is showing.
		for (int i = 0; i < 400 && activity.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return text(activity, R.id.textview_connection_output);
	}

	private void store(WidgetInformation widgetInformation) {
		// Saves a map whose only entry is this widget, so the next open() finds these settings.
		HashMap<Integer, WidgetInformation> hashMapWidgets = new HashMap<Integer, WidgetInformation>();
		hashMapWidgets.put(widgetId, widgetInformation);
		FileManager.SaveHashMapWidgets(application, hashMapWidgets);
	}

	@Test
	public void savingConfiguresAndDrawsTheWidget() {
		ConfigureActivity2x2 activity = open();
		type(activity, R.id.autocomplete_urls, "127.0.0.1");
		type(activity, R.id.editText_widgetTitle, "home");
		type(activity, R.id.editText_updateTime, "15");
		((ToggleButton) activity.findViewById(R.id.toggleButton_allerts)).setChecked(true);
		activity.findViewById(R.id.bt_save_configuration).performClick();
		// Runs the main-looper work that the save click queued before the stored map and the
		// widget view are read.
		shadowOf(Looper.getMainLooper()).idle();

		WidgetInformation saved = FileManager.ReadHashMapWidgets(application).get(widgetId);
		assertEquals("127.0.0.1", saved.getIpAdress());
		assertEquals("home", saved.getWidgetLabel());
		assertEquals(15, saved.getWidgetUpdateTime());
		assertTrue(saved.isAlertsOn());
		assertFalse(saved.isFirstRun());
		assertEquals(WidgetsEnum.WIDGET_2X2, saved.getWidgetsEnum());
		// Saving also adds the address to the autocomplete list.
		assertTrue(Arrays.asList(FileManager.ReadAutoCompleteStorage(application).GetListItems()).contains("127.0.0.1"));

		assertEquals("home", ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.widget_textView)).getText().toString());
		// Saving starts WidgetsService with this widget's id under the FileLocation key.
		Intent check = shadowOf(application).getNextStartedService();
		assertEquals(WidgetsService.class.getName(), check.getComponent().getClassName());
		assertEquals(widgetId, check.getIntExtra(FileLocation.BUTTON_CLIK_WIDGET_ID, 0));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anEmptyAddressSavesNothing() {
		ConfigureActivity2x2 activity = open();
		activity.findViewById(R.id.bt_save_configuration).performClick();
		assertEquals(application.getString(R.string.hintIpTextView), ShadowToast.getTextOfLatestToast());
		assertTrue(FileManager.ReadHashMapWidgets(application).isEmpty());
		// With no address, the activity shows the hint toast and saves nothing, so the result
		// stays canceled and the activity stays open.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aStoredWidgetShowsItsSettings() {
		WidgetInformation stored = new WidgetInformation();
		stored.setIpAdress("example.org");
		stored.setWidgetLabel("office");
		stored.setWidgetUpdateTime(90);
		stored.setAlertsOn(true);
		stored.setAlertsBeep(true);
		store(stored);

		ConfigureActivity2x2 activity = open();
		assertEquals("example.org", text(activity, R.id.autocomplete_urls));
		assertEquals("office", text(activity, R.id.editText_widgetTitle));
		assertEquals("90", text(activity, R.id.editText_updateTime));
		assertEquals(90, ((SeekBar) activity.findViewById(R.id.seekBar_updateTime)).getProgress());
		// The seek bar holds the update time in minutes, so 90 shows as 1 h and 90 − 60 = 30 min.
		assertEquals("1 h 30 min", text(activity, R.id.textview_timeHoursMinutes));
		assertTrue(((ToggleButton) activity.findViewById(R.id.toggleButton_allerts)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.checkBox_alert_beep)).isChecked());
		assertFalse(((CheckBox) activity.findViewById(R.id.checkBox_alert_vibrate)).isChecked());
	}

	@Test
	public void pingOfLoopbackSucceedsAndKeepsTypePing() throws Exception {
		WidgetInformation stored = new WidgetInformation();
		stored.setIpAdress("127.0.0.1");
		// PORT_SCANNER is stored first so that, after a successful ping and a save, the type can
		// be seen to change to PING.
		stored.setConnectionType(ConnectionType.PORT_SCANNER);
		store(stored);

		ConfigureActivity2x2 activity = open();
		assertEquals(application.getString(R.string.ip_connection), test(activity, R.id.bt_ping));
		// getCreatedFromResId reports which drawable resource the bulb image was built from.
		assertEquals(R.drawable.bulb_connection_on,
				shadowOf(((ImageView) activity.findViewById(R.id.ImageView_bulb_connection)).getDrawable()).getCreatedFromResId());
		activity.findViewById(R.id.bt_save_configuration).performClick();
		assertEquals(ConnectionType.PING, FileManager.ReadHashMapWidgets(application).get(widgetId).getConnectionType());
	}

	@Test
	public void hostAnsweringNothingFailsThePortScanToo() throws Exception {
		ConfigureActivity2x2 activity = open();
		type(activity, R.id.autocomplete_urls, "nosuchhost.invalid");
		// A .invalid name never resolves, so the ping fails and so does the port scan, whose
		// failure message is the output.
		assertEquals(application.getString(R.string.connect_fail_portScan), test(activity, R.id.bt_ping));
	}

	@Test
	public void myIpShowsThePublicAddress() throws Exception {
		ConfigureActivity2x2 activity = open();
		assertEquals(application.getString(R.string.my_ip_success, "127.0.0.1"), test(activity, R.id.bt_myIp));
	}

	@Test
	public void startMenuOpensWithoutItsButtons() {
		ConfigureActivity2x2 activity = open();
		activity.findViewById(R.id.bt_main).performClick();
		Intent startMenu = shadowOf(activity).getNextStartedActivity();
		assertEquals(StartMenuActivity.class.getName(), startMenu.getComponent().getClassName());
		// Opening the start menu from configuration sends showButtons as "No" and stores nothing
		// for the widget.
		assertEquals("No", startMenu.getStringExtra("showButtons"));
		assertNull(FileManager.ReadHashMapWidgets(application).get(widgetId));
	}
}
