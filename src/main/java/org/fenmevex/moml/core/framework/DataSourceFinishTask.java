/*
 * Completes a DataSourceFetchTask on the UI handler: it notifies the manager's download listener
 * with the task's container and manager, then hides the progress lock screen keyed dataSource.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;

final class DataSourceFinishTask implements Runnable {
   private DataSourceFetchTask task;
   
   DataSourceFinishTask(DataSourceFetchTask task) {
      this.task = task;
   }
   
   @Override
   public final void run() {
      task.dataSourceManager.downLoadListener.downloadedDataSourcesNative(task.container, task.dataSourceManager);
      DataSourceManager.getMomlContext(task.dataSourceManager).getApplicationInfo().hideProgressLockScreen("dataSource");
   }
}
