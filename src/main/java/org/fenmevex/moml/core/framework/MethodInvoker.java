package org.fenmevex.moml.core.framework;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.fenmevex.moml.framework.util.MOMLMisc;

public final class MethodInvoker {
	public static Object invoke(Object obj, String name) {
		return invokeMethod(obj, name, null, null);
	}
	
	public static Object invoke(Object obj, String name, Class clazz, Object param) {
		return invokeMethod(obj, name, new Class[]{clazz}, new Object[]{param});
	}
	
	/**
	 * A Class object is searched as itself, so static methods can be called. Failures are printed
	 * and give null.
	 */
	private static Object invokeMethod(Object obj, String name, Class[] clazz, Object[] args) {
		Method m;
		
		if (obj != null) {
			Class clazz2;
			if (obj instanceof Class) {
				clazz2 = (Class)obj;
			} else {
				clazz2 = obj.getClass();
			}
			if (clazz2 != null) {
				if ((m = findMethod(clazz2, null, name, clazz)) != null) {
					try {
						return m.invoke(obj, args);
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
	
	public static Method getWaitMethod() {
		if (waitMethod == null) {
			try {
				// Object.wait() is cached as a sentinel meaning "looked up, not found", so misses
				// are cached too.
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
				// Misses are recorded only if getWaitMethod has already run; otherwise null is
				// stored and the search repeats.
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
		
		// A null method is cached as the wait sentinel.
		Method method2 = getWaitMethod();
		if (method != null) {
			method2 = method;
		}
		
		methodCache.put(key, method2);
	}

	/**
	 * 名前とパラメタの型から該当するメソッドを親クラスに遡りながら見つけ出す。
	 */
	private static Method searchMethod(Class clazz, Class baseClazz, String methodName, Class[] params) {
		Method method = null;
		
		if (clazz == null) {
			return null;
		}
		
		while (clazz != null) {
			method = null;
			try {
				method = clazz.getDeclaredMethod(methodName, params);	
			} catch (Exception e) {}
			
			if (method != null) {
				break;
			}
			
			// The search stops after baseClazz without finding a method. Methods declared only on
			// Object are never found.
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
