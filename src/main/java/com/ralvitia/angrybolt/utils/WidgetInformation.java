/*
 * Holds the per-widget settings and last known state that FileManager stores in its map. The whole
 * object is written with Java serialization, so every field, including the nested enums, must stay
 * serializable. The defaults describe a new ping widget of the smallest size, offline, with alerts
 * off.
 */
package com.ralvitia.angrybolt.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 
 * This class create objets with data needed for running the widget timer.
 * 
 */

public class WidgetInformation implements Serializable {
	
	/**
	 * Changing this value makes previously saved maps fail to deserialize; FileManager then
	 * returns an empty map, and every saved widget is dropped.
	 */
	private static final long serialVersionUID = 2853114400432669944L;
	
	private String ipAdress = "";
	private String widgetLabel = "";
	private int widgetUpdateTime = 2 * 60;
	private boolean firstRun = true;
	private boolean alertsOn = false;
	private boolean alertsBeep = false;
	private boolean alertsVibrate = false;
	private boolean alertSent = false;
	private ArrayList<Integer> ports = new ArrayList<Integer>();
	private Calendar time = null;
	private ConnectionType connectionType = ConnectionType.PING;
	private ConnectionState conectionState = ConnectionState.OFFLINE;
	private WidgetsEnum widgetsEnum = WidgetsEnum.WIDGET_1X1;

	/**
	 * Deserialization does not run this constructor or the field initializers of this class, so a
	 * restored object carries whatever values were saved, including a null time.
	 */
	public WidgetInformation() {

		if (time == null)
			time = Calendar.getInstance();

	}
	public String getIpAdress() {
		return ipAdress;
	}

	public void setIpAdress(String ipAdress) {
		this.ipAdress = ipAdress;
	}

	public String getWidgetLabel() {
		return widgetLabel;
	}

	public void setWidgetLabel(String widgetLabel) {
		this.widgetLabel = widgetLabel;
	}

	public int getWidgetUpdateTime() {
		return widgetUpdateTime;
	}

	public void setWidgetUpdateTime(int widgetUpdateTime) {
		this.widgetUpdateTime = widgetUpdateTime;
	}

	public boolean isAlertsOn() {
		return alertsOn;
	}

	public void setAlertsOn(boolean alertsOn) {
		this.alertsOn = alertsOn;
	}

	public boolean isAlertsBeep() {
		return alertsBeep;
	}

	public void setAlertsBeep(boolean alertsBeep) {
		this.alertsBeep = alertsBeep;
	}

	public boolean isAlertsVibrate() {
		return alertsVibrate;
	}

	public void setAlertsVibrate(boolean alertsVibrate) {
		this.alertsVibrate = alertsVibrate;
	}

	public ConnectionType getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(ConnectionType connectionType) {
		this.connectionType = connectionType;
	}

	/**
	 * Returns the live list, so changes made through it alter this object and are persisted on the
	 * next save of the map.
	 */
	public ArrayList<Integer> getPorts() {
		return ports;
	}

	/**
	 * Stores the given list by reference, so later changes the caller makes to that list show up
	 * here.
	 */
	public void setPorts(ArrayList<Integer> ports) {
		this.ports = ports;
	}

	public boolean isAlertSent() {
		return alertSent;
	}

	public void setAlertSent(boolean alertSend) {
		this.alertSent = alertSend;
	}

	public ConnectionState getConectionState() {
		return conectionState;
	}

	public void setConectionState(ConnectionState conectionState) {
		this.conectionState = conectionState;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public enum ConnectionType implements Serializable {

		PING, PORT_SCANNER

	}

	public enum ConnectionState implements Serializable {

		ONLINE, NO_INTERNET_ACESS, OFFLINE

	}

	public WidgetsEnum getWidgetsEnum() {
		return widgetsEnum;
	}

	public void setWidgetsEnum(WidgetsEnum widgetsEnum) {
		this.widgetsEnum = widgetsEnum;
	}

	public boolean isFirstRun() {
		return firstRun;
	}

	public void setFirstRun(boolean firstRun) {
		this.firstRun = firstRun;
	}

	
	/**
	 * May return null, use only if you are sure it is not null.
	 * @return
	 */

	public Calendar getTime() {
		return time;
	}

	/**
	 * Accepts null; after that, getTime returns null until a time is set again.
	 */
	public void setTime(Calendar time) {
		this.time = time;
	}


}
