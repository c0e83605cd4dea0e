/*
 * Draws a 2x3 home-screen widget from per-widget settings that FileManager stores as a map keyed
 * by widget id, and adds a refresh button to the 2x2 behaviour. onUpdate and the
 * CONFIGURE_ACTIVITY_ACTION branch of onReceive read the map, reset the shared repeating alarm to
 * OnAlarmReceiver, draw the bulb, label and last-update time, and wire two clicks: the bulb area
 * opens ConfigureActivity2x3 and the refresh button broadcasts BUTTON_CLIK_ACTION back to this
 * provider. That broadcast writes a time text into the widget and starts WidgetsService with the
 * widget id. Delete and disable broadcasts end in onDeleted, which prunes the stored map.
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
import com.ralvitia.angrybolt.service.WidgetsService;
import com.ralvitia.angrybolt.utils.FileLocation;
import com.ralvitia.angrybolt.utils.FileManager;
import com.ralvitia.angrybolt.utils.WidgetInformation;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Keeps no fields; each callback works only from the intent it receives and the map read from
 * storage.
 */
public class Widget2x3 extends AppWidgetProvider 
{
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
    {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmReceivers = new Intent(context, OnAlarmReceiver.class);
        // This is the same broadcast PendingIntent that Widget2x2 builds, so whichever provider
        // schedules last decides the single alarm's interval.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmReceivers, 0);
        // Start of the current hour, e.g. 09:48:05 becomes 09:00:00.000; because that moment has
        // passed, the alarm fires immediately and then repeats.
        Calendar TIME = Calendar.getInstance(); 
        TIME.set(Calendar.MINUTE, 0);
        TIME.set(Calendar.SECOND, 0);
        TIME.set(Calendar.MILLISECOND, 0);

        // Ids with no stored entry are skipped, so a widget appears undrawn until its settings are
        // saved.
        HashMap<Integer, WidgetInformation> hashMapWidgets = FileManager.ReadHashMapWidgets(context);
        for (int widgetId : appWidgetIds) 
        {
            if(hashMapWidgets.containsKey(widgetId))
            {              
                WidgetInformation widgetInformation = hashMapWidgets.get(widgetId);
                
                // Entries still flagged as a first run are not drawn or scheduled here.
                if(!widgetInformation.isFirstRun())
                {
                    if(widgetInformation.getWidgetUpdateTime() > 0)
                    {
                        // Minutes become milliseconds, e.g. 15 gives 15 × 60000 = 900,000 ms
                        // between alarms; zero or less leaves the existing alarm untouched.
                        manager.setRepeating(AlarmManager.RTC_WAKEUP, TIME.getTime().getTime(), (1000 * 60) * widgetInformation.getWidgetUpdateTime(), pendingIntent);
                    }
                                    
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget2x3_layout); 
                    
                    // A null state keeps the layout's default bulb image.
                    if(widgetInformation.getConectionState() != null)
                    {
                        switch (widgetInformation.getConectionState()) 
                        {
                            case ONLINE:
                                views.setImageViewResource(R.id.bulb_imageview, R.drawable.bulb_on_vectorized);
                                break;
                            case NO_INTERNET_ACESS:
                                views.setImageViewResource(R.id.bulb_imageview, R.drawable.bulb_no_internet_vectorized);
                                break;
                            case OFFLINE:
                                views.setImageViewResource(R.id.bulb_imageview, R.drawable.bulb_off_vectorized);
                                break;
                        }
                    }
                    
                    views.setTextViewText(R.id.widget_textView, widgetInformation.getWidgetLabel());
                    // Shows the stored time through FileManager's formatter, which also receives
                    // the context.
                    views.setTextViewText(R.id.widget_time, FileManager.WidgetDateTimeFormatter(widgetInformation.getTime(), context));

                    // The widget id in the URI keeps the PendingIntents of different widgets
                    // apart, since extras do not count when the system matches intents.
                    Uri data = Uri.withAppendedPath(Uri.parse(context.getResources().getString(R.string.angryBolt_URI)), String.valueOf(widgetId));
                    Intent confIntent = new Intent(context, ConfigureActivity2x3.class);
                    confIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    confIntent.setData(data);
                    PendingIntent pendingButtonIntent = PendingIntent.getActivity(context, 0, confIntent, 0);         
                    // Only the bulb layout opens configuration, which leaves the refresh button
                    // free for its own click.
                    views.setOnClickPendingIntent(R.id.widget_bulb_layout, pendingButtonIntent);

                    // Explicitly targets this provider, so the click comes back into onReceive
                    // below rather than to another receiver.
                    Intent widgetButtonIntent = new Intent(context, Widget2x3.class);
                    widgetButtonIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    widgetButtonIntent.setData(data);
                    // The action is what the BUTTON_CLIK_ACTION branch of onReceive matches on;
                    // without it the broadcast would fall through to super.
                    widgetButtonIntent.setAction(FileLocation.BUTTON_CLIK_ACTION);
                    // Request code 0 here does not collide with the configure PendingIntent,
                    // because one is for a broadcast and the other for an activity.
                    PendingIntent pendingWidgetButtonIntent = PendingIntent.getBroadcast(context, 0, widgetButtonIntent, 0);         
                    views.setOnClickPendingIntent(R.id.widget_button_refresh, pendingWidgetButtonIntent);

                    appWidgetManager.updateAppWidget(widgetId, views);
                    
                    hashMapWidgets.put(widgetId, widgetInformation);
                }
            }
        }
        
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
    
