package org.fenmevex.moml.framework;
public class ProbeUtil {
	static void dump(android.view.View v, String ind) {
		String extra = v instanceof org.fenmevex.moml.core.framework.LayoutFrame ? ((org.fenmevex.moml.core.framework.LayoutFrame) v).getFullId() : "";
		System.out.println(ind + v.getClass().getSimpleName() + " " + extra + " " + v.getLeft() + "," + v.getTop() + "," + v.getWidth() + "," + v.getHeight() + " vis=" + v.getVisibility());
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
	}
}
