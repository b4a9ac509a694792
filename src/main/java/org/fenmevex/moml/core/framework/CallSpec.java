/*
 * Parses a call expression such as "name(a, b)" into a method name and an argument list. It also
 * holds ActionHandler objects that invokeHandlers executes in list order.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class CallSpec {
	/**
	 * Uses the first '(' and the last ')', so "onTap( x , y )" gives the name "onTap" and the
	 * arguments ["x", "y"]. Without both parentheses, the whole text is the name. An expression
	 * that isNotEmpty rejects leaves every field null, and then addHandler, invokeHandlers and
	 * merge do nothing.
	 */
	public CallSpec(String expression) {
		if (!MOMLMisc.isNotEmpty(expression)) {
			return;
		}
		
		int openIdx = expression.indexOf('(');
		int closingIdx = expression.lastIndexOf(')');
		
		if (openIdx != -1 && closingIdx != -1) {
			m_methodName = expression.substring(0, openIdx);
			
			String argumentList = expression.substring(1 + openIdx, closingIdx);
			m_arguments = parseArguments(argumentList);
		} else {
			m_methodName = expression;
			m_arguments = new ArrayList();
		}
		
		m_handlers = new ArrayList();
	}
	
	public final void addHandler(ActionHandler handler) {
		if (m_handlers == null) {
			return;
		}
		
		m_handlers.add(handler);
	}
	
	public final int indexOfArgument(String name) {
		if (m_arguments == null) {
			return -1;
		}
		
		return m_arguments.indexOf(name);
	}
	
	public final void invokeHandlers(CallContext callContext) {
		if (m_handlers == null) {
			return;
		}
		
		ActionHandler handler;
		
		for (Iterator iter = m_handlers.iterator(); iter.hasNext(); handler.execute(callContext)) {
			handler = (ActionHandler) iter.next();
		}
	}
	
	/**
	 * Takes the other spec's handler list object itself in place of this one's, so the two specs
	 * then share that list.
	 */
	public final void merge(CallSpec callSpec) {
		if (m_handlers == null) {
			return;
		}
		
		m_handlers = callSpec.m_handlers;
	}
	
	/**
	 * Splits on every comma with no regard to nesting and trims each piece: "a(b, c)" gives "a(b"
	 * and "c)".
	 */
	private static ArrayList parseArguments(String argumentList) {
		ArrayList args = new ArrayList();
		
		if (argumentList == null || argumentList.length() == 0) {
			return args;
		}
		
		String exps[] = argumentList.split(",");
		
		String curExp;
		
		for (Iterator iter = Arrays.asList(exps).iterator(); iter.hasNext(); args.add(curExp
				.trim())) {
			curExp = (String) iter.next();
		}
		
		return args;
	}
	
	public final List getHandlers() {
		return Collections.unmodifiableList(m_handlers);
	}
	
	public final String getMethodName() {
		return m_methodName;
	}
	
	private ArrayList m_arguments;
	private ArrayList m_handlers;
	private String m_methodName;
}
