/*
 * Holds one insert row as parallel arrays of column names and values, as tokenized by
 * InsertStatement.addRow; the arrays are stored as given.
 */
package org.fenmevex.moml.core.framework;

public final class InsertValues {

	private String[] keys = null;
	private String[] valueLists = null;
	
	public final void setKeys(String[] key) {
		keys = key;
	}

	public final String[] getKeys() {
		return this.keys;
	}
	
	public final void setValueLists(String[] valueLists) {
		this.valueLists = valueLists;
	}

	public final String[] getValueLists() {
		return this.valueLists;
	}
}
