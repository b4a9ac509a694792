/*
 * Plain holder pairing a time value with caption text, which defaults to empty.
 */
package org.fenmevex.moml.core.framework;

public final class CaptionCue {
	public long time;

	public String text = "";
}