    public void onReceive(Context context, Intent intent)
    {
        // Get the widget Id from the intent. 
        Bundle extras = intent.getExtras();
        // Defaults to INVALID_APPWIDGET_ID, so intents without the extra change no widget and
        // delete nothing.
        int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (extras != null) 
        {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Redraws one widget from storage with the same views and clicks as onUpdate, but without
        // the first-run check.
        if (intent.getAction().equals(FileLocation.CONFIGURE_ACTIVITY_ACTION))
        {
            
            HashMap<Integer, WidgetInformation> hashMapWidgets = FileManager.ReadHashMapWidgets(context);
            
            if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) 
            {
                if(hashMapWidgets.containsKey(mAppWidgetId))
                {
                    WidgetInformation widgetInformation = hashMapWidgets.get(mAppWidgetId);

                    AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent alarmReceivers = new Intent(context, OnAlarmReceiver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmReceivers, 0);
                    Calendar TIME = Calendar.getInstance(); 
                    TIME.set(Calendar.MINUTE, 0);
                    TIME.set(Calendar.SECOND, 0);
                    TIME.set(Calendar.MILLISECOND, 0);

                    if(widgetInformation.getWidgetUpdateTime() > 0)
                    {
                        // Reschedules the shared alarm with this widget's interval, replacing the
                        // previous one.
                        manager.setRepeating(AlarmManager.RTC_WAKEUP, TIME.getTime().getTime(), (1000 * 60) * widgetInformation.getWidgetUpdateTime(), pendingIntent);
                    }
                        
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget2x3_layout);
                    views.setTextViewText(R.id.widget_textView, widgetInformation.getWidgetLabel());
                    views.setTextViewText(R.id.widget_time, FileManager.WidgetDateTimeFormatter(widgetInformation.getTime(), context));
                    if(widgetInformation.getConectionState() != null)
                    switch (widgetInformation.getConectionState()) 
                    {
                        case ONLINE:
                            views.setImageViewResource(R.id.bulb_imageview, R.drawable.bulb_on_vectorized);
                            break;
                        case NO_INTERNET_ACESS:
                            views.setImageViewResource(R.id.bulb_imageview, R.drawable.bulb_no_internet_vectorized);
                            break;
                        case OFFLINE:
                            views.setImageViewResource(R.id.bulb_imageview, R.drawable.bulb_off_vectorized);
                            break;
                    }
                    
                    Uri data = Uri.withAppendedPath(Uri.parse(context.getResources().getString(R.string.angryBolt_URI)), String.valueOf(mAppWidgetId));
                    Intent confIntent = new Intent(context, ConfigureActivity2x3.class);
                    confIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    confIntent.setData(data);
                    PendingIntent pendingButtonIntent = PendingIntent.getActivity(context, 0, confIntent, 0);         
                    views.setOnClickPendingIntent(R.id.widget_bulb_layout, pendingButtonIntent);

                    Intent widgetButtonIntent = new Intent(context, Widget2x3.class);
                    widgetButtonIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    widgetButtonIntent.setData(data);
                    widgetButtonIntent.setAction(FileLocation.BUTTON_CLIK_ACTION);
                    PendingIntent pendingWidgetButtonIntent = PendingIntent.getBroadcast(context, 0, widgetButtonIntent, 0);         
                    views.setOnClickPendingIntent(R.id.widget_button_refresh, pendingWidgetButtonIntent);

                    // Instruct the widget manager to update the widget.
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    appWidgetManager.updateAppWidget(mAppWidgetId, views);
                }
            }
        }

        // Entered for every action, including the configure action just handled, which then
        // reaches super, where AppWidgetProvider ignores non-standard actions. Exceptions raised
        // here are swallowed.
        try 
        {
            String action = intent.getAction();
            if(AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action) ||
               AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action))
            {
                if(mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
                {
                    // Only the single id from EXTRA_APPWIDGET_ID is passed on.
                    onDeleted(context, new int[]{mAppWidgetId});
                }
            }
            else if(FileLocation.BUTTON_CLIK_ACTION.equals(action)) 
            {
                if(mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
                {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget2x3_layout);
                    // A partial update that sets only the widget_time text, using whatever the
                    // formatter returns for a null time; label, bulb and clicks stay as drawn.
                    views.setTextViewText(R.id.widget_time, FileManager.WidgetDateTimeFormatter(null, context));
                    appWidgetManager.partiallyUpdateAppWidget(mAppWidgetId, views);

                    // The widget id travels under BUTTON_CLIK_WIDGET_ID, so the service can tell
                    // which widget asked for the refresh.
                    Intent i = new Intent(context, WidgetsService.class);
                    i.putExtra(FileLocation.BUTTON_CLIK_WIDGET_ID, mAppWidgetId);
                    context.startService(i);
                }
            } 
            else
            {
                // Standard widget broadcasts such as update, enable and options changes reach the
                // matching callbacks through here.
                super.onReceive(context, intent);
            }
        } 
        catch (Exception e) { } 
    }

    @Override
    public void onEnabled(Context context) 
    {
        super.onEnabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) 
    {
        // An empty array skips the file read and write.
        if(appWidgetIds.length > 0)
        {
            HashMap<Integer, WidgetInformation> hashMapWidgets = FileManager.ReadHashMapWidgets(context);
            
            for (int widgetId : appWidgetIds) 
            {
                if(hashMapWidgets.containsKey(widgetId))
                {
                    hashMapWidgets.remove(widgetId);
                }
            }
            
            // Saves the full remaining map back, keeping the other widgets' settings.
            FileManager.SaveHashMapWidgets(context, hashMapWidgets);
            // With no widget left, the shared background alarm is cancelled.
            if(hashMapWidgets.isEmpty())
            {
                AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                manager.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, OnAlarmReceiver.class), 0));
            }
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) 
    {
        super.onDisabled(context);
    }
}
