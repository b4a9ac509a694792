/*
 * Holds the options for one web view load: readParams copies cmd and the start and finish scripts
 * from a string map, and also delay and jsPlugin when the client's web view reports isAgate.
 */
package org.fenmevex.moml.core.framework;

import java.util.HashMap;

import org.fenmevex.moml.framework.pub.ui.MOMLWebViewClient;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class LoadParams {

	private MOMLWebViewClient client;
	private String url;
	public String cmd;
	public String onStartScript;
	public String onFinishScript;
	public int delay;												// Agate only
	public String jsPlugin;									// Agate only
	
	private LoadParams(MOMLWebViewClient client){
		this.client = client;
	}
	
	// the byte argument is ignored
	public LoadParams(MOMLWebViewClient client, byte unused){
		this(client);
	}
	
	public String getUrl(){
		return url;
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
	public void readParams(HashMap<String, String> loadParams){
		cmd = loadParams.get("cmd");
		onStartScript = loadParams.get("onStart");
		onFinishScript = loadParams.get("onFinish");
	
		// Otherwise delay and jsPlugin keep their earlier values, which are 0 and null on a fresh
		// object; absent keys leave the fields null.
		if(MOMLWebViewClient.getWebView(client).isAgate()){
			delay = MOMLMisc.parseIntLenient(loadParams.get("delay"));
			jsPlugin = loadParams.get("jsPlugin");
		}
	}
}
