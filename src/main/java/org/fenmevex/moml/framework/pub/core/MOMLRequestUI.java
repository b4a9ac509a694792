/*
 * Parses a MOML UI document into a target container on a background thread. requestUIXMLParser
 * resolves the target name to a container, preferring an existing view over one found on the retry
 * lookup. It then builds a namespace-aware SAX reader with external entities switched off where
 * the parser allows it. The reader gets a MomlDocumentHandler tied to that container and to the
 * listener wrapped in a MainThreadDownloadListener, and an XmlParseTask runs it over the stream on
 * a new thread. If setup fails, a container created by this call is closed; an empty or unresolved
 * target is reported as ui.invalidTarget.
 */
package org.fenmevex.moml.framework.pub.core;

import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.fenmevex.moml.core.framework.MOMLErrorInfo;
import org.fenmevex.moml.core.framework.MainThreadDownloadListener;
import org.fenmevex.moml.core.framework.MomlDocumentHandler;
import org.fenmevex.moml.core.framework.XmlParseTask;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MOMLRequestUI
{
	private static String resolveSourceUrl(MOMLUIContainer container, String src)
	{
		// A value starting with "<" is not used as a URL; it is replaced by a key built from the
		// document URL and the container id, e.g. docUrl "a.xml" and id "m1" give "a.xml#m1.src".
		if (src.startsWith("<")) {
			String docUrl = container.getDocumentUrl();
			src = docUrl + "#" + container.id + ".src";
		}
		return src;
	}

	public void requestUIXMLParser(MOMLContext context, CallContext callContext, String url, String target, InputStream stream, DownLoadNativeListener listener)
	{
		boolean isCreated = false;
		
		if (target != null && !target.equals("")) {
			MOMLUIFrameLayout container = context.getMomlViewInternal().getRootContainer();
			// Without a call context the root container is used. With one, the first lookup passes
			// false; only if that finds nothing is the lookup retried with true, and a hit on the
			// retry sets isCreated so the container can be closed if setup fails.
			if (callContext != null) {
				container = context.getUIManager().findViewInContext(callContext, target, false);
				if (container == null) {
					container = context.getUIManager().findViewInContext(callContext, target, true);
					if (container != null) {
						isCreated = true;
					}
				}
			}

			// instanceof is false for null, so a failed lookup falls through to the invalid-target
			// report below.
			if (container instanceof MOMLUIContainer) {
				MOMLUIContainer frame = (MOMLUIContainer)container;
				boolean runnable = true;
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					try {
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
						// not every parser lets external entities be turned off
					}
					String sourceUrl = resolveSourceUrl(frame, url);
					xr.setContentHandler(new MomlDocumentHandler(context, callContext, container, sourceUrl, new MainThreadDownloadListener(context, listener)));
					// Parsing runs off the calling thread, so the catches here cover only reader
					// setup and thread start, not errors raised later inside the task.
					new Thread(new XmlParseTask(xr, stream, context, url, isCreated, frame)).start();
				} catch (ParserConfigurationException e) {
					runnable = false;
					MOMLErrorInfo.report(context, "unknown", e.getMessage());
					e.printStackTrace();
				} catch (SAXException e) {
					runnable = false;
					MOMLErrorInfo.report(context, "xml.parse", e.getMessage());
					e.printStackTrace();
				} catch (Exception e) {
					runnable = false;
					e.printStackTrace();
				}

				// Only a container found by the retry lookup is closed on failure; one that
				// already existed is left as it was.
				if (!runnable) {
					if (isCreated) {
						frame.close();
					}
				}
				// Returning here skips the invalid-target report, which is reached only for an
				// empty target or one that did not resolve to a MOMLUIContainer.
				return;
			}
		}

		MOMLErrorInfo error = new MOMLErrorInfo("ui.invalidTarget", target);
		context.getErrorManager().reportError(error);
	}
}
