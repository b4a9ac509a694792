/*
 * Reads a version XML file from the update-info directory into a ResourceList and reports the
 * outcome to a handler. loadVersionInfo opens the file, reads it into a string, and parses it with
 * DOM into the shared list. For the mobile version file it also writes the parsed list back to the
 * same path, then sends 21 on success or 20 on failure with the file name as the message object.
 * writeVersionFile2 writes the layout the parser reads: an application_info root with version,
 * date and needs_update, an update_list child for the previous version, and one file element per
 * entry.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.FileWriter;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class VersionInfoManager
{
	private MOMLContext context;
	
	private Handler handler;
    private String fileName;
    /**
     * Shared with the caller: the constructor empties it and loadVersionInfo fills it.
     */
    private ResourceList versionInfo; 
    
	public VersionInfoManager(MOMLContext context, Handler resultHandler, String fileName, ResourceList pathList)
	{
		this.context = context;
		handler = resultHandler;
		this.fileName = fileName;
		
		versionInfo = pathList;
		
		// Emptying the list first keeps entries from an earlier load out of this one.
		pathList.clear();
	}

	/**
	 * Reads to end of stream in 1024-byte chunks. An exception, including the one from a null
	 * stream, stops reading and returns what was collected, so a missing file yields an empty
	 * string.
	 */
	private static String readStream(InputStream inputStream) {
        StringBuffer sb = new StringBuffer();
        byte[] b = new byte[1024];
        
	    try 
	    {
		    while (true) 
		    {
	            int readBytes = inputStream.read(b);
	            if (readBytes == -1)
	                break;
	            sb.append(new String(b, 0, readBytes));
		    }
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
	    
	    return sb.toString();
	}
	
	/**
	 * Takes path, version and date from a file element, turning null values into empty strings.
	 * needs_update defaults to "true" when the attribute is absent, and Boolean.parseBoolean gives
	 * true only for "true" in any letter case.
	 */
	private static void parseFileEntry(ResourceList pathList, NamedNodeMap attributes)
	{
        String entryPath = attributes.getNamedItem("path").getNodeValue();
        if (entryPath == null)
            entryPath = "";
        
        String versionId = attributes.getNamedItem("version").getNodeValue();
        if (versionId == null)
            versionId = "";

        String entryDate = attributes.getNamedItem("date").getNodeValue();
        if (entryDate == null)
            entryDate = "";

        String needsUpdate;
        if (attributes.getNamedItem("needs_update") == null) {
        	needsUpdate = "true";
        }
        else {
        	needsUpdate = attributes.getNamedItem("needs_update").getNodeValue();
        }

        if (needsUpdate == null || needsUpdate == "") {
        	entryDate = "true";
        }
        
        // The arguments mirror what writeVersionFile2 writes back: path, version (read back
        // through getHash), date (getCacheKey) and the flag (isUpdated).
        pathList.addEntry(new ResourceEntry(entryPath, versionId, entryDate, Boolean.parseBoolean(needsUpdate)));
	}
	
	/**
	 * The string is encoded as UTF-8 bytes for the DOM parser. Any exception during setup, parsing
	 * or walking the nodes yields false.
	 */
	private static boolean parseVersionXml(String xmlInput, ResourceList pathList)
	{
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            
            InputStream is = new ByteArrayInputStream(xmlInput.getBytes("utf-8"));
   
            Document doc = db.parse(is);

            Element docEle = doc.getDocumentElement();

            parseVersionNodes(docEle, pathList);
            // True once the walk finishes without an exception; the parsed root is never null, so
            // parseVersionNodes' result adds nothing here.
            return true;
        }
        catch (Exception e)
        {
            new StringBuilder("DomParserInit() - Exception : ").append(e);
        }
        
		return false;
	}
    
	/**
	 * Returns false without writing when the path is null or the list is empty.
	 */
	protected static boolean writeVersionFile2(ResourceList pathList, String fileFullPath)
	{
        int listCount = pathList.size();
        if (pathList == null || fileFullPath == null || pathList.size() == 0)
            return false;

        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            
            Element root = doc.createElement("application_info");
            doc.appendChild(root);

            // Version id and name are written only when set, but both needs_update flags are
            // always written.
            if (pathList.getVersionId() != null) {
            	root.setAttribute("version", pathList.getVersionId());
            }
            if (pathList.getVersionName() != null) {
            	root.setAttribute("date", pathList.getVersionName());
            }
            root.setAttribute("needs_update", Boolean.toString(pathList.isVersionForced()));
            
            Element updateList = doc.createElement("update_list");
            if (pathList.getPreviousVersionId() != null) {
            	updateList.setAttribute("version", pathList.getPreviousVersionId());
            }
            if (pathList.getPreviousVersionName() != null) {
            	updateList.setAttribute("date", pathList.getPreviousVersionName());
            }
            updateList.setAttribute("needs_update", Boolean.toString(pathList.isPreviousForced()));
            root.appendChild(updateList);
            
            // FileWriter creates or truncates the file here, before the file elements are built.
            BufferedWriter filwWriter = new BufferedWriter(new FileWriter(fileFullPath));
            // File elements go straight under the root, beside update_list; parseVersionNodes
            // finds them because it scans every descendant.
            for (int i=0; i<listCount; i++)
            {
                Element file = doc.createElement("file");
                file.setAttribute("path", pathList.getEntry(i).getPath());
                file.setAttribute("version", pathList.getEntry(i).getHash());
                file.setAttribute("date", pathList.getEntry(i).getCacheKey());
                file.setAttribute("needs_update", Boolean.toString(pathList.getEntry(i).isUpdated()));
                root.appendChild(file);
            }
            
            // A default Transformer with no output properties copies the DOM to the writer as XML.
            TransformerFactory transFactory = TransformerFactory.newInstance();
            Transformer trans = transFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult fileStream = new StreamResult(filwWriter);
            trans.transform(source, fileStream);
            filwWriter.close();
        }
        catch (Exception e)
        {
            new StringBuilder("writeVersionFile() - Exception : ").append(e);
            return false;
        }
 
        return true;
    }
 
	/**
	 * Dispatches each element by name and skips unknown names; returns false only for a null root.
	 */
	private static boolean parseVersionNodes(Node rootNode, ResourceList pathList)
	{
        if (rootNode == null)
            return false;
        
        Element elem = (Element)rootNode;

        // "*" returns every descendant element in document order, so file entries nested anywhere
        // are found. The root itself is not included, so the loop visits it first at index -1.
        NodeList nodeList = elem.getElementsByTagName("*");

        int nodeListNumber = nodeList.getLength(); 

        for (int i=-1; i<nodeListNumber; i++)
        {
            Node node = (i < 0) ? rootNode : nodeList.item(i);
            String nodeName = node.getNodeName();
            if (nodeName == null)
                continue;

            NamedNodeMap attr = node.getAttributes();
            if (nodeName.equals("file")) {
            	parseFileEntry(pathList, attr);
            } else if (nodeName.equals("application_info")) {
            	String versionId = "";
            	Node attributeNode = attr.getNamedItem("version");
            	if (attributeNode != null) {
            		versionId = attributeNode.getNodeValue();
            	}
            	
            	String versionName = "";
            	attributeNode = attr.getNamedItem("date");
            	if (attributeNode != null) {
            		versionName = attributeNode.getNodeValue();
            	}
            	
            	String forcedUpdate = "";
            	// needs_update is true only for exactly "true": a missing attribute, a null value
            	// or "TRUE" all give false, unlike file entries, where a missing attribute means
            	// true.
            	boolean needsUpdate = true;
            	attributeNode = attr.getNamedItem("needs_update");
            	if (attributeNode != null) {
            		forcedUpdate = attributeNode.getNodeValue();
            	}
            	if (forcedUpdate == null || forcedUpdate.equals("true") == false) {
            		needsUpdate = false;
            	}
            	
            	pathList.setVersion(versionId, versionName, needsUpdate);
            } else if (nodeName.equals("update_list")) {
            	String versionId = "";
            	Node attributeNode = attr.getNamedItem("version");
            	if (attributeNode != null) {
            		versionId = attributeNode.getNodeValue();
            	}
            	
            	String versionName = "";
            	attributeNode = attr.getNamedItem("date");
            	if (attributeNode != null) {
            		versionName = attributeNode.getNodeValue();
            	}
            	
            	String forcedUpdate = "";
            	boolean needsUpdate = true;
            	attributeNode = attr.getNamedItem("needs_update");
            	if (attributeNode != null) {
            		forcedUpdate = attributeNode.getNodeValue();
            	}
            	if (forcedUpdate == null || forcedUpdate.equals("true") == false) {
            		needsUpdate = false;
            	}
            	
            	pathList.setPreviousVersion(versionId, versionName, needsUpdate);
            }
        }
        return true;
    }
	
	/**
	 * Sends exactly one message per call, so the handler always learns the outcome.
	 */
	public final void loadVersionInfo()
	{
		// If the file can't be opened, rsc is null, readStream returns "", parsing fails and 20 is
		// sent.
		InputStream rsc = FileUtils.openFileStream(context.getResFileManager().getResVersionInfo().getUpdateInfoDir(), fileName);
		
		boolean parsed = parseVersionXml(readStream(rsc), versionInfo);
		
		int resultMsg ;
		
		if(parsed)
		{
			// Only the mobile version file is rewritten after parsing, with defaults filled in;
			// for example, a file entry with no needs_update is written back with
			// needs_update="true".
			if (fileName.equals(context.getResFileManager().getResVersionInfo().getFileName()))
            {
				String mobileInfoFile = context.getResFileManager().getResVersionInfo().getUpdateInfoDir() + fileName;
				 
                writeVersionFile2(versionInfo, mobileInfoFile); 
            }
			
			resultMsg = 21;			
		}
		else
		{
			resultMsg = 20;			
		}
		// The stream is closed only after parsing and any rewrite are done.
		if (rsc != null) {
			try {
				rsc.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String serverType = fileName;
		// The file name is the message object so receivers can tell which file the result is for;
		// AppStartHandler compares it with the mobile file name.
		Message msg = Message.obtain(handler, resultMsg, serverType);		
		handler.sendMessage(msg);
	}
}
