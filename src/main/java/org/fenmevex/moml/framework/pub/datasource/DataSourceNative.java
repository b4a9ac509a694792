package org.fenmevex.moml.framework.pub.datasource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Data-source store (in Java, in place of native code): per-control sources keyed by (ctxId, dsId)
 * and per-container managers keyed by (ctxId, managerId). Callers hold DataSourceManager.syncObj.
 */
public class DataSourceNative {
	/** (ctxId, dsId) → the rows its list XPath selected. */
	private static final Map<String, List<Node>> sources = new HashMap<String, List<Node>>();
	/** (ctxId, managerId) → itemId → root node of the item's document (null until loaded). */
	private static final Map<String, Map<String, Node>> managers = new HashMap<String, Map<String, Node>>();
	/** (ctxId, managerId) → itemId → root XPath given when the item was added. */
	private static final Map<String, Map<String, String>> rootPaths = new HashMap<String, Map<String, String>>();

	public DataSourceNative() {
	}

	private static String key(String ctxId, String id) {
		return ctxId + "\u0000" + id;
	}

	/** Parses XML text; null for empty or malformed text. */
	static Document parse(String xml) {
		if (xml == null || xml.trim().length() == 0) {
			return null;
		}
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			return builder.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The nodes the XPath selects from context, in document order; empty when it selects none or fails. */
	static List<Node> select(Node context, String xpath) {
		List<Node> nodes = new ArrayList<Node>();
		if (context == null || xpath == null) {
			return nodes;
		}
		try {
			NodeList list = (NodeList) XpathNative.xpath().evaluate(xpath, context, XPathConstants.NODESET);
			for (int i = 0; i < list.getLength(); i++) {
				nodes.add(list.item(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nodes;
	}

	/** The rows of a control's data source, or null when it has none. */
	static List<Node> rows(String ctxId, String dsId) {
		return sources.get(key(ctxId, dsId));
	}

	/** The root node of a container's named document, or null when it is unknown or not loaded. */
	static Node item(String ctxId, String managerId, String itemId) {
		Map<String, Node> items = managers.get(key(ctxId, managerId));
		return items == null ? null : items.get(itemId);
	}

	/** Rows are the nodes listXpath selects in rawXml; without a list XPath the document is the one row. */
	public static void addDataSource(String ctxId, MOMLContext momlContext, String dsId, String basePath, String url, String listXpath, String rawXml) {
		Document doc = parse(rawXml);
		sources.put(key(ctxId, dsId), select(doc, listXpath == null || listXpath.length() == 0 ? "/" : listXpath));
	}

	public static void removeDataSource(String ctxId, String dsId) {
		sources.remove(key(ctxId, dsId));
	}

	public static int dataSourceItemNodeSize(String ctxId, String dsId) {
		List<Node> rows = rows(ctxId, dsId);
		return rows == null ? 0 : rows.size();
	}

	public void addDataSourceManager(String ctxId, String managerId) {
		managers.put(key(ctxId, managerId), new HashMap<String, Node>());
		rootPaths.put(key(ctxId, managerId), new HashMap<String, String>());
	}

	public void removeDataSourceManager(String ctxId, String managerId) {
		managers.remove(key(ctxId, managerId));
		rootPaths.remove(key(ctxId, managerId));
	}

	/** Registers the item; its content comes later through loadDataSourceItem, after the fetch thread loads src. */
	public void addDataSourceItem(String ctxId, MOMLContext momlContext, String managerId, String itemId, String basePath, String src, String rootXpath) {
		Map<String, String> paths = rootPaths.get(key(ctxId, managerId));
		if (paths != null) {
			paths.put(itemId, rootXpath);
		}
	}

	protected void loadDataSourceItem(String ctxId, MOMLContext momlContext, String managerId, String itemId, String xmlContent) {
		Map<String, Node> items = managers.get(key(ctxId, managerId));
		Map<String, String> paths = rootPaths.get(key(ctxId, managerId));
		if (items == null || paths == null) {
			return;
		}
		String rootXpath = paths.get(itemId);
		List<Node> roots = select(parse(xmlContent), rootXpath == null ? "/" : rootXpath);
		items.put(itemId, roots.isEmpty() ? null : roots.get(0));
	}
}
