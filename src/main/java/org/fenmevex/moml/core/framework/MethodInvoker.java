/*
 * Finds methods by reflection, walking up superclasses, and keeps two static caches. The cache
 * used by findMethod is keyed by name and parameter types, then by class; the cache used by
 * getCachedMethod and cacheMethod is keyed by class name, method name and parameter count. Misses
 * are stored as the method in waitMethod; findMethod turns that back into null, while
 * getCachedMethod returns it as is.
 */
package org.fenmevex.moml.core.framework;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.fenmevex.moml.framework.util.MOMLMisc;

public final class MethodInvoker {
	public static Object invoke(Object target, String name) {
		return invokeMethod(target, name, null, null);
	}
	
	/**
	 * Looks the method up by the exact declared parameter type given, not by the runtime type of
	 * param.
	 */
	public static Object invoke(Object target, String name, Class paramType, Object param) {
		return invokeMethod(target, name, new Class[]{paramType}, new Object[]{param});
	}
	
	private static Object invokeMethod(Object target, String name, Class[] paramTypes, Object[] args) {
		Method m;
		
		if (target != null) {
			Class targetClass;
			// A Class target is searched as that class and is still passed as the receiver, which
			// Method.invoke ignores for static methods.
			if (target instanceof Class) {
				targetClass = (Class)target;
			} else {
				targetClass = target.getClass();
			}
			if (targetClass != null) {
				if ((m = findMethod(targetClass, null, name, paramTypes)) != null) {
					try {
						// Failures are printed and fall through to null, so null also stands for
						// not found or failed.
						return m.invoke(target, args);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return null; 
	}
	
	private static Method						waitMethod; 
	private static HashMap						methodCache	= new HashMap();
	private static HashMap						classMethodCache = null;
	
	/**
	 * Looks up Object's no-argument wait() once and keeps it as the miss marker.
	 */
	public static Method getWaitMethod() {
		if (waitMethod == null) {
			try {
				waitMethod = Object.class.getDeclaredMethod("wait", (Class[])null); 	
			} catch (Exception e) {}
		}
		return waitMethod;
	}
	
	public static Method findMethod(Class clazz, Class baseClazz, String name, Class[] params) {
		if (classMethodCache == null) {
			classMethodCache = new HashMap();
		}
		
		// キャッシュはメソッド名とパラメタ数・型、次にクラスで引く。見つからなかった場合は waitMethod を記録する
		Method method = null;
		// Key is name plus parameter count and parameter types, then class.
		int len = (params == null) ? 0 : params.length;
		// For example, setText with one String parameter gives the appendStringNum result followed
		// by ",class java.lang.String".
		String key = MOMLMisc.appendStringNum(name, len);
		for (int i = 0; i < len; i++) {
			key = key + "," + params[i];
		}
		HashMap methodCache;
		methodCache = (HashMap)classMethodCache.get(key);
		if (methodCache != null) {
			method = (Method)methodCache.get(clazz);
		} else {
			methodCache = new HashMap();
			classMethodCache.put(key, methodCache);
		}
		
		if (method == null) {
			method = searchMethod(clazz, baseClazz, name, params);
			if (method == null) {
				method = waitMethod;
			}
			methodCache.put(clazz, method);
		}
		
		if (method == waitMethod) {
			return null;
		} else {
			return method;
		}
	}
	
	public static Method getCachedMethod(Class clazz, String classMethodName, int paramLength) {
		String key = MOMLMisc.appendString(clazz.getName(), classMethodName); 
		key = MOMLMisc.appendStringNum(key, paramLength);
		
		return (Method)methodCache.get(key);
	}
	
	public static void cacheMethod(Class clazz, String classMethodName, int paramLength, Method method) {
		String key = MOMLMisc.appendString(clazz.getName(), classMethodName); 
		key = MOMLMisc.appendStringNum(key, paramLength);
		
		// A null method is stored as Object.wait(), which getCachedMethod then returns for this
		// key.
		Method cachedMethod = getWaitMethod();
		if (method != null) {
			cachedMethod = method;
		}
		
		methodCache.put(key, cachedMethod);
	}

	/**
	 * 名前とパラメタの型から該当するメソッドを親クラスに遡りながら見つけ出す。
	 */
	private static Method searchMethod(Class clazz, Class baseClazz, String methodName, Class[] params) {
		Method method = null;
		
		if (clazz == null) {
			return null;
		}
		
		// Uses getDeclaredMethod at each level, so non-public methods are found too; Object is
		// searched only when clazz starts as Object.
		while (clazz != null) {
			method = null;
			try {
				method = clazz.getDeclaredMethod(methodName, params);	
			} catch (Exception e) {}
			
			if (method != null) {
				break;
			}
			
			// The search ends once baseClazz has been tried without a match.
			if (baseClazz != null && clazz == baseClazz) {
				method = null;
				break;
			}
			
			clazz = clazz.getSuperclass();
			if (clazz == Object.class) {
				clazz = null;
				break;
			}
		}
		
		return method;
	}
}
