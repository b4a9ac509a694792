package com.fennonia.mobile;

import android.view.View;
import android.view.ViewGroup;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

/**
 * Helpers for building script strings and searching view trees.
 */
public class MOMLHelper
{
  // Escapes a value so it can be placed inside a single-quoted script literal
  private static String escapeFunctionScriptString(String paramString)
  {
    // Backslashes are escaped first so that the escapes added afterwards are not doubled.
    return paramString.replace("\\", "\\\\").replace("\r", "\\r").replace("\t", "\\t").replace("\n", "\\n").replace("'", "\\'");
  }
  
  /**
   * Depth-first search that returns the view itself or the first matching descendant, or null if
   * nothing matches.
   */
  public static View findViewByClass(View paramView, Class<?> paramClass)
  {
    if (paramClass.isInstance(paramView)) {
      return paramView;
    }
    if ((paramView instanceof ViewGroup))
    {
      ViewGroup localViewGroup = (ViewGroup)paramView;
      int i = localViewGroup.getChildCount();
      for (int j = 0; j < i; j++)
      {
        View localView = findViewByClass(localViewGroup.getChildAt(j), paramClass);
        if (localView != null) {
          return localView;
        }
      }
    }
    return null;
  }
  
  // Runs a script call of the form name('arg1','arg2',...)
  public static String runFunction(MOMLUIObject paramMOMLUIObject, String paramString, Object... paramVarArgs)
  {
    // Example: name "f" with args (1, "a'b") produces f('1','a\'b'). A null argument throws
    // NullPointerException.
    String str = "" + paramString + "(";
    for (int i = 0; i < paramVarArgs.length; i++)
    {
      if (i != 0) {
        str = str + ",";
      }
      str = str + "'" + escapeFunctionScriptString(paramVarArgs[i].toString()) + "'";
    }
    return paramMOMLUIObject.runScript(str + ")");
  }
  
  // Runs a script assignment of the form name='value'
  public static String setAttribute(MOMLUIObject paramMOMLUIObject, String paramString, Object paramObject)
  {
    // Example: name "x" with value "1" runs x='1'.
    String str = "" + paramString + "=";
    return paramMOMLUIObject.runScript(str + "'" + escapeFunctionScriptString(paramObject.toString()) + "'");
  }
}
