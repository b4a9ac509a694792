/*
 * Routes calls arriving from native code to Java objects and reports their failures to the error
 * manager. callObjectFunctionForJni marks an AttributedFrameLayout target for the call.
 * dispatchFunctionCall then tries, in order, a reflective callObjectFunction, a component's
 * callFunction, a method resolved through ObjectApiInfo, and finally getAttrValue or setAttrValue
 * via invokeAttrAccessor. Each route fills a result array of FrameworkConstants.RESULT_SIZE slots
 * through setRetValue. Call failures are reported through the context registered under getId in
 * MOMLContextManager, so this context must be put there before a call fails.
 */
package org.fenmevex.moml.framework.pub.core;

import android.content.Context;
import android.provider.Settings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.FrameworkConstants;
import org.fenmevex.moml.core.framework.MOMLUIManager;
import org.fenmevex.moml.core.framework.MOMLViewController;
import org.fenmevex.moml.core.framework.MethodInvoker;
import org.fenmevex.moml.core.framework.MOMLContextBase;
import org.fenmevex.moml.core.framework.MomlUtils;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.MOMLErrorInfo;
import org.fenmevex.moml.framework.pub.object.MOMLObjectComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponentWindow;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLContext extends MOMLContextBase {
	/**
	 * Simple class name appended to a package prefix in checkDevice; checkDevice returns 2 when
	 * that class can't be loaded.
	 */
	private static String baseClassName = "MOMLContextBase";
	/**
	 * Android context kept for the resource lookups in getResourceString.
	 */
	private Context context = null;
	
	public MOMLContext(Context context, MOMLViewController viewController) {
		super(context, viewController);
		this.context = context;
	}
	
	/**
	 * Calls the target's callFunction(String, Object[]) by reflection, letting
	 * componentCastParametersToProperTypes shape the arguments for functionName, and returns its
	 * result. Returns null when no such method exists or the call throws; a throw is reported as
	 * script.exceptionInFunction rather than rethrown.
	 */
	private Object invokeCallFunction(Object object, String functionName, Object[] params) {
		Class<?> declaredClass = object.getClass();
		
		Method method = null;
		
		try {
			Class<?>[] types = new Class[]{String.class, Object[].class};
			method = MethodInvoker.findMethod(declaredClass, null, "callFunction", types);
			
			if (method != null) {								
				Object[] newParams = componentCastParametersToProperTypes(method, params, functionName);
				
				Object result = method.invoke(object, newParams);
				
				return result;
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			
			// An InvocationTargetException wraps what callFunction threw, so the message is taken
			// from that cause, falling back to the cause's toString when it has no message.
			Throwable cause = e.getTargetException();
			String errMsg = e.getMessage();
			
			if (cause != null) {
				errMsg = cause.getMessage();
				if (errMsg == null) {
					errMsg = cause.toString();
				}
			}
			
			String class_name = "object: " + getViewClass(object) + "." + functionName + "(" + params.length + " parameters)\nerror: " + errMsg;						
			MOMLErrorInfo errorInfo = new MOMLErrorInfo("script.exceptionInFunction", class_name);
			
			MOMLContextManager.getInstance().getMomlContext(this.getId()).getErrorManager().reportError(errorInfo);			
		} catch (Exception e) {
			e.printStackTrace();
			
			String class_name = "object: " + getViewClass(object) + "." + functionName + "(" + params.length + " parameters)\nerror: " + e.getMessage();						
			MOMLErrorInfo errorInfo = new MOMLErrorInfo("script.exceptionInFunction", class_name);
			
			MOMLContextManager.getInstance().getMomlContext(this.getId()).getErrorManager().reportError(errorInfo);
		}
		
		return null;
	}
	
	/**
	 * Gives a readable name for error messages: the object's own name for a BaseObject, the UI
	 * element name followed by the full id in parentheses for a frame layout, and the Java class
	 * name otherwise.
	 */
	private static String getViewClass(Object object) {
		if (object instanceof BaseObject) {
			return ((BaseObject) object).getName();
		} else if (object instanceof MOMLUIFrameLayout) {
			MOMLUIFrameLayout frameLayout = (MOMLUIFrameLayout) object;						
			String class_name = frameLayout.uiElement.getName() + "(" + frameLayout.getFullId() + ")";
			return class_name;						
		}
		
		return object.getClass().getName();
	}
	
	/**
	 * Fallback used when no method was resolved. A name starting with set, with one argument and
	 * no declared results, maps to setAttrValue(attrName, value); a call with no arguments and no
	 * results maps to getAttrValue(functionName). Returns true only if one of these was found and
	 * invoked without throwing, with the outcome stored in ret by setRetValue.
	 */
	private boolean invokeAttrAccessor(Object object, String functionName, Object[] result, Object[] params, Object[] ret) {
		Class<?> declaredClass = object.getClass();
		
		Method method = null;
		try {
			Class<?>[] types;
			String funcName;
			
			if (functionName.startsWith("set") && params.length == 1 && result.length == 0) {
				types = new Class[]{String.class, String.class};
				funcName = "setAttrValue";
				method = MethodInvoker.findMethod(declaredClass, null, funcName, types);
			} else if (params.length == 0 && result.length == 0) {
				types = new Class[]{String.class};
				funcName = "getAttrValue";
				method = MethodInvoker.findMethod(declaredClass, null, funcName, types);
			}
		} catch (Exception e) {
			
		}
		
		// A lookup failure above is ignored and leaves method null, so this returns false and the
		// caller reports methodNotFound.
		if (method != null) {
			try {
				if (functionName.startsWith("set")) {
					// Drops the set prefix and lowercases the next letter, so setTextColor becomes
					// textColor. A bare set has no fourth character, so substring throws and the
					// error is reported below.
					String attrName = functionName.substring(3, 4).toLowerCase(Locale.US) + functionName.substring(4, functionName.length());
					// The value is converted to String to match the setAttrValue(String, String)
					// signature.
					Object value = castParameter(String.class, params[0]);
					Object[] newParams = new Object[]{attrName, value};
					Object object_result = method.invoke(object, newParams);
					setRetValue(ret, object_result, result);
				} else {
					Object[] newParams = new Object[]{functionName};
					Object object_result = method.invoke(object, newParams);
					setRetValue(ret, object_result, result);
				}
												
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				
				String class_name = "object: " + getViewClass(object) + "." + functionName + "(" + params.length + " parameters)\nerror: " + e.getLocalizedMessage();						
				MOMLErrorInfo errorInfo = new MOMLErrorInfo("script.exceptionInFunction", class_name);
				
				MOMLContextManager.getInstance().getMomlContext(this.getId()).getErrorManager().reportError(errorInfo);
			}			
		}
		
		return false;
	}
	
	/**
	 * Tries each call route in order and returns the result array. A callObjectFunction(String,
	 * Return, Object[]) on the target gets the first chance, and its Boolean return says whether
	 * it handled the name. Otherwise components whose ObjectApiInfo maps the name and argument
	 * count go through callFunction, and everything else goes through findMethod and
	 * invokeResolvedMethod. Exceptions are printed and leave ret as it stands.
	 */
	private Object[] dispatchFunctionCall(CallContext context, Object object, String functionName, Object[] result, Object[] params) {
		// Slot 0 starts at 0; setRetValue fills the array from the call's result.
		Object[] ret = new Object[FrameworkConstants.RESULT_SIZE];				
		ret[0] = 0;
			
		try {
			boolean called = false;
			Class<?> declaredClass = object.getClass();
			
			Method method = null;
			// call object function
			Class<?>[] types = new Class[]{String.class, FunctionHandler.Return.class, Object[].class};
			method = MethodInvoker.findMethod(declaredClass, null, "callObjectFunction", types);
			
			if (method != null) {
				FunctionHandler.Return fRet = new FunctionHandler.Return();
				
				Object ret_value = method.invoke(object, functionName, fRet, params);
				
				// A false return means the object did not handle this name, so the auto routes
				// below still run.
				called = ((Boolean) ret_value).booleanValue();
				setRetValue(ret, fRet.value, result);
			}
			
			// call auto function
			if (called == false) {
				if ((object instanceof MOMLUIComponentWindow || object instanceof MOMLObjectComponent) && 
					getComponentObjectApiInfo(object).getInternalFuncName(functionName, params.length) != null) {
					Object object_result = invokeCallFunction(object, functionName, params);
					setRetValue(ret, object_result, result);
				} else {
					ObjectApiInfo objectApiInfo = getObjectApiInfo(object);
					Method m = findMethod(object, functionName, objectApiInfo, params.length);
					
					// Replaces ret with the array built by invokeResolvedMethod, including when m
					// is null.
					ret = invokeResolvedMethod(context, object, functionName, result, params, m);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Invokes an already resolved method, or falls back to attribute access when method is null,
	 * and reports script.methodNotFound if neither works. A method whose first parameter type is
	 * CallContext receives the call context prepended to the script arguments before casting.
	 */
	private Object[] invokeResolvedMethod(CallContext context, Object object, String functionName, Object[] result, Object[] params, Method method) {
		Object[] ret = new Object[FrameworkConstants.RESULT_SIZE];				
		ret[0] = 0;
		
		try {
			if (method != null) {
				// For example, a script call with two arguments to a method declared (CallContext,
				// String, int) becomes three arguments, with the context first.
				params = castParametersToProperTypes(method, (method.getParameterTypes().length > 0 && method.getParameterTypes()[0] == CallContext.class ? getParametersWithCallContext(this, context, params) : params));
				Object object_result = null;
				
				try {
					object_result = method.invoke(object, params);
				} catch (Exception e) {
					// The error detail uses the first non-empty of the localized message, the
					// plain message, and the cause's text.
					String msgError = e.getLocalizedMessage();
					
					if (!MOMLMisc.isNotEmpty(msgError)) {
						msgError = e.getMessage();
					}
					
					if (!MOMLMisc.isNotEmpty(msgError)) {
						msgError = e.getCause().toString();
					}
					
					// The detail is prefixed with the call context's source info so the error can
					// be traced to its script.
					String class_name = context.getSrcFileInfo() + ": " + getViewClass(object) + "." + functionName + "(" + params.length + " parameters)\nerror: " + msgError;						
					MOMLErrorInfo errorInfo = new MOMLErrorInfo("script.exceptionInFunction", class_name);
					
					MOMLContextManager.getInstance().getMomlContext(this.getId()).getErrorManager().reportError(errorInfo);
				}
				
				// Also runs after a failed invoke, with object_result still null.
				setRetValue(ret, object_result, result);
			} else if (invokeAttrAccessor(object, functionName, result, params, ret) == false) {
				String class_name = context.getSrcFileInfo() + ": " + getViewClass(object) + "." + functionName + "(" + params.length + " parameters)";						
				MOMLErrorInfo errorInfo = new MOMLErrorInfo("script.methodNotFound", class_name);
				
				MOMLContextManager.getInstance().getMomlContext(this.getId()).getErrorManager().reportError(errorInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * For an AttributedFrameLayout target, sets bit 1 of the function call type for the duration
	 * of the call and then restores the previous value. For example, a prior type of 2 becomes 3
	 * during the call and 2 afterwards. dispatchFunctionCall catches its own exceptions, so the
	 * restore step is reached after a failed call too.
	 */
	public Object[] callObjectFunctionForJni(CallContext context, Object object, String functionName, Object[] result, Object[] params) {
		int oldFunctionCallType = 0;
		AttributedFrameLayout attributedFrameLayout = null;
		
		if (object instanceof AttributedFrameLayout) {
			attributedFrameLayout = (AttributedFrameLayout) object;
		}
		
		if (attributedFrameLayout != null) {
			oldFunctionCallType = attributedFrameLayout.getFunctionCallType();
			
			attributedFrameLayout.setFunctionCallType(oldFunctionCallType | 1);
		}
		
		Object[] ret = dispatchFunctionCall(context, object, functionName, result, params);
		
		if (attributedFrameLayout != null) {
			attributedFrameLayout.setFunctionCallType(oldFunctionCallType);
		}
		
		return ret;
	}

	/**
	 * Reports an error built from an id and two message parts and returns the error manager's
	 * result code.
	 */
	public int nativeShowErrorMessage(String id, String msg1, String msg2) {
		return getErrorManager().reportError(new MOMLErrorInfo(id, msg1, msg2));
	}

	/**
	 * Forwards to the error manager and returns its result code.
	 */
	public int setDeprecatedError(String uri, String deprecatedMessage) {
		return getErrorManager().reportDeprecatedError(uri, deprecatedMessage);
	}
	
	/**
	 * Returns 2 if the class named by the package prefix plus baseClassName can't be loaded.
	 * Otherwise returns 1 if the device's Settings.Secure.ANDROID_ID equals one of the listed
	 * entries, and 0 for any other id, including a null or empty one.
	 */
	public static int checkDevice(Context android_context) {
		String device_str[] = {"fed2dcc4fdf466a8", "afd406d9742c1fbe", "1990a8ef706531b0", "1b54b21b017f1e01",
							   "3b4b4bc755ad10c1", "270947fe55b7b358", "7edb4fc98099eb8e", "57bb359f871f13f",
							   "8b1aec2738ef861e", "9774d56d682e549c", "9a807bd67f3f7d21", "c3d884c38321c993",
							   "d4fea2ea7f1d3fed", "68bcc49fdfbd1987", "53cda7e00074feb6", "b6fad4c9483ae3db",
							   "fe95374d9585f9da", "20677bb89f60f843", "818c123d0338e4ca", "2905dc61dc8fa538",
							   "ec3ec3c978d641ad", "6964c92ca13f7b93", "65a7c4d9aad03e5a"
							   };
		// Bounds the loop below and equals the count of entries in device_str.
		int device_str_num = 23;
		
		Class<?> clsBase = null;
		try {
			// Any lookup failure is swallowed and leaves clsBase null, which yields 2.
			clsBase = Class.forName("org.fenmevex.moml.framework.core." + baseClassName);
		} catch (Exception e) {
		}
		
		if (clsBase == null) {
			return 2;
		} else {
			String android_id = Settings.Secure.getString(android_context.getContentResolver(), Settings.Secure.ANDROID_ID);
			
			if (MOMLMisc.isNotEmpty(android_id)) {
				for (int i = 0; i < device_str_num; i++) {
					if (android_id.equals(device_str[i])) {
						return 1;
					}
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Looks up a string resource by name in the app's own package. For an unknown name
	 * getIdentifier gives 0, getString then throws, and defValue is returned.
	 */
	public String getResourceString(String name, String defValue) {
		try {
			int id = context.getResources().getIdentifier(name, "string", context.getPackageName());		
			return context.getResources().getString(id);
		} catch (Exception e) {
			return defValue;
		}
	}
	
	public static Method findMethod(Object target, String funcName, ObjectApiInfo objectApiInfo, int paramNumber) {
		return MOMLContextBase.findMethod(target, funcName, objectApiInfo, paramNumber);
	}
	
	/**
	 * Returns a new array one longer than params, with callContext at index 0 and the script
	 * arguments shifted right, so [a, b] becomes [callContext, a, b].
	 */
	public static Object[] getParametersWithCallContext(MOMLContext context, CallContext callContext, Object[] params) {
		int len = params.length;
		Object[] newParams = new Object[len + 1];
		newParams[0] = callContext;
		for (int i = 1; i < len + 1; i++) {
			newParams[i] = params[i - 1];
		}
		return newParams;
	}

	public static Object[] castParametersToProperTypes(Method method, Object[] params) {
		return MOMLContextBase.castParametersToProperTypes(method, params);
	}
	
	/**
	 * Ids starting with root are looked up among the root views of this context's UI manager; any
	 * other id is searched relative to callContext. Returns null when the lookup throws, including
	 * for a null mId.
	 */
	public MOMLUIFrameLayout findByMOMLViewForJni(CallContext callContext, String mId) {
		try {
			if (mId.startsWith("root")) {
				return getUIManager().findRootUIView(mId);
			}
			
			return MOMLUIManager.findViewInContext(callContext, mId, false);
		} catch (Exception e) {
			e.printStackTrace();
			return null;			
		}
	}

	public String getPermissionStatus(String permission) {
		return getPermissionManager().checkPermission(permission);
	}
	
	public boolean requestPermission(String permission, String requestId) {
		return getPermissionManager().requestPermission(permission, requestId);
	}
	
	public boolean requestPermissions(String[] permission, String requestId) {
		return getPermissionManager().requestPermissions(permission, requestId);
	}

	/**
	 * Prefixes the detail with the source info of the script call currently being evaluated, if
	 * there is one.
	 */
	public void setError(String ns, String col, String detail) {
		CallContext currContext = ScriptEvaluator.getCurrentCallContext();		
		setError(ns, col, detail, (currContext != null ? currContext.getSrcFileInfo() : null));
	}
	
	/**
	 * A srcFileInfo X with detail Y gives X: Y; a null or empty srcFileInfo leaves detail
	 * unchanged.
	 */
	public void setError(String ns, String col, String detail, String srcFileInfo) {
		if (MOMLMisc.isNotEmpty(srcFileInfo)) {
			detail = srcFileInfo + ": " + detail;
		}
		
		MOMLErrorInfo errorInfo = new MOMLErrorInfo(ns, col, detail);
		
		getErrorManager().reportError(errorInfo);
	}

	@Override
	public MomlUtils getActionHistoryManager() {
		return super.getActionHistoryManager();
	}
	
	/**
	 * Exposes the base class's resource file manager under this name.
	 */
	public ResourceManager getResourceManager() {
		return getResFileManager();
	}
	
	@Override
	public MOMLUIManager getUIManager() {
		return super.getUIManager();
	}

}
