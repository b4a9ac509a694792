/*
 * Turns a parsed markup element into a UI view object. createComponent picks the view class from
 * the element's name. A component registered with the context's component manager wins first, then
 * a class loaded by the context's UI manager, then a fixed chain of built-in names, many of which
 * are built by reflection through createByName from the pub.ui package. Each route hands the
 * context, the parent layout and this element to the new view, so the view can read this element's
 * attributes. elementNames is also used by StyleResolver to spread styles across all element
 * kinds.
 */
package org.fenmevex.moml.core.framework;

import android.app.Activity;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIAccelCoverFlow;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIGLControl;
import org.fenmevex.moml.framework.pub.ui.MOMLUILabel;
import org.fenmevex.moml.framework.pub.ui.MOMLUINavigationWindow;
import org.fenmevex.moml.framework.pub.ui.MOMLUIRadioButton;
import org.fenmevex.moml.framework.pub.ui.MOMLUIScrollView;
import org.fenmevex.moml.framework.pub.ui.MOMLUITabBar;
import org.fenmevex.moml.framework.pub.ui.MOMLUIUnknown;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWindow;

public class ComponentElement extends MOMLElement
{
    /**
     * Element names known to the style system: StyleResolver copies an "all" style, and resolves
     * an element-less parent, once per entry here. This list and the createComponent chain differ.
     * CAMERA, PAINT and MAPVIEW2 are built but not listed. LISTLAYOUT, SWITCH, VIEWITEMGROUP and
     * VIEWITEM are listed but, unless a custom route handles them, fall through to MOMLUIUnknown.
     */
    public static final String elementNames[] = {
            "CONTAINER",
            "WINDOW",
            "IMAGE",
            "BUTTON",
            "LIST",
            "LIST2",
            "GROUPLIST",
            "LISTLAYOUT",
            "LABEL",
            "EDIT",
            "CHECKBOX",
            "SWITCH",
            "RADIO",
            "TABBAR",
            "CALENDAR",
            "DATETIMEPICKER",
            "NAVIGATIONCONTAINER",
            "VIEWITEMGROUP",
            "VIEWITEM",
            "AR",
            "POPUP",
            "MAPVIEW",
            "SRCVIEWBUTTON",
            "PROGRESSBAR",
            "SLIDER",
            "GALLERY",
            "COVERFLOW",
            "ACCELCOVERFLOW",
            "WEBVIEW",
            "VIDEO",
            "FRAMEANIMATION",
            "FLIPIMAGE",
            "ACCELHOLEIN",
            "SPINNER",
            "RUBVIEW",
            "FILEVIEW",
            "SHAPEBUTTON",
            "SHAPELABEL",
            "SHAPEIMAGE",
            "BASE64IMAGE",
            "STYLEBUTTON",
    };

    /**
     * Looks up an attribute for this element, preferring its own value over theme data, and
     * returns null when neither supplies it.
     */
    private String getThemeAttr(MOMLUIFrameLayout parent, String attr)
    {
        String themeId;

        // The component's own attribute comes first
        String result = getAttrValue(attr);
        // An explicit attribute on the element wins even when its theme sets the same attribute.
        if (result != null)
        {
            return result;
        }

        // Get theme ID
        themeId = getAttrValue("themeId");

        // Theme data lives on the document container found from the parent; with no container the
        // result is null. themeId is null when the element has no themeId attribute, and it is
        // passed on unchanged.
        MOMLUIContainer root = AttributedFrameLayout.findDocumentContainer(parent);
        HashMap theme = null;
        if (root != null)
        {
            theme = root.getThemeItem(themeId, this.getName());
        }
        if (theme != null)
        {
            // A theme entry maps attribute names to values for this theme id and element name; an
            // entry lacking the attribute yields null.
            return (String) theme.get(attr);
        }

        return null;
    }

    // Creates a component class of the UI package by reflection
    private MOMLUIFrameLayout createByName(String frameworkName, MOMLContext context, MOMLUIFrameLayout parent)
    {
        MOMLUIFrameLayout elem = null;
        try
        {
            // The name is appended to a fixed package prefix, so "fileview.FileView" resolves to a
            // class in a subpackage of it. The class needs a public constructor taking exactly
            // (MOMLContext, MOMLUIFrameLayout, ComponentElement), or getConstructor throws.
            Class framework = Class.forName("org.fenmevex.moml.framework.pub.ui." + frameworkName);
            Class[] argsClass = new Class[] { MOMLContext.class, MOMLUIFrameLayout.class, ComponentElement.class };

            Constructor constructor = framework.getConstructor(argsClass);
            Object[] argsObj = new Object[] { context, parent, this };
            elem = (MOMLUIFrameLayout)constructor.newInstance(argsObj);
        }
        catch (Exception e)
        {
            // A missing class, a missing constructor or an exception from the constructor is
            // printed and becomes a null result, so callers of createComponent must expect null.
            e.printStackTrace();
        }

        return elem;
    }

