package com.fennonia.mobile;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObjectHandler;

/**
 * Default handler that consumes no event, so subclasses override only what they need.
 */
public class DefaultUIObjectHandler
  implements MOMLUIObjectHandler
{
  public boolean onClick(MOMLUIObject paramMOMLUIObject)
  {
    return false;
  }
  
  public boolean onCreate(MOMLUIObject paramMOMLUIObject)
  {
    return false;
  }
  
  public MOMLUIObject onCreateChild(MOMLUIObject paramMOMLUIObject, String paramString1, String paramString2)
  {
    return null;
  }
  
  /**
   * Returns "true" only when the matching hook consumed the event, and null otherwise, including
   * for unknown event names.
   */
  public String onEvent(MOMLUIObject paramMOMLUIObject, String paramString, String... paramVarArgs)
  {
    if (paramString.equals("onCreate")) {
      if (onCreate(paramMOMLUIObject)) {
        return "true";
      }
    } else if ((paramString.equals("onClick")) && (onClick(paramMOMLUIObject))) {
      return "true";
    }
    return null;
  }
}
