/*
 * Holds the counters of a numeric loop: advance steps the value and writes it into a script
 * variable, and canContinue checks the count and end limits.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.CallContext;

public final class LoopState {

   public float initialValue;
   public float currentValue;
   public float stepValue;
   public float endValue;
   /**
    * NaN disables the count limit. The default 0 makes canContinue return false until a caller
    * sets it.
    */
   public float maxCount;
   public float iterations;
   public String variableName;
   
   public LoopState() {
   }
   
   public final void advance(CallContext callContext) {
      iterations++;
      currentValue += stepValue;
      
      if (variableName != null) {
         StringBuilder buf = new StringBuilder();
         buf.append(variableName);
         buf.append("=");
         // The float is appended in Java's text form, so a value of 2 is assigned as 2.0.
         buf.append(currentValue);
         ScriptEvaluator.evalScript(callContext, buf.toString());
      }
   }
   
   public final boolean canContinue() {
      if (!Float.isNaN(maxCount) && iterations >= maxCount) {
         return false;
      }
      
      // Example: start 0, step 2, end 5 gives values 2, 4, then 6, and only 6 fails. A zero step
      // never fails this check.
      if (!Float.isNaN(endValue)) {
         if (stepValue > 0 && currentValue > endValue) {
            return false;
         } else if (stepValue < 0 && currentValue < endValue) {
            return false;
         }
      }
      
      return true;
   }

}
