/*
 * Runs the monitor's script callback, skipping it when no call context is set; the receiver has
 * already checked the function name.
 */
package org.fenmevex.moml.core.framework;

final class UsbStorageCallbackTask implements Runnable {
   private UsbStorageReceiver owner;

   UsbStorageCallbackTask(UsbStorageReceiver owner) {
      this.owner = owner;
   }
   
   @Override
   public final void run() {
      if (owner.owner.callContext != null) {
         owner.owner.momlContext.getFuncManager().functionExecute(owner.owner.callContext, owner.owner.callbackName);
      }
   }
}
