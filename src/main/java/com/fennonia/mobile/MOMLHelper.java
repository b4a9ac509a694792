/*
 * Builds script strings from Java values and runs them on a MOML UI object, escaping each argument
 * so it stays inside single quotes. A separate helper searches a view tree depth-first for the
 * first view of a given class.
 */
package com.fennonia.mobile;

import android.view.View;
import android.view.ViewGroup;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class MOMLHelper
{
  // Escapes a value so it can be placed inside a single-quoted script literal
  private static String escapeFunctionScriptString(String value)
  {
    // Backslashes are doubled first; done later, they would double the backslashes added by the
    // other replacements. Example: it's becomes it\'s.
    return value.replace("\\", "\\\\").replace("\r", "\\r").replace("\t", "\\t").replace("\n", "\\n").replace("'", "\\'");
  }
  
  /**
   * Checks the view itself before its children, in pre-order; returns null when no view in the
   * tree matches.
   */
  public static View findViewByClass(View view, Class<?> viewClass)
  {
    if (viewClass.isInstance(view)) {
      return view;
    }
    if ((view instanceof ViewGroup))
    {
      ViewGroup group = (ViewGroup)view;
      int childCount = group.getChildCount();
      for (int i = 0; i < childCount; i++)
      {
        View found = findViewByClass(group.getChildAt(i), viewClass);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
  
  // Runs a script call of the form name('arg1','arg2',...)
  public static String runFunction(MOMLUIObject uiObject, String functionName, Object... args)
  {
    String script = functionName + "(";
    for (int i = 0; i < args.length; i++)
    {
      if (i != 0) {
        script = script + ",";
      }
      // Every argument becomes a quoted string through toString, so runFunction(obj, "show", 1,
      // "a'b") runs show('1','a\'b').
      script = script + "'" + escapeFunctionScriptString(args[i].toString()) + "'";
    }
    return uiObject.runScript(script + ")");
  }
  
  // Runs a script assignment of the form name='value'
  public static String setAttribute(MOMLUIObject uiObject, String name, Object value)
  {
    return uiObject.runScript(name + "='" + escapeFunctionScriptString(value.toString()) + "'");
  }
}
