/*
 * Loads each data source item of a DataSourceManager in turn and hands each loaded text back to
 * the manager, then posts DataSourceFinishTask to the context's main UI handler. setContainer must
 * be called before run, because the single CallContext used for all evaluations is built from that
 * container.
 */
package org.fenmevex.moml.core.framework;

import java.util.Iterator;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

public final class DataSourceFetchTask implements Runnable {
   MOMLUIContainer container;
   DataSourceManager dataSourceManager;
   
   public DataSourceFetchTask(DataSourceManager dataSourceManager) {
       this.dataSourceManager = dataSourceManager;
   }
   
   /**
    * Returns this so the task can be configured and passed on in one expression.
    */
   public final Runnable setContainer(MOMLUIContainer container) {
      this.container = container;
      return this;
  }
   
    @Override
    public final void run() {
        ScriptEvaluator scriptEvaluator;
        String dataContent;

        Iterator iterator = dataSourceManager.dataSourceItems.iterator();
        CallContext callContext = new CallContext(container);

        while(iterator.hasNext()) {
           DataSourceItem dataItem = (DataSourceItem) iterator.next();

           // Each item gets a new evaluator, but all of them share the one CallContext.
           scriptEvaluator = new ScriptEvaluator(DataSourceManager.getMomlContext(dataSourceManager), callContext);
           // The item's source and option fields decide what is loaded.
           dataContent = scriptEvaluator.loadContent(dataItem.source,dataItem.option);
           DataSourceManager.invokeLoadDataSourceItem(dataSourceManager, 
                 DataSourceManager.getMomlContext(dataSourceManager).getId(), 
                 DataSourceManager.getMomlContext(dataSourceManager), 
                 dataSourceManager.managerId, dataItem.id, dataContent);
        }
        
        // Posted only after the loop ends, so the finish step runs once every item has been handed
        // to the manager.
        DataSourceManager.getMomlContext(dataSourceManager).mainUIHandler.post(new DataSourceFinishTask(this));
    }
}
