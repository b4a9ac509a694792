/*
 * Passes every UI call (view creation, layout, events and the initial update) to the base
 * component, casting it to MOMLUIComponent each time, and keeps the group's UI object in uiObj.
 * Each cast throws ClassCastException if the base component does not implement MOMLUIComponent.
 */
package com.fennonia.mobile;

import android.content.Context;
import android.view.View;

import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponent;

public class DefaultUIComponent
  extends DefaultObjectComponent
  implements MOMLUIComponent
{
  protected MOMLUIObject uiObj;
  
  public void initBase(Context context, MOMLComponent base, Object parent, MOMLObject objectInGroup)
  {
    super.initBase(context, base, parent, objectInGroup);
    // super.initBase runs first, and this cast throws ClassCastException if objectInGroup is not a
    // MOMLUIObject.
    this.uiObj = ((MOMLUIObject)objectInGroup);
  }
  
  public View createView(Context context)
  {
    return ((MOMLUIComponent)this.baseComponent).createView(context);
  }
  
  public void layout(int x, int y, int width, int height)
  {
    ((MOMLUIComponent)this.baseComponent).layout(x, y, width, height);
  }
  
  public String onEvent(String eventName, String... args)
  {
    return ((MOMLUIComponent)this.baseComponent).onEvent(eventName, args);
  }
  
  public void onInitialUpdate()
  {
    ((MOMLUIComponent)this.baseComponent).onInitialUpdate();
  }
}
