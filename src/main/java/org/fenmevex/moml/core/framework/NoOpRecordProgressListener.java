/*
 * Level listener that ignores every level reading.
 */
package org.fenmevex.moml.core.framework;

public final class NoOpRecordProgressListener extends LevelListener {
	@Override
	public final void onLevel(int level) {
	}
}
