package org.fenmevex.moml.framework.pub.core;

import android.content.Context;

/**
 * Looks up the application's Android resources by name. Both return 0 when there is no such
 * resource.
 */
public final class MOMLAndroid {
	/**
	 * Only static lookups; never instantiated.
	 */
	private MOMLAndroid() {
	}

	public static int getStringResourceId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	/**
	 * Maps an asset-like path to the drawable of the same file name: "theme/img/switch_out.png"
	 * gives the drawable "switch_out".
	 */
	public static int getResourceIdentifier(Context context, String path) {
		// lastIndexOf gives -1 when there is no '/', so the whole path is used as the name.
		String name = path.substring(path.lastIndexOf('/') + 1);
		// Cut at the first dot, so "a.9.png" gives "a".
		int dot = name.indexOf('.');
		if (dot >= 0) {
			name = name.substring(0, dot);
		}
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
