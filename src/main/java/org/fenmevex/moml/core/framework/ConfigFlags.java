/*
 * Process-wide static switches with their default values; any code may reassign them at run time.
 */
package org.fenmevex.moml.core.framework;

public final class ConfigFlags {
	public static boolean transitionsEnabled = true;
	
	public static boolean glEnabled = true;
	
	public static boolean useCache = true;
	
	public static boolean multipleViewTypes = false;
}
