/*
 * BaseObject subclass whose constructor only calls the BaseObject constructor; it keeps no state
 * of its own.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Stack;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class StackBaseObject extends BaseObject {
	static {
		StackBaseObject.class.getName();
	}
	
	public StackBaseObject(MOMLContext momlcontext) {
		super(momlcontext);
		
		new Stack<>();
		new ArrayList<>();
		
		return;
	}
}
