package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Iterator;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.object.MOMLObjectComponent;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponent;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponentWindow;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Component 객체를 만드는 Factory 클래스<br>
 * 각 Component 객체를 등록하여 해당 Component 객체만 요구되어
 * ComponentFactory에서 만들수 있도록 한다. 등록된 각 Component 객체에 대한 정보를 담은 ComponentEntry 객체 클래스를 이용한다.
 *
 */
public final class ComponentFactory {
	// ===========================================================
	// Fields
	// ===========================================================

	/** MOMLContext 객체 */
	private MOMLContext context;

	/** UI Component 객체 정보를 담고 있는 ComponentEntry 객체 배열 */
	private ArrayList uiEntries;

	/** Object Component 객체 정보를 담고 있는 ComponentEntry 객체 배열 */
	private ArrayList objectEntries;

	// ===========================================================
	// Constructors
	// ===========================================================

	/** ComponentFactory 생성자 */
	public ComponentFactory(MOMLContext context) {
		this.context = context;
		uiEntries = new ArrayList();
		objectEntries = new ArrayList();
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/** 호출된 이름에 해당하는 UI Component Entry 객체 반환 */
	private ComponentEntry findUiEntry(String name) {
		return findEntry(uiEntries, name);
	}

	/** 호출된 이름에 해당하는 Component Entry 객체 반환 */
	private static ComponentEntry findEntry(ArrayList entrys, String name) {
		for(Iterator iter = entrys.iterator(); iter.hasNext(); ) {
			ComponentEntry entry = (ComponentEntry) iter.next();
			if(MOMLMisc.equalsOrBothEmpty(entry.name, name)) {
				return entry;
			}
		}
		return null;
	}

	/** 호출된 이름에 해당하는 Object Component Entry 객체 반환 */
	private ComponentEntry findObjectEntry(String name) {
		return findEntry(objectEntries, name);
	}

	/** 등록된 각 MOMLContext에 해당 이름의 Object Component 객체를 생성하여 추가 */
	private static void addObjectToContexts(String name) {
		// A null name adds nothing, though registerObject still stores the entry.
		if(name == null)
			return;

		ArrayList contextList = MOMLContextManager.getInstance().getMomlContextList();
		MOMLContext context = null;
		for(Iterator iter = contextList.iterator(); iter.hasNext(); ) {
			context = (MOMLContext) iter.next();
			MOMLObjectComponent component = new MOMLObjectComponent(context, name);
			context.getObjectManager().addObject(name, component);
		}
	}

	/** MOMLObject 객체를 상속받는 Object Component 객체 생성 */
	public final MOMLComponent createComponent(String name, MOMLComponent baseComp, MOMLObject object) {
		Class clazz = null;
		Object data = null;
		MOMLComponent component = null;

		String parentName = null;
		MOMLComponent parentComp = null;
		try {
			// "baseObject" is not looked up in the registry; the caller's base component is used
			// and initialised directly with no parent.
			if(name.equals("baseObject")) {
				component = baseComp;
			} else {
				// An unregistered name yields null instead of an exception, so callers must check
				// the result.
				ComponentEntry entry = findObjectEntry(name);
					if(entry == null) {
						return null;
					}
				clazz = Class.forName(entry.className);
				data = entry.data;
				if(clazz != null) {
					component = (MOMLComponent) clazz.newInstance();

					if(entry.parentName != null) {
						parentName = entry.parentName;
						// Parent chains are built recursively, each ancestor as a new instance. A
						// cycle in parentName entries would recurse without end.
						parentComp = createComponent(parentName, baseComp, object);
					}
					// A missing or failed parent falls back to the caller's base component, so
					// initBase always gets a non-null parent here.
					if(parentComp == null)
						parentComp = baseComp;
				} else {
					return null;
				}
			}
			// Reflection failures are only printed. If newInstance fails, component stays null and
			// this call is skipped by the exception, so null is returned.
			component.initBase(context.getMomlView().getContext(), parentComp, data, object);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return component;
	}

	/** MOMLUIObject 객체를 상속받는 UI Component 객체 생성 */
	public final MOMLUIComponent createUiComponent(String name, MOMLUIComponent baseComp, MOMLUIObject uiObject) {
		Class clazz = null;
		Object data = null;
		MOMLUIComponent component = null;

		try {
			MOMLUIComponent parentComp = null;

			// "WINDOW" maps to the caller's base component, mirroring "baseObject" in
			// createComponent.
			if(name.equals("WINDOW")) {
				component = baseComp;
			} else {
				ComponentEntry entry = findUiEntry(name);
				if(entry == null)
					return null;
				clazz = Class.forName(entry.className);
				data = entry.data;
				if(clazz != null) {
					component = (MOMLUIComponent) clazz.newInstance();

					if(entry.parentName != null) {
						// Same recursive parent resolution as createComponent; the whole chain
						// shares one baseComp and uiObject.
						parentComp = createUiComponent(entry.parentName, baseComp, uiObject);
					}

					if(parentComp == null)
						parentComp = baseComp;
				} else {
					return null;
				}
			}
			component.initBase(context.getMomlView().getContext(), parentComp, data, uiObject);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return component;
	}

	/** Window Component 객체를 생성 */
	public final MOMLUIFrameLayout createWindow(String name, MOMLContext momlContext, MOMLUIFrameLayout parent, MOMLElement element) {
		// The entry is only checked for existence; its class name and data are not used to build
		// the window.
		ComponentEntry entry = findUiEntry(name);
		if(entry == null) {
			return null;
		}
		MOMLUIComponentWindow window = new MOMLUIComponentWindow(momlContext, parent, (ComponentElement)element);
		return window;
	}

	/** UI Component 객체 정보를 UI Entry 객체 배열에 등록 */
	public final boolean registerUi(String className, String name, String parentName, Object data) {
		boolean result = true;
		// Registering an existing name overwrites that entry in place, so names stay unique and
		// list order is kept.
		ComponentEntry entry = findUiEntry(name);

		if(entry == null) {
			entry = new ComponentEntry();
			uiEntries.add(entry);
		}

		entry.name = name;
		entry.parentName = parentName;
		entry.className = className;
		entry.data = data;
		return result;
	}

	/** 등록된 각 UI Component 객체 명을 문자형 배열로 반환 */
	public final String[] getUiEntryNames() {
		// Names come back in registration order; re-registering a name does not move it.
		int length = uiEntries.size();
		String[] result = new String[length];
		for(int i=0; i < length; i++) {
			result[i] = ((ComponentEntry)uiEntries.get(i)).name;
		}
		return result;
	}

	/**
	 * Object Component 객체 정보를 Object Entry 객체 배열에 등록
	 * 등록 후 Object Component 객체를 생성한다.
	 **/
	public final boolean registerObject(String className, String name, String parentName, Object data) {
		boolean result = true;
		ComponentEntry entry = findObjectEntry(name);

		if(entry == null) {
			entry = new ComponentEntry();
			objectEntries.add(entry);
		}

		entry.name = name;
		entry.parentName = parentName;
		entry.className = className;
		entry.data = data;

		// 등록한 Object Component를 각 컨텍스트에 생성
		addObjectToContexts(name);

		return result;
	}
}
