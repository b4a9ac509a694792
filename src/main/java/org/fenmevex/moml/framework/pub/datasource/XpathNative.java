package org.fenmevex.moml.framework.pub.datasource;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.w3c.dom.Node;

/**
 * XPath over the data sources (in Java, in place of native code). Callers hold DataSourceManager.syncObj.
 */
public class XpathNative {
	/**
	 * JAXP XPath objects are not thread-safe, so each thread gets its own.
	 */
	private static final ThreadLocal<XPath> xpaths = new ThreadLocal<XPath>() {
		@Override
		protected XPath initialValue() {
			return XPathFactory.newInstance().newXPath();
		}
	};

	/** ctxId → the row xpathSaveDataSource made current: {node, row index}. */
	private static final Map<String, Object[]> current = new HashMap<String, Object[]>();

	public XpathNative() {
	}

	static XPath xpath() {
		return xpaths.get();
	}

	private static String string(Node context, String xpath) {
		if (context == null) {
			return null;
		}
		try {
			// STRING gives the string value of the first node selected, "" when none is; null here
			// only for a null context or a failing XPath.
			return (String) xpath().evaluate(xpath, context, XPathConstants.STRING);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The XML of the first node the XPath selects (attributes and text give their value), or null. */
	private static String nodeStr(Node context, String xpath) {
		List<Node> nodes = DataSourceNative.select(context, xpath);
		if (nodes.isEmpty()) {
			return null;
		}
		Node node = nodes.get(0);
		// Attributes, text and other non-element nodes give their value; elements and the document
		// ("/" selects it) are serialised.
		if (node.getNodeType() != Node.ELEMENT_NODE && node.getNodeType() != Node.DOCUMENT_NODE) {
			return node.getNodeValue();
		}
		return toXml(node);
	}

	/** The node serialised without an XML declaration, or null. */
	static String toXml(Node node) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// Without the declaration the text can be embedded in other XML, as groupByOrder does.
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Node currentNode(String ctxId) {
		// The saved row stays current after removeDataSource of its source, until another row
		// replaces it.
		Object[] row = current.get(ctxId);
		return row == null ? null : (Node) row[0];
	}

	/** On literal XML: the XPath's string value from the document, "" when the XML does not parse. */
	public String getValue(MOMLContext momlContext, String xmlText, String xpath) {
		String value = string(DataSourceNative.parse(xmlText), xpath);
		// "" covers both unparseable XML and a failing XPath.
		return value == null ? "" : value;
	}

	/** Row rowIndex of dsId becomes the context's current node; an unknown source or row leaves it as it was. */
	public void xpathSaveDataSource(String ctxId, String dsId, int rowIndex) {
		List<Node> rows = DataSourceNative.rows(ctxId, dsId);
		if (rows != null && rowIndex >= 0 && rowIndex < rows.size()) {
			// Keyed by ctxId only, so a row of another source replaces this one.
			current.put(ctxId, new Object[] { rows.get(rowIndex), Integer.valueOf(rowIndex) });
		}
	}

	public String xpathEvaluate(String ctxId, String xpath) {
		// null with no current row or a failing XPath, unlike getValue's "".
		return string(currentNode(ctxId), xpath);
	}

	public int xpathNodeCount(String ctxId, String xpath) {
		// 0 when no row is current.
		return DataSourceNative.select(currentNode(ctxId), xpath).size();
	}

	/** The current row's index (from 0), -1 before any row was made current. */
	public int xpathNodePosition(String ctxId) {
		Object[] row = current.get(ctxId);
		return row == null ? -1 : ((Integer) row[1]).intValue();
	}

	public String xpathNodeStr(String ctxId, String xpath) {
		return nodeStr(currentNode(ctxId), xpath);
	}

	public String xpathEvaluateEx(String ctxId, String managerId, String dsName, String xpath) {
		// dsName is the item id; null until loadDataSourceItem has run for it.
		return string(DataSourceNative.item(ctxId, managerId, dsName), xpath);
	}

	public String xpathNodeStrEx(String ctxId, String managerId, String dsName, String xpath) {
		return nodeStr(DataSourceNative.item(ctxId, managerId, dsName), xpath);
	}
}
