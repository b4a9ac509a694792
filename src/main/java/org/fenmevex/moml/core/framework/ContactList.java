/*
 * Ordered, growable list of ContactInfo entries; getItem throws for an index outside 0 to getCount
 * minus one.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class ContactList
{
	private ArrayList items = null;
	
	public ContactList()
	{
		this.items = new ArrayList();
	}
	
	public final int getCount()
	{
		return items.size();
	}
	
	public final ContactInfo getItem(int i)
	{
		return (ContactInfo)items.get(i);
	}
	
	public final void addItem(ContactInfo item)
	{
		items.add(item);
	}
}
