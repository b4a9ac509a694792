/*
 * Runs one ResFileManager job on its own thread, chosen by the mode given at construction:
 * install, start, or fetch resources for a path list. Each job first prepares a Looper so handlers
 * created during the job receive messages on this thread, then loop() keeps the thread serving
 * them.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class AppLoaderThread extends Thread {

	private ResFileManager manager;
	
	private Handler handler;
	private ArrayList paths;
	private int mode;
	
	public AppLoaderThread(ResFileManager appManager, int modeInput) {
		manager = appManager;
		mode = modeInput;
	}
	
	/**
	 * Only mode 2 uses the handler and path list; the two-argument constructor leaves both null.
	 */
	public AppLoaderThread(ResFileManager appManager, int modeInput, Handler handlerInput, ArrayList pathsInput) {
		manager = appManager;
		mode = modeInput;
		handler = handlerInput; 
		paths = new ArrayList();
		paths = pathsInput;
	}
	
	// mode 0: install, 1: start, 2: fetch resources
	public final void run() {
		// A mode other than 0, 1 or 2 matches no case, so the thread ends at once without work.
		switch (mode) {
		case 0:
			Looper.prepare();
			manager.installApplication();
			Looper.loop();
			break;
		case 1:
			Looper.prepare();
			manager.startApplication();
			Looper.loop();
			break;
		case 2:
			Looper.prepare();
			manager.getResources(handler, paths);
			Looper.loop();
			break;
		}
	}

}
