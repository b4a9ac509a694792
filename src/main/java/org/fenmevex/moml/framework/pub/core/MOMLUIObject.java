/*
 * Wraps a MOMLUIFrameLayout as a script-facing object and delegates each operation to a
 * UIElementWrapper. createInternal builds that wrapper from the control. The constructor then
 * reads it back from the inherited internal field as uiInternal, so the cast there depends on that
 * field holding the object createInternal returned.
 */
package org.fenmevex.moml.framework.pub.core;

import android.widget.FrameLayout;

import org.fenmevex.moml.core.framework.ObjectInternal;
import org.fenmevex.moml.core.framework.UIElementWrapper;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class MOMLUIObject extends MOMLObject
{
	private UIElementWrapper uiInternal;
	
	public MOMLUIObject(MOMLUIFrameLayout control) {
		super(control.getMomlContext(), control);
		
		uiInternal = (UIElementWrapper)internal;
	}

	@Override
	protected final ObjectInternal createInternal(MOMLContext context, Object control)
	{
		return new UIElementWrapper((MOMLUIFrameLayout)control);
	}

	public MOMLUIObject findWindow(String windowName)
	{
		return uiInternal.findUIObject(windowName);
	}

	public FrameLayout getFrameLayout()
	{
		return uiInternal.getFrameLayout();
	}

	public String getElementName()
	{
		return uiInternal.getElementName();
	}

	public MOMLUIObjectHandler getHandler()
	{
		return uiInternal.getUiObjectHandler();
	}

	public String getIdName()
	{
		return uiInternal.getId();
	}

	@Deprecated
	public String runCommand(String command, String type)
	{
		// Both runCommand and runScript go through runCommand2; runScript passes null as the type.
		return uiInternal.runCommand2(command, type);
	}

	public String runScript(String src)
	{
		return uiInternal.runCommand2(src, null);
	}

	@Override
	public MOMLUIObject getObject(String id, int type)
	{
		return null;
	}

	public void setHandler(MOMLUIObjectHandler handler)
	{
		uiInternal.setUiObjectHandler(handler);
	}

	public void setUiControl(MOMLUIFrameLayout control)
	{
		uiInternal.setLayout(control);
	}
}
