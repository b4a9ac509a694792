package org.fenmevex.moml.core.framework;

/**
 * URL schemes of resource paths. NONE stays first and END last: MOMLMisc.hasAnySchemePrefix walks
 * the values between them.
 */
public enum PathScheme {
	/**
	 * A new scheme goes between NONE and END.
	 */
	NONE,
	BASEURL,
	HTTP,
	HTTPS,
	STORAGE,
	EMBED,
	END
}
