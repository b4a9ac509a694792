/*
 * Reports display size and density to scripts through a ScreenMetrics built from the window
 * context, not the MOMLContext. Each of the seven registered methods takes no argument and
 * forwards one call. width, height and densityDpi are ints, and the rest are floats.
 */
package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.ScreenMetrics;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Script-facing "device.screen" object; the display metrics of the window, read fresh on every
 * call through ScreenMetrics.
 */
public class MOMLScreenDevice extends BaseObject {
	public final static String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.device.MOMLScreenDevice";
	
	public static ObjectApiInfo objApiInfo;
	
	/**
	 * Created once in the constructor and kept for the object's life.
	 */
	private ScreenMetrics screenMetrics;
	
	public MOMLScreenDevice(MOMLContext momlContext) {
		super(momlContext);
		
		// getWindowContext comes from BaseObject, so this can run only after super has set up the
		// base object.
		screenMetrics = new ScreenMetrics(getWindowContext());
	}
	
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("device.screen", "1.1.0.dev", "1.1.0", "", MOMLScreenDevice.class.getSuperclass());
			objApiInfo.registerMethod("width", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("height", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("density", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("scaledDensity", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("densityDpi", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("xdpi", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("ydpi", null, 0, "1.1.0.dev", "1.1.0", "");
		}
		return objApiInfo;
	}
	
	@Override
	public String getDefaultName() {
		return "device.screen";
	}
	
	public int width() {
		return screenMetrics.getWidth();
	}
	
	public int height() {
		return screenMetrics.getHeight();
	}
	
	public float density() {
		return screenMetrics.getDensity();
	}
	
	public float scaledDensity() {
		return screenMetrics.getScaledDensity();
	}
	
	/**
	 * The only density value returned as an int; density and scaledDensity are floats.
	 */
	public int densityDpi() {
		return screenMetrics.getDensityDpi();
	}
	
	public float xdpi() {
		return screenMetrics.getXdpi();
	}
	
	public float ydpi() {
		return screenMetrics.getYdpi();
	}
}
