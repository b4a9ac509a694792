/*
 * Resolves a script event to a Java method on a component or one of its base objects, and calls
 * it. findComponentMethod returns the object that owns the match together with its Method, and
 * invokeMethod takes that pair, casts the arguments and invokes it. Both return null when nothing
 * is found.
 */
package org.fenmevex.moml.framework.pub.util;

import java.lang.reflect.Method;

import org.fenmevex.moml.core.framework.CustomUIComponent;
import org.fenmevex.moml.core.framework.MOMLErrorInfo;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.MOMLBaseObjectComponent;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponent;

public class ComponentReflect
{
	static public Object[] findComponentMethod(MOMLComponent component, String event, Object[] parameters)
	{
		ObjectApiInfo oapi = component.getObjectApiInfo();
		int method_params = parameters.length;
		if (oapi != null)
		{
			try {
				String methodname = oapi.getInternalFuncName(event, method_params);
				component.getClass();
				Class<? extends MOMLComponent> clazz = component.getClass();
				// The search stops after this class: CustomUIComponent for UI components,
				// MOMLBaseObjectComponent otherwise.
				@SuppressWarnings("unchecked")
				Class<? extends MOMLComponent> stopclazz = MOMLBaseObjectComponent.class;
				if (component instanceof MOMLUIComponent) {
					@SuppressWarnings("unchecked")
					Class<? extends MOMLComponent> x = (Class<? extends MOMLComponent>) CustomUIComponent.class; 
					stopclazz = x;
				}
				// walk up the base components until the stop class has been searched
				while (clazz != null) {
					clazz.getMethods();
					Method[] reflect_methods = clazz.getDeclaredMethods();
					int len_methods = reflect_methods.length;
					for (int i = 0; i < len_methods; i++) {
						if (!reflect_methods[i].getName().equals(methodname)) {
							continue;
						}
						// A method that isVariableMethod accepts matches on its name alone,
						// without the parameter-count check.
						if (MOMLContext.isVariableMethod(reflect_methods[i])) {
							// Returns the component at the level where the method was declared, so
							// the later invoke targets that base object rather than the original
							// component.
							return new Object[]{component, reflect_methods[i]};
						}
						Class<?>[] method_class = reflect_methods[i].getParameterTypes();
						if (method_class.length != method_params) {
							continue;
						}
						return new Object[]{component, reflect_methods[i]};
					}
					if (clazz == stopclazz) {
						clazz = null;
					} else {
						// Moves to the base object, so the next pass searches the base object's
						// own class.
						component = (MOMLComponent) component.getBase();
						clazz = component.getClass();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	static public Object invokeMethod(Object component, String event, Object[] parameters, Method reflect_method)
	{
		Object value = null;
		if (reflect_method != null) {
			try {
				// Arguments are converted to the method's declared parameter types before the
				// call.
				Object[] castedParams = MOMLContext.castParametersToProperTypes(reflect_method, parameters);
				try {
					value = reflect_method.invoke(component, castedParams);
					return value;
				} catch (Exception e) {
					String msg = "object: component interface." + event
							+ "(" + castedParams.length + " parameters)\nerror: " + e.getLocalizedMessage();
					MOMLErrorInfo error = new MOMLErrorInfo("script.exceptionInFunction", msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Stays null when no method was given or the invocation failed.
		return value;
	}
	static public boolean reflectFunction() {
		return false;
    }
}
