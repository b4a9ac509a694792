/*
 * Counts finished downloads for a ConnectorManager and, once every path has reported, updates and
 * saves the version list and sends 34 to the manager's result handler.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

final class ConnectorHandler extends Handler
{
	private ConnectorManager connector;
	
	ConnectorHandler(ConnectorManager a) {
		this.connector = a;
	}
    public final void handleMessage(Message msg)
    {
        // 33 and 31 each mark one finished download; 33 also advances the progress screen
        if (msg.what == 33
        		|| msg.what == 31) {
            connector.finishedCount++;

            if (ProgressActivity.getActivityContext() != null && msg.what == 33) {
                ProgressActivity.getHandler().sendEmptyMessage(1);
            }
            
            // Equality with pathCount marks the last download, e.g. the third of three. The
            // version list is updated and saved before 34 is sent, so it is on disk when receivers
            // react.
            if (connector.finishedCount == connector.pathCount) {
                ResourceUpdater updater = connector.context.getResFileManager().getResVersionManager();
                updater.updateVersionInfoAll2();

                connector.context.getResFileManager().getResVersionManager().saveMobileList();
                
                connector.resultHandler.sendEmptyMessage(34);
            }
           
        }
    }	
}
