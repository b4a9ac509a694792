/*
 * Script object "xslt" that applies an XSLT stylesheet to an XML string and returns the output
 * text. Parameters stored with setParameter stay on the instance and are applied to every later
 * transform until clearParameters runs, so they must be set before transform is called. The
 * TransformerFactory is created once per instance with secure processing on and external DTD and
 * stylesheet access blanked. Each transform compiles the stylesheet again.
 */
package org.fenmevex.moml.framework.pub.object;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class Xslt extends BaseObject
{
	/**
	 * Built lazily; always read it through getTransformerFactory, never directly.
	 */
	private TransformerFactory transformerFactory = null;
	/**
	 * Parameter names mapped to string values, which persist across transforms.
	 */
	private HashMap parameters;
	public static ObjectApiInfo objApiInfo;

	public Xslt(MOMLContext mc)
	{
		super(mc);

		parameters = new HashMap();
	}
	
	public String getDefaultName()
	{
		return "xslt";
	}

	private TransformerFactory getTransformerFactory()
	{
		if(transformerFactory == null)
		{
			transformerFactory = TransformerFactory.newInstance();
			try
			{
				// Has its own try block, so a factory that rejects this feature still gets the
				// attribute settings below.
				transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			} catch(TransformerConfigurationException e)
			{
				e.printStackTrace();
			}
			try
			{
				// An empty value allows no protocols for external access. If the first attribute
				// is rejected, the second one is skipped.
				transformerFactory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
				transformerFactory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalStylesheet", "");
			} catch(IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}

		return transformerFactory;
	}

	public static ObjectApiInfo getObjectApiInfo()
	{
		if(objApiInfo == null)
		{
			objApiInfo = ObjectApiInfo.createObjectApiInfo("xslt", "1.1.8", "1.0.8", "", Xslt.class.getSuperclass());
			objApiInfo.registerMethod("transform", null, 2, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("setParameter", null, 2, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("getParameter", null, 1, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("clearParameters", null, 0, "1.1.8", "1.1.8", "");
		}
		return objApiInfo;
	}		
	
	public void clearParameters()
	{
		parameters.clear();
	}

	public String getParameter(String name)
	{
		// Returns null for a name never set; the cast holds because setParameter stores only
		// strings.
		return (String)parameters.get(name);
	}

	public void setParameter(String name, String value)
	{
		parameters.put(name, value);
	}

	public String transform(String data1, String style)
	{
		try
		{
			StringWriter filterText = new StringWriter();
			Transformer transformer = getTransformerFactory().newTransformer(new StreamSource(new StringReader(style)));

			Iterator i = parameters.entrySet().iterator();
			while(i.hasNext())
			{
				Map.Entry entry = (Map.Entry)i.next();

				String key = (String)entry.getKey();
				Object value = entry.getValue();
				// Applied to a fresh Transformer on each call; a stylesheet sees them through
				// matching top-level xsl:param names.
				transformer.setParameter(key, value);
			}

			transformer.transform(new StreamSource(new StringReader(data1)), new StreamResult(filterText));
			return filterText.toString();
		} catch(TransformerConfigurationException e)
		{
			e.printStackTrace();
		} catch(TransformerFactoryConfigurationError e)
		{
			e.printStackTrace();
		} catch(TransformerException e)
		{
			e.printStackTrace();
		}

		// Any configuration or transform error ends here with "", the same value as a transform
		// that produces no output.
		return "";
	}
}
