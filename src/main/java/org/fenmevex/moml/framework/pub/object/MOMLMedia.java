/*
 * Lets scripts under the name "media" list the device's images, audio or video. Each public call
 * passes its type to openMediaList. That method asks MediaListProvider for the type, hands the
 * answer to the script callback named by callBack as its single parameter, and also returns it.
 * The registry counts one script argument per call, the callback, leaving out CallContext.
 */
package org.fenmevex.moml.framework.pub.object;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.MediaListProvider;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLMedia extends BaseObject {	
	public final static String CLASS_NAME=MOMLMedia.class.getName();
	
	public static ObjectApiInfo objApiInfo = null;
	
	public MOMLMedia(MOMLContext context) {
		super(context);
	}
	
	private String openMediaList(CallContext context, String MediaType, String callBack){
		
		String ItemInfo = null;
		MediaListProvider mediaList = new MediaListProvider(getWindowContext());
		
		ItemInfo = mediaList.getMediaByType(MediaType);
		// The list (null when the store has none) goes back to the script and to its callback.
		ScriptObject callBackScript = new ScriptObject(context, callBack);
		// The callback gets "" in place of a null list, while the caller of this method still
		// receives null.
		callBackScript.setParameters(new String[] { ItemInfo == null ? "" : ItemInfo });
		// The callback is run before the list is returned, so script code in it runs before the
		// calling expression receives its value.
		callBackScript.runScript();
	    
		return ItemInfo;
	}
	
	public String videoList(CallContext context, String callBack){
		return openMediaList(context, "video", callBack);
	}
	
	public String audioList(CallContext context, String callBack){
		return openMediaList(context, "audio", callBack);
	}
	
	
	public String imageList(CallContext context, String callBack){
		return openMediaList(context, "image", callBack);
	}
	
	public static ObjectApiInfo getObjectApiInfo(){
		
		if (objApiInfo == null){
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
