/*
 * Closes a container when run; XmlParseTask posts it to the UI handler after a failed first load.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

final class ContainerCloseTask implements Runnable {
   private final MOMLUIContainer container;
   
   ContainerCloseTask(MOMLUIContainer container) {
      this.container = container;
   }
   
   @Override
   public final void run() {
      container.close();
   }

}
