/*
 * Carries one download-completed notification to the UI handler and forwards it unchanged to the
 * wrapped listener.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.DownLoadNativeListener;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

final class DownloadCallbackTask implements Runnable {
   private MOMLUIContainer container;
   private DataSourceManager dataSourceManager;
   private final DownLoadNativeListener listener;
   
   DownloadCallbackTask(DownLoadNativeListener listener) {
      this.listener = listener;
   }
   
   /**
    * Returns this so MainThreadDownloadListener can build and post the task in one expression. The
    * arguments must be set before run.
    */
   public final Runnable setArguments(MOMLUIContainer container, DataSourceManager dataSourceManager) {
      this.container = container;
      this.dataSourceManager = dataSourceManager;
      return this;
   }
   
   @Override
   public final void run() {
      listener.downloadedDataSourcesNative(container, dataSourceManager);
   }
}
