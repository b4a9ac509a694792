/*
 * Host callbacks for creating child UI objects and answering events raised on them.
 */
package org.fenmevex.moml.framework.pub.core;

public interface MOMLUIObjectHandler
{
	public MOMLUIObject onCreateChild(MOMLUIObject parent, String id, String windowType);
	public String onEvent(MOMLUIObject target, String eventType, String... eventParam);
}
