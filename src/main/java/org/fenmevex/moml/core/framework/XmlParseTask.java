/*
 * Parses a MOML XML stream with a supplied SAX reader and closes the container through the UI
 * handler when a first load fails. Parse errors are reported under xml.parse with the name
 * prepended, and I/O errors under xml.fileNotFound. Any other exception is only printed.
 */
package org.fenmevex.moml.core.framework;

import java.io.IOException;
import java.io.InputStream;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class XmlParseTask implements Runnable {
   private final XMLReader xmlReader;
   private final String name;
   private final MOMLUIContainer container;
   private final InputStream inputStream;
   private final boolean firstLoad;   
   private final MOMLContext momlContext;
   
   public XmlParseTask(XMLReader xmlReader, InputStream inputStream, 
                         MOMLContext momlContext, String name, 
                         boolean firstLoad, MOMLUIContainer container) {
      this.xmlReader = xmlReader;
      this.inputStream = inputStream;
      this.momlContext = momlContext;
      this.name = name;
      
      this.firstLoad = firstLoad;
      this.container = container;
   }
   
   @Override
   public final void run() {
      boolean succeed = true;
      
      try {
         // Content goes to whatever handlers are already set on the reader; this task only drives
         // the parse.
         xmlReader.parse(new InputSource(inputStream));
      } catch (SAXException e1) {
         // For a name of main.xml, the report reads main.xml, then " : ", then the parser's
         // message.
         MOMLErrorInfo.report(momlContext, "xml.parse", new StringBuilder().append(name).append(" : ").append(e1.getMessage()).toString());
         e1.printStackTrace();
         succeed = false;         
      } catch (IOException se) {
         MOMLErrorInfo.report(momlContext, "xml.fileNotFound", se.getMessage());
         se.printStackTrace();
         succeed = false;
      } catch (Exception e1) {
         e1.printStackTrace();
         succeed = false;
      }

      // Only a failed first load closes the container; a failed reload leaves it open. Posting to
      // mainUIHandler makes close run on that handler's thread.
      if (!succeed && firstLoad) {
         momlContext.mainUIHandler.post(new ContainerCloseTask(container));
      }
   }

}
