/*
 * Lets scripts look up installed launcher apps by position: each of the three getters passes the
 * same int index to the InstalledAppList owned by this object and returns its text.
 */
package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.InstalledAppList;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Script-facing "device.apk" object; the label, version and install date of the launcher
 * activities, by position, through InstalledAppList. A position past the end gives "".
 */
public class MOMLApkDevice extends BaseObject {
	public final static String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.device.MOMLApkDevice";
	
	public static ObjectApiInfo objApiInfo;
	
	/**
	 * Created in the constructor from the context and never replaced.
	 */
	private InstalledAppList appList;
	
	public MOMLApkDevice(MOMLContext momlContext) {
		super(momlContext);
		
		appList = new InstalledAppList(momlContext);
	}
	
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("device.apk", "1.1.0.dev", "1.1.0", "", MOMLApkDevice.class.getSuperclass());
			// Each of the three methods is registered with one argument, the position.
			objApiInfo.registerMethod("label", null, 1, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("version", null, 1, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("date", null, 1, "1.1.0.dev", "1.1.0", "");
		}
		return objApiInfo;
	}
	
	@Override
	public String getDefaultName() {
		return "device.apk";
	}
	
	public String label(int position) {
		return appList.getAppLabel(position);
	}
	
	/**
	 * Returns the version as text, not as a number.
	 */
	public String version(int position) {
		return appList.getAppVersion(position);
	}
	
	/**
	 * yyyy-MM-dd of the package file.
	 */
	public String date(int position) {
		return appList.getAppDate(position);
	}
}
