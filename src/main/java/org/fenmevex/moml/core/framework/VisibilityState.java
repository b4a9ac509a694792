/*
 * Slots of the visibility flag and count arrays; USING_MAX serves as their length.
 */
package org.fenmevex.moml.core.framework;

public enum VisibilityState {
    PAST_SHOW,
    PAST_HIDE,
    CUR_SHOW,
    CUR_HIDE,
    USING_MAX
}
