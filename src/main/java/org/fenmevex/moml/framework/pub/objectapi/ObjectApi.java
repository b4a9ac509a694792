/*
 * Describes one scriptable property or method: its public name, the internal name it maps to, its
 * parameter count, a call-context flag and version data, all fixed at construction and read
 * through getters. Lists of these entries are searched with equals, which decides when one entry
 * replaces or hides another.
 */
package org.fenmevex.moml.framework.pub.objectapi;

public class 
ObjectApi 
{
	public enum 
	ObjectApiType 
	{
    	Property, Method 
    };     
    
    private ObjectApiType type;
    
    private String name;
    
    private String internalName;
    
    private boolean useCallContext;

    private int parameterCount;
	
	private ObjectApiVersion version; 
	
	public
	ObjectApi (ObjectApiType p_type, String p_name, String p_internalName, boolean p_useCallContext, int p_parameterCount, ObjectApiVersion p_version) 
	{
		type = p_type;	
		name = p_name;
		internalName = p_internalName;
		useCallContext = p_useCallContext;
		parameterCount = p_parameterCount;
		version = p_version;
	}	

	/**
	 * Only type and name count, plus parameter count for methods: f with 1 and f with 2 parameters
	 * differ, while two properties named f are always equal; internal name, version and flag are
	 * ignored.
	 */
	@Override
	public boolean
	equals(Object target) 
	{
		if (this == target)
			return true;
		
		if (target == null || !(target instanceof ObjectApi))
			return false;
		
		ObjectApi another = (ObjectApi)target;
		if(type != another.type)
			return false;
		if(!name.equals(another.name))
			return false;
		if(type == ObjectApiType.Method && parameterCount != another.parameterCount)
			return false;
		
		return true;
	}

	public String
	getInternalName() 
	{
		return internalName;
	}
	
	public String
	getName() 
	{
		return name;
	}

	public int 
	getParameterCount() 
	{
		return parameterCount;
	}

	public ObjectApiType
	getType() 
	{
		return type;
	}

	public ObjectApiVersion 
	getVersion()
	{
		return version;
	}
	
	public boolean 
	isUseCallContext() 
	{
		return useCallContext;
	}

}
