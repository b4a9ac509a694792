/*
 * Collects animation records in insertion order and, on each add, drops earlier records for the
 * same layer that conflict with the new one. A record of types 31 to 34 first removes every
 * earlier record on its layer except types 1 and 2. Then the first earlier record on that layer
 * whose type matches under isCompatible is removed, and the new record is appended.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Iterator;

public final class AnimationQueue
{
	private ArrayList items = null;
	
	public AnimationQueue()
	{
		initList();
	}

	/**
	 * True when type2 conflicts with type1 on one layer: 1 and 2 with each other, 11 to 16 with
	 * each other and with 31 to 34, 23 with itself and 31 to 34, and 31 to 34 with each other. The
	 * relation is not symmetric; 31 does not match 23.
	 */
	private static boolean isCompatible(int type1, int type2)
	{
		switch(type1)
		{
			case 23:
			{
				return 23 == type2 || isSlideType(type2);
			}
			case 1:
			case 2:
			{
				return  1 == type2 || 2 == type2;
			}
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			{
				return 11 ==  type2 || 12 == type2  || 15 ==  type2 || 16 == type2 || 13 ==  type2 || 14 == type2 || isSlideType(type2);
			}
			case 31:
			case 32:
			case 33:
			case 34:
			{
				return 31 ==  type2 || 32 == type2 || 33 ==  type2 || 34 == type2;
			}	
		}
		return false;
	}
	
	private void initList()
	{
		this.items = new ArrayList();
	}
	
	private void removeMatching(AnimationParams2 param) // same layer and can't coexist
	{
		int type = param.getType();
		String layerName = param.getName();
		int size = this.items.size();
		int i = 0;
		// Stops after one removal, so only the first conflicting record is dropped; an empty list
		// skips the loop.
		while(size > 0)
		{
			AnimationParams2 temp = (AnimationParams2)this.items.get(i);
			int type2 = temp.getType();
			String layerName2 = temp.getName();
			if(layerName2.equals(layerName) && isCompatible(type, type2))
			{
				removeItem(temp);
				return;	
			}
			if(size - 1 > i)
			{
				i++;
			}
			else
			{
				break;
			}
		}
	}
	
	private static boolean isSlideType(int type)
	{
		return 31 == type || 32 == type || 33 == type || 34 ==  type;
	}
	
	private void removeSameGroup(AnimationParams2 param)
	{
		int type = param.getType();
		String layerName = param.getName();
		if(type >= 31 && type <= 34)
		{
			for(Iterator it = this.items.iterator(); it.hasNext(); )
			{
				AnimationParams2 temp = (AnimationParams2)it.next();
				int type2 = temp.type;
				String layerName2 = temp.getName();
				if(layerName2.equals(layerName))
				{
					if((type2 == 1|| type2 == 2))
					{
						continue;
					}
					else
					{
						it.remove();						
					}
				}				
			}
		}
	}
	
	private void removeItem(AnimationParams2 param)
	{
		this.items.remove(param);
	}
	
	public final int size()
	{
		return this.items.size();
	}
	
	public final AnimationParams2 get(int i)
	{
		return (AnimationParams2)this.items.get(i);
	}
	
	
	public final void add(AnimationParams2 param)
	{
		removeSameGroup(param); // drop other non-fade effects of the same layer
		removeMatching(param); // drop a conflicting effect of the same layer
		items.add(param);
	}
}
