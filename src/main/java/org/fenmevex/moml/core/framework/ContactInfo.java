/*
 * Holds one contact's fields as strings and JSON arrays. The constructor gives each field an empty
 * string or an empty JSONArray, so a getter returns non-null unless a setter was passed null.
 * Setters store the given reference itself, so later changes to a passed array show through the
 * getter.
 */
package org.fenmevex.moml.core.framework;

import org.json.JSONArray;

public final class ContactInfo
{
	/**
	 * Null here only until the constructor replaces every field, before any method can run.
	 */
	private String contactId = null;
	private String displayName = null;
	private JSONArray phones = null;
	private String note = null;
	private JSONArray emails = null;
	private String organization = null;
	private JSONArray postalAddresses = null;
	private JSONArray events = null;
	private JSONArray websites = null;
	private JSONArray groups = null;
	private String photoUri = null;
	private String lookupKey = null;
	private JSONArray imAccounts = null;
	
	/**
	 * Empty defaults let ContactProvider skip a setter when a lookup returns null and still leave
	 * a usable value.
	 */
	public ContactInfo()
	{
		this.contactId = "";
		this.displayName = "";
		this.phones = new JSONArray();
		this.note = "";
		this.emails = new JSONArray();
		this.organization = "";
		this.postalAddresses = new JSONArray();
		this.events = new JSONArray();
		this.websites = new JSONArray();
		this.groups = new JSONArray();
		this.photoUri = "";
		this.lookupKey = "";
		this.imAccounts = new JSONArray();		
	}
	
	public final String getContactId()
	{
		return this.contactId;
	}
	public final void setContactId(String v)
	{
		this.contactId = v;
	}
	public final void setPhones(JSONArray v)
	{
		this.phones = v;
	}
	public final String getDisplayName()
	{
		return this.displayName;
	}
	public final void setDisplayName(String v)
	{
		this.displayName = v;
	}
	public final void setEmails(JSONArray v)
	{
		this.emails = v;
	}
	public final JSONArray getPhones()
	{
		return this.phones;
	}
	public final void setPostalAddresses(JSONArray v)
	{
		this.postalAddresses = v;
	}
	public final void setNote(String v)
	{
		this.note = v;
	}
	public final String getNote()
	{
		return this.note;
	}
	public final void setEvents(JSONArray v)
	{
		this.events = v;
	}
	public final void setOrganization(String v)
	{
		this.organization = v;
	}
	public final JSONArray getEmails()
	{
		return this.emails;
	}	
	public final void setWebsites(JSONArray v)
	{
		this.websites = v;
	}
	public final void setPhotoUri(String v)
	{
		this.photoUri = v;
	}
	public final String getOrganization()
	{
		return this.organization;
	}
	
	public final void setGroups(JSONArray v)
	{
		this.groups = v;
	}
	
	public final void setLookupKey(String str)
	{
		this.lookupKey = str;
	}
	
	public final JSONArray getPostalAddresses()
	{
		return this.postalAddresses;
	}
	
	public final void setImAccounts(JSONArray v)
	{
		this.imAccounts = v;
	}	
	
	public final JSONArray getEvents()
	{
		return this.events;
	}
	
	public final JSONArray getWebsites()
	{
		return this.websites;
	}
	
	public final JSONArray getGroups()
	{
		return this.groups;
	}	
	
	public final String getPhotoUri()
	{
		return this.photoUri;
	}	
	
	public final String getLookupKey()
	{
		return this.lookupKey;
	}
	
	public final JSONArray getImAccounts()
	{
		return this.imAccounts;
	}
	
}
