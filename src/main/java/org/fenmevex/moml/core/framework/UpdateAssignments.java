/*
 * Holds one update's tokenized parts for MomlUtils.buildUpdateSql: UpdateStatement stores column
 * names in names, new values in types and where conditions in constraints.
 */
package org.fenmevex.moml.core.framework;

public final class UpdateAssignments {
	
	private String[] names;
	private String[] types;
	private String[] constraints;

	public UpdateAssignments() {
		names = null;
		types = null;
		constraints = null;
	}

	public final void setNames(String[] names) {
		this.names = names;
	}

	public final String[] getNames() {
		return names;
	}
	public final void setTypes(String[] types) {
		this.types = types;
	}

	public final String[] getTypes() {
		return types;
	}

	public final void setConstraints(String[] constraints) {
		this.constraints = constraints;
	}

	public final String[] getConstraints() {
		return constraints;
	}
}
