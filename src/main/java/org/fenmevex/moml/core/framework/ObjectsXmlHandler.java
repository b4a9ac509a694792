package org.fenmevex.moml.core.framework;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads agate/objects.xml: each element with "name" and "path" attributes maps an object name to
 * the JavaScript path it is exposed under (attribute names inferred; the file is not shipped).
 */
public final class ObjectsXmlHandler extends DefaultHandler {
	private final HashMap nameMapping = new HashMap();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Every element is checked, whatever its name or depth. Elements lacking either attribute
		// are skipped, and a repeated name keeps its last path.
		String name = attributes.getValue("name");
		String path = attributes.getValue("path");
		if (name != null && path != null) {
			nameMapping.put(name, path);
		}
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public final HashMap getNameMapping() {
		return nameMapping;
	}
}