    /**
     * Walks the activity's class chain upward and returns true only when
     * com.google.android.maps.MapActivity appears before android.app.Activity. The walk stops at
     * Activity, and running out of superclasses without either name also gives false.
     */
    private static boolean isMapActivity(Activity act)
    {
        Class currentClass = act.getClass();
        for (; currentClass != null; currentClass = currentClass.getSuperclass())
        {
            String clzName = currentClass.getName();
            if (clzName == null)
            {
                continue;
            }
            if (clzName.equals("android.app.Activity"))
            {
                break;
            }
            else if (clzName.equals("com.google.android.maps.MapActivity"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the view for this element or returns null; the first route below that yields a view
     * is the one used.
     */
    public final MOMLUIFrameLayout createComponent(MOMLContext context, MOMLUIFrameLayout parent)
    {
        MOMLUIFrameLayout elem = null;

        // A nameless element matches no route, so no view is created.
        if (this.getName() == null)
        {
            return null;
        }

        // Custom component registration
        String name = this.getName();
        // A registration that returns a view for a built-in name such as LABEL is used instead of
        // MOMLUILabel, because this check comes before the built-in chain.
        MOMLUIFrameLayout result = context.getComponentManager().createWindow(name, context, parent, this);
        if (result != null)
        {
            return result;
        }

        // A class supplied by the UI manager comes second and needs the same three-argument public
        // constructor that createByName requires.
        Class clazz = context.getUIManager().loadElementClass(name);
        if (clazz != null)
        {
            try
            {
                MOMLUIFrameLayout r;
                Class c = clazz;
                Constructor ct = c.getConstructor((Class<?>[])new Class<?>[] { MOMLContext.class, MOMLUIFrameLayout.class, ComponentElement.class });
                r = (MOMLUIFrameLayout)ct.newInstance(new Object[]{ context, parent, this });
                return r;
            }
            catch (Exception e)
            {
                // If such a class is found but cannot be built, the built-in chain is skipped
                // because it is the else branch of this if, and elem stays null.
                e.printStackTrace();
            }
        }

        // Create MUI component
        else if (this.getName().equals("CONTAINER"))
        {
            elem = new MOMLUIContainer(context, parent, this);
        }
        else if (this.getName().equals("WINDOW"))
        {
            // Example: a WINDOW with scroll="vertical", set on the element or in its theme,
            // becomes a MOMLUIScrollView; a missing value or "none" gives a plain MOMLUIWindow.
            String scrollValue = this.getThemeAttr(parent, "scroll");

            if (null != scrollValue && !scrollValue.equals("none"))
            {
                elem = new MOMLUIScrollView(context, parent, this);
            }
            else
            {
                elem = new MOMLUIWindow(context, parent, this);
            }
        }
        else if (this.getName().equals("NAVIGATIONCONTAINER"))
        {
            elem = new MOMLUINavigationWindow(context, parent, this);
        }
        else if (this.getName().equals("TABBAR"))
        {
            elem = new MOMLUITabBar(context, parent, this);
        }
        else if (this.getName().equals("AR"))
        {
            // Types built through createByName are looked up by name only at run time. If one is
            // absent or cannot be built, this element yields null.
            elem = createByName("MOMLUIAR", context, parent);
        }
        else if (this.getName().equals("IMAGE"))
        {
            elem = createByName("MOMLUIImage", context, parent);
        }
        else if (this.getName().equals("LABEL"))
        {
            elem = new MOMLUILabel(context, parent, this);
        }
        else if (this.getName().equals("EDIT"))
        {
            elem = createByName("MOMLUIEditText", context, parent);
        }
        else if (this.getName().equals("BUTTON"))
        {
            elem = createByName("MOMLUIButton", context, parent);
        }
        else if (this.getName().equals("POPUP"))
        {
           elem = createByName("MOMLUIPopup", context, parent);
        }
        else if (this.getName().equals("LIST"))
        {
            elem = createByName("MOMLUIList", context, parent);
        }
        else if (this.getName().equals("LIST2"))
        {
            elem = createByName("MOMLUIList2", context, parent);
        }
        else if (this.getName().equals("GROUPLIST"))
        {
            elem = createByName("MOMLUIGroupList", context, parent);
        }
        else if (this.getName().equals("CALENDAR"))
        {
            elem = createByName("MOMLUICalendar", context, parent);
        }
        else if (this.getName().equals("CHECKBOX"))
        {
            elem = createByName("MOMLUICheckbox", context, parent);
        }
        else if (this.getName().equals("RADIO"))
        {
            elem = new MOMLUIRadioButton(context, parent, this);
        }
        else if (this.getName().equals("DATETIMEPICKER"))
        {
            elem = createByName("MOMLUIDateTimePicker", context, parent);
        }
        else if (this.getName().equals("SRCVIEWBUTTON"))
        {
            elem = createByName("MOMLUISrcViewButton", context, parent);
        }
        else if (this.getName().equals("PROGRESSBAR"))
        {
            elem = createByName("MOMLUIProgressBar", context, parent);
        }
        else if (this.getName().equals("SLIDER"))
        {
            elem = createByName("MOMLUISeekBar", context, parent);
        }
        else if (this.getName().equals("GALLERY"))
        {
            elem = createByName("MOMLUIGallery", context, parent);
        }
        else if (this.getName().equals("COVERFLOW"))
        {
            elem = new MOMLUIGLControl(context, parent, this);
        }
        else if (this.getName().equals("ACCELCOVERFLOW"))
        {
            elem = new MOMLUIAccelCoverFlow(context, parent, this);
        }
        else if (this.getName().equals("CAMERA"))
        {
            elem = createByName("MOMLUICamera", context, parent);
        }
        else if (this.getName().equals("WEBVIEW"))
        {
            elem = createByName("MOMLUIWebView", context, parent);
        }
        else if (this.getName().equals("MAPVIEW"))
        {
            // The activity hosting this context's view decides the variant: a MapActivity subclass
            // gets MOMLUIMapView, and any other activity gets MOMLUIMapView2.
            Activity act = MOMLContextManager.getInstance().getActivity(context.getMomlView());
            if (isMapActivity(act))
            {
                elem = createByName("MOMLUIMapView", context, parent);
            }
            else
            {
                elem = createByName("MOMLUIMapView2", context, parent);
            }
        }
        else if (this.getName().equals("VIDEO"))
        {
            elem = createByName("MOMLUIVideo", context, parent);
        }
        else if (this.getName().equals("FRAMEANIMATION"))
        {
            elem = createByName("MOMLUIFrameAnimation", context, parent);
        }
        else if (this.getName().equals("FLIPIMAGE"))
        {
            elem = createByName("MOMLUIFlipImage", context, parent);
        }
        else if (this.getName().equals("ACCELHOLEIN"))
        {
            elem = createByName("MOMLUIAccelHoleIn", context, parent);
        }
        else if (this.getName().equals("SPINNER"))
        {
            elem = createByName("MOMLUISpinner", context, parent);
        }
        else if (this.getName().equals("CALENDAR"))
        {
            elem = createByName("MOMLUICalendar", context, parent);
        }
        else if (this.getName().equals("RUBVIEW"))
        {
            elem = createByName("MOMLUIRubView", context, parent);
        }
        else if (this.getName().equals("PAINT"))
        {
            elem = createByName("MOMLUIPaintView", context, parent);
        }
        else if (this.getName().equals("SHAPEBUTTON"))
        {
            elem = createByName("MOMLUIShapeButton", context, parent);
        }
        else if (this.getName().equals("SHAPELABEL"))
        {
            elem = createByName("MOMLUIShapeLabel", context, parent);
        }
        else if (this.getName().equals("SHAPEIMAGE"))
        {
            elem = createByName("MOMLUIShapeImage", context, parent);
        }
        else if (this.getName().equals("BASE64IMAGE"))
        {
            elem = createByName("MOMLUIBase64Image", context, parent);
        }
        else if (this.getName().equals("MAPVIEW2"))
        {
            elem = createByName("MOMLUIMapView2", context, parent);
        }
        else if (this.getName().equals("FILEVIEW"))
        {
            elem = createByName("fileview.FileView", context, parent);
        }
        else if (this.getName().equals("STYLEBUTTON"))
        {
            elem = createByName("MOMLUIEffectButton", context, parent);
        }
        else
        {
            // A non-null name that no branch matches still gets a MOMLUIUnknown. Only a null name
            // or a failed reflective build returns null.
            elem = new MOMLUIUnknown(context, parent, this);
        }

        return elem;
    }
}
