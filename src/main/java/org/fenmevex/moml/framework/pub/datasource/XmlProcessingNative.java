package org.fenmevex.moml.framework.pub.datasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Groups and sorts XML nodes (in Java, in place of native code). The nodes xpath selects (from the
 * root element) are grouped by the string value of idField (an XPath from each node) and the groups
 * ordered by that value, ascending when order is 0, descending otherwise; numbers compare as numbers
 * and come before other values. The result is
 * <groups><group id="value">the group's nodes in document order</group>...</groups>, "" when the
 * content does not parse.
 */
public class XmlProcessingNative {
	public XmlProcessingNative() {
	}

	/** The value as a number, or null when it is not one. */
	private static Double number(String value) {
		try {
			return Double.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Keys keep first-seen order, so when the comparator ties two ids the stable sort leaves them
	 * in the order they first appeared.
	 */
	public String groupByOrder(MOMLContext momlContext, String relPath, String path, String idField, int order, String xpath, String xmlContent) {
		Document doc = DataSourceNative.parse(xmlContent);
		if (doc == null) {
			return "";
		}
		Map<String, List<Node>> groups = new LinkedHashMap<String, List<Node>>();
		for (Node node : DataSourceNative.select(doc.getDocumentElement(), xpath)) {
			String id;
			try {
				// The id is the string value of idField from each node, so a node it selects
				// nothing for gets "".
				id = XpathNative.xpath().evaluate(idField, node);
			} catch (Exception e) {
				e.printStackTrace();
				// A failing idField puts the node in the "" group, which is not a number and so
				// sorts after all numbers.
				id = "";
			}
			if (!groups.containsKey(id)) {
				groups.put(id, new ArrayList<Node>());
			}
			groups.get(id).add(node);
		}
		List<String> ids = new ArrayList<String>(groups.keySet());
		Collections.sort(ids, new Comparator<String>() {
			public int compare(String a, String b) {
				Double na = number(a);
				Double nb = number(b);
				if (na != null && nb != null) {
					// Distinct strings can tie here: "1" and "1.0" stay two groups, side by side.
					return na.compareTo(nb);
				}
				if (na != null || nb != null) {
					return na != null ? -1 : 1;
				}
				return a.compareTo(b);
			}
		});
		if (order != 0) {
			// Reversing the whole list also puts non-numbers before numbers when descending.
			Collections.reverse(ids);
		}
		// A constant document, so it always parses.
		Document out = DataSourceNative.parse("<groups/>");
		for (String id : ids) {
			Element group = out.createElement("group");
			group.setAttribute("id", id);
			for (Node node : groups.get(id)) {
				group.appendChild(out.importNode(node, true));
			}
			out.getDocumentElement().appendChild(group);
		}
		return XpathNative.toXml(out.getDocumentElement());
	}
}
