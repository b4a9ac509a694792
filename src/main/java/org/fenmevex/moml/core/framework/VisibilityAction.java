/*
 * The two visibility commands sent for a target: show or hide.
 */
package org.fenmevex.moml.core.framework;

public enum VisibilityAction {
    SHOW,
    HIDE
}
