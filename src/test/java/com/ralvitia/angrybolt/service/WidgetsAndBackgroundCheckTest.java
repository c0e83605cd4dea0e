/*
 * Robolectric tests of the widgets and their background check: each test stores widget settings
 * through FileManager, drives a provider, the alarm or WidgetsService as the system would, then
 * reads back the drawn views, the stored map, the scheduled alarms and the posted notifications.
 * They expect a check to skip a widget checked under a minute ago, a PORT_SCANNER widget to be
 * judged by its ports, one outage to alert once, and the alarm to last while any widget does.
 * Services run synchronously on the test thread, so each assertion sees what the check left.
 */
package com.ralvitia.angrybolt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvitia.angrybolt.utils.FileLocation;
import com.ralvitia.angrybolt.utils.FileManager;
import com.ralvitia.angrybolt.utils.SiteStandIn;
import com.ralvitia.angrybolt.utils.WidgetInformation;
import com.ralvitia.angrybolt.utils.WidgetInformation.ConnectionState;
import com.ralvitia.angrybolt.utils.WidgetInformation.ConnectionType;
import com.ralvitia.angrybolt.utils.WidgetsEnum;
import com.ralvitia.angrybolt.widget.ConfigureActivity2x2;
import com.ralvitia.angrybolt.widget.R;
import com.ralvitia.angrybolt.widget.Widget1x1;
import com.ralvitia.angrybolt.widget.Widget2x2;
import com.ralvitia.angrybolt.widget.Widget2x3;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsAndBackgroundCheckTest {

	private final Application application = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(application));
	/**
	 * The test's copy of the widget map; every save writes the whole of it, so an entry the
	 * service has since changed must first be copied back from saved(), or the save would undo
	 * that change.
	 */
	private final HashMap<Integer, WidgetInformation> stored = new HashMap<Integer, WidgetInformation>();

	@Before
	public void setUp() throws Exception {
		SiteStandIn.answer();
	}

	// A configured widget on the home screen, last checked two minutes ago.
	private int widget(Class<? extends AppWidgetProvider> provider, int layout, WidgetsEnum size, String address) {
		int widgetId = widgets.createWidget(provider, layout);
		WidgetInformation widgetInformation = new WidgetInformation();
		widgetInformation.setIpAdress(address);
		widgetInformation.setWidgetLabel("label " + widgetId);
		widgetInformation.setWidgetUpdateTime(15);
		widgetInformation.setAlertsOn(true);
		widgetInformation.setWidgetsEnum(size);
		widgetInformation.setFirstRun(false);
		Calendar time = Calendar.getInstance();
		// Two minutes back makes the widget due, since a check skips a widget checked under a
		// minute ago.
		time.add(Calendar.MINUTE, -2);
		widgetInformation.setTime(time);
		stored.put(widgetId, widgetInformation);
		FileManager.SaveHashMapWidgets(application, stored);
		return widgetId;
	}

	private void broadcast(Intent intent) {
		application.sendBroadcast(intent);
		// Receivers run on the main looper; idling it delivers the broadcast before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void runStartedService() {
		// Takes the service start that the code under test requested, checks that it names
		// WidgetsService, and runs onHandleIntent at once, so a wake lock taken for it is released
		// on return.
		Intent started = shadowOf(application).getNextStartedService();
		assertEquals(WidgetsService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(WidgetsService.class, started).create().handleIntent();
	}

	private void checkAllWidgets() {
		// An intent without BUTTON_CLIK_WIDGET_ID, which the tests use as the check of every
		// widget.
		Robolectric.buildIntentService(WidgetsService.class, new Intent(application, WidgetsService.class)).create().handleIntent();
	}

	private int bulb(int widgetId) {
		ImageView bulb = widgets.getViewFor(widgetId).findViewById(R.id.bulb_imageview);
		// The resource id the bulb's drawable was created from, so tests compare it with
		// R.drawable ids.
		return shadowOf(bulb.getDrawable()).getCreatedFromResId();
	}

	private WidgetInformation saved(int widgetId) {
		return FileManager.ReadHashMapWidgets(application).get(widgetId);
	}

	private List<Notification> alerts() {
		return shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void updateDrawsTheWidgetAndArmsTheAlarm() {
		int widgetId = widget(Widget1x1.class, R.layout.widget1x1_layout, WidgetsEnum.WIDGET_1X1, "127.0.0.1");
		// The stored ONLINE state is what the update should draw, as bulb_on, with no check run.
		stored.get(widgetId).setConectionState(ConnectionState.ONLINE);
		FileManager.SaveHashMapWidgets(application, stored);

		// Delivered as Android delivers it, to this provider alone: Robolectric would hand a
		// broadcast to every provider whose filter takes APPWIDGET_UPDATE.
		new Widget1x1().onReceive(application, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId }));

		assertEquals(R.drawable.bulb_on, bulb(widgetId));
		assertEquals("label " + widgetId,
				((TextView) widgets.getViewFor(widgetId).findViewById(R.id.widget_textView)).getText().toString());
		ScheduledAlarm alarm = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The widget's 15 minutes in milliseconds: 15 × 60000 = 900000.
		assertEquals(15 * 60000, alarm.getIntervalMs());
		assertEquals(OnAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alarmChecksEachWidgetAndAlertsOnceForAnOutage() throws Exception {
		int online = widget(Widget1x1.class, R.layout.widget1x1_layout, WidgetsEnum.WIDGET_1X1, "127.0.0.1");
		int offline = widget(Widget2x2.class, R.layout.widget2x2_layout, WidgetsEnum.WIDGET_2X2, "nosuchhost.invalid");
		// The configure action, as sent on save, draws the widget and arms the alarm read next.
		broadcast(new Intent(FileLocation.CONFIGURE_ACTIVITY_ACTION).setClass(application, Widget2x2.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, offline));
		PendingIntent alarm = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation;

		// Firing the alarm reaches OnAlarmReceiver, which takes the wake lock and starts the
		// service; the lock stays held until the service has run.
		alarm.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(WakefulIntentService.GetLock(application).isHeld());
		runStartedService();
		// Released in onHandleIntent's finally once the check has returned.
		assertFalse(WakefulIntentService.GetLock(application).isHeld());

		assertEquals(R.drawable.bulb_on, bulb(online));
		assertEquals(ConnectionState.ONLINE, saved(online).getConectionState());
		assertEquals(R.drawable.bulb_off_vectorized, bulb(offline));
		assertEquals(ConnectionState.OFFLINE, saved(offline).getConectionState());
		// Only the unreachable widget alerts, and tapping the alert opens its own size's
		// configuration screen with its id.
		assertEquals(1, alerts().size());
		Intent tap = shadowOf(alerts().get(0).contentIntent).getSavedIntent();
		assertEquals(ConfigureActivity2x2.class.getName(), tap.getComponent().getClassName());
		assertEquals(offline, tap.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

		// Still down at the next check: no second alert for the same outage.
		((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Copying back keeps the OFFLINE state the check stored; clearing the time makes the
		// widget due again.
		stored.put(offline, saved(offline));
		stored.get(offline).setTime(null);
		FileManager.SaveHashMapWidgets(application, stored);
		// No new notification, as the widget was already OFFLINE before this check.
		checkAllWidgets();
		assertTrue(alerts().isEmpty());

		// Back up, then down again: a new outage alerts again.
		stored.get(offline).setIpAdress("127.0.0.1");
		FileManager.SaveHashMapWidgets(application, stored);
		// A check carrying BUTTON_CLIK_WIDGET_ID checks that widget alone, even though it was
		// checked moments ago.
		Robolectric.buildIntentService(WidgetsService.class, new Intent().putExtra(FileLocation.BUTTON_CLIK_WIDGET_ID, offline))
				.create().handleIntent();
		assertEquals(ConnectionState.ONLINE, saved(offline).getConectionState());
		// The ONLINE state is copied back before the address is broken again, so the next check
		// sees a fresh outage.
		stored.put(offline, saved(offline));
		stored.get(offline).setIpAdress("nosuchhost.invalid");
		FileManager.SaveHashMapWidgets(application, stored);
		Robolectric.buildIntentService(WidgetsService.class, new Intent().putExtra(FileLocation.BUTTON_CLIK_WIDGET_ID, offline))
				.create().handleIntent();
		// One alert again; the earlier one was cancelled, so this counts the new outage only.
		assertEquals(1, alerts().size());
	}

	@Test
	public void portScanWidgetIsOnlineWhileOneOfItsPortsListens() throws Exception {
		int widgetId = widget(Widget2x2.class, R.layout.widget2x2_layout, WidgetsEnum.WIDGET_2X2, "127.0.0.1");
		stored.get(widgetId).setConnectionType(ConnectionType.PORT_SCANNER);
		try (ServerSocket listening = new ServerSocket(0)) {
			stored.get(widgetId).setPorts(new ArrayList<Integer>(Arrays.asList(listening.getLocalPort())));
			FileManager.SaveHashMapWidgets(application, stored);
			checkAllWidgets();
			assertEquals(ConnectionState.ONLINE, saved(widgetId).getConectionState());
		}
		stored.put(widgetId, saved(widgetId));
		// Cleared again so the second check is not skipped as too recent.
		stored.get(widgetId).setTime(null);
		FileManager.SaveHashMapWidgets(application, stored);
		checkAllWidgets();
		assertEquals(ConnectionState.OFFLINE, saved(widgetId).getConectionState());
		assertEquals(R.drawable.bulb_off_vectorized, bulb(widgetId));
	}

	@Test
	public void offlineEveryWidgetShowsNoInternet() {
		int small = widget(Widget1x1.class, R.layout.widget1x1_layout, WidgetsEnum.WIDGET_1X1, "127.0.0.1");
		int large = widget(Widget2x3.class, R.layout.widget2x3_layout, WidgetsEnum.WIDGET_2X3, "127.0.0.1");
		// With no active network, every widget should show the no-internet bulb of its own size,
		// and NO_INTERNET_ACESS should be stored.
		shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		checkAllWidgets();
		assertEquals(R.drawable.bulb_no_internet, bulb(small));
		assertEquals(R.drawable.bulb_no_internet_vectorized, bulb(large));
		assertEquals(ConnectionState.NO_INTERNET_ACESS, saved(large).getConectionState());
	}

	@Test
	public void aWidgetCheckedLessThanAMinuteAgoWaits() {
		int widgetId = widget(Widget1x1.class, R.layout.widget1x1_layout, WidgetsEnum.WIDGET_1X1, "127.0.0.1");
		stored.get(widgetId).setTime(Calendar.getInstance());
		FileManager.SaveHashMapWidgets(application, stored);
		checkAllWidgets();
		assertEquals(ConnectionState.OFFLINE, saved(widgetId).getConectionState());
	}

	private String label(int widgetId) {
		return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.widget_textView)).getText().toString();
	}

	@Test
	public void refreshButtonChecksThatWidgetAtOnce() {
		// As a home screen that draws the widget anew from its last full update.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		int refreshed = widget(Widget2x3.class, R.layout.widget2x3_layout, WidgetsEnum.WIDGET_2X3, "127.0.0.1");
		int other = widget(Widget2x3.class, R.layout.widget2x3_layout, WidgetsEnum.WIDGET_2X3, "127.0.0.1");
		// A time of now makes an all-widget check skip this widget, so ONLINE afterwards can only
		// come from the button's check of this id.
		stored.get(refreshed).setTime(Calendar.getInstance());
		stored.get(refreshed).setConectionState(null);
		FileManager.SaveHashMapWidgets(application, stored);
		broadcast(new Intent(FileLocation.CONFIGURE_ACTIVITY_ACTION).setClass(application, Widget2x3.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, refreshed));

		// The refresh button's action: the provider redraws this widget, keeping its label and
		// click listener, and starts WidgetsService with its id.
		broadcast(new Intent(FileLocation.BUTTON_CLIK_ACTION).setClass(application, Widget2x3.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, refreshed));
		assertEquals("label " + refreshed, label(refreshed));
		assertTrue(widgets.getViewFor(refreshed).findViewById(R.id.widget_button_refresh).hasOnClickListeners());
		runStartedService();
		assertEquals(ConnectionState.ONLINE, saved(refreshed).getConectionState());
		assertEquals(R.drawable.bulb_on_vectorized, bulb(refreshed));
		// The label must survive the redraw that shows the result, since the views are rebuilt
		// from the last full update.
		assertEquals("label " + refreshed, label(refreshed));
		// The other widget was never checked and keeps its OFFLINE state.
		assertEquals(ConnectionState.OFFLINE, saved(other).getConectionState());
	}

	private void delete(Class<? extends AppWidgetProvider> provider, int widgetId) {
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(application, provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
	}

	@Test
	public void deletingAWidgetRemovesOnlyItsEntry() {
		int kept = widget(Widget1x1.class, R.layout.widget1x1_layout, WidgetsEnum.WIDGET_1X1, "127.0.0.1");
		int removed = widget(Widget1x1.class, R.layout.widget1x1_layout, WidgetsEnum.WIDGET_1X1, "127.0.0.1");
		broadcast(new Intent(FileLocation.CONFIGURE_ACTIVITY_ACTION).setClass(application, Widget1x1.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, kept));
		// Deleting one widget removes only its own key from the stored map.
		delete(Widget1x1.class, removed);
		HashMap<Integer, WidgetInformation> left = FileManager.ReadHashMapWidgets(application);
		assertTrue(left.containsKey(kept));
		assertFalse(left.containsKey(removed));

		// The background check goes on while a widget is left, and stops with the last one.
		AlarmManager alarms = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
		// The alarm armed by the configure action stays while a widget remains.
		assertTrue(shadowOf(alarms).peekNextScheduledAlarm() != null);
		delete(Widget1x1.class, kept);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}
}
