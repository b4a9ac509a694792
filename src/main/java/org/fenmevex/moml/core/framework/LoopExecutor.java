/*
 * Runs one pass of a script loop. It first invokes the loop item itself, then those child items
 * that match the mode. When both checkOnly and elseMode are set and no BREAK or RETURN occurred,
 * it advances the loop state, evaluates the increment script and hands the loop item back to
 * runFunctionItem with the loop state. The pass runs inside a UI batch, with the scopeId function
 * parameters and the given local symbol table active. All three are undone in the finally block.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLFuncManager;
import org.fenmevex.moml.core.framework.FunctionManager.FlowControl;
import org.fenmevex.moml.framework.pub.core.MOMLScriptManager;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class LoopExecutor implements Runnable {

   private MOMLFuncManager funcManager;
   private final CallContext callContext;
   private final String name;
   private final int scopeId;
   private final int localTableId;
   private final boolean checkOnly;
   private final boolean elseMode;
   private final ActionHandler itemList;
   private final LoopState loopState;
   
   public LoopExecutor(MOMLFuncManager funcManager, 
                         CallContext callContext, String name, int scopeId, int localTableId, 
                         boolean checkOnly, boolean elseMode, ActionHandler itemList, LoopState loopState) {
      this.funcManager = funcManager;
      this.callContext = callContext;
      this.name = name;
      this.scopeId = scopeId;
      this.localTableId = localTableId;
      this.checkOnly = checkOnly;
      this.elseMode = elseMode;
      this.itemList = itemList;
      this.loopState = loopState;
   }
   
   @Override
   public final void run() {
      // A stale call context ends the pass before the batch or symbol table is touched, so nothing
      // needs undoing.
      if (!MOMLFuncManager.isValidCallContext(callContext)) {
         return;
      }
      
      MOMLContext momlContext = MOMLFuncManager.getMomlContext(funcManager);
      final MOMLUIManager uiManager = momlContext.getUIManager();
      uiManager.beginBatch();
      
      ScriptEvaluator.setFunctionParameters(scopeId);

      // Keeps the previously active table id so the finally block can put it back.
      int oldLocalTableId = MOMLScriptManager.restoreLocalSymbolTable(localTableId, false);
      try {
      FlowControl flowControl;

      // This flag starts true only when both checkOnly and elseMode are true; BREAK and RETURN
      // below clear it.
      boolean mustExecuteCheckItem = checkOnly && elseMode;
      // The loop item itself runs before any of its children.
      MOMLFuncManager.invokeFunctionItem(funcManager, callContext, itemList, name);

      int sz = itemList.getItemSize();

      for (int i = 0; i < sz; i++) {
         ActionHandler item = (ActionHandler) itemList.getItem(i);

         boolean itemElse = item.getName().equals("ELSECMD");
         // In else mode only ELSECMD items run, otherwise only the others
         boolean runItem = elseMode ? itemElse : !itemElse;
         if (!runItem) {
            continue;
         }

         // BREAK and RETURN end the pass and cancel the follow-up. CONTINUE only skips the
         // remaining items, so the loop still advances.
         flowControl = funcManager.runFunctionItem(callContext, item);
         if (flowControl == FlowControl.BREAK) {
            // Exit loop.
            mustExecuteCheckItem = false;
            break;
         } else if (flowControl == FlowControl.CONTINUE) {
            // Exit loop.
            break;
         } else if (flowControl == FlowControl.RETURN) {
            // Exit loop.
            mustExecuteCheckItem = false;
            break;
         }
      }

      if (mustExecuteCheckItem) {
         if (loopState != null) {
            // Advancing first assigns the new counter value to the script variable, so the
            // increment script sees it.
            loopState.advance(callContext);
         }
         
         String increment = itemList.getAttrValue("increment");
         if (MOMLMisc.isNotEmpty(increment)) {
            ScriptEvaluator.evalScript(callContext, increment);
         }
         
         // Run loop item.
         funcManager.runFunctionItem(callContext, itemList, loopState);
      }
      
      } finally {
         // Setup is undone in reverse order. Doing it in finally means an exception from an item
         // still ends the UI batch.
         ScriptEvaluator.restoreFunctionParameters(scopeId);
         MOMLScriptManager.restoreLocalSymbolTable(oldLocalTableId, true);
         uiManager.endBatch();
      }
   }
}
