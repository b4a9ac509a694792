package org.fenmevex.moml.core.framework;

/**
 * Object which contains the column key, value, type and option.
 */
public final class ColumnDefinition {
	/**
	 * As filled by CreateTableStatement, key is the column name, value the column type, type the
	 * primary-key clause and option the not-null clause.
	 */
	private String key=null;
	private String value=null;
	/**
	 * type is not the column type; that is held in value.
	 */
	private String type = null;
	private String option = null;
	
	/**
	 * Constructor
	 */
	public ColumnDefinition() {
		
	}
	
	/**
	 * The key value
	 * 
	 * @return
	 */
	public final String getKey() {
		return key;
	}
	
	/**
	 * Sets the key 
	 * 
	 * @param key The key to set.
	 */
	public final void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * The value
	 *  
	 * @return
	 */
	public final String getValue() {
		return value;
	}
	
	/**
	 * Sets the value
	 * 
	 * @param value The value to set.
	 */
	public final void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * The type
	 * 
	 * @return
	 */
	public final String getType() {
		return type;
	}
	
	/**
	 * Sets the type
	 * 
	 * @param type The type to set.
	 */
	public final void setType(String type) {
		this.type = type;
	}
	
	/**
	 * The option
	 * 
	 * @return
	 */
	public final String getOption()
	{
		return this.option;
	}
	
	/**
	 * Sets the option
	 * 
	 * @param option
	 */
	public final void setOption(String option){
		this.option = option;
	}
}
