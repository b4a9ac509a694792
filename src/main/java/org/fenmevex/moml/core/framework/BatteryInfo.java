/*
 * Answers battery queries from an ACTION_BATTERY_CHANGED Intent. Every getter first calls
 * ensureRegistered(). On its first run, that method fetches the sticky broadcast with a null
 * receiver and also registers a BatteryReceiver for later changes. The getter then reads one extra
 * from batteryStatus, and health, plugged and status map their codes to text. setCallback only
 * stores the CallContext and function name; nothing in this class calls them.
 */
package org.fenmevex.moml.core.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class BatteryInfo{
	public BatteryInfo(MOMLContext context) {
		this.context = context;
	}
	
	private BroadcastReceiver batteryReceiver;
	MOMLContext context = null;
    /**
     * In this class it is assigned only on the first ensureRegistered(), so later getter calls
     * read that same Intent.
     */
    Intent batteryStatus;
	
	String functionName;
	CallContext callContext;
	
	private void ensureRegistered() {
		// The receiver field doubles as the done flag, so both registrations happen at most once
		// per object.
		if(batteryReceiver == null) {
			Context androidContext = context.getMomlView().getContext();
			// A null receiver makes registerReceiver return the current sticky Intent without
			// subscribing; the second call below is the one that subscribes batteryReceiver.
			this.batteryStatus = androidContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			batteryReceiver = new BatteryReceiver(this);
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		    androidContext.registerReceiver(batteryReceiver, filter);
		}
	}
	
	public final String getHealth(){
		ensureRegistered();
		
		int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
		String health_str = "";
		
		// Codes not listed here, including the 0 default for a missing extra, return an empty
		// string.
		switch(health){
		case BatteryManager.BATTERY_HEALTH_UNKNOWN:
			health_str = "unknown";
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			health_str = "good";
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			health_str = "overheat";
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			health_str = "dead";
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			health_str = "over voltage";
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			health_str = "unspecified failure";
			break;
		}
		return health_str;
	}
	
	public final void setCallback(CallContext cx, String function){
		this.callContext = cx;
		this.functionName = function;
	}
	
	public final int getLevel(){
		ensureRegistered();
		
		// The level is on a 0 to getScale() range, so level 45 with scale 100 is 45 percent.
		return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	}
	public final String getPlugged(){
		ensureRegistered();
		
		String plugged_str = "";
		
		int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		
		// Any value other than AC or USB, including the 0 default, reads as "not plugged".
		switch(plugged){
		case BatteryManager.BATTERY_PLUGGED_AC:
			plugged_str = "AC";
			break;
		case BatteryManager.BATTERY_PLUGGED_USB:
			plugged_str = "USB";
			break;
		default:
			plugged_str = "not plugged";
			break;
		}
		return plugged_str;
	}
	public final String isPresent(){
		ensureRegistered();
		
		// Returns the boolean as the text "true" or "false".
		return String.valueOf(batteryStatus.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false));
	}
	public final int getScale(){
		ensureRegistered();
		
		return batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
	}
	public final String getStatus(){
		ensureRegistered();
		
		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		String status_str = "";
		
		switch (status) {
		case BatteryManager.BATTERY_STATUS_UNKNOWN:
			status_str = "unknown";
			break;
		case BatteryManager.BATTERY_STATUS_CHARGING:
			status_str = "charging";
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			status_str = "discharging";
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			status_str = "not charging";
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			status_str = "full";
			break;
		}
		return status_str;
	}

	public final String getTechnology(){
		ensureRegistered();
		
		return batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
	}
	public final int getTemperature(){
		ensureRegistered();
		
		// The extra is in tenths of a degree Celsius and integer division truncates, so 325
		// becomes 32.
		return (batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)/10);
	}
	public final int getVoltage(){
		ensureRegistered();
		
		return batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
	}
}
