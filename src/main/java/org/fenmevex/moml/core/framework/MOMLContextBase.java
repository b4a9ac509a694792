/*
 * Runtime context: the constructor registers itself with MOMLContextManager under its hash-based
 * id and builds the managers that the getters hand out. Static helpers back reflective script
 * calls. findMethod resolves a script function name to a Java Method through an object's
 * ObjectApiInfo and caches the result. castParametersToProperTypes and castParameter reshape
 * script arguments to that Method's parameter types, and setRetValue writes a result into a return
 * array. A name-keyed map holds extra managers registered later, and the three WebKit methods
 * forward events and listeners reflectively to the one stored under webKitObjectManager.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.os.Handler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.LicenseManager;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLFuncManager;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.core.ResourceManager;
import org.fenmevex.moml.framework.pub.object.MOMLApplication;
import org.fenmevex.moml.framework.pub.object.MOMLObjectComponent;
import org.fenmevex.moml.framework.pub.object.MOMLObjectManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponentWindow;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUISurfaceManger;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLContextBase {
    /**
     * Static, so every context draws from one shared sequence in getGeneratedId.
     */
    private static int generatedIdCounter;
    public MOMLObjectManager objectManager;
    public MOMLUISurfaceManger surfaceManager;
    public MOMLFuncManager funcManager;
    /**
     * Both this and mainUIHandler record the thread that ran the constructor.
     */
    public Thread mainUIThread;
    public Handler mainUIHandler;
    private ComponentFactory componentManager;
    private PermissionManager permissionManager;
    private MOMLViewController momlView;
    private MOMLUIManager uiManager;
    private ThemeManager themeManager;
    private LicenseManager licenseManager;
    private ErrorManager errorManager;
    private ResourceManager resourceManager;
    private MomlLog activityEventManager;
    private DeviceInfo deviceInfo;
    private BusyCounter busyCounter;
    private TypefaceLoader fontManager;
    private MomlUtils actionHistoryManager;
    private RadioButtonGroup radioManager;
    private MOMLApplication applicationInfo;
    /**
     * Four scale factors, all 1 until setResizeRatios replaces the array.
     */
    private float[] resizeRatios;
    private MOMLLifecycleHelper cookieManager;
    /**
     * Set by the field initializer before the constructor body runs, so it is ready when the
     * context registers itself.
     */
    private String id = "" + hashCode();
    /**
     * Named managers added through registerManager; the WebKit methods look up the key
     * webKitObjectManager here.
     */
    private HashMap managers = new HashMap();

    public MOMLContextBase(Context context, MOMLViewController momlView) {
        super();
        int checkDeviceState = MOMLContext.checkDevice(context);
        // A checkDevice result of 0 ends construction here: the context is not registered and
        // every manager field, resizeRatios included, stays null, so the getters return null.
        if(checkDeviceState == 0) {
            return;
        }

        // new Handler() binds to the current thread's Looper, so the constructor must run on a
        // thread that has one.
        this.mainUIHandler = new Handler();
        this.mainUIThread = Thread.currentThread();
        this.momlView = momlView;
        // Every (MOMLContext) cast below requires this object to be a MOMLContext; registration
        // comes before any manager is built.
        MOMLContextManager.getInstance().putMomlContext(this.id, (MOMLContext)this);
        this.uiManager = new MOMLUIManager(((MOMLContext)this));
        this.actionHistoryManager = new MomlUtils(((MOMLContext)this));
        this.busyCounter = new BusyCounter();
        this.errorManager = new ErrorManager(((MOMLContext)this));
        this.radioManager = new RadioButtonGroup();
        this.objectManager = new MOMLObjectManager(((MOMLContext)this));
        // The application object is looked up only after objectManager exists; swapping these two
        // lines would dereference null.
        this.applicationInfo = ((MOMLApplication)this.objectManager.findObject("application"));
        this.resourceManager = new ResourceManager(((MOMLContext)this));
        this.themeManager = new ThemeManager();
        this.funcManager = new MOMLFuncManager(((MOMLContext)this));
        this.surfaceManager = new MOMLUISurfaceManger(((MOMLContext)this));
        this.activityEventManager = new MomlLog();
        this.cookieManager = MOMLLifecycleHelper.getInstance(((MOMLContext)this));
        this.deviceInfo = new DeviceInfo(((MOMLContext)this));
        this.licenseManager = new LicenseManager(((MOMLContext)this));
        this.fontManager = new TypefaceLoader(((MOMLContext)this));
        this.componentManager = new ComponentFactory(((MOMLContext)this));
        this.permissionManager = new PermissionManager(((MOMLContext)this));
        this.initResizeRatios();
    }

    /**
     * Picks the class where reflective searches stop. Frame layouts are checked before BaseObject,
     * so an object that is both stops at MOMLUIFrameLayout; any other object gets null.
     */
    private static Class getViewClass(Object object) {
        Class viewClass;
        if((object instanceof MOMLUIFrameLayout)) {
            viewClass = MOMLUIFrameLayout.class;
        }
        else if((object instanceof BaseObject)) {
            viewClass = BaseObject.class;
        }
        else {
            viewClass = null;
        }

        return viewClass;
    }

    /**
     * Calls a no-argument getter returning ObjectApiInfo by reflection. A null object, no view
     * class or no getter found gives null, and a failed invoke prints the stack trace and gives
     * null.
     */
    private static ObjectApiInfo invokeApiInfoGetter(Object object, String getterName) {
        if(object == null) {
            return null;
        }

        Class objectClass = object.getClass();
        Class viewClass = getViewClass(object);
        if(viewClass != null) {
            Method getter = MethodInvoker.findMethod(objectClass, viewClass, getterName, new Class[0]);
            if(getter != null) {
                Object result;
                try {
                    // component windows and object components provide the getter per instance
                    result = !(object instanceof MOMLUIComponentWindow) && !(object instanceof MOMLObjectComponent)
                            ? getter.invoke(null) : getter.invoke(object);
                }
                catch(IllegalArgumentException e) {
                    e.printStackTrace();
                    result = null;
                }
                catch(IllegalAccessException e) {
                    e.printStackTrace();
                    result = null;
                }
                catch(InvocationTargetException e) {
                    e.printStackTrace();
                    result = null;
                }

                // A getter returning some other type would throw ClassCastException here.
                return (ObjectApiInfo)result;
            }
        }

        return null;
    }

    /**
     * Resolves a script function to a Java method: the per-class cache answers first, then the
     * object's declared methods and its superclasses are searched by the internal name from
     * apiInfo. A method taking Object[], optionally after CallContext, matches any argument count;
     * otherwise the parameter count must fit. Whatever is found, null included, is cached under
     * class, name and count.
     */
    public static Method findMethod(Object object, String funcName, ObjectApiInfo apiInfo, int paramCount) {
        Class objectClass = object.getClass();
        Method method = MethodInvoker.getCachedMethod(objectClass, funcName, paramCount);
        // The wait-method sentinel from the cache means no method: null is returned without
        // searching.
        if(method == MethodInvoker.getWaitMethod()) {
            return null;
        }

        if(method != null) {
            return method;
        }

        // Without apiInfo nothing is searched and null is cached.
        if(apiInfo != null) {
            try {
                String internalFuncName = apiInfo.getInternalFuncName(funcName, paramCount);
                // When viewClass is null the walk goes on to Object, whose getSuperclass returns
                // null and ends the loop.
                Class viewClass = getViewClass(object);
                Class searchClass = objectClass;
                // walk up the class hierarchy, stopping at the view class
                while(searchClass != null && method == null) {
                    Method[] declaredMethods = searchClass.getDeclaredMethods();
                    int index = 0;
                    while(index < declaredMethods.length) {
                        Method candidate = declaredMethods[index];
                        // Declared methods come in no fixed order, so if two overloads share the
                        // name, the first one that fits in that order wins.
                        if(candidate.getName().equals(internalFuncName)) {
                            if(isVariableMethod(candidate)) {
                                method = candidate;
                                break;
                            }

                            Class[] parameterTypes = candidate.getParameterTypes();
                            // a leading CallContext is not counted among the arguments
                            int expectedCount = parameterTypes.length > 0 && parameterTypes[0] == CallContext.class ? paramCount + 1 : paramCount;
                            if(parameterTypes.length == expectedCount) {
                                method = candidate;
                                break;
                            }
                        }

                        ++index;
                    }

                    if(searchClass == viewClass) {
                        searchClass = null;
                    }
                    else {
                        searchClass = searchClass.getSuperclass();
                    }
                }
            }
            catch(Exception e) {
                // Any reflection failure is printed, and the search ends with whatever was found
                // so far, which is then cached.
                e.printStackTrace();
            }
        }

        MethodInvoker.cacheMethod(objectClass, funcName, paramCount, method);
        return method;
    }

    /**
     * Converts one script value to a parameter type by name. Null becomes "" for String, Integer 0
     * for int, long, float, double or boolean, and null otherwise. A Double converts to each
     * numeric primitive and to String. For boolean it is true only when its integer part is 1, so
     * 1.7 gives true and 2.0 false. Strings are parsed leniently. Any other pairing returns the
     * value unchanged.
     */
    public static Object castParameter(Class targetType, Object value) {
        String targetName = targetType.getName();
        if(value == null) {
            if(targetName.equals("java.lang.String")) {
                return "";
            }

            if(isPrimitiveType(targetType)) {
                return Integer.valueOf(0);
            }

            return null;
        }

        String valueClassName = value.getClass().getName();
        if(valueClassName.equals("java.lang.Double")) {
            if(targetName.equals("int")) {
                return Integer.valueOf(((Double)value).intValue());
            }
            if(targetName.equals("long")) {
                return Long.valueOf(((Double)value).longValue());
            }
            if(targetName.equals("float")) {
                return Float.valueOf(((Double)value).floatValue());
            }
            if(targetName.equals("double")) {
                return Double.valueOf(((Double)value).doubleValue());
            }
            if(targetName.equals("boolean")) {
                return (((Double)value).intValue() == 1 ? Boolean.valueOf(true) : Boolean.valueOf(false));
            }
            if(targetName.equals("java.lang.String")) {
                Double number = (Double)value;
                int intValue = number.intValue();
                // whole numbers are written without a fraction
                if(intValue == number.doubleValue()) {
                    return Integer.toString(intValue);
                }

                // Example: 3.5 keeps its fraction as "3.5", while 3.0 gave "3" above.
                return value.toString();
            }
        }

        // The text is parsed once and the number is reused for every numeric target;
        // String-to-String skips this block and returns the text as is.
        if(valueClassName.equals("java.lang.String") && !targetName.equals("java.lang.String")) {
            String text = value.toString();
            double number = MOMLMisc.parseDoubleLenient(text);
            if(targetName.equals("int") || targetName.equals("java.lang.Integer")) {
                return Integer.valueOf(((int)number));
            }
            if(targetName.equals("long") || targetName.equals("java.lang.Long")) {
                return Long.valueOf(((long)number));
            }
            if(targetName.equals("float") || targetName.equals("java.lang.Float")) {
                return Float.valueOf(((float)number));
            }
            if(targetName.equals("double") || targetName.equals("java.lang.Double")) {
                return Double.valueOf(number);
            }
            if(targetName.equals("boolean")) {
                // Only the exact text "true" or text whose parsed value is 1.0 gives true.
                if(!text.equals("true") && number != 1.0) {
                    return Boolean.valueOf(false);
                }

                return Boolean.valueOf(true);
            }
        }

        return value;
    }

    /**
     * Packs a shallow copy of params with the component id as {componentId, copy}; no value is
     * converted.
     */
    public static Object[] componentCastParametersToProperTypes(Method method, Object[] params, String componentId) {
        method.getParameterTypes();
        Object[] copied = new Object[params.length];
        int index = 0;
        while(index < params.length) {
            copied[index] = params[index];
            ++index;
        }

        return new Object[]{componentId, copied};
    }

    public static ObjectApiInfo getComponentObjectApiInfo(Object object) {
        // Asks the object for its component-level API description through the shared reflective
        // getter.
        return invokeApiInfoGetter(object, "getComponentObjectApiInfo");
    }

    public static ObjectApiInfo getObjectApiInfo(Object object) {
        return invokeApiInfoGetter(object, "getObjectApiInfo");
    }

    private void initResizeRatios() {
        // Fresh four-entry array with every ratio at 1.
        this.resizeRatios = new float[4];
        this.resizeRatios[2] = 1f;
        this.resizeRatios[0] = 1f;
        this.resizeRatios[3] = 1f;
        this.resizeRatios[1] = 1f;
    }

    /**
     * Only these five names count; char, short and byte do not, so a null for them stays null in
     * castParameter.
     */
    private static boolean isPrimitiveType(Class type) {
        String name = type.getName();
        return name.equals("int") || name.equals("long") || name.equals("float") || name.equals("double") || name.equals("boolean");
    }

    /**
     * True only for f(Object[]) and f(CallContext, Object[]), matched by the JVM names of the
     * parameter classes.
     */
    public static boolean isVariableMethod(Method method) {
        Class[] parameterTypes = method.getParameterTypes();
        return parameterTypes.length == 1 && parameterTypes[0].getName().equals("[Ljava.lang.Object;")
                || parameterTypes.length == 2
                && parameterTypes[0].getName().equals("org.fenmevex.moml.framework.pub.core.CallContext")
                && parameterTypes[1].getName().equals("[Ljava.lang.Object;");
    }

    /**
     * Shapes an argument list for Method.invoke. A null method or null params give null, and
     * variable methods get the packed form. A count that differs from the parameter list is passed
     * through untouched; otherwise each argument goes through castParameter by position.
     */
    public static Object[] castParametersToProperTypes(Method method, Object[] params) {
        if(method != null
                && params != null) {
            Class[] parameterTypes = method.getParameterTypes();
            // An empty params array is passed on as the single empty Object[] argument.
            if (isVariableMethod(method)) {
                // variable methods take the arguments packed into one array, after an optional CallContext
                if (params.length > 0 && params[0] instanceof CallContext) {
                    // Example: {ctx, 1, "a"} becomes {ctx, {1, "a"}}.
                    Object[] rest = new Object[params.length - 1];
                    int index = 0;
                    while (index < rest.length) {
                        rest[index] = params[index + 1];
                        ++index;
                    }
                    return new Object[]{params[0], rest};
                }
                // Without a leading CallContext the whole list becomes the one array argument: {1,
                // "a"} gives {{1, "a"}}.
                return new Object[]{params};
            } else if (parameterTypes.length != params.length) {
                return params;
            } else {
                Object[] casted = new Object[params.length];
                int index = 0;
                while(index < params.length) {
                    casted[index] = castParameter(parameterTypes[index], params[index]);
                    ++index;
                }
                return casted;
            }

        }

        return null;
    }

    /**
     * Calls dispatchEvent(String, String, ArrayList) on the registered web manager. With no
     * manager, or on any reflection or invocation failure, the result is false.
     */
    public boolean dispatchEventToWebKit(String target, String eventName, ArrayList params) {
        Object webKitManager = this.managers.get("webKitObjectManager");
        if(webKitManager != null) {
            try {
                return (Boolean)MethodInvoker.findMethod(webKitManager.getClass(), null, "dispatchEvent",
                        new Class[]{String.class, String.class, ArrayList.class}).invoke(webKitManager, target, eventName, params);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Registers a listener on the web manager when one is registered and does nothing otherwise;
     * failures are printed, not thrown.
     */
    public void addEventListenerToWebKit(String target, String eventName, String listener) {
        Object webKitManager = this.managers.get("webKitObjectManager");
        if(webKitManager == null) {
            return;
        }

        try {
            MethodInvoker.findMethod(webKitManager.getClass(), null, "addEventListener", new Class[]{String.class, String.class, String.class}).invoke(webKitManager, target, eventName, listener);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A later put with the same name replaces the earlier manager.
     */
    public void registerManager(String name, Object manager) {
        this.managers.put(name, manager);
    }

    /**
     * Stores a call result. Indexes, when given, pick from an ArrayList result: one index takes a
     * list element, two take an element of a nested list, and other counts leave the value as is.
     * Example: [[a, b], [c]] with {0, 1} gives b. ret[0] always becomes RESULT_OK; the type name
     * and value are written only for a non-null value, so otherwise those slots keep their old
     * contents.
     */
    public static void setRetValue(Object[] ret, Object value, Object[] indexes) {
        if(indexes != null) {
            if(1 == indexes.length) {
                int index = ((Integer)indexes[0]).intValue();
                if(value != null) {
                    value = ((ArrayList)value).get(index);
                }
            }
            else if(2 == indexes.length) {
                int index = ((Integer)indexes[0]).intValue();
                int innerIndex = ((Integer)indexes[1]).intValue();
                if(value != null) {
                    ArrayList inner = (ArrayList)(((ArrayList)value).get(index));
                    if(inner != null) {
                        value = inner.get(innerIndex);
                    }
                }
            }
        }

        ret[0] = FrameworkConstants.RESULT_OK;
        if(value != null) {
            ret[FrameworkConstants.RET_TYPE_INDEX] = value.getClass().getName();
            ret[FrameworkConstants.RET_VALUE_INDEX] = value;
        }
    }

    public MomlUtils getActionHistoryManager() {
        return this.actionHistoryManager;
    }

    public MomlLog getActivityEventManager() {
        return this.activityEventManager;
    }

    public MOMLApplication getApplicationInfo() {
        return this.applicationInfo;
    }

    public BusyCounter getBusyCounter() {
        return this.busyCounter;
    }

    public ComponentFactory getComponentManager() {
        return this.componentManager;
    }

    public MOMLLifecycleHelper getCookieManager() {
        return this.cookieManager;
    }

    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    public ErrorManager getErrorManager() {
        return this.errorManager;
    }

    public TypefaceLoader getFontManager() {
        return this.fontManager;
    }

    public MOMLFuncManager getFuncManager() {
        return this.funcManager;
    }

    /**
     * Each call advances the shared counter: prefix "btn" gives "__btn1", then "__btn2", whichever
     * context asks.
     */
    public String getGeneratedId(String prefix) {
        ++generatedIdCounter;
        return "__" + prefix + generatedIdCounter;
    }

    public String getId() {
        return this.id;
    }

    public LicenseManager getLicenseManager() {
        return this.licenseManager;
    }

    public MOMLView getMomlView() {
        // Goes through the controller on each call, so it throws NullPointerException when
        // construction stopped early.
        return this.momlView.getView();
    }

    public MOMLViewController getMomlViewInternal() {
        return this.momlView;
    }

    public MOMLObjectManager getObjectManager() {
        return this.objectManager;
    }

    public PermissionManager getPermissionManager() {
        return this.permissionManager;
    }

    public RadioButtonGroup getRadioManager() {
        return this.radioManager;
    }

    public ResourceManager getResFileManager() {
        return this.resourceManager;
    }

    public float[] getResizeRatios() {
        return this.resizeRatios;
    }

    public ThemeManager getThemeManager() {
        return this.themeManager;
    }

    public MOMLUIManager getUIManager() {
        return this.uiManager;
    }

    public void removeEventListenerFromWebKit(String target, String eventName, String listener) {
        Object webKitManager = this.managers.get("webKitObjectManager");
        if(webKitManager == null) {
            return;
        }

        try {
            MethodInvoker.findMethod(webKitManager.getClass(), null, "removeEventListener", new Class[]{String.class, String.class, String.class}).invoke(webKitManager, target, eventName, listener);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The array is stored and handed out by reference, so a change made through either side shows
     * in this context.
     */
    public void setResizeRatios(float[] resizeRatios) {
        this.resizeRatios = resizeRatios;
    }

    /**
     * Removing webKitObjectManager turns the WebKit methods into no-ops that return false or
     * nothing.
     */
    public void unregisterManager(String name) {
        this.managers.remove(name);
    }
}
