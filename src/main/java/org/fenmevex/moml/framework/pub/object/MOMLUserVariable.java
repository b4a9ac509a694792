/*
 * Stores named script variables, each as an Android Bundle holding an int type code under "type"
 * and the value under "value". setValue writes or removes an entry, and getValue reads it back
 * into a result array: a status in slot 0, plus a class name and value at the framework's type and
 * value indexes. Integers, longs and doubles all come back as Double, and strings come back as
 * String.
 */
package org.fenmevex.moml.framework.pub.object;

import android.os.Bundle;

import java.util.HashMap;

import org.fenmevex.moml.core.framework.FrameworkConstants;

public class MOMLUserVariable {

	/**
	 * Maps each variable name to its own Bundle, and is shared by getValue and setValue.
	 */
	private HashMap bundles;
	
	public MOMLUserVariable() {
		
		bundles = new HashMap();
	}
	
	public Object[] getValue(String type, String variableName, Object[] errorCheckParams) {
		
		Object[] result = new Object[FrameworkConstants.RESULT_SIZE];
		

		// 0 means not found, and it stays 0 unless the name has a Bundle.
		result[0] = 0;


		Bundle b = (Bundle)bundles.get(variableName);
		if (b != null) {
			result[0] = FrameworkConstants.STATUS_FOUND; 
			
			int iType = b.getInt("type");
			if( 0==iType ){
				//str
				result[FrameworkConstants.TYPE_INDEX] = String.class.getName();
				result[FrameworkConstants.VALUE_INDEX] = b.getString("value");
			}else if(1== iType || 3== iType || 2== iType ){
				//int, double or long
				result[FrameworkConstants.TYPE_INDEX] = Double.class.getName();
				// Whole numbers are widened to double, so an Integer 7 stored as type 1 reads back
				// as 7.0 with Double as its type name.
				result[FrameworkConstants.VALUE_INDEX] = (1== iType) ? (double)b.getInt("value") : (2== iType) ? (double)b.getLong("value") : b.getDouble("value");
			}
			
		}

		return result;
		
	}
	


	public Object[] setValue(String type, String variableName, Object value) {
		
		Object[] result = new Object[FrameworkConstants.RESULT_SIZE];

		
		result[0] = FrameworkConstants.STATUS_FOUND;
		
		// A null value deletes the variable, yet the result still reports STATUS_FOUND.
		if(value==null){
			bundles.remove(variableName);
			return result;
		}
		
		Bundle b = (Bundle)bundles.get(variableName);
		// The first write creates the Bundle, and later writes reuse it, overwriting "type" and,
		// for known classes, "value".
		if (b == null) {
			b = new Bundle();
			bundles.put(variableName, b);
		}
		String className = value.getClass().getName();
		int iType = 5;

		// Codes: 0 String, 1 Integer, 2 Long, 3 Double, 5 anything else; a type 5 read reports
		// found but leaves the type and value slots null.
		if( className.equals(Double.class.getName()) ){
			//double
			iType = 3;
		}else if( className.equals(Integer.class.getName()) ){
			//int
			iType = 1;
		}else if( className.equals(Long.class.getName()) ){
			//long
			iType = 2;
		}else if( className.equals(String.class.getName()) ){
			//str
			iType = 0;
		}else{
			//other class
			iType = 5;
		}
		
		b.putInt("type", iType);
		
		if( className.equals(Double.class.getName()) ){
			b.putDouble("value", (Double)value);
		}else if( className.equals(Integer.class.getName()) ){
			b.putInt("value", (Integer)value);
		}else if( className.equals(Long.class.getName()) ){
			b.putLong("value", (Long)value);
		}else if( className.equals(String.class.getName()) ){
			b.putString("value", (String)value);
		}
		
		
		return result;
	
	}
	
}
