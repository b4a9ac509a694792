/*
 * Holds the tokens of one where-condition string for DeleteStatement.
 */
package org.fenmevex.moml.core.framework;

public final class WhereConditions {

	private String[] values = null;
	
	public final void setValues(String[] values) {
		this.values = values;
	}

	public final String[] getValues() {
		return values;
	}
}
