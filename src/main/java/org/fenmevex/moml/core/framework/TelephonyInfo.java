/*
 * Answers telephony queries for scripts through the system TelephonyManager. Every getter first
 * calls ensureTelephony(). On its first successful lookup, that method stores the manager and,
 * when the current cell location is a GsmCellLocation, caches it. Later calls change neither, so
 * getCid and getLac report the cell seen at that first lookup. Pass-through getters return the
 * manager's values unchanged and boolean ones become "true" or "false". The switch-based getters
 * turn codes into text and return an empty string for codes they do not list.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class TelephonyInfo{
	public TelephonyInfo(MOMLContext context) {
		this.context = context;
	}
	
	private MOMLContext context = null;
	/**
	 * Stays null while the service is not a TelephonyManager, in which case the lookup is retried
	 * on the next call.
	 */
	private TelephonyManager telephonyManager;
	private GsmCellLocation cellLocation;
	
	private void ensureTelephony() {
		// The view's context is fetched on every call, even after the manager is cached.
		Context androidContext = context.getMomlView().getContext();
		if(telephonyManager == null){
			Object ob_phone = androidContext.getSystemService(Context.TELEPHONY_SERVICE);
			
			if (ob_phone instanceof TelephonyManager){
				telephonyManager = (TelephonyManager) ob_phone;
				// The cell location is read only here, at the same moment the manager is first
				// stored.
				CellLocation cellLoc = telephonyManager.getCellLocation();
				
				if (cellLoc instanceof GsmCellLocation){
					cellLocation = (GsmCellLocation) cellLoc;
				}
			}
		}
	}

	public final String getSimOperatorName(){
		ensureTelephony();

		return telephonyManager.getSimOperatorName();
	}
	
	public final String getSimCountryIso(){
		ensureTelephony();

		return telephonyManager.getSimCountryIso();
	}
	public final String getSimOperator(){
		ensureTelephony();

		// The SIM's MCC followed by its MNC, as one digit string.
		return telephonyManager.getSimOperator();
	}
	public final String getSimSerialNumber(){
		ensureTelephony();

		return telephonyManager.getSimSerialNumber();
	}
	public final String getSimState(){
		ensureTelephony();

		int states = telephonyManager.getSimState();
		String state_str = "";
		// The texts differ in form: unknown and ready keep the SIM_STATE_ prefix, while the other
		// states do not.
		switch(states){
		case TelephonyManager.SIM_STATE_UNKNOWN:
			state_str = "SIM_STATE_UNKNOWN";
			break;
		case TelephonyManager.SIM_STATE_ABSENT:
			state_str = "ABSENT";
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			state_str = "PIN_REQUIRED";
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			state_str = "PUK_REQUIRED";
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			state_str = "NETWORK_LOCKED";
			break;
		case TelephonyManager.SIM_STATE_READY:
			state_str = "SIM_STATE_READY";
			break;
		}
		return state_str;
	}
	public final String getSubscriberId(){
		ensureTelephony();

		return telephonyManager.getSubscriberId();
	}
	public final String getNetworkOperatorName(){
		ensureTelephony();

		return telephonyManager.getNetworkOperatorName();
	}
	public final String getNetworkCountryIso(){
		ensureTelephony();

		return telephonyManager.getNetworkCountryIso();
	}
	public final String getNetworkOperator(){
		ensureTelephony();

		// MCC followed by MNC of the registered network, as one digit string.
		return telephonyManager.getNetworkOperator();
	}
	public final String isNetworkRoaming(){
		ensureTelephony();

		return String.valueOf(telephonyManager.isNetworkRoaming());
	}
	public final int getCid(){
		ensureTelephony();
		
		// Returns -1 when no GSM cell location was cached at the first lookup, for example when
		// the location was a CDMA one.
		return cellLocation != null ? cellLocation.getCid() : -1;
	}
	public final int getLac(){
		ensureTelephony();
		
		return cellLocation != null ? cellLocation.getLac() : -1;
	}
	public final String getNetworkType(){
		ensureTelephony();

		int networkType = telephonyManager.getNetworkType();
		String networkType_str = "";
		
		// Only the types listed map to text; newer codes such as NETWORK_TYPE_LTE give an empty
		// string.
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			networkType_str = "unknown";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			networkType_str = "gprs";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			networkType_str = "edge";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			networkType_str = "umts";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			networkType_str = "cdma";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			networkType_str = "evdo_0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			networkType_str = "evdo_a";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			networkType_str = "1xrtt";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			networkType_str = "hsdpa";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			networkType_str = "hsupa";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			networkType_str = "hspa";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			networkType_str = "iden";
			break;
		}
		return networkType_str;
	}
	public final String getPhoneType(){
		ensureTelephony();
		
		int phoneType = telephonyManager.getPhoneType();
		String phoneType_str ="";
		
		// PHONE_TYPE_SIP and any other unlisted type give an empty string.
		switch (phoneType) {
		case TelephonyManager.PHONE_TYPE_NONE:
			phoneType_str = "none";
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			phoneType_str = "gsm";
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			phoneType_str = "cdma";
			break;
		}
		return phoneType_str;
	}
	public final String getVoiceMailAlphaTag(){
		ensureTelephony();

		return telephonyManager.getVoiceMailAlphaTag();
	}
	public final String getVoiceMailNumber(){
		ensureTelephony();

		return telephonyManager.getVoiceMailNumber();
	}
	public final String getCallState(){
		ensureTelephony();

		// Reads the call state at the moment of the call; nothing here is cached.
		int callState = telephonyManager.getCallState();
		String callState_str = "";
		
		switch (callState) {
		case TelephonyManager.CALL_STATE_IDLE:
			callState_str = "idle";
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			callState_str = "ringing";
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			callState_str = "offhook";
			break;
		}
		return callState_str;
	}
	public final String getLine1Number(){
		ensureTelephony();

		return telephonyManager.getLine1Number();
	}
	public final String getDeviceId(){
		ensureTelephony();

		return telephonyManager.getDeviceId();
	}
	public final String getDeviceSoftwareVersion(){
		ensureTelephony();

		return telephonyManager.getDeviceSoftwareVersion();
	}
	public final String getDataActivity(){
		ensureTelephony();

		int dataActivity = telephonyManager.getDataActivity();
		String dataActivity_str = "";
		
		switch (dataActivity) {
		case TelephonyManager.DATA_ACTIVITY_NONE:
			dataActivity_str = "none";
			break;
		case TelephonyManager.DATA_ACTIVITY_IN:
			dataActivity_str = "in";
			break;
		case TelephonyManager.DATA_ACTIVITY_OUT:
			dataActivity_str = "out";
			break;
		case TelephonyManager.DATA_ACTIVITY_INOUT:
			dataActivity_str = "inout";
			break;
		case TelephonyManager.DATA_ACTIVITY_DORMANT:
			dataActivity_str = "dormant";
			break;
		}
		return dataActivity_str;
	}
	public final String getDataState(){
		ensureTelephony();

		int dateState = telephonyManager.getDataState();
		String dateState_str = "";
		
		// Codes outside the four listed states give an empty string.
		switch (dateState) {
		case TelephonyManager.DATA_DISCONNECTED:
			dateState_str = "disconnected";
			break;
		case TelephonyManager.DATA_CONNECTING:
			dateState_str = "connecting";
			break;
		case TelephonyManager.DATA_CONNECTED:
			dateState_str = "connected";
			break;
		case TelephonyManager.DATA_SUSPENDED:
			dateState_str = "suspended";
			break;
		}
		return dateState_str;
	}
	public final String hasIccCard(){
		ensureTelephony();

		return String.valueOf(telephonyManager.hasIccCard());
	}
}
