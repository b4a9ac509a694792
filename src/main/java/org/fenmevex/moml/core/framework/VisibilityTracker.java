/*
 * Holds one request's size and its current and previous show or hide flags, indexed by
 * VisibilityState.
 */
package org.fenmevex.moml.core.framework;

public final class VisibilityTracker {
    private boolean[] states;
    /**
     * The array is kept as passed, not copied.
     */
    private int[] size;

    public VisibilityTracker(int[] nextSize, VisibilityAction show) {
        this.states = new boolean[VisibilityState.USING_MAX.ordinal()];
        this.size = nextSize;
        setState(show);
    }

    public final int getWidth() {
        return this.size[0];
    }

    /**
     * Returns false and changes nothing when asked for the state that is already current.
     * Otherwise it saves the current flags as past and sets exactly one current flag. The
     * constructor's call always succeeds because every flag starts false.
     */
    public final boolean setState(VisibilityAction state) {
        boolean success = false;
        if ((state != VisibilityAction.SHOW || !this.states[VisibilityState.CUR_SHOW.ordinal()]) && (state != VisibilityAction.HIDE || !this.states[VisibilityState.CUR_HIDE.ordinal()])) {
            this.states[VisibilityState.PAST_SHOW.ordinal()] = this.states[VisibilityState.CUR_SHOW.ordinal()];
            this.states[VisibilityState.PAST_HIDE.ordinal()] = this.states[VisibilityState.CUR_HIDE.ordinal()];
            if (state == VisibilityAction.SHOW) {
                this.states[VisibilityState.CUR_SHOW.ordinal()] = true;
                this.states[VisibilityState.CUR_HIDE.ordinal()] = false;
            } else {
                this.states[VisibilityState.CUR_SHOW.ordinal()] = false;
                this.states[VisibilityState.CUR_HIDE.ordinal()] = true;
            }
            success = true;
        }
        return success;
    }

    public final int getHeight() {
        return this.size[1];
    }

    public final boolean isShowing() {
        return this.states[VisibilityState.CUR_SHOW.ordinal()];
    }
}
