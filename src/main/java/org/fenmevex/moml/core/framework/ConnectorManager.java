/*
 * Drives resource downloads through ResourceFetcher objects in one of two setups: a batch with one
 * fetcher per path, all reporting to a shared ConnectorHandler, or a single active fetcher set up
 * by connect or connectAndCheck. start2 starts whichever setup is present, and the single fetcher
 * wins when set. pathCount and finishedCount are shared with ConnectorHandler, which compares them
 * to detect the end of a batch.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class ConnectorManager
{
	MOMLContext context;
	Handler resultHandler;
	
	private ArrayList connectors;
	
	private ResourceFetcher activeConnector = null;
	
    Handler connectorHandler;
    int pathCount;
    int finishedCount;
    
    public ConnectorManager(MOMLContext context) {
    	this.context = context;
    	connectors = null;
    }
    
    public ConnectorManager(MOMLContext context, int accessMode, ArrayList paths, Handler installHandler) {
    	this.context = context;
    	setConnectors(accessMode, paths, installHandler);
    }
    
    /**
     * Resets finishedCount and sets pathCount before creating fetchers, so counting restarts for
     * each batch. An empty list creates no fetchers, so no completion is ever counted and 34 is
     * not sent.
     */
    private void setConnectors(int accessMode, ArrayList paths, Handler installHandler) {
        activeConnector = null;
        
        connectors = new ArrayList();
        this.resultHandler = installHandler;

        finishedCount = 0;
        pathCount = paths.size();
        new StringBuilder("setConnector() : paths.size : ").append(pathCount);
        
        for (int i=0; i<pathCount; i++) {
            connectors.add(new ResourceFetcher(context, accessMode, (String)paths.get(i), getHandler()));
            new StringBuilder("paths.get(i) : ").append((String)paths.get(i));
        }
    }
    
    /**
     * Created lazily once and reused, so every fetcher in a batch reports to the same counter.
     */
    private Handler getHandler() {
    	if (connectorHandler == null) {
    		connectorHandler = new ConnectorHandler(this);
    	}
    	return connectorHandler;
    }
    
    protected final void start2() {
        if (activeConnector != null) {
            activeConnector.start();
            
        } else if (connectors != null) {
            for (int i=0; i<pathCount; i++) {
                ResourceFetcher connector = (ResourceFetcher)connectors.get(i);
                connector.start();
            }
        }
    }
    
    /**
     * Clearing connectors drops any batch, so start2 will start only this fetcher.
     */
    protected final void connect(int accessMode, String path, Handler installHandler) {
        connectors = null;
        activeConnector = new ResourceFetcher(context);
        activeConnector.configure(accessMode, path, installHandler);
    }
    
    /**
     * Access mode 2 is used for the check; the result is whatever fetch reports.
     */
    protected final boolean connectAndCheck(String path, Handler installHandler) {
        connectors = null;
        activeConnector = new ResourceFetcher(context);
        activeConnector.configure(2, path, installHandler);
        return activeConnector.fetch();
    }
    
}
