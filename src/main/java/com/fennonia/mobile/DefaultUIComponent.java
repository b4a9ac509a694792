package com.fennonia.mobile;

import android.content.Context;
import android.view.View;

import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponent;

/**
 * UI component that forwards every UI call to the wrapped base component.
 */
public class DefaultUIComponent
  extends DefaultObjectComponent
  implements MOMLUIComponent
{
  protected MOMLUIObject uiObj;
  
  public void initBase(Context paramContext, MOMLComponent paramMOMLComponent, Object paramObject, MOMLObject paramMOMLObject)
  {
    super.initBase(paramContext, paramMOMLComponent, paramObject, paramMOMLObject);
    // The object passed in must be a MOMLUIObject, or this cast throws ClassCastException.
    this.uiObj = ((MOMLUIObject)paramMOMLObject);
  }
  
  public View createView(Context paramContext)
  {
    // The base component must also implement MOMLUIComponent for these casts to succeed.
    return ((MOMLUIComponent)this.baseComponent).createView(paramContext);
  }
  
  public void layout(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    ((MOMLUIComponent)this.baseComponent).layout(paramInt1, paramInt2, paramInt3, paramInt4);
  }
  
  public String onEvent(String paramString, String... paramVarArgs)
  {
    return ((MOMLUIComponent)this.baseComponent).onEvent(paramString, paramVarArgs);
  }
  
  public void onInitialUpdate()
  {
    ((MOMLUIComponent)this.baseComponent).onInitialUpdate();
  }
}
