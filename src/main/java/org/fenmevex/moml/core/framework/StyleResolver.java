/*
 * Resolves the styles of one theme table into a map keyed by selector: the id and the element name
 * joined by a double quote, with an empty part when one is missing. Construction runs three steps
 * in order. First, "all" styles are copied to every element name. Next, styles with both id and
 * element absorb their id-only and element-only styles. Last, parent references are merged in over
 * repeated passes. Parents are looked up here first, then in the given parent resolvers, then in
 * the context's root and default themes. getStyle matches keys exactly.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class StyleResolver
{
    /**
     * Empty for the no-argument constructor. With a theme table it becomes that table's own map,
     * so resolving also changes the table's entries.
     */
    private HashMap styles = new HashMap();
    private MOMLContext context;
    private ArrayList parentThemes;
    /**
     * Set during a pass when a referenced parent still names its own parent and so cannot be
     * merged yet.
     */
    private boolean changed;

    public StyleResolver()
    {
    }

    /**
     * parentStyles holds StyleResolver objects; later entries take priority in findInParent.
     */
    public StyleResolver(ArrayList parentStyles, ThemeTable themeTable, MOMLContext context)
    {
        if (themeTable != null)
        {
            styles = themeTable.getThemes();
        }
        this.context = context;
        this.parentThemes = parentStyles;

        resolveStyles();
    }

    private void expandAll()
    {
        // Iterates a copy because the loop adds and removes keys in this.styles.
        HashMap styles = new HashMap(this.styles);
        Iterator it = styles.values().iterator();

        while (it.hasNext())
        {
            HashMap item = (HashMap)it.next();
            String id = (String)item.get("id");
            String element = (String)item.get("element");
            id = id == null ? "" : id;

            if (!"all".equals(element))
            {
                continue;
            }

            //expand (page, all) to (page, lbl), (page, img), ...
            for (int i = 0; i < ComponentElement.elementNames.length; i++)
            {
                String curElem = ComponentElement.elementNames[i];
                HashMap newItem = new HashMap(item);
                newItem.put("element", curElem);
                // Example: {id=page, element=all, color=red} yields page"CONTAINER, page"WINDOW
                // and so on, each with element set to that name. An entry already under such a key
                // is replaced.
                this.styles.put(id + "\"" + curElem, newItem);
            }


            // Element names registered as custom components receive the same copies.
            String [] custom = this.context.getComponentManager().getUiEntryNames();
            int n = custom.length;
            for (int i = 0; i < n; i++)
            {
                String curElem = custom[i];
                HashMap newItem = new HashMap(item);
                newItem.put("element", curElem);
                this.styles.put(id + "\"" + curElem, newItem);
            }

            String old = id + "\"" + element;
            // The original "all" entry is dropped, so afterwards no selector ends in all.
            this.styles.remove(old);
        }
    }

    /**
     * Overlays style1 on style0 and stores the result under style1's selector, with style1's
     * values winning. An id or element present only in style0 is removed, so the merged map keeps
     * style1's selector.
     */
    private void mergeStyle(HashMap style0, HashMap style1)
    {
        if (style0 == null || style1 == null)
        {
            return;
        }

        HashMap newStyle = new HashMap(style0);
        newStyle.putAll(style1);

        String id = (String)style1.get("id");
        String el = (String)style1.get("element");
        if (id == null)
        {
            id = "";
            newStyle.remove("id");
        }
        if (el == null)
        {
            el = "";
            newStyle.remove("element");
        }

        styles.put(id + "\"" + el, newStyle);
    }

    private void applyIdElementStyles()
    {
        // This loop only overwrites values under keys that already exist, so the map is not
        // structurally changed while it is iterated.
        Iterator it = styles.values().iterator();
        while (it.hasNext())
        {
            HashMap item = (HashMap)it.next();

            String id = (String)item.get("id");
            String element = (String)item.get("element");

            if (id == null || element == null)
            {
                continue;
            }

            // Merge the id-only and element-only styles of this table into the item
            HashMap style = this.getStyle(id + "\"");
            this.mergeStyle(style, item);
            if (style != null)
            {
                // Re-reads the merged map so the element-only style is laid under the merged
                // result. Final precedence: the item's own values, then its id-only style, then
                // its element-only style.
                item = this.getStyle(id + "\"" + element);
            }

            style = this.getStyle("\"" + element);
            this.mergeStyle(style, item);
        }
    }

    // Apply parent to self
    private void applyStyle(HashMap style0, HashMap style1)
    {
        if (style0 == null || style1 == null)
        {
            return;
        }

        // A parent that still names its own parent is not merged yet; setting changed asks
        // resolveStyles for another pass.
        if (((String)style0.get("parent")) != null)
        {
            changed = true;
            return;
        }

        HashMap newStyle = new HashMap(style0);
        newStyle.putAll(style1);
        newStyle.remove("parent");
        // The element comes from the parent style because the item has none. An id-only style is
        // thus copied into one entry per element the parent styles, and its id-only entry is then
        // removed.
        String old = ((String)newStyle.get("id")) + "\"" + ((String)newStyle.get("element"));
        styles.put(old, newStyle);

        old = ((String)style1.get("id")) + "\"";
        styles.remove(old);
    }

    // Apply parent to self
    private boolean inheritStyle(HashMap style0, HashMap style1)
    {
        if (style0 == null || style1 == null)
        {
            return false;
        }

        // Same deferral as applyStyle; returning false tells resolveStyles nothing was merged.
        String parent = (String)style0.get("parent");
        if (parent != null)
        {
            changed = true;
            return false;
        }

        HashMap newStyle = new HashMap(style0);
        newStyle.putAll(style1);
        newStyle.remove("parent");

        String id = (String)style1.get("id");
        String el = (String)style1.get("element");
        if (id == null)
        {
            id = "";
            newStyle.remove("id");
        }
        if (el == null)
        {
            el = "";
            newStyle.remove("element");
        }
        // The merged map no longer names a parent, so later passes skip this selector. Returning
        // true reports progress to resolveStyles.
        styles.put(id + "\"" + el, newStyle);

        return true;
    }

    private HashMap findInParent(String selector)
    {
        if (parentThemes == null)
        {
            return null;
        }

        // Searches from the last parent resolver back to the first; the first hit wins.
        for (int i = parentThemes.size() - 1; i >= 0; i--)
        {
            StyleResolver p = (StyleResolver)parentThemes.get(i);
            HashMap s = p.getStyle(selector);
            if (s != null)
            {
                return s;
            }
        }

        return null;
    }

    public final HashMap getStyle(String selector)
    {
        return (HashMap)styles.get(selector);
    }

    /**
     * Fallback order: this table, the parent resolvers, the context's root theme, then its default
     * theme. Returns null if none has the selector.
     */
    private HashMap findStyle(String selector)
    {
        HashMap result = getStyle(selector);
        if (result == null)
        {
            result = findInParent(selector);
        }
        if (result == null)
        {
            StyleResolver st = this.context.getThemeManager().getRootTheme();
            result = st.getStyle(selector);
        }
        if (result == null)
        {
            StyleResolver st = this.context.getThemeManager().getDefaultTheme();
            result = st.getStyle(selector);
        }

        return result;
    }

    private void resolveStyles()
    {
        this.expandAll();
        this.applyIdElementStyles();

        boolean inherited;
        // Repeat while a parent was still unresolved and something was inherited in this pass
        do
        {
            // Example: C names B, B names A, and A has no parent. If C is seen before B, B is
            // still pending, so changed is set. B then merges A and sets inherited, and a second
            // pass merges the finished B into C. Lookups read the live map, so if B comes first
            // both finish in one pass.
            changed = false;
            inherited = false;
            HashMap styles = new HashMap(this.styles);
            Iterator it = styles.values().iterator();
            while (it.hasNext())
            {
                HashMap item = (HashMap)it.next();

                String parent = (String)item.get("parent");
                if (parent != null)
                {
                    String el = (String)item.get("element");
                    if (el == null)
                    {
                        // Without an element, the item is tried against the parent's style for
                        // every built-in and custom element name.
                        for (int i = 0; i < ComponentElement.elementNames.length; i++)
                        {
                            HashMap p = (HashMap)this.findStyle(parent + "\"" + ComponentElement.elementNames[i]);
                            this.applyStyle(p, item);
                        }

                        String [] custom = this.context.getComponentManager().getUiEntryNames();
                        for (int i = 0, j = custom.length; i < j; i++)
                        {
                            String curElem = custom[i];
                            HashMap p = (HashMap)this.findStyle(parent + "\"" + curElem);
                            this.applyStyle(p, item);
                        }
                    }
                    else
                    {
                        inherited |= this.inheritStyle(this.findStyle(parent + "\"" + el), item);
                    }

                    inherited |= this.inheritStyle(this.findStyle(parent + "\""), item);
                }
            }
        }
        while (changed && inherited);
    }
}
