/*
 * Three persistence modes, NONE, SAVED and USE, with no data or behavior attached.
 */
package org.fenmevex.moml.core.framework;

public enum PersistMode {
    NONE,
    SAVED,
    USE
}
