/*
 * Builds and posts a status-bar alert saying a monitored address is unreachable, using a custom
 * layout that shows the address. Vibration and sound are added only when the caller's flags allow
 * them. Tapping the alert opens the configuration screen for the widget's size, which gets the
 * widget id both as an extra and in the data URI. Every call posts under one fixed id, so a new
 * alert replaces the previous one instead of stacking.
 */
package com.ralvitia.angrybolt.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ralvitia.angrybolt.utils.WidgetsEnum;
import com.ralvitia.angrybolt.widget.ConfigureActivity1x1;
import com.ralvitia.angrybolt.widget.ConfigureActivity1x2;
import com.ralvitia.angrybolt.widget.ConfigureActivity2x2;
import com.ralvitia.angrybolt.widget.ConfigureActivity2x3;
import com.ralvitia.angrybolt.widget.R;

public class NotificationService {
	
	//Constantes
	private static final int ANGRYBOLT_WIDGET_ID = 278304802;
	
	//Métodos de negocios
	public static void Notify(Context ctx, boolean notificationCanVibrate, boolean notificationCanBeep, int widgetId, String ipAdress, WidgetsEnum widgetEnum) {
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
						
		int icon = R.drawable.bulb_connection_off;
		// The ticker joins the localized alert text with the address directly, with no separator
		// added here.
		CharSequence tickerText = ctx.getResources().getString(R.string.notification_alert_message) + ipAdress;
		long when = System.currentTimeMillis();
		
		Notification notification = new Notification(icon, tickerText, when);
		
		RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.notification_layout);
		contentView.setTextViewText(R.id.notification_description, ipAdress);
		notification.contentView = contentView;
		
		if (notificationCanVibrate)
			notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
		if (notificationCanBeep)
			notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
						 
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL; //ao clicar some
		notification.flags = notification.flags | Notification.FLAG_ONLY_ALERT_ONCE; //alerta apenas uma vez
				
		//Seta URI com widgetId para chamar o widget correto
		Uri uri = Uri.withAppendedPath(Uri.parse(ctx.getResources().getString(R.string.angryBolt_URI)), String.valueOf(widgetId));
		
		Intent notificationIntent = null;
		
		//De acordo com o tipo de widget, busca sua Activity
		switch(widgetEnum) {
			case WIDGET_1X1:
				notificationIntent = new Intent(ctx, ConfigureActivity1x1.class);
				break;
			case WIDGET_2X2:
				notificationIntent = new Intent(ctx, ConfigureActivity2x2.class);
				break;
			case WIDGET_1X2:
				notificationIntent = new Intent(ctx, ConfigureActivity1x2.class);
				break;
			case WIDGET_2X3:
				notificationIntent = new Intent(ctx, ConfigureActivity2x3.class);
				break;
		}
		
		notificationIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// The per-widget URI makes each widget's intent differ by its data, since PendingIntent
		// matching ignores extras; without it, alerts for different widgets could share one
		// PendingIntent and open the wrong widget id.
		notificationIntent.setData(uri);
	    PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);
					
		notification.contentIntent = contentIntent;
		
		// Envia a notificação.
		mNotificationManager.notify(ANGRYBOLT_WIDGET_ID, notification);
	}
}
