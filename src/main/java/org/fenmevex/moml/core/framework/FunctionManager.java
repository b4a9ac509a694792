package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Finds script functions in the function registries of the document containers and runs the
 * script of one function item; MOMLFuncManager adds the item flow on top.
 */
public class FunctionManager {

	/**
	 * How a function item ends: normally, or by RETURN, BREAK or CONTINUE.
	 */
	public enum FlowControl {
		NONE, RETURN, BREAK, CONTINUE
	}

	protected MOMLContext momlContext;
	private String relativePath;

	public FunctionManager(MOMLContext momlContext) {
		this.momlContext = momlContext;
	}

	/**
	 * "function.a.b.f('x')", "a.b.f" or "f": the part before the last '.' names the container to
	 * search from, otherwise the search starts at the context's parent (or caller). The search
	 * goes outward through the enclosing controls up to root. Returns null when nothing matches.
	 */
	public CallSpec getFunctions(CallContext callContext, String functionId) {
		if (functionId == null) {
			return null;
		}
		String name = functionId.trim();
		// The prefix is stripped before the dot split, so "function.f" is a bare name and not
		// container "function".
		if (name.startsWith("function.")) {
			name = name.substring("function.".length());
		}
		// Arguments are cut before the last dot is found, so a dot inside them, as in f('1.5'), is
		// not taken as a path.
		int paren = name.indexOf('(');
		if (paren >= 0) {
			name = name.substring(0, paren).trim();
		}

		MOMLUIFrameLayout view;
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			view = momlContext.findByMOMLViewForJni(callContext, name.substring(0, dot));
			name = name.substring(dot + 1);
		} else if (callContext == null) {
			view = null;
		} else {
			// The search starts from the parent when the context has one, otherwise from the
			// caller.
			view = callContext.getParent() != null ? callContext.getParent() : callContext.getCaller();
		}
		// A trailing dot, as in "a.b.", leaves an empty name.
		if (!MOMLMisc.isNotEmpty(name)) {
			return null;
		}

		// The first container that defines the name wins, so inner functions shadow outer ones.
		for (; view != null; view = view.superView) {
			CallSpec spec = findInContainer(view, name);
			if (spec != null) {
				return spec;
			}
		}
		return null;
	}

	private static CallSpec findInContainer(MOMLUIFrameLayout view, String name) {
		if (!(view instanceof MOMLUIContainer)) {
			return null;
		}
		EventRegistry registry = ((MOMLUIContainer) view).getFunctions();
		if (registry == null) {
			return null;
		}
		try {
			return registry.setUiFileName(name);
		} catch (NullPointerException e) {
			// a FUNCTION without an id in the document
			return null;
		}
	}

	/**
	 * Runs the item's script; outer braces are stripped as ScriptEvaluator does for commands. An
	 * empty script gives "".
	 */
	public String functionItemExecute(CallContext callContext, ActionHandler item, String cmd) {
		if (!MOMLMisc.isNotEmpty(cmd)) {
			return "";
		}
		String script = cmd.trim();
		// "{ f(); }" runs " f(); "; without a closing brace, only the opening one is dropped.
		if (script.startsWith("{")) {
			int last = script.lastIndexOf('}');
			script = last > 0 ? script.substring(1, last) : script.substring(1);
		}
		// Empty braces "{}" also give "".
		if (script.length() == 0) {
			return "";
		}
		return ScriptEvaluator.evalScript(callContext, script);
	}

	/**
	 * Full id of the container that holds the function, joined with the function name, e.g.
	 * "root.navigation.main.onShake". A name with a path, or one not found, comes back as given.
	 */
	public String getFunctionContainerFullPath(CallContext callContext, String functionName) {
		if (functionName == null) {
			return null;
		}
		String name = functionName;
		if (name.startsWith("function.")) {
			name = name.substring("function.".length());
		}
		// A qualified name is already a path, and without a context there is nowhere to search
		// from.
		if (name.indexOf('.') >= 0 || callContext == null) {
			return functionName;
		}
		MOMLUIFrameLayout view = callContext.getParent() != null ? callContext.getParent() : callContext.getCaller();
		for (; view != null; view = view.superView) {
			if (findInContainer(view, name) != null) {
				String fullId = view.getFullId();
				if (fullId != null) {
					return fullId + "." + name;
				}
				// A container without a full id ends the search, and the name comes back as given.
				break;
			}
		}
		return functionName;
	}

	/**
	 * The document being parsed; kept for messages.
	 */
	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public void onDestroy() {
		relativePath = null;
	}
}
