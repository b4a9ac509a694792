/*
 * Turns a media type name into a serialized list from MediaQuery.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;

public final class MediaListProvider {
	private MediaQuery mediaQuery = null;

	public MediaListProvider(Context contextId) {
		initMediaQuery(contextId);
	}

	/**
	 * Replaces any existing query with one for the given context.
	 */
	private void initMediaQuery(Context contextId) {
		if (mediaQuery != null) {
			mediaQuery = null;
		}
		mediaQuery = new MediaQuery(contextId);
	}

	public final String getMediaByType(String typeName) {
		// valueOf is case-sensitive and throws IllegalArgumentException for names other than
		// image, audio or video; the three ordinals always pass the range check.
		int typeNo = MediaType.valueOf(typeName).ordinal();

		if (typeNo >= 0 && typeNo <= 2) {
			return mediaQuery.getMediaData(typeNo);
		}
		return null;
	}
}
