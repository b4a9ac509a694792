/*
 * One chart series: the style fields plus its values in column order.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

final class SeriesData extends SeriesStyle {
    ArrayList<DataValue> values = new ArrayList<DataValue>();
}
