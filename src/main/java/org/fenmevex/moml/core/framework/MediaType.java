/*
 * Media kinds whose ordinals 0, 1 and 2 select images, audio and video in MediaQuery, so their
 * order matters.
 */
package org.fenmevex.moml.core.framework;

public enum MediaType {
	image,
	audio,
	video
}
