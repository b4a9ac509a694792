package org.fenmevex.moml.framework.pub.object;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.MediaListProvider;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Script object registered as "media" with imageList, audioList and videoList.
 */
public class MOMLMedia extends BaseObject {	
	public final static String CLASS_NAME=MOMLString.class.getName();
	
	public static ObjectApiInfo objApiInfo = null;
	
	public MOMLMedia(MOMLContext context) {
		super(context);
	}
	
	/**
	 * Returns the MediaListProvider lookup for the given type string, built against the window
	 * context.
	 */
	private String openMediaList(String MediaType){
		
		String ItemInfo = null;
		MediaListProvider mediaList = new MediaListProvider(getWindowContext());
		
		ItemInfo = mediaList.getMediaByType(MediaType);
	    
		return ItemInfo;
	}
	
	public void videoList(String callBack){
		openMediaList("video");
	}
	
	public void audioList(String callBack){
		openMediaList("audio");
	}
	
	
	public void imageList(String callBack){
		openMediaList("image");
	}
	
	public static ObjectApiInfo getObjectApiInfo(){
		
		if (objApiInfo == null){
			// All three list methods take one script argument and were introduced in "1.1.0.dev".
			objApiInfo = ObjectApiInfo.createObjectApiInfo("media", "1.1.0.dev", "1.1.0", "", MOMLMedia.class.getSuperclass());

			objApiInfo.registerMethod("imageList", null, 1, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("audioList", null, 1, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("videoList", null, 1, "1.1.0.dev", "1.1.0", "");
		}
		return objApiInfo;
	}
	
	@Override
	public String getDefaultName() {
		return "media";
	}

}
