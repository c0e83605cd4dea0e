/*
 * Keeps a 1x2 home-screen widget showing a bulb image for a stored connection state and a label,
 * and on the configure path also a formatted time. All of these come from the widget map that
 * FileManager.ReadHashMapWidgets loads, keyed by app widget id. onUpdate redraws each listed id
 * that has stored settings and has left first run. onReceive redraws one id on the configure
 * action and sends delete and disable broadcasts to onDeleted, which prunes the map and saves it.
 * Each redraw may set a repeating wake-up alarm aimed at OnAlarmReceiver and wires a tap to reopen
 * ConfigureActivity1x2 for that id.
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

public class Widget1x2 extends AppWidgetProvider {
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
		// Truncates to the start of the current hour, e.g. 9:05:30.250 becomes 9:00:00.000. That
		// past time makes the alarm fire at once and then repeat from that base.
		TIME.set(Calendar.MINUTE, 0);
		TIME.set(Calendar.SECOND, 0);
		TIME.set(Calendar.MILLISECOND, 0);
		
		// Read once per call and shared by every id in the loop; ids with no entry are skipped.
		HashMap<Integer,WidgetInformation> hashMapWidgets = FileManager.ReadHashMapWidgets(context);
		//Get all ids
		for (int widgetId : appWidgetIds) {

			if (hashMapWidgets.containsKey(widgetId)) //Check if this widget was 
																//created properly and if not finish the update on this element
			{
				WidgetInformation widgetInformation = hashMapWidgets.get(widgetId);
				if(widgetInformation.isFirstRun())
					//Widget to first run if user don't select AngryBolt this widget
					//will not be updated
					continue;
				
				
				// 60 * 1000 ms per stored minute, so 30 gives 1800000 ms. All widgets use the same
				// broadcast PendingIntent, so each call replaces the previous alarm, and the last
				// widget processed sets the interval.
				if(widgetInformation.getWidgetUpdateTime() > 0)//Check if user want update 
														//in background
				{
					// User defined update time
					mgr.setRepeating(AlarmManager.RTC_WAKEUP,
							TIME.getTime().getTime(), 60 * 1000 * widgetInformation.getWidgetUpdateTime(),
							pi);
				}
				//Build the widget update
				RemoteViews updateViews = new RemoteViews(
						context.getPackageName(), R.layout.widget1x2_layout);
				//Update
				if(widgetInformation.getConectionState() != null)
					switch (widgetInformation.getConectionState()) {
					// A null state skips the switch and leaves the bulb image declared in
					// widget1x2_layout.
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
				//Intent
				Uri data = Uri.withAppendedPath(Uri.parse(context
						.getResources().getString(R.string.angryBolt_URI)),
						String.valueOf(widgetId));
				Intent intent = new Intent(context,
						ConfigureActivity1x2.class);
				
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						widgetId);

				// The id appended to the URI path makes the intent data differ per widget.
				// Intent.filterEquals ignores extras, so without it every widget would share one
				// PendingIntent under request code 0 and carry the same id.
				intent.setData(data);
				
				
				PendingIntent pendingIntent = PendingIntent
						.getActivity(context, 0, intent, 0);

				updateViews.setOnClickPendingIntent(R.id.widget_linear_layout,
						pendingIntent);
								
				// Replaces the entire view set for this id; this view does not set widget_time.
				appWidgetManager.updateAppWidget(widgetId, updateViews);

				//Update HashMap
				hashMapWidgets.put(widgetId,widgetInformation);
			}
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Removes the given ids from the stored map and saves it. With an empty array no file is read
	 * or written, and unknown ids are ignored.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		//Get information for this widgets 
		if(appWidgetIds.length > 0) //Make sure at least one widget id was passed
		{
			HashMap<Integer,WidgetInformation> hashMapWidgets = FileManager.ReadHashMapWidgets(context);
			for (int widgetId : appWidgetIds) {
				if(hashMapWidgets.containsKey(widgetId))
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
		//First AngryBolt Widget install
		super.onEnabled(context);
	}

	/**
	 * The id defaults to INVALID_APPWIDGET_ID, so intents lacking the single-id extra leave the
	 * configure and delete branches inert.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		int angryBoltWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
		Bundle extras = intent.getExtras();
		if (extras != null) {
			angryBoltWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
			        AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
			
			
		// Redraws one widget like onUpdate does, but skips the first-run check, so a configured
		// entry is drawn immediately.
		if(intent.getAction().equals(FileLocation.CONFIGURE_ACTIVITY_ACTION))
		{
			HashMap<Integer, WidgetInformation> hashMapWidgets = FileManager.ReadHashMapWidgets(context);
			if (angryBoltWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
					
				if(hashMapWidgets.containsKey(angryBoltWidgetId))
				{
					WidgetInformation widgetInformation = hashMapWidgets.get(angryBoltWidgetId);
					

					// Get reference to the AlarmManager
					AlarmManager mgr = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);

					// Created to launch a new service on alarm
					Intent i = new Intent(context, OnAlarmReceiver.class);

					// Create a pending intent to do that
					PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

					// Set the time up
					Calendar TIME = Calendar.getInstance();
					TIME.set(Calendar.MINUTE, 0);
					TIME.set(Calendar.SECOND, 0);
					TIME.set(Calendar.MILLISECOND, 0);
					
					// The interval is minutes times 60000 ms, and the shared PendingIntent
					// replaces any alarm set before.
					if(widgetInformation.getWidgetUpdateTime() > 0)//Check if user want update 
															//in background
					{
						// User defined update time
						mgr.setRepeating(AlarmManager.RTC_WAKEUP,
								TIME.getTime().getTime(), 60000 * widgetInformation.getWidgetUpdateTime(),
								pi);
					}
					
					RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget1x2_layout);
					view.setTextViewText(R.id.widget_textView, widgetInformation.getWidgetLabel());
					
					
					// Only this path fills widget_time, with the stored time formatted by
					// FileManager.WidgetDateTimeFormatter. Views built by onUpdate leave it at the
					// layout's own text.
					view.setTextViewText(R.id.widget_time, FileManager.WidgetDateTimeFormatter(widgetInformation.getTime(),context));
					
		
					// The order of the cases differs from onUpdate, but each state maps to the
					// same drawable, and null leaves the layout image.
					if(widgetInformation.getConectionState() != null)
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
					
		
					// The per-widget URI keeps this tap intent distinct from other widgets'
					// intents, as in onUpdate.
					Uri data = Uri.withAppendedPath(
							Uri.parse(context.getResources().getString(R.string.angryBolt_URI)),
							String.valueOf(angryBoltWidgetId));
					Intent widgetIntent = new Intent(context, ConfigureActivity1x2.class);
					widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
							angryBoltWidgetId);
					widgetIntent.setData(data);
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
							widgetIntent, 0);
					view.setOnClickPendingIntent(R.id.widget_linear_layout,
							pendingIntent);
					
		
					// No manager is passed to onReceive, so it is fetched from the context.
					AppWidgetManager manager = AppWidgetManager.getInstance(context);
					manager.updateAppWidget(angryBoltWidgetId, view);
					
				}
			}

		}
		
		// Delete and disable broadcasts are handled here and call onDeleted directly. Every other
		// action goes to super.onReceive, which dispatches to onUpdate and the other callbacks.
		// Exceptions from this block are caught and dropped.
		try {
			String intentAction = intent.getAction();
			if(AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intentAction)
					|| AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(intentAction)){
					// The single EXTRA_APPWIDGET_ID is read again here. If the intent has no
					// extras this call throws, the catch below swallows it, and nothing is
					// deleted.
					angryBoltWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
					if(angryBoltWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
						onDeleted(context,new int[]{angryBoltWidgetId});
			}
			else
				super.onReceive(context, intent);
				
		} catch (Exception e) {
		}
	}
}
