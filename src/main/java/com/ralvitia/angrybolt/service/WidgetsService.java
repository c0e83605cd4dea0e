/*
 * Background worker that checks each saved monitoring widget, decides whether its target address
 * is online and redraws the home-screen widget to match. Each run loads the widget map from
 * FileManager. It then marks every widget as having no internet, refreshes the one widget named in
 * the intent's extras, or refreshes every widget last processed at least a minute ago. For each
 * widget, ProcessPingAndPortScanner sets the state and may post a one-time offline alert, the time
 * is stamped, and RefreshWidget pushes new views. The map is written back at the end.
 */
package com.ralvitia.angrybolt.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.ralvitia.angrybolt.networkadapters.AdapterResult;
import com.ralvitia.angrybolt.networkadapters.Ping;
import com.ralvitia.angrybolt.networkadapters.PortScanner;
import com.ralvitia.angrybolt.utils.FileLocation;
import com.ralvitia.angrybolt.utils.FileManager;
import com.ralvitia.angrybolt.utils.InternetConnectionAvailable;
import com.ralvitia.angrybolt.utils.PortState;
import com.ralvitia.angrybolt.utils.WidgetInformation;
import com.ralvitia.angrybolt.utils.WidgetInformation.ConnectionState;
import com.ralvitia.angrybolt.utils.WidgetsEnum;
import com.ralvitia.angrybolt.widget.ConfigureActivity1x1;
import com.ralvitia.angrybolt.widget.ConfigureActivity1x2;
import com.ralvitia.angrybolt.widget.ConfigureActivity2x2;
import com.ralvitia.angrybolt.widget.ConfigureActivity2x3;
import com.ralvitia.angrybolt.widget.R;
import com.ralvitia.angrybolt.widget.Widget2x3;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class WidgetsService extends WakefulIntentService {
	
	//Constantes
	private final int timespanMiliseconds = 60000;
	
	//Construtor
	public WidgetsService() {
		super("WidgetsService");
	}

    /**
     * A null map means nothing has been saved, so the run ends without touching storage. Otherwise
     * the map is always saved back, even when the requested single widget id is not in it.
     */
    @Override
    protected void doWakefulWork(Intent intent) {
    	
    	//Busca dados dos widgets
    	HashMap<Integer, WidgetInformation> hashMapWidgets = FileManager.ReadHashMapWidgets(this.getApplicationContext());
    	
    	//Se existe algum widget implementado
    	if (hashMapWidgets != null){
    		
    		//Se não tem conexão com a internet sai dizendo isto
	        if(!InternetConnectionAvailable.isOnline(this.getApplicationContext())) {
	        	// Marks all widgets as lacking internet without pinging. Their times are stamped
	        	// now, so the next automatic pass skips them for a minute: stamped at 10:00:00, a
	        	// pass at 10:00:40 with internet back leaves them untouched.
	        	hashMapWidgets = NoInternetConnection(hashMapWidgets);
	        }
	        
	        //Se tem conexão à internet executa o processamento
	        else { 
	        	
	        	Bundle extras = intent.getExtras();
	        	// Zero means refresh all widgets. It is the default when there are no extras or
	        	// the key is absent, so this path always treats id 0 as all.
	        	int singleWidgetRefreshId = 0;
	        	if (extras != null)
	        		singleWidgetRefreshId = extras.getInt(FileLocation.BUTTON_CLIK_WIDGET_ID, 0); //se atualiza apenas um widget ou todos
	        	
	        	//Se existe apenas um widget a ser atualizado - Solicitação de atualização manual
	        	if (singleWidgetRefreshId != 0) {
		        	// An id not in the map is ignored. The one-minute gap check is not applied
		        	// here, so a manual request is processed immediately.
		        	if (hashMapWidgets.containsKey(singleWidgetRefreshId)) {
		        			WidgetInformation widgetInfoObj = hashMapWidgets.get(singleWidgetRefreshId);
			        			
					        //Verifica se está ONLINE verificando diretamente o IP
					        //Verifica portas caso seja especificado pelo usuário
			        		widgetInfoObj = ProcessPingAndPortScanner(widgetInfoObj, singleWidgetRefreshId);

					        //Seta o horario atual que foi processado
					        widgetInfoObj.setTime(Calendar.getInstance());
					        			
							//Atualiza o Widget com o resultdo final do processamento se ele existe
					        RefreshWidget(singleWidgetRefreshId, widgetInfoObj.getConectionState(), widgetInfoObj.getWidgetsEnum(), widgetInfoObj.getTime(), widgetInfoObj.getWidgetLabel());
							  					
							//Inclui o atualizado widget no hashtable
							hashMapWidgets.put(singleWidgetRefreshId, widgetInfoObj);
					}
	        	} else {
		        	//Para cada widget fazer seu tipo de processamento e atualização conforme configuração
		        	for (Integer widgetId : hashMapWidgets.keySet()) {
		        		
		        		//Busca informações do widget
		        		WidgetInformation widgetInfoObj = hashMapWidgets.get(widgetId);
		        		
		        		// If reading or comparing the stored time throws, for instance with a null
		        		// stored time, the exception is swallowed and the widget is processed as
		        		// if due.
		        		try {
		        			
			        		//Verifica se necessita atualização
			        		Calendar currentTime = Calendar.getInstance();
			        		// Example: stored 10:00:00.000 and now 10:00:59.999 give 59999 ms,
			        		// below 60000, so the loop moves on to the next widget. At
			        		// 10:01:00.000 the difference equals 60000 and the widget is
			        		// processed.
			        		Calendar refreshDateTime = widgetInfoObj.getTime();
			        			
			        		//Process only if >= 1 minute
			        		if ((currentTime.getTimeInMillis() - refreshDateTime.getTimeInMillis()) < timespanMiliseconds)
			        		continue;
		        			
		        		} catch (Exception ex) {}
		        			
				        //Verifica se está ONLINE verificando diretamente o IP
				        //Verifica portas caso seja especificado pelo usuário
		        		widgetInfoObj = ProcessPingAndPortScanner(widgetInfoObj, widgetId);
		        			
				        //Seta o horario atual que foi processado
				        widgetInfoObj.setTime(Calendar.getInstance());
				        			
						//Atualiza o Widget com o resultdo final do processamento se ele existe
				        RefreshWidget(widgetId, widgetInfoObj.getConectionState(), widgetInfoObj.getWidgetsEnum(), widgetInfoObj.getTime(), widgetInfoObj.getWidgetLabel());
						  					
						//Inclui o atualizado widget no hashtable
						hashMapWidgets.put(widgetId, widgetInfoObj);
		        	}
	        	}
			}
		
		    //Salva o hashtable atualizado
		    FileManager.SaveHashMapWidgets(this.getApplicationContext(), hashMapWidgets);
    	}
    }
    
    //Métodos
	private WidgetInformation ProcessPingAndPortScanner(WidgetInformation widgetInfoObj, int widgetId) {
		
		//Variaveis
		boolean hasAPortOpen = false;
		
		AdapterResult adapterResult = new AdapterResult();
		
		// Only PING and PORT_SCANNER change the state; any other connection type returns the
		// object unchanged.
		switch (widgetInfoObj.getConnectionType()) {
			case PING:
				Ping ping = new Ping();

				// In this mode the ping result alone decides ONLINE or OFFLINE; no ports are
				// consulted.
				adapterResult = ping.ping(widgetInfoObj.getIpAdress());
				 
				//Check ping result
				if (adapterResult.isSucessful()) {
					widgetInfoObj.setConectionState(ConnectionState.ONLINE);
					widgetInfoObj.setAlertSent(false);
				} else if (!adapterResult.isSucessful()) {
					// The alert goes out only on the first OFFLINE result with alerts enabled, and
					// alertSent is what stops repeats on later passes until an ONLINE result
					// clears it, so each outage alerts once.
					widgetInfoObj.setConectionState(ConnectionState.OFFLINE);
								
					//Se enviou alguma notificação antes e ainda continua offline não é notificado novamente.
					//Se está offline e deve enviar alerta e nunca foi mostrado o alerta antes, mostra
					if (widgetInfoObj.isAlertsOn() && !widgetInfoObj.isAlertSent()) {
						//Mostra notificação
						NotificationService.Notify(getApplicationContext(), widgetInfoObj.isAlertsVibrate(), widgetInfoObj.isAlertsBeep(),widgetId,  widgetInfoObj.getIpAdress(), widgetInfoObj.getWidgetsEnum());
							
						//Seta alerta como enviado
						widgetInfoObj.setAlertSent(true);
					}
				}
				break;
						
			case PORT_SCANNER:
				PortScanner portScanner = new PortScanner();
						
				ArrayList<PortState> ports = portScanner.ScanPorts(widgetInfoObj.getIpAdress(), widgetInfoObj.getPorts());
						
				// One open port is enough for ONLINE, so the loop stops at the first one found;
				// for example, 21 closed and 80 open gives ONLINE without checking later ports. An
				// empty result leaves hasAPortOpen false and yields OFFLINE.
				for (PortState port : ports) {
					
					if (port.isPortOpen()){
						hasAPortOpen = true;
						break;
					}
				}
						
				if (hasAPortOpen) {
					widgetInfoObj.setConectionState(ConnectionState.ONLINE);
					widgetInfoObj.setAlertSent(false);
				} else {
					// Same one-time alert rule as the ping branch, governed by the same alertSent
					// flag.
					widgetInfoObj.setConectionState(ConnectionState.OFFLINE);

					//Se enviou alguma notificação antes e ainda continua offline não é notificado novamente.
					//Se está offline e deve enviar alerta e nunca foi mostrado o alerta antes, mostra
					if (widgetInfoObj.isAlertsOn() && !widgetInfoObj.isAlertSent()) {
						//Mostra notificação
						NotificationService.Notify(getApplicationContext(), widgetInfoObj.isAlertsVibrate(), widgetInfoObj.isAlertsBeep(),widgetId,  widgetInfoObj.getIpAdress(), widgetInfoObj.getWidgetsEnum());
						
						//Seta alerta como enviado
						widgetInfoObj.setAlertSent(true);
					}
				}
				break;
		}		
		
		// Returns the same object it was given, changed in place; callers still put it back into
		// the map.
		return widgetInfoObj;
	}
	
	//Atualiza UI
	private void RefreshWidget(int widgetId, ConnectionState connectionState, WidgetsEnum widgetEnum, Calendar dateTime, String label) {
		
		//Cria objeto do widget e um intent para entrar em modo de configuração	
		RemoteViews views = null;
		// Views are built only when both state and size are known. If either is null, or the size
		// is outside the four handled here, views stays null and the widget is not updated.
		PendingIntent pendingIntent = null;
		Intent widgetDetailsIntent = null;
		
		//Seta URI com widgetId para chamar o widget correto
		Uri uri = Uri.withAppendedPath(Uri.parse(this.getApplicationContext().getResources().getString(R.string.angryBolt_URI)), String.valueOf(widgetId));
		
		//Atualiza o widget com o estado atual
		if (connectionState != null && widgetEnum != null) {

			//De acordo com o tipo do widget seta um RemoteView e um PendingIntent
			//Os dois são necessários para chamar a Activuty de acordo com o tipo de widget e o id correto
			
			//Se é 1x1
			if (widgetEnum == WidgetsEnum.WIDGET_1X1) {
				// Each size opens its own configuration activity. Request code 0 and flags 0 are
				// shared by all widgets, so the widget-id URI set as data keeps their
				// PendingIntents apart. With extras alone, the system would return one matching
				// PendingIntent, and taps could open the wrong widget.
				widgetDetailsIntent = new Intent(this.getApplicationContext(), ConfigureActivity1x1.class);
				widgetDetailsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				widgetDetailsIntent.setData(uri);
			    pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, widgetDetailsIntent, 0);
				
			    // The 1x1 layout has no time field, so only the click target is set.
			    views = new RemoteViews(this.getApplicationContext().getPackageName(), R.layout.widget1x1_layout);
			    views.setOnClickPendingIntent(R.id.widget_linear_layout, pendingIntent);
			}
			
			//Se é 2x2
			if (widgetEnum == WidgetsEnum.WIDGET_2X2) {
				widgetDetailsIntent = new Intent(this.getApplicationContext(), ConfigureActivity2x2.class);
				widgetDetailsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				widgetDetailsIntent.setData(uri);
			    pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, widgetDetailsIntent, 0);
				
				views = new RemoteViews(this.getApplicationContext().getPackageName(), R.layout.widget2x2_layout);
				views.setTextViewText(R.id.widget_time, FileManager.WidgetDateTimeFormatter(dateTime, this.getApplicationContext()));
				views.setOnClickPendingIntent(R.id.widget_linear_layout, pendingIntent);
			}
				
			//Se é 1x2
			if (widgetEnum == WidgetsEnum.WIDGET_1X2) {
				
				widgetDetailsIntent = new Intent(this.getApplicationContext(), ConfigureActivity1x2.class);
				widgetDetailsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				widgetDetailsIntent.setData(uri);
			    pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, widgetDetailsIntent, 0);
				
			    views = new RemoteViews(this.getApplicationContext().getPackageName(), R.layout.widget1x2_layout);
				views.setTextViewText(R.id.widget_time, FileManager.WidgetDateTimeFormatter(dateTime, this.getApplicationContext()));
				views.setOnClickPendingIntent(R.id.widget_linear_layout, pendingIntent);
			}
			
			//Se é 2x3
			if (widgetEnum == WidgetsEnum.WIDGET_2X3) {
				
				widgetDetailsIntent = new Intent(this.getApplicationContext(), ConfigureActivity2x3.class);
				widgetDetailsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				widgetDetailsIntent.setData(uri);
			    pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, widgetDetailsIntent, 0);

				views = new RemoteViews(this.getApplicationContext().getPackageName(), R.layout.widget2x3_layout);
				views.setTextViewText(R.id.widget_time, FileManager.WidgetDateTimeFormatter(dateTime, this.getApplicationContext()));
				// In 2x3 the tap-to-configure target is the bulb area rather than the whole
				// layout, which leaves the refresh button with its own action.
				views.setOnClickPendingIntent(R.id.widget_bulb_layout, pendingIntent);

				//Prepara o botao
				Intent intent = new Intent(this.getApplicationContext(), Widget2x3.class);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				intent.setData(uri);
				// The refresh button broadcasts BUTTON_CLIK_ACTION to Widget2x3 with the widget
				// id, both as an extra and in the URI, so each widget's button stays distinct.
				intent.setAction(FileLocation.BUTTON_CLIK_ACTION);
				
				PendingIntent refreshButtonPendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, intent, 0);
				views.setOnClickPendingIntent(R.id.widget_button_refresh, refreshButtonPendingIntent);
			}
			
			//Atualiza imagem da lâmpada
			if (views != null) {
				views.setTextViewText(R.id.widget_textView, label);
				// Small sizes use the plain bulb images and large sizes the vectorized ones; each
				// of the three states maps to one image.
				if (widgetEnum == WidgetsEnum.WIDGET_1X1 || widgetEnum == WidgetsEnum.WIDGET_1X2) {
					switch (connectionState) {
					
		    		case ONLINE:   	
		    			views.setImageViewResource(R.id.bulb_imageview, R.drawable.bulb_on);
		    			break;
		    		case OFFLINE:
		    			views.setImageViewResource(R.id.bulb_imageview, R.drawable.bulb_off);
		    			break;	    		
		    		case NO_INTERNET_ACESS:
		    			views.setImageViewResource(R.id.bulb_imageview, R.drawable.bulb_no_internet);
		    			break;	    		
				}
				} else {
					
					if (widgetEnum == WidgetsEnum.WIDGET_2X2 || widgetEnum == WidgetsEnum.WIDGET_2X3) {
					//Widgets maiores usam as imagens vetorizadas
						switch (connectionState) {
					
			    		case ONLINE:   	
			    			views.setImageViewResource(R.id.bulb_imageview, R.drawable.bulb_on_vectorized);
			    			break;
			    		case OFFLINE:
			    			views.setImageViewResource(R.id.bulb_imageview, R.drawable.bulb_off_vectorized);
			    			break;	    		
			    		case NO_INTERNET_ACESS:
			    			views.setImageViewResource(R.id.bulb_imageview, R.drawable.bulb_no_internet_vectorized);
			    			break;	    		
					}
					}
				}
					
				//Atualiza o widget
				AppWidgetManager manager = AppWidgetManager.getInstance(this.getApplicationContext());
				// updateAppWidget replaces the widget's whole view with this RemoteViews, so every
				// field and click target must be set again on each call.
				manager.updateAppWidget(widgetId, views);
			}
		}		
	}
	
	//Método chamado quando não há acesso à internet:
 	private HashMap<Integer, WidgetInformation> NoInternetConnection (HashMap<Integer, WidgetInformation> hashMapWidgets) {

		//Para cada widget salva o não acesso à internet
		for (Integer widgetId : hashMapWidgets.keySet()) {
		  	// Replacing the value of an existing key does not change the map's structure, so the
		  	// put below is allowed while iterating keySet.
		  	WidgetInformation widgetInfoObj = hashMapWidgets.get(widgetId);
		  	// No network check is done. Every widget gets the no-internet image and a fresh time,
		  	// and alertSent is left as it was.
		  	widgetInfoObj.setConectionState(ConnectionState.NO_INTERNET_ACESS);
	        widgetInfoObj.setTime(Calendar.getInstance());
	        
			//Atualiza o Widget com o resultado final do processamento se ele existe
	        RefreshWidget(widgetId, widgetInfoObj.getConectionState(), widgetInfoObj.getWidgetsEnum(), widgetInfoObj.getTime(), widgetInfoObj.getWidgetLabel());
		        
		    //Inclui o atualizado widget no hashtable
		    hashMapWidgets.put(widgetId, widgetInfoObj);
		}
    	
    	//Retorna hashtable atualizado
    	return hashMapWidgets;
    }	
}
