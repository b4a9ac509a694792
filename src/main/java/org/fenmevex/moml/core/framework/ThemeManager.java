/*
 * Holds a context's named theme resolvers, with "root" and "default" created empty, and maps a
 * theme name to its embedded theme file path. StyleResolver.findStyle reads root and then default
 * as its last fallbacks.
 */
package org.fenmevex.moml.core.framework;

import java.util.HashMap;

public final class ThemeManager
{
    private HashMap themes;

    public ThemeManager()
    {
        initThemes();
    }

    /**
     * Any name other than android, ios and fenmevex, for example "material", falls back to the
     * android theme path.
     */
    public static String getThemePath(String theme)
    {
        String path;
        if (theme.equals("android"))
        {
            path = "embed:/org_fenmevex_moml_framework/theme/androidTheme.xml";
        }
        else if (theme.equals("ios"))
        {
            path = "embed:/org_fenmevex_moml_framework/theme/iosTheme.xml";
        }
        else if (theme.equals("fenmevex"))
        {
            path = "embed:/org_fenmevex_moml_framework/theme/fenmevexTheme.xml";
        }
        else
        {
            // Load android theme
            path = "embed:/org_fenmevex_moml_framework/theme/androidTheme.xml";
        }
        return path;
    }

    /**
     * Replaces the whole map, so themes stored through setTheme are lost and root and default
     * restart with no styles.
     */
    private void initThemes()
    {
        themes = new HashMap();

        StyleResolver rootTheme = new StyleResolver();
        themes.put("root", rootTheme);

        StyleResolver style = new StyleResolver();
        themes.put("default", style);
    }

    public final StyleResolver getRootTheme()
    {
        return (StyleResolver)themes.get("root");
    }

    /**
     * Storing under "root" or "default" replaces the fallback that findStyle reads.
     */
    public final void setTheme(String key, StyleResolver style)
    {
        themes.put(key, style);
    }

    public final StyleResolver getDefaultTheme()
    {
        return (StyleResolver)themes.get("default");
    }

    public final void reset()
    {
        // Delete all theme data
        initThemes();
    }
}
