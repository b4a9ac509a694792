/*
 * Answers Wi-Fi queries from scripts through a WifiManager obtained lazily from the MOML view's
 * context. Each query first fetches the manager if needed. When the manager is missing or Wi-Fi is
 * off, string getters return not enable and the count returns 0. scanWifi builds the text that
 * getScanResults later returns, and it runs the script callback stored by setCallback.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class WifiInfoProvider {
	private MOMLContext momlContext = null;
	/**
	 * Newline-terminated SSIDs from the last scanWifi; null before the first call or when the
	 * results list was empty.
	 */
	private String scanResultText = null;
	private WifiManager wifiManager = null;
	private String callbackName = null;
    private CallContext callContext;

	public WifiInfoProvider(MOMLContext momlContext) {
		this.momlContext = momlContext;
	}

	/**
	 * Reads the address low byte first. For example, 0x0100A8C0 gives 192.168.0.1.
	 */
	private static String ipToString(final int ip) {
		return ( ip & 0xFF) + "." +  
		( (ip >> 8) & 0xFF) + "." +  
		( (ip >> 16) & 0xFF) + "." +  
		( (ip >>> 24) & 0xFF );
	}

	private void initWifiManager() {
		wifiManager = (WifiManager)momlContext.getMomlView().getContext().getSystemService(Context.WIFI_SERVICE);
	}

	public final String getWifiState() {
		if (wifiManager == null) {
			initWifiManager();
		}

		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			return "enable";
		}
		return "not enable";
	}

	public final void setCallback(CallContext contextArg, String callbackArg) {
		callContext = contextArg;
		callbackName = callbackArg;
	}  

	public final String getIpAddress2() {
		if (wifiManager == null) {
			initWifiManager();
		}

		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			return ipToString(ipAddress);
		}
		return "not enable";
	}


	public final String getMacAddress2() {
		if (wifiManager == null) {
			initWifiManager();
		}

		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			return wifiInfo.getMacAddress();
		}
		return "not enable";
	}

	public final String getSsid() {
		if (wifiManager == null) {
			initWifiManager();
		}

		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();        
			return wifiInfo.getSSID();
		}
		return "not enable";
	}

	public final String getBssid() {
		if (wifiManager == null) {
			initWifiManager();
		}

		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			return wifiInfo.getBSSID();
		}
		return "not enable";
	}


	public final String getLinkSpeed2() {
		if (wifiManager == null) {
			initWifiManager();
		}

		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// Appends the unit to the reported speed, for example 54Mbps.
			return wifiInfo.getLinkSpeed()+"Mbps";
		}
		return "not enable";
	}


	public final int getScanResultCount() {
		if (wifiManager == null) {
			initWifiManager();
		}

		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			List<ScanResult> results =  wifiManager.getScanResults();
			return results.size();
		}
		return 0;
	}

	/**
	 * Reads the system's latest cached results instead of starting a scan. When Wi-Fi is off, the
	 * previous text is kept and no callback fires.
	 */
	public final void scanWifi() {		
		if (wifiManager == null) {
			initWifiManager();
		}

		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			scanResultText=null;
			List<ScanResult> results = wifiManager.getScanResults();
			for(ScanResult result : results){
				// Each SSID is followed by a newline, so the text always ends with one.
				scanResultText = (scanResultText == null) ? result.SSID + "\n" : scanResultText + result.SSID + "\n";
			}
			// The callback runs synchronously on the calling thread after scanResultText is
			// updated, so it can read getScanResults.
			if (callbackName != null && callContext != null) {
				momlContext.getFuncManager().functionExecute(callContext, callbackName);
			}
		}
	}
	public final String getScanResults() {
		return scanResultText;
	}


}
