package org.fenmevex.moml.webkit.pub.core;

import org.fenmevex.moml.core.framework.NestedLooper;

public class AgateObject$SyncReturnValue
  extends AgateObject$ReturnValue
{
  private NestedLooper loopHelper = new NestedLooper();
  public boolean isLoop;
  public boolean isValid;
  public boolean isWait;
  
  public AgateObject$SyncReturnValue(AgateObject owner)
  {
  }
  
  public void loop()
  {
    this.isLoop = true;
    try
    {
      this.loopHelper.runLoop();
    }
    catch (Exception e) {}
  }
  
  public void setValue(String value)
  {
    super.setValue(value);
    this.isValid = true;
    if (this.isWait) {
      try
      {
        notify();
      }
      catch (IllegalMonitorStateException e) {}
    }
    if (this.isLoop) {
      this.loopHelper.quitLoop();
    }
  }
}
