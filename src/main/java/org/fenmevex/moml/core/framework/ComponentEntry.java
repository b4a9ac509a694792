package org.fenmevex.moml.core.framework;

/** One registered component: element name, parent name, class name and its data. */
final class ComponentEntry {
	/**
	 * The fields are package-private and set directly; nothing checks them.
	 */
	String name;
	String parentName;
	String className;
	Object data;
}
