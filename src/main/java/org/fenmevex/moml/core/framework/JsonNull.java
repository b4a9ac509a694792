package org.fenmevex.moml.core.framework;

/**
 * Represents the JSON null value.
 */
final class JsonNull {

	/**
	 * The byte constructor is the only way in from the package. Its argument is ignored.
	 */
	private JsonNull() { }

	JsonNull(byte b) {
		this();
	}
	
    /**
     * The clone method returns itself.
     * @return     NULL.
     */
    @Override
    protected final Object clone() {
        // Returns the same instance, so cloning never creates a second null marker.
        return this;
    }


    /**
     * A Null object is equal to the null value and to itself.
     * @param object    An object to test for nullness.
     * @return true if the object parameter is this object or null.
     */
    @Override
    public final boolean equals(Object object) {
        // Equal to Java null as well as to itself, so either kind of null compares equal to this
        // marker.
        return object == null || object == this;
    }


    /**
     * Get the "null" string value.
     * @return The string "null".
     */
    @Override
    public final String toString() {
        return "null";
    }
}
