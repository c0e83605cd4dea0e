/*
 * Draws and maintains a 1x1 home-screen widget that shows a bulb image for a stored connection
 * state plus a label. Both values come from the widget map loaded by
 * FileManager.ReadHashMapWidgets, keyed by app widget id. onUpdate redraws every listed widget
 * that has stored settings and has finished its first run. onReceive redraws one widget when the
 * configure action arrives, and routes delete and disable broadcasts to onDeleted, which removes
 * the ids from the map and saves it. Both redraw paths can schedule a repeating wake-up alarm that
 * broadcasts to OnAlarmReceiver, and both attach a tap that reopens ConfigureActivity1x1 for that
 * widget.
 */
package com.ralvitia.angrybolt.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.ralvitia.angrybolt.service.OnAlarmReceiver;
import com.ralvitia.angrybolt.utils.FileLocation;
import com.ralvitia.angrybolt.utils.FileManager;
import com.ralvitia.angrybolt.utils.WidgetInformation;

import java.util.Calendar;
import java.util.HashMap;

public class Widget1x1 extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// Get reference to the AlarmManager
		AlarmManager mgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// Created to launch a new service on alarm
		Intent i = new Intent(context, OnAlarmReceiver.class);

		// Create a pending intent to do that
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

		// Set the time up
		Calendar TIME = Calendar.getInstance();
		// Zeroing minutes, seconds and milliseconds moves the trigger to the start of the current
		// hour, e.g. 14:37:12.500 becomes 14:00:00.000. That time is not in the future, so
		// AlarmManager fires the alarm at once and then repeats from that base.
		TIME.set(Calendar.MINUTE, 0);
		TIME.set(Calendar.SECOND, 0);
		TIME.set(Calendar.MILLISECOND, 0);

		// The map is read once per call and serves every id in the loop; an id with no entry has
		// no stored settings and is left untouched.
		HashMap<Integer, WidgetInformation> hashMapWidgets = FileManager
				.ReadHashMapWidgets(context);
		// Get all ids
		for (int widgetId : appWidgetIds) {

			if (hashMapWidgets.containsKey(widgetId)) // Check if this widget
														// was
			// created properly and if not finish the update on this element
			{
				WidgetInformation widgetInformation = hashMapWidgets
						.get(widgetId);
				if (widgetInformation.isFirstRun())
					// Widget to first run if user don't select AngryBolt this
					// widget
					// will not be updated
					continue;

				// The interval is minutes times 60000 ms, so a stored value of 15 repeats every
				// 900000 ms. Every widget shares the same broadcast PendingIntent (same intent,
				// request code 0), so each call replaces the alarm set before it, and the last
				// widget processed decides the interval.
				if (widgetInformation.getWidgetUpdateTime() > 0)// Check if user
																// want update
					// in background
				{
					// User defined update time
					mgr.setRepeating(AlarmManager.RTC_WAKEUP, TIME.getTime()
							.getTime(), 60000
							* widgetInformation.getWidgetUpdateTime(), pi);
				}
				// Build the widget update
				RemoteViews updateViews = new RemoteViews(
						context.getPackageName(), R.layout.widget1x1_layout);
				// Update
				if (widgetInformation.getConectionState() != null)
					switch (widgetInformation.getConectionState()) {
					// When the stored state is null the switch is skipped, so the bulb keeps the
					// image declared in widget1x1_layout.
					case ONLINE:
						updateViews.setImageViewResource(R.id.bulb_imageview,
								R.drawable.bulb_on);
						break;
					case OFFLINE:
						updateViews.setImageViewResource(R.id.bulb_imageview,
								R.drawable.bulb_off);
						break;
					case NO_INTERNET_ACESS:
						updateViews.setImageViewResource(R.id.bulb_imageview,
								R.drawable.bulb_no_internet);
						break;
					}

				updateViews.setTextViewText(R.id.widget_textView,
						widgetInformation.getWidgetLabel());
				// Intent
				Uri data = Uri
						.withAppendedPath(
								Uri.parse(context
										.getResources()
										.getString(
												R.string.angryBolt_URI)),
								String.valueOf(widgetId));
				Intent intent = new Intent(context,
						ConfigureActivity1x1.class);

				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

				// The widget id is appended to the angryBolt_URI path and set as data because
				// Intent.filterEquals compares data but not extras. With request code 0 shared by
				// all widgets, the distinct URI keeps each widget's PendingIntent separate, so
				// each tap carries its own id.
				intent.setData(data);

				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, 0, intent, 0);

				updateViews.setOnClickPendingIntent(
						R.id.widget_linear_layout, pendingIntent);

				// Replaces the whole view set for this id only; ids skipped above keep what they
				// last showed.
				appWidgetManager.updateAppWidget(widgetId, updateViews);

				// Update HashMap
				hashMapWidgets.put(widgetId, widgetInformation);
			}
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Reads the map, drops each listed id, and writes the whole map back. An empty id array skips
	 * both the read and the write, and ids absent from the map are ignored.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		// Get information for this widgets
		if (appWidgetIds.length > 0) // Make sure at least one widget id
										// was passed
		{
			HashMap<Integer, WidgetInformation> hashMapWidgets = FileManager
					.ReadHashMapWidgets(context);
			for (int widgetId : appWidgetIds) {
				if (hashMapWidgets.containsKey(widgetId))
					hashMapWidgets.remove(widgetId);
			}
			FileManager.SaveHashMapWidgets(context, hashMapWidgets);
			// With no widget left, the shared background alarm is cancelled.
			if (hashMapWidgets.isEmpty())
				((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(
						PendingIntent.getBroadcast(context, 0, new Intent(context, OnAlarmReceiver.class), 0));
		}
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		// First AngryBolt Widget install
		super.onEnabled(context);
	}

	/**
	 * Starts from INVALID_APPWIDGET_ID, so an intent without extras or without the single-id extra
	 * makes the configure and delete branches do nothing.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		int angryBoltWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
		Bundle extras = intent.getExtras();
		if (extras != null) {
			angryBoltWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// The configure action redraws one widget the same way onUpdate does, but without the
		// first-run check, so the widget is drawn as soon as its entry exists in the map.
		if (intent.getAction().equals(FileLocation.CONFIGURE_ACTIVITY_ACTION)) {
			HashMap<Integer, WidgetInformation> hashMapWidgets = FileManager
					.ReadHashMapWidgets(context);
			if (angryBoltWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

				if (hashMapWidgets.containsKey(angryBoltWidgetId)) {
					WidgetInformation widgetInformation = hashMapWidgets
							.get(angryBoltWidgetId);

					// Get reference to the AlarmManager
					AlarmManager mgr = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);

					// Created to launch a new service on alarm
					Intent i = new Intent(context, OnAlarmReceiver.class);

					// Create a pending intent to do that
					PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
							0);

					// Set the time up
					Calendar TIME = Calendar.getInstance();
					TIME.set(Calendar.MINUTE, 0);
					TIME.set(Calendar.SECOND, 0);
					TIME.set(Calendar.MILLISECOND, 0);

					// Same rule as in onUpdate: minutes times 60000 ms, and the shared
					// PendingIntent replaces any earlier alarm.
					if (widgetInformation.getWidgetUpdateTime() > 0)// Check if
																	// user
																	// want
																	// update
						// in background
					{
						// User defined update time
						mgr.setRepeating(AlarmManager.RTC_WAKEUP, TIME
								.getTime().getTime(), 60000
								* widgetInformation.getWidgetUpdateTime(), pi);
					}

					RemoteViews view = new RemoteViews(
							context.getPackageName(),
							R.layout.widget1x1_layout);
					view.setTextViewText(R.id.widget_textView,
							widgetInformation.getWidgetLabel());

					// The cases are listed in a different order than in onUpdate, but each state
					// maps to the same drawable.
					if (widgetInformation.getConectionState() != null)
						switch (widgetInformation.getConectionState()) {
						case ONLINE:
							view.setImageViewResource(R.id.bulb_imageview,
									R.drawable.bulb_on);
							break;
						case NO_INTERNET_ACESS:
							view.setImageViewResource(R.id.bulb_imageview,
									R.drawable.bulb_no_internet);
							break;
						case OFFLINE:
							view.setImageViewResource(R.id.bulb_imageview,
									R.drawable.bulb_off);
							break;
						}

					// The per-widget URI keeps this PendingIntent distinct from those of other
					// widgets, as in onUpdate.
					Uri data = Uri.withAppendedPath(
							Uri.parse(context.getResources().getString(
									R.string.angryBolt_URI)),
							String.valueOf(angryBoltWidgetId));
					Intent widgetIntent = new Intent(context,
							ConfigureActivity1x1.class);
					widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
							angryBoltWidgetId);
					widgetIntent.setData(data);
					PendingIntent pendingIntent = PendingIntent.getActivity(
							context, 0, widgetIntent, 0);
					view.setOnClickPendingIntent(R.id.widget_linear_layout,
							pendingIntent);

					// onReceive gets no AppWidgetManager, so the instance is fetched from the
					// context.
					AppWidgetManager manager = AppWidgetManager
							.getInstance(context);
					manager.updateAppWidget(angryBoltWidgetId, view);
				}
			}

		}

		// Delete and disable broadcasts are handled here instead of by the base class, using the
		// single EXTRA_APPWIDGET_ID read above; nothing is removed when that id is invalid. Every
		// other action, including the standard update broadcast, goes to super.onReceive, which
		// dispatches to onUpdate and the other callbacks. Any exception in this block is caught
		// and discarded.
		try {
			String intentAction = intent.getAction();
			if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intentAction)
					|| AppWidgetManager.ACTION_APPWIDGET_DISABLED
							.equals(intentAction)) {
				if (angryBoltWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
					onDeleted(context, new int[] { angryBoltWidgetId });
			} else
				super.onReceive(context, intent);

		} catch (Exception e) {
		}
	}
}
