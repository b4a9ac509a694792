/*
 * Holds the modified, added and deleted version strings of one API entry, fixed at construction.
 */
package org.fenmevex.moml.framework.pub.objectapi;

public class 
ObjectApiVersion 
{
	private String modifiedVersion; 
	
	private String addedVersion;

	private String deletedVersion;
	
	public 
	ObjectApiVersion(String p_modifiedVersion, String p_addedVersion, String p_deletedVersion) 
	{
		modifiedVersion = p_modifiedVersion;
		addedVersion = p_addedVersion;
		deletedVersion = p_deletedVersion;
	}

	/**
	 * Compares all three strings with String.equals, so this instance's strings must be non-null;
	 * a null in the other instance just gives false.
	 */
	@Override
	public boolean 
	equals(Object target) 
	{
		if (this == target)
			return true;
		
		if (target == null || !(target instanceof ObjectApiVersion))
			return false;
		
		ObjectApiVersion another = (ObjectApiVersion)target;
		if(!modifiedVersion.equals(another.modifiedVersion))
			return false;
		if(!addedVersion.equals(another.addedVersion))
			return false;
		if(!deletedVersion.equals(another.deletedVersion))
			return false;
		
		return true;
	}

	public String 
	getAddedVersion() 
	{
		return addedVersion;
	}

	public String
	getDeletedVersion()
	{
		return deletedVersion;
	}

	public String 
	getModifiedVersion()
	{
		return modifiedVersion;
	}	
}
