/*
 * Converts a JSON string to XML for scripts under the name "json". The text is parsed into a
 * PropertyMap, serialized by XmlSerializer2, and wrapped in an XML declaration and a DATA root
 * element. The only script-visible call, toXml, is mapped onto convertJsonToXml.
 */
package org.fenmevex.moml.framework.pub.object;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.JsonException;
import org.fenmevex.moml.core.framework.PropertyMap;
import org.fenmevex.moml.core.framework.XmlSerializer2;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLJson extends BaseObject{

	public static final String TAG = "MOMLJson";
	public static final String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.MOMLJson";
	public static ObjectApiInfo objApiInfo = null;
	
	public MOMLJson(MOMLContext context) {
		super(context);
	}

	@Override
	public String getDefaultName() {
		return "json";
	}
	
	 public static ObjectApiInfo getObjectApiInfo(){
		 
		 if(objApiInfo == null){
			 objApiInfo = ObjectApiInfo.createObjectApiInfo("json", "1.1.0", "1.1.0", "", MOMLJson.class.getSuperclass());
			 objApiInfo.registerMethod("toXml", "convertJsonToXml", 1, "1.1.0", "1.1.0", "");
			 
		 }
		 
		 return objApiInfo;
	 }
	 public String convertJsonToXml(String jsonString){
	    
		 String resultString = "";
		 // JSON wrapped in a single element: keep only the element's text
		 if(jsonString.startsWith("<")){
			 // For "<r>{"a":1}</r>" the first cut drops "<r>" and the second drops everything from
			 // the next '<', leaving {"a":1}.
			 jsonString = jsonString.substring(jsonString.indexOf(">")+1, jsonString.length());
			 jsonString = jsonString.substring(0, jsonString.indexOf("<"));
		}
		if(jsonString != null && !jsonString.equals("")){
			StringBuffer buffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			buffer.append("<DATA>");
			PropertyMap hm = null;
			// A parse failure is only printed; hm stays null and is still handed to the
			// serializer, and if that throws too the result is the declaration plus an empty DATA
			// element.
			try {
				hm = new PropertyMap(jsonString);
			} catch (JsonException e) {
				e.printStackTrace();
			}
			try {
				buffer.append(
						XmlSerializer2.toXml(hm)
						);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			buffer.append("</DATA>");
			resultString = buffer.toString();
			
		}
		
		// Empty input, after any unwrapping, yields an empty string rather than an empty document.
		return resultString;
	 }
}
