package org.fenmevex.moml.webkit.pub.core;

public class AgateObject$ReturnValue
{
  private String value;
  
  public String getValue()
  {
    return this.value;
  }
  
  public void setValue(String value)
  {
    this.value = value;
  }
}
