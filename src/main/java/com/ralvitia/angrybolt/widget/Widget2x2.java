/*
 * Draws a 2x2 home-screen widget from per-widget settings that FileManager stores as a map keyed
 * by widget id, and keeps one repeating alarm to OnAlarmReceiver running. onUpdate and the
 * CONFIGURE_ACTIVITY_ACTION branch of onReceive both read that map, schedule the alarm, choose a
 * bulb image from the connection state, set the label and attach a click that opens
 * ConfigureActivity2x2 for the same id. Delete and disable broadcasts are routed to onDeleted,
 * which drops the ids from the stored map and writes it back. The stored map is the only state
 * shared between calls.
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

/**
 * Has no fields, so every callback rebuilds its RemoteViews from whatever the file holds at that
 * moment.
 */
public class Widget2x2 extends AppWidgetProvider 
{
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
    {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmReceivers = new Intent(context, OnAlarmReceiver.class);
        // Request code 0 with an intent that carries no data or extras yields the same
        // PendingIntent every time, so each setRepeating call below replaces the previous alarm
        // rather than adding one, and the last widget processed sets the interval.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmReceivers, 0);
        // Rounds the current time down to the start of the hour, e.g. 14:37:12.450 becomes
        // 14:00:00.000; that start is already past, so the first alarm goes off at once and later
        // ones follow at the interval.
        Calendar TIME = Calendar.getInstance(); 
        TIME.set(Calendar.MINUTE, 0);
        TIME.set(Calendar.SECOND, 0);
        TIME.set(Calendar.MILLISECOND, 0);

        // Read once per call; ids the system passes that have no entry in the map are skipped and
        // not drawn.
        HashMap<Integer, WidgetInformation> hashMapWidgets = FileManager.ReadHashMapWidgets(context);
        for (int widgetId : appWidgetIds) 
        {
            if(hashMapWidgets.containsKey(widgetId))
            {
                WidgetInformation widgetInformation = hashMapWidgets.get(widgetId);
                
                // Widgets whose stored settings still report a first run are left as they are.
                if(!widgetInformation.isFirstRun())
                {
                    if(widgetInformation.getWidgetUpdateTime() > 0)
                    {
                        // The stored update time is in minutes and is scaled to milliseconds, e.g.
                        // 30 gives 30 × 60000 = 1,800,000 ms; a value of zero or less schedules
                        // nothing and leaves any existing alarm running.
                        manager.setRepeating(AlarmManager.RTC_WAKEUP, TIME.getTime().getTime(), (1000 * 60) * widgetInformation.getWidgetUpdateTime(), pendingIntent);
                    }
                                    
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget2x2_layout);
                    
                    // A null state, or any value not listed in the switch, leaves the bulb image
                    // the layout defines.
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

                    // Appending the widget id to the URI makes each widget's intent different
                    // under Intent.filterEquals, which ignores extras; without it every widget
                    // would share one PendingIntent and open the configuration for the same id.
                    Uri data = Uri.withAppendedPath(Uri.parse(context.getResources().getString(R.string.angryBolt_URI)), String.valueOf(widgetId));
                    Intent confIntent = new Intent(context, ConfigureActivity2x2.class);
                    confIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    confIntent.setData(data);
                    // With flags 0 an existing matching PendingIntent is returned as it is.
                    PendingIntent pendingButtonIntent = PendingIntent.getActivity(context, 0, confIntent, 0);         
                    views.setOnClickPendingIntent(R.id.widget_linear_layout, pendingButtonIntent);
                                    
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
        // Stays INVALID_APPWIDGET_ID when the intent has no extras or lacks the id, which blocks
        // both the redraw and the delete path below.
        int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (extras != null) 
        {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Unlike onUpdate, this redraw also sets the widget_time text and does not check the
        // first-run flag.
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
                        // Same shared alarm as in onUpdate, so this replaces whatever interval was
                        // set before.
                        manager.setRepeating(AlarmManager.RTC_WAKEUP, TIME.getTime().getTime(), (1000 * 60) * widgetInformation.getWidgetUpdateTime(), pendingIntent);
                    }
                        
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget2x2_layout);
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
                    Intent confIntent = new Intent(context, ConfigureActivity2x2.class);
                    confIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    confIntent.setData(data);
                    PendingIntent pendingButtonIntent = PendingIntent.getActivity(context, 0, confIntent, 0);         
                    views.setOnClickPendingIntent(R.id.widget_linear_layout, pendingButtonIntent);

                    // Instruct the widget manager to update the widget.
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    appWidgetManager.updateAppWidget(mAppWidgetId, views);
                }
            }
        }

        // Runs for every action, including the configure action handled above; actions other than
        // delete and disable go to super, where AppWidgetProvider acts only on its standard widget
        // broadcasts. Any exception in this block is caught and dropped.
        try 
        {
            String action = intent.getAction();
            if(AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action) ||
               AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action))
            {
                // Only the single id read from EXTRA_APPWIDGET_ID is removed; without one, nothing
                // is done.
                if(mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
                {
                    onDeleted(context, new int[]{mAppWidgetId});
                }
            }
            else
            {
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
        // An empty array skips both the file read and the write.
        if(appWidgetIds.length > 0)
        {
            HashMap<Integer, WidgetInformation> hashMapWidgets = FileManager.ReadHashMapWidgets(context);            
            for (int widgetId : appWidgetIds) 
            {
                if(hashMapWidgets.containsKey(widgetId))
                {
                    // Duplicate ids in the array are harmless, because the containsKey check makes
                    // a second removal a no-op.
                    hashMapWidgets.remove(widgetId);
                }
            }
            // Rewrites the whole map, so the entries of the other widgets are kept.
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
