/*
 * Holds one context's registry of script-visible objects, a single map from name to object. The
 * constructor creates several fixed objects, stores four of them under fixed keys, and
 * reflectively instantiates many classes from this package by relative name, each keyed by its own
 * getName. It then publishes itself as context.objectManager and calls static init methods on
 * optional modules, ignoring any that cannot be found or fail. addObject, findObject and
 * getObjectNames read and write that same map, and onDestroyObjects notifies every stored value.
 */
package org.fenmevex.moml.framework.pub.object;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.StackBaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLObjectManager {
    private MOMLContext context = null;

	/**
	 * Each TYPE_ constant indexes TYPE_DATAS and TYPE_SIGNATURE in parallel; for example TYPE_LONG
	 * (2) maps to "long" and the JVM descriptor "J". TYPE_LENGHT (6) equals the length of both
	 * arrays.
	 */
	public static final int TYPE_STRING = 0;
	public static final int TYPE_INT = 1;
	public static final int TYPE_LONG = 2;
	public static final int TYPE_DOUBLE = 3;
	public static final int TYPE_STRING_ARRAY = 4;
	public static final int TYPE_VOID = 5;
	public static final int TYPE_LENGHT = 6;
    
	public final static String[] TYPE_DATAS = {"class java.lang.String", "int", "long", "double", "class [Ljava.lang.String;", "void"};
    public final static String[] TYPE_SIGNATURE = {"Ljava/lang/String;", "I", "J", "D", "[Ljava/lang/String;", "V"};

	private final MOMLApplication application;	
	/**
	 * userVariable and saveVariable are reachable only through these fields; the constructor does
	 * not add them to the objects map.
	 */
	public final MOMLUserVariable userVariable;	
	public final MOMLSaveVariable saveVariable;	
	private final MOMLXpath xpath;
	private final StackBaseObject xml;
	public final MOMLRes res;
	
	/**
	 * put replaces on a duplicate key, so a later registration under the same name wins.
	 */
	private HashMap objects = new HashMap();

	public MOMLObjectManager(MOMLContext context) {
		this.context = context;
		context.getId();

		this.application = new MOMLApplication(context);

		this.userVariable = new MOMLUserVariable();
		this.saveVariable = new MOMLSaveVariable(context);
		this.xpath = new MOMLXpath(context);
		this.xml = new StackBaseObject(context);
		this.res = new MOMLRes(context); 
		
		this.objects.put("xpath", this.xpath);
		this.objects.put("xml", this.xml);
		this.objects.put("application", this.application);		
		this.objects.put("res", this.res);
		
		
		this.registerPubObject("MOMLDevice");
		this.registerPubObject("MOMLDate");
		this.registerPubObject("MOMLString");
		this.registerPubObject("MOMLAnimation");
		this.registerPubObject("MOMLMedia");
		this.registerPubObject("XmlProcessing");		
		this.registerPubObject("device.MOMLAccelerometerDevice");
		// This constructs a second accelerometer instance and stores it under the given id instead
		// of its default name.
		this.registerBaseObjectClass("device.accelerometor", "org.fenmevex.moml.framework.pub.object.device.MOMLAccelerometerDevice");
		
		this.registerPubObject("device.MOMLBatteryDevice");
		this.registerPubObject("device.MOMLScreenDevice");
		this.registerPubObject("device.MOMLGsmUmtsDevice");
		this.registerPubObject("device.MOMLLightDevice");
		this.registerPubObject("device.MOMLProximityDevice");	
		this.registerPubObject("device.MOMLUSBDevice");	
		this.registerPubObject("device.MOMLBluetoothDevice");	
		this.registerPubObject("device.MOMLCompassDevice");		
		this.registerPubObject("device.MOMLCpuDevice");		
		this.registerPubObject("device.MOMLGpsDevice");
		this.registerPubObject("device.MOMLOsDevice");		
		this.registerPubObject("device.MOMLWifiDevice");		
		this.registerPubObject("device.MOMLApkDevice");
		this.registerPubObject("device.MOMLVibratorDevice");		
		this.registerPubObject("device.MOMLContactDevice");
		this.registerPubObject("device.MOMLBeepDevice");
		this.registerPubObject("device.MOMLNetworkStatus");		
		this.registerPubObject("device.MOMLNetwork");		
		
		this.registerPubObject("MOMLSound");
		this.registerPubObject("MOMLAudioRecord");
		this.registerPubObject("MOMLMath");
		this.registerPubObject("File");
		this.registerPubObject("MOMLRecorder");
		this.registerPubObject("appLauncher.AppLauncher");
		this.registerPubObject("http.Http");
		this.registerPubObject("MOMLDateTimePicker");
		this.registerPubObject("MOMLJson");
		this.registerPubObject("MOMLBase64");
		this.registerPubObject("Xslt");
		this.registerPubObject("MOMLContact");
		this.registerPubObject("Image");
		this.registerPubObject("WallPaperManager");
		try {
		    this.registerPubObject("sns.MOMLTwitter");
		}catch (Exception e){}
		
		// The same instance is stored under its own name and under "db" and "db.result", so
		// onDestroyObjects reaches it once per key.
		BaseObject obj = this.registerPubObject("MOMLDBObject");
		this.objects.put("db", obj);
		this.objects.put("db.result", obj);
		
		context.objectManager = this;
		
		invokeStaticInit("org.fenmevex.moml.framework.pub.ui.chart.core.MOMLChart", "init");
		invokeStaticInit("org.fenmevex.moml.framework.dev.core.MOMLDev", "init");
		invokeStaticInit("org.fenmevex.moml.webkit.pub.core.MOMLWebKit", "init");
	}
	
	/**
	 * The relative name gets the package prefix, for example "device.MOMLBatteryDevice" becomes
	 * "org.fenmevex.moml.framework.pub.object.device.MOMLBatteryDevice".
	 */
	private BaseObject registerPubObject(String className) {
		String classPath = "org.fenmevex.moml.framework.pub.object." + className;
		return registerBaseObjectClass(null, classPath);
	}
	
	/**
	 * Calls a public static method taking a MOMLView, with a null receiver. A missing class,
	 * missing method or exception thrown by the call is swallowed, so absent modules are skipped.
	 */
	private void invokeStaticInit(String className, String method) {
		Class cls;
		try {
			cls = Class.forName(className);
			cls.getMethod(method, MOMLView.class ).invoke(null, this.context.getMomlView());
		} catch(Exception e) {}
	}

	public Object addObject(String id, Object obj) {
		return this.objects.put(id, obj);
	}

	public Object findObject(String id) {
		return this.objects.get(id);
	}

	public Set getObjectNames() {
		return this.objects.keySet();
	}

	public void onDestroyObjects() {
		Collection values = this.objects.values();
		for (Iterator it = values.iterator(); it.hasNext();) {
			// Every value must be a BaseObject, including anything stored through addObject, or
			// this cast throws ClassCastException.
			BaseObject object = (BaseObject) it.next();
			object.onDestroyObject();
		}
	}
	
	/*
	 * BaseObject생성 및 등록. BaseObject는 일반적으로 생성시 context를 전달 받도록 한다.
	 */
	public BaseObject registerBaseObjectClass(String id, String objClass) {
		BaseObject obj = null;
		
		// The class needs a public constructor taking a MOMLContext. If lookup or construction
		// fails, null is returned and nothing is stored.
		try {
            Class cls = Class.forName(objClass);
            java.lang.reflect.Constructor ct = cls.getConstructor(new Class[]{ MOMLContext.class });
            obj = (BaseObject) ct.newInstance(new Object[] { context });
            // With a null or empty id, the object's default name becomes its key.
            if (MOMLMisc.isNotEmpty(id)) obj.setName(id);
            String name = obj.getName();
            this.objects.put(name, obj);
		} catch (Exception e) {
		}
		
		return obj;
	}
}
