/*
 * Declares a frame-layout view that adds no behavior of its own and passes its context, root
 * layout and component element to AttributedFrameLayout.
 */
package org.fenmevex.moml.framework.pub.ui.fileview;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class FileView extends AttributedFrameLayout
{
	public FileView(MOMLContext context, MOMLUIFrameLayout root, ComponentElement ce)
	{
		super(context, root, ce);
	}
}
