/*
 * Collects THEME element attributes into maps keyed by selector, made of the id and the element
 * joined by a double quote. StyleResolver uses the returned map directly as its style store.
 */
package org.fenmevex.moml.core.framework;

import java.util.HashMap;

import org.xml.sax.Attributes;

public final class ThemeTable
{
    private HashMap themes = new HashMap();

    private static String makeKey(String id, String element)
    {
        if (id == null)
        {
            id = "";
        }
        if (element == null)
        {
            element = "";
        }
        // Example: id page with no element gives page", and element LABEL with no id gives "LABEL.
        String result = id + "\"" + element;
        return result;
    }

    public final HashMap getThemes()
    {
        return themes;
    }

    public final void addTheme(Attributes xmlAttributes)
    {
        HashMap attrs = new HashMap();
        String id = null;
        String element = null;

        int n = xmlAttributes.getLength();
        for (int i = 0; i < n; i++)
        {
            String attrName = xmlAttributes.getLocalName(i);
            if (attrName.equals("id"))
            {
                id = xmlAttributes.getValue(i);
            }
            if (attrName.equals("element"))
            {
                element = xmlAttributes.getValue(i);
            }
            // Every attribute is stored, including id and element, which StyleResolver later reads
            // back.
            attrs.put(attrName, xmlAttributes.getValue(i));
        }

        String key = ThemeTable.makeKey(id, element);

        // If a selector already existed, overwrite existing item's attributes
        Object obj = themes.get(key);
        // A repeated selector merges into the first map, and the later value wins for a shared
        // attribute: color=red then color=blue leaves blue.
        if (obj != null)
        {
            HashMap items = (HashMap)obj;
            items.putAll(attrs);
            attrs = items;
        }

        themes.put(key, attrs);
    }
}
