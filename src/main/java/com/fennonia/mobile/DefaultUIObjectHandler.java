/*
 * Handler whose onClick and onCreate hooks report every event as unhandled and whose onCreateChild
 * creates nothing. onEvent routes "onCreate" and "onClick" to those hooks and returns "true" only
 * when one returns true, otherwise null.
 */
package com.fennonia.mobile;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObjectHandler;

public class DefaultUIObjectHandler
  implements MOMLUIObjectHandler
{
  public boolean onClick(MOMLUIObject target)
  {
    return false;
  }
  
  public boolean onCreate(MOMLUIObject target)
  {
    return false;
  }
  
  public MOMLUIObject onCreateChild(MOMLUIObject parent, String id, String windowType)
  {
    return null;
  }
  
  public String onEvent(MOMLUIObject target, String eventType, String... eventParam)
  {
    if (eventType.equals("onCreate")) {
      if (onCreate(target)) {
        return "true";
      }
    } else if ((eventType.equals("onClick")) && (onClick(target))) {
      return "true";
    }
    return null;
  }
}
