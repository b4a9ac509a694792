/*
 * Groups radio buttons by group name so that checking one index in a group unchecks the rest. Each
 * button records this object as its listener and receives its position in the group as an index
 * when added. Checking updates both the button state and its "selected" attribute.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.ui.MOMLUIRadioButton;

public final class RadioButtonGroup {
	private HashMap groups;

	public RadioButtonGroup() {
		this.groups = new HashMap();
	}

	/**
	 * A button already in the group is not added again and keeps its index.
	 */
	public final void addButton(String name, MOMLUIRadioButton b) {
		b.mRadioEventUIListener = this;
		
		ArrayList group_members = (ArrayList) this.groups.get(name);
		if (group_members == null) {
			group_members = new ArrayList();
			group_members.add(b);
			this.groups.put(name, group_members);
		} if (group_members.indexOf(b) == -1) {
			// The index is the group's size before the add, so buttons added after the first get
			// 1, 2 and so on.
			b.mIndex = ((ArrayList) this.groups.get(name)).size();
			((ArrayList) this.groups.get(name)).add(b);
		}
	}

	/**
	 * Remaining buttons keep their indexes, so removing one leaves a gap in the numbering.
	 */
	public final void removeButton(String name, MOMLUIRadioButton b) {
		ArrayList group_members = (ArrayList) this.groups.get(name);
		if (group_members != null)
			group_members.remove(b);
	}

	/**
	 * Every member is updated: the one whose index matches is checked and all others are
	 * unchecked, with "selected" set to "true" or "false" to match.
	 */
	public final void checkRadioButton(String name, int index) {
		ArrayList group_members = (ArrayList) this.groups.get(name);
		boolean checked;
		MOMLUIRadioButton b;
		for (Iterator iter = group_members.iterator(); iter.hasNext();) {
			b = (MOMLUIRadioButton) iter.next();
			checked = b.mIndex == index;
			b.setChecked(checked);
			b.setAttrValue("selected", String.valueOf(checked));
		}
	}
}
