/*
 * Reads contacts from the Android contacts provider and builds a ContactList. queryContacts
 * selects all contacts, or those with one exact display name. For each row it fills a ContactInfo
 * by calling a MomlUtils lookup per field with the contact id. getContactsJson serializes that
 * list through MomlUtils, and getContactCount runs an unfiltered query and returns its row count.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import org.json.JSONArray;

public final class ContactProvider
{
	private Context context = null;
	
	public ContactProvider(Context temp)
	{
		this.context = temp;
	}

	private static String nullToEmpty(String v)
	{
		if(v == null)
		{
			return "";
		}
		else
		{
			return v;
		}
	}
	
	private ContactList queryContacts(String name)
	{
		String str = null;
		String[] selectionArgs = null;
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
	    // A null or empty name leaves selection and arguments null, which returns every contact;
	    // otherwise the name is bound through the ? placeholder rather than pasted into the query
	    // text.
	    if(!TextUtils.isEmpty(name)){
	    	str = ContactsContract.Data.DISPLAY_NAME + " = ?";
	    	selectionArgs = new String[] { name };
	    }
	    Cursor cursor = this.context.getContentResolver().query(uri, null, str, selectionArgs, null);		
		// A null cursor is reported to the caller as null, not as an empty list.
		if(cursor == null)
		{
			return null;
		}
		ContactList returnValue = new ContactList();		
		// moveToFirst is false for zero rows, so an empty result gives an empty list.
		if(cursor.moveToFirst())
		{
			int contactIdIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
			int nameIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
			
			try
			{			
				do
				{	
					ContactInfo item = new ContactInfo();					
					String id = cursor.getString(contactIdIndex);
					item.setContactId(id);
					
					// Rows with a null id are left out of the list.
					if(id != null)
					{
						item.setDisplayName(cursor.getString(nameIndex));
						
						JSONArray phones = new JSONArray();
						phones = MomlUtils.getPhones(this.context, id);
						// Each lookup result is stored only when non-null; otherwise the field
						// keeps its empty default from ContactInfo.
						if(phones != null)
						{
							item.setPhones(phones);
						}
						
						String note = MomlUtils.getPhotoBase64(context, id);
						note = nullToEmpty(note);
						item.setNote(note);
							
						JSONArray emails = new JSONArray();
						emails = MomlUtils.getEmails(this.context, id);
						if(emails != null)
						{
							item.setEmails(emails);
						}						
						
						String org = MomlUtils.getGroupName(this.context, id);
						if(org != null)
						{
							item.setOrganization(org);
						}
						
						JSONArray address = new JSONArray();
						address = MomlUtils.getPostalAddresses(this.context, id);
						if(address != null)
						{
							item.setPostalAddresses(address);
						}
						
						JSONArray orgs = new JSONArray();
						orgs = MomlUtils.getOrganizations(context, id);
						if(orgs != null)
						{
							item.setEvents(orgs);
						}
						
						JSONArray events = new JSONArray();
						events = MomlUtils.getEvents(context, id);
						if(events != null)
						{
							item.setWebsites(events);
						}
						
						JSONArray im = new JSONArray();
						im = MomlUtils.getMessengers(context, id);
						if(im != null)
						{
							item.setGroups(im);
						}
						
						String uri2 = MomlUtils.getNote(context, id);
						if(uri2 != null)
						{
							item.setPhotoUri(uri2);
						}
						
						String name2 = MomlUtils.getNickname(this.context, id);
						if(name2 != null)
						{
							item.setLookupKey(name2);
						}
						
						JSONArray webs = new JSONArray();
						webs = MomlUtils.getWebsites(this.context, id);
						if(webs != null)
						{
							item.setImAccounts(webs);
						}
						returnValue.addItem(item);
					}
				}while(cursor.moveToNext());
			}
			catch(Exception e)
			{
				// An exception ends the loop but keeps the contacts added so far, and the cursor
				// is still closed below.
				e.printStackTrace();
			}
		}
		cursor.close();
		return returnValue;
	}
	
	public final String getContactsJson(String filter)
	{
		ContactList contacts = queryContacts(filter);
		// A null result from queryContacts is passed back as null.
		if(contacts == null || contacts.equals(""))
		{
			return null;
		}
		String str = MomlUtils.serializeContacts(contacts);
		return str;
	}
	
	public final ContactList getAllContacts()
	{
		// The empty string takes the no-filter path, so every contact is returned.
		return this.queryContacts("");
	}
	
	public final int getContactCount()
	{
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
	    return this.context.getContentResolver().query(uri, null, null, null, null).getCount();
	}
}
