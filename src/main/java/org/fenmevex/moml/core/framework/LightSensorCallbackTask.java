package org.fenmevex.moml.core.framework;

/**
 * Runs the owner's script callback with the call context that was stored alongside it.
 */
final class LightSensorCallbackTask implements Runnable {
   private LightSensorListener2 owner;

   LightSensorCallbackTask(LightSensorListener2 owner) {
      this.owner = owner;
   }
   
   @Override
   public final void run() {
      owner.owner.momlContext.getFuncManager().functionExecute(owner.owner.callContext, owner.owner.callbackName);
   }
}
