/*
 * Exposes contact data to scripts as the "contact" object. getXmlData builds a new DatabaseManager
 * on the window context on each call and returns that manager's string for the given value.
 * getObjectApiInfo registers four methods, each taking one argument, under the "contact" name.
 */
package org.fenmevex.moml.framework.pub.object;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.DatabaseManager;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLContact extends BaseObject {
    public static final String CLASS_NAME = MOMLContact.class.getName();
    public static ObjectApiInfo objApiInfo;

    private DatabaseManager contactManager = null;

    public MOMLContact(MOMLContext context) {
        super(context);
    }

    private void initContactManager() {
        if(contactManager != null) {
            contactManager = null;
        }

        // Each call replaces the previous manager, so nothing carries over between lookups through
        // this field.
        contactManager = new DatabaseManager(getWindowContext());
    }

    public String getXmlData(String value) {
        this.initContactManager();

        // value is passed unchanged to the manager as its lookup key.
        return contactManager.getString(value);
    }

    public void add(String xmlData) {
    }

    public void delete(String xmlData) {
    } 

    public void updateXmlData(String xmlData) {
    }

    public static ObjectApiInfo getObjectApiInfo() {
        if (objApiInfo == null) {
            objApiInfo = ObjectApiInfo.createObjectApiInfo("contact", "1.1.0.dev", "1.1.0", "",
                    MOMLContact.class.getSuperclass());
            // Four methods are registered, each with one argument and version range 1.1.0.dev to
            // 1.1.0.
            objApiInfo.registerMethod("getXmlData",null, 1, "1.1.0.dev", "1.1.0", "");
            objApiInfo.registerMethod("updateXmlData",null,1, "1.1.0.dev", "1.1.0", "");
            objApiInfo.registerMethod("add",null, 1, "1.1.0.dev", "1.1.0", "");
            objApiInfo.registerMethod("delete",null, 1, "1.1.0.dev", "1.1.0", "");
        }

        return objApiInfo;
    }

    @Override
    public String getDefaultName() {
        return "contact";
    }

}
