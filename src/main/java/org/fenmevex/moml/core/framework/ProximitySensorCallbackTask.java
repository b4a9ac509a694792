/*
 * Runs the sensor's script callback, reading the call context and function name only when it runs,
 * so the latest setCallback values apply.
 */
package org.fenmevex.moml.core.framework;

final class ProximitySensorCallbackTask implements Runnable {
   private ProximitySensorListener owner;

   ProximitySensorCallbackTask(ProximitySensorListener owner) {
      this.owner = owner;
   }
   
   @Override
   public final void run() {
      owner.owner.momlContext.getFuncManager().functionExecute(owner.owner.callContext, owner.owner.callbackName);
   }
}
