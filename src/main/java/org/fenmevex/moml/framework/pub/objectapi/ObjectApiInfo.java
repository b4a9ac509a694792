/*
 * Builds inherited tables of scriptable properties and methods and maps script-facing names to
 * internal names. Each instance holds its own registrations plus the parent entries it hides, and
 * links to a parent found by invoking a getObjectApiInfo method through reflection.
 * getAllObjectApis and getInternalFuncName flatten the chain from the root down, applying each
 * level's removals and then its additions, so nearer levels replace or hide ancestor entries. A
 * shared counter stamps an instance when it is created and on each registration, and the flattened
 * list is rebuilt only when some stamp in the chain exceeds the level it was last built at.
 */
package org.fenmevex.moml.framework.pub.objectapi;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.MethodInvoker;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApi.ObjectApiType;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class 
ObjectApiInfo 
{    
    /**
     * Shared by all instances; each nextId call yields a larger number, used as a change stamp
     * compared in rebuildAllObjectApis.
     */
    private static int idCounter = 0;
    
    private static int 
    nextId() 
    {
    	++idCounter;
        return idCounter;
    }   
    /**
     * Linear search by ObjectApi.equals, so an entry matches on type, name and, for methods,
     * parameter count; returns -1 for a null list or no match.
     */
    private static int 
    indexOfApi(ArrayList p_list, ObjectApi p_item) 
	{
		if (p_list == null)
		{
			return -1;
		}
		int size = p_list.size();
		for (int i = 0; i < size; i++)
		{
			if (p_item.equals((ObjectApi)p_list.get(i)))
			{
				return i;	
			}				
		}
		return -1;
	}
    /**
     * Overwrites the equal entry in place or appends a new one, so a later level's registration
     * replaces an inherited entry while keeping its list position.
     */
    private static void 
    mergeApis(ArrayList p_list, ArrayList p_itemsToAdd) 
    {
    	if (p_list == null || p_itemsToAdd == null)
    	{
    		return;
    	}
    	
		int size = p_itemsToAdd.size();
		
		for (int i = 0; i < size; i++)
		{
			ObjectApi obj = (ObjectApi)p_itemsToAdd.get(i);
			int idx = indexOfApi(p_list, obj);
			if (idx != -1)
			{
				p_list.set(idx, obj);	
			}
			else
			{
				p_list.add(obj);
			}				
		}
    }
    /**
     * Removes the first equal entry for each item; items with no match are skipped.
     */
    private static void 
    removeApis(ArrayList p_list, ArrayList p_itemsToRemove) 
    {
    	if (p_list == null || p_itemsToRemove == null)
    	{
    		return;
    	}
    	
		int size = p_itemsToRemove.size();
		
		for (int i = 0; i < size; i++)
		{
			ObjectApi obj = (ObjectApi)p_itemsToRemove.get(i);
			int idx = indexOfApi(p_list, obj);
			if (idx != -1)
			{
				p_list.remove(idx);	
			}
		}
    }
    
    /**
     * Invokes getObjectApiInfo with no receiver, so only a static method can yield a parent; any
     * failure is swallowed and the new info simply has no parent.
     */
    public static ObjectApiInfo
    createObjectApiInfo(String p_uiName, String p_modifiedVersion, String p_addedVersion, String p_deletedVersion, Class p_class)
    {
    	ObjectApiInfo parentInfo = null;
    	try 
    	{
    		final Method mtd = getObjectApiInfoMethod(p_class);
    		if(mtd != null)
    		{
    			final Object result = mtd.invoke(null);
    			if(result instanceof ObjectApiInfo) 
    				parentInfo = (ObjectApiInfo)result;
    		}
		} 
    	catch (Exception exception) 
		{
		}
    	return new ObjectApiInfo(p_uiName, new ObjectApiVersion(p_modifiedVersion, p_addedVersion, p_deletedVersion), parentInfo);
    }
    
    /**
     * Takes the parent table directly, or else calls getObjectApiInfo on the given object; here
     * failures are printed and the parent stays null.
     */
    public static ObjectApiInfo
    createObjectApiInfo(String p_uiName, String p_modifiedVersion, String p_addedVersion, String p_deletedVersion, Object p_obj)
    {
    	ObjectApiInfo parentInfo = null;
    	if(p_obj != null)
    	{
    		if(p_obj instanceof ObjectApiInfo) 
    			parentInfo = (ObjectApiInfo)p_obj;
    		else
			{
	    		try 
				{
					final Method mtd = getObjectApiInfoMethod(p_obj.getClass());
					if(mtd != null)
					{
						final Object result = mtd.invoke(p_obj);
						if(result instanceof ObjectApiInfo) 
							parentInfo = (ObjectApiInfo)result;
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
    	}
    	return new ObjectApiInfo(p_uiName, new ObjectApiVersion(p_modifiedVersion, p_addedVersion, p_deletedVersion), parentInfo);
    }
    
    /**
     * MOMLUIFrameLayout is tested before BaseObject, so a class assignable to both gets
     * MOMLUIFrameLayout as the excluded parent; other classes pass null.
     */
    public static Method 
    getObjectApiInfoMethod(Class p_class) 
    {
    	if(p_class == null)
    		return null;
    	
    	Class excludeParent = null;
    	if(MOMLUIFrameLayout.class.isAssignableFrom(p_class))
			excludeParent = MOMLUIFrameLayout.class;
    	else if(BaseObject.class.isAssignableFrom(p_class))
			excludeParent = BaseObject.class;
    	
    	return MethodInvoker.findMethod(p_class, excludeParent, "getObjectApiInfo", new Class[0]);
    }
    
    private String name;
    private ObjectApiVersion version;
    private ObjectApiInfo parentInfo;
    
    /**
     * Entries registered at this level in registration order; duplicates are kept, and when merged
     * the later one wins.
     */
    private ArrayList selfProperties;
    private ArrayList selfMethods;
    
    /**
     * Placeholder entries holding only type, name and count, used to drop matching ancestor
     * entries.
     */
    private ArrayList parentUnregisteredProperties;
    private ArrayList parentUnregisteredMethods;
    
    /**
     * Flattened view of the whole chain, valid for the stamp held in allObjectApisLevel; null
     * until the first rebuild.
     */
    private ArrayList allObjectApis;
    private int allObjectApisLevel;
    
    private int stamp;
    
    private
    ObjectApiInfo(String p_name, ObjectApiVersion p_version, ObjectApiInfo p_parentInfo) 
    {    	    	
		name = p_name;
		version = p_version;
		parentInfo = p_parentInfo;
		selfProperties = new ArrayList();
        selfMethods = new ArrayList();
        parentUnregisteredProperties = new ArrayList();
        parentUnregisteredMethods = new ArrayList();
        stamp = nextId();
    }

    private void 
    rebuildAllObjectApis() 
    {
    	// Example: parent stamp 3, child stamp 5 and level 0 give newest 5, so the list is built
    	// and the level becomes 5; a later registration on the parent raises its stamp to 7 and
    	// forces another build. Stamps start at 1, so the first call always builds.
    	int newestStamp = allObjectApisLevel;
        ArrayList stack = new ArrayList();
        ObjectApiInfo current = this;
        while (current != null) 
        {
            stack.add(current);
            if (newestStamp < current.stamp)
                newestStamp = current.stamp;
            
            current = current.parentInfo;
        }
        
        if (newestStamp > allObjectApisLevel)
        {
            allObjectApis = new ArrayList();            
            // Walks from the root down to this instance; at each level removals run before
            // additions, so a level can hide an ancestor entry and also register its own
            // replacement.
            for (int idx = stack.size()-1 ; idx >= 0; --idx)
            {
                ObjectApiInfo parentInfo = (ObjectApiInfo)stack.get(idx);
                
                removeApis(allObjectApis, parentInfo.parentUnregisteredProperties);
                removeApis(allObjectApis, parentInfo.parentUnregisteredMethods);
        		mergeApis(allObjectApis, parentInfo.selfProperties);
        		mergeApis(allObjectApis, parentInfo.selfMethods);
            }
            allObjectApisLevel = newestStamp;
        }
    }
    
    public List 
    getAllObjectApis() 
    {        
    	rebuildAllObjectApis();
        return allObjectApis;
    }
    
    public String
    getInternalFuncName(String p_name, int p_numParam)
    {
    	rebuildAllObjectApis();
    	if (allObjectApis == null)
    		return null;
    	
    	int size = allObjectApis.size();
    	for (int i = 0; i < size; i++) 
    	{
    		ObjectApi func = (ObjectApi)allObjectApis.get(i);    			
    		// With no parameters, a property whose name equals the uncapitalized p_name maps to
    		// its getter, e.g. "Title" with a property title whose internal name is caption yields
    		// "getCaption".
    		if (p_numParam == 0) 
    		{
    			String prettyName = MOMLMisc.uncapitalize(p_name);
				if (func.getType() == ObjectApiType.Property && func.getName().equals(prettyName))
				{
					return "get" + MOMLMisc.capitalize(func.getInternalName());
				}
    		}
    		else if (p_name.startsWith("set") && p_numParam == 1)
    		{
    			String prettyName = MOMLMisc.uncapitalize(p_name.substring(3));
				if (func.getType() == ObjectApiType.Property && func.getName().equals(prettyName))
				{
					return "set" + MOMLMisc.capitalize(func.getInternalName());
				}
    		}
			
			// A parameter count of -1 accepts any argument count; the first matching entry in list
			// order wins, and null means nothing matched.
			if (func.getName().equals(p_name) && (p_numParam == func.getParameterCount() || func.getParameterCount() == -1)) 
			{
				return func.getInternalName();
			} 
    	}
    	
    	return null;
    }
    
    public String
    getName()
    {
    	return name;
    }
    
    /**
     * Returns a new list with properties first, then methods; inherited entries are not included.
     */
    public List
    getSelfObjectApis()
    {
    	ArrayList list = new ArrayList();
    	list.addAll(selfProperties);
    	list.addAll(selfMethods);
    	return list;
    }
    
    public ObjectApiVersion
    getVersion()
    {
    	return version;
    }

    /**
     * An internal name that MOMLMisc.isNotEmpty rejects falls back to the public name; re-stamping
     * makes the next lookup rebuild the flattened list.
     */
    public void 
    registerMethod(String name, String aInternalName, int numParam, String modifiedVersion, String addedVersion, String deletedVersion) 
    {
    	String internalName = aInternalName;
        if (!MOMLMisc.isNotEmpty(aInternalName))
            internalName = name;

        ObjectApi newApi = new ObjectApi(ObjectApiType.Method, name, internalName, false, numParam, new ObjectApiVersion(modifiedVersion, addedVersion, deletedVersion));
        selfMethods.add(newApi);
        stamp = nextId();
    }
    
    /**
     * Same as the other overload but stores the given call-context flag instead of false.
     */
    public void
    registerMethod(String name, String aInternalName, boolean useCallContext, int numParam, String modifiedVersion, String addedVersion, String deletedVersion)
    {
    	String internalName = aInternalName;
        if (!MOMLMisc.isNotEmpty(aInternalName))
            internalName = name;

        ObjectApi newApi = new ObjectApi(ObjectApiType.Method, name, internalName, useCallContext, numParam, new ObjectApiVersion(modifiedVersion, addedVersion, deletedVersion));
        selfMethods.add(newApi);
        stamp = nextId();
    }

    public void 
    registerProperty(String name, String aInternalName, String modifiedVersion, String addedVersion, String deletedVersion) 
    {
    	String internalName = aInternalName;
        if (!MOMLMisc.isNotEmpty(aInternalName))
            internalName = name;

        ObjectApi prop = new ObjectApi(ObjectApiType.Property, name, internalName, false, 0, new ObjectApiVersion(modifiedVersion, addedVersion, deletedVersion));
        selfProperties.add(prop);
        stamp = nextId();
    }

    /**
     * Matching needs only type, name and count, so internal name and version stay null; only a
     * parent method with this exact count is hidden.
     */
    public void 
    unregisterParentMethod(String name, int numParam) 
    {
    	ObjectApi res = new ObjectApi(ObjectApiType.Method, name, null, false, numParam, null);
        parentUnregisteredMethods.add(res);
    	stamp = nextId();
    }

    public void 
    unregisterParentProperty(String name) 
    {
    	ObjectApi res = new ObjectApi(ObjectApiType.Property, name, null, false, 0, null);
        parentUnregisteredProperties.add(res);
        stamp = nextId();
    }    
}
