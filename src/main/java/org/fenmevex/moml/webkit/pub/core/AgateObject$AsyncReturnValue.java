package org.fenmevex.moml.webkit.pub.core;

import org.fenmevex.moml.core.framework.ScriptResultRunnable;
import org.fenmevex.moml.framework.pub.core.ScriptObject;

public class AgateObject$AsyncReturnValue
  extends AgateObject$ReturnValue
{
  private AgateObject owner;
  private AgateObject$ReturnValue previous;
  public ScriptObject script;
  
  public AgateObject$AsyncReturnValue(AgateObject owner, ScriptObject script, AgateObject$ReturnValue previous)
  {
    this.owner = owner;
    this.script = script;
    this.previous = previous;
  }
  
  public void setValue(String value)
  {
    super.setValue(value);
    this.script.getMomlContext().mainUIHandler.post(new ScriptResultRunnable(this, value));
    this.owner.setReturnValue(this.previous);
  }
}
