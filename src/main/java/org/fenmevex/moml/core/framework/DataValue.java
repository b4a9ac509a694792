/*
 * One chart sample; the point chart skips it when value is NaN.
 */
package org.fenmevex.moml.core.framework;

final class DataValue {
    public float value;
}
