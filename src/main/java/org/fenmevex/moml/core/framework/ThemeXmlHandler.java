/*
 * SAX handler that passes each THEME element's attributes into a ThemeTable created fresh at the
 * start of each document. getThemeTable returns null before any parse starts.
 */
package org.fenmevex.moml.core.framework;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class ThemeXmlHandler extends DefaultHandler
{
    private ThemeTable themeTable;

    public final ThemeTable getThemeTable()
    {
        return this.themeTable;
    }

    @Override
    public final void endDocument() throws SAXException
    {
        super.endDocument();
    }

    @Override
    public final void endElement(String namespaceURI, String localName, String qName)
    {
    }

    @Override
    public final void startDocument() throws SAXException
    {
        super.startDocument();
        themeTable = new ThemeTable();
    }

    @Override
    public final void startElement(String namespaceURI, String localName, String qName, Attributes xmlAttributes)
    {
        // Elements are matched by local name. The MOML and CODAF wrappers carry no style data, and
        // any element other than THEME is ignored as well.
        if (localName.equals("MOML") || localName.equals("CODAF"))
        {
            return;
        }

        if (localName.equals("THEME"))
        {
            themeTable.addTheme(xmlAttributes);
        }
    }
}
