/*
 * Thin wrapper that creates a ContactProvider from the given Android Context and forwards query,
 * result and count calls to it.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;

public final class DatabaseManager {
	private ContactProvider manager = null;
	public DatabaseManager(Context context) {
		new NoOpRunnable();
		initManager(context);
	}

	/**
	 * Each call replaces any earlier provider with a new one.
	 */
	private void initManager(Context context){
		if(this.manager!=null){
			this.manager=null;
		}
		this.manager=new ContactProvider(context);
	}
	
	
	public final String getString(String query){
		 String argList = this.manager.getContactsJson(query);
		 return argList;
	}
	
	public final ContactList getResults(){
		return this.manager.getAllContacts();
	}
	 
	public final int getCount(){
		return this.manager.getContactCount();
	}
}
