/*
 * Wraps an Android EditText as a MOML text-input control that is configured from layout
 * attributes. setMOMLAttribute reads each attribute, stores it back with setAttrValue and applies
 * it to the EditText, which is created lazily. getDefaultAttrValue supplies values for attributes
 * the layout leaves out. Gaining focus through setMomlFocused or showKeyboardFor records this
 * field as the UI manager's focused editor and passes it a scaled keyboard margin.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.EditTextEditorActionListener;
import org.fenmevex.moml.core.framework.EditTextFocusListener;
import org.fenmevex.moml.core.framework.EditTextTextWatcher;
import org.fenmevex.moml.core.framework.EditTextTouchListener;
import org.fenmevex.moml.core.framework.MOMLUIManager;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIEditText extends MOMLUILabel {

	/**
	 * Replaces the whole filter array, so the field holds at most this one length filter. For
	 * example, "20" installs LengthFilter(20), and an empty value installs an empty array, which
	 * lifts the limit.
	 */
	private void applyMaxLength(String maxLength) {
		setAttrValue("maxLength", maxLength);
		
		if(MOMLMisc.isNotEmpty(maxLength)) {
			getCtrlView().setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(MOMLMisc.parseIntLenient(maxLength))			    
			});
		} else {
			getCtrlView().setFilters(new InputFilter[] {});
		}
	}

    /**
     * Only registers the field and its keyboard margin with the UI manager; it neither requests
     * focus nor shows the soft input.
     */
    public static void showKeyboardFor(MOMLUIEditText edit){
        edit.registerEditor();
    }

	public MOMLUIEditText(MOMLContext momlContext, MOMLUIFrameLayout parentElem, ComponentElement uiElement) {
		super(momlContext, parentElem, uiElement);
	}

    // Registers this control as the UI manager's active editor and applies the keyboard margin
    private void registerEditor(){
        MOMLUIManager uiManager = getMomlContext().getUIManager();

        // Returns early when this control is already the focused editor, so repeated focus events
        // do not reset the margin.
        if(uiManager.getFocusedEditText() == getControl(this)) return;

        uiManager.setFocusedEditText((EditText) getControl(this));

        // The margin is scaled by the parent height ratio and then truncated: 40 with a ratio of
        // 1.5 gives 60, and 10.7 with a ratio of 1.0 gives 10.
        float keyboardMargin = MOMLMisc.parseFloatLenient(getAttrValue("keyboardMargin"));
        if(keyboardMargin != 0)
            keyboardMargin = keyboardMargin * getParentHeightRatio();

        int keyboardMarginInt = (int) keyboardMargin;
        uiManager.setKeyboardMargin(keyboardMarginInt);
    }

	public void setHint(String hintStr) {
        // A null hint keeps the current one; unlike setPlaceholder, this does not update the
        // stored placeholder attribute.
        if(hintStr == null) return;
		getCtrlView().setHint(hintStr);
	}
	
	@Override
	public EditText getCtrlView() {
		// On the first call the EditText is created with no filters and with touch, text and focus
		// listeners bound to this control, and it is added to the layout. Later calls reuse it.
		if(ctrlView == null) {
			ctrlView = new EditText(getWindowContext());
			getCtrlView().setFilters(new InputFilter[] {});
			ctrlView.setScrollContainer(false);
			ctrlView.setOnTouchListener(new EditTextTouchListener(this));
			getCtrlView().addTextChangedListener(new EditTextTextWatcher(this));
	        getCtrlView().setOnFocusChangeListener(new EditTextFocusListener(this));
	        
	        addView(ctrlView);
		}
		
		return (EditText) ctrlView;
	}
	
	/**
	 * Supplies defaults for the keys listed here; any other key falls through to the label's
	 * defaults.
	 */
	@Override
	protected final String getDefaultAttrValue(String key) {
		if(key.equals("placeholder")) {
			return "";
		}
		
		if(key.equals("language")) {
			return "";
		}
		
		if(key.equals("enable")) {
			return "true";
		}
		
		if(key.equals("textFormat")) {
			return "text";
		}
		
		if(key.equals("returnKeyType")) {
			return "unspecified";
		}
			
		if(key.equals("onReturnKey")) {
			return "";
		}
		
		if(key.equals("returnKeyText")) {
			return "";
		}
		
		if(key.equals("focused")) {
			return "false";
		}
		
		return super.getDefaultAttrValue(key);
	}
	
	/**
	 * Passes the language to the input method as the private option defaultInputmode=<lang>;. For
	 * "english" with textFormat "text", the input type is also changed. An empty language writes
	 * an empty mode and keeps the previously stored attribute.
	 */
	public void setLanguage(String lang) {
        if(MOMLMisc.isNotEmpty(lang)) {
            setAttrValue("language", lang);


            if(lang.equals("english")) {
                if(getAttrValue("textFormat").equals("text")) {
                    getCtrlView().setInputType(145);
                }
                getCtrlView().setPrivateImeOptions("defaultInputmode=english;");
            } else if (lang.equals("korean")){
                getCtrlView().setPrivateImeOptions("defaultInputmode=korean;");
            } else {
                getCtrlView().setPrivateImeOptions("defaultInputmode=" + lang + ";");
            }
        } else{
            getCtrlView().setPrivateImeOptions("defaultInputmode=;");
        }
	}
	
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
		// Values under the older attribute names are copied to the current names first, so the
		// reads below see them.
		copyDeprecatedAttr("inputOption", "returnKeyType");
		copyDeprecatedAttr("placeHolder", "placeholder");
		
		setPlaceholder(parseLayoutAttrScript("placeholder"));
        setPlaceholderColor(parseLayoutAttrScript("placeholderColor"));
		setLanguage(getAttrScriptResult("language"));
		setReturnKeyType(parseLayoutAttrScript("returnKeyType"));
		setOnReturnKey(parseLayoutAttrScript("onReturnKey"));
		applyEnable(getAttrScriptResult("enable"));
		applyMaxLength(getAttrScriptResult("maxLength"));
		// Focus runs after enable: a disabled field is not focusable, so requestFocus fails and no
		// keyboard appears.
		setMomlFocused(MOMLMisc.parseBoolean(parseLayoutAttrScript("focused"), false));
	}
	
	private void applyEnable(String enable) {
		setAttrValue("enable", enable);
		
		// Any value other than exactly "false" enables the field. All four flags move together, so
		// touch and focus follow the enabled state.
		boolean enableBoolean = !enable.equals("false");
		getCtrlView().setClickable(enableBoolean);
		getCtrlView().setEnabled(enableBoolean);
		getCtrlView().setFocusable(enableBoolean);
		getCtrlView().setFocusableInTouchMode(enableBoolean);
	}
	
	/**
	 * The listener is installed only for a non-empty value; an empty value does not remove a
	 * listener set earlier.
	 */
	public void setOnReturnKey(String resultTextView) {
		setAttrValue("onReturnKey", resultTextView);
		
		if(MOMLMisc.isNotEmpty(resultTextView)) {
			getCtrlView().setOnEditorActionListener(new EditTextEditorActionListener(this));
		}
	}
	
	public void setReturnKeyType(String inputType) {
		setAttrValue("returnKeyType", inputType);
		
		EditText inputText = (EditText)getCtrlView();
		
		// Any name not listed here leaves the current IME options unchanged.
		if(inputType.equals("done")) {
			inputText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} else if(inputType.equals("go")) {
			inputText.setImeOptions(EditorInfo.IME_ACTION_GO);
		} else if(inputType.equals("next")) {
			inputText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		} else if(inputType.equals("none")) {
			inputText.setImeOptions(EditorInfo.IME_ACTION_NONE);
		} else if(inputType.equals("search")) {
			inputText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		} else if(inputType.equals("send")) {
			inputText.setImeOptions(EditorInfo.IME_ACTION_SEND);
		} else if(inputType.equals("unspecified") || inputType.equals("default")) {
			inputText.setImeOptions(EditorInfo.IME_NULL);
		}
		
		// Toggles a focused, enabled field off and on so that the new action reaches the keyboard
		// already showing.
		if(inputText.isFocused() && inputText.isEnabled()) {
			inputText.setEnabled(false);
			inputText.setEnabled(true);
		}
	}
	
	public void setPlaceholder(String placeholder) {
		setAttrValue("placeholder", placeholder);
		getCtrlView().setHint(placeholder);
	}
	
	public void setPlaceholderColor(String placeholderColor) {
		// Invalid colours leave both the stored attribute and the hint colour unchanged.
		if(MOMLColor.isColor(placeholderColor)) {
			setAttrValue("placeholderColor", placeholderColor);
			getCtrlView().setHintTextColor(MOMLColor.parseColor(placeholderColor));
		}
	}
	
	public boolean getMomlFocused() {
		return getCtrlView().isFocused();
	}
	
	/**
	 * The editor is registered and the soft input requested only when requestFocus succeeds.
	 * Passing false clears focus only if the field holds it.
	 */
	public void setMomlFocused(boolean focused) {
		if(focused) {
		    if(getCtrlView().requestFocus()) {
		    	InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);


                registerEditor();
                imm.showSoftInput(getCtrlView(), InputMethodManager.SHOW_IMPLICIT);
		    }
		} else {
			if(getCtrlView().isFocused()) getCtrlView().clearFocus();
		}
	}
	
	public static View getControl(MOMLUIEditText obj) {
		return obj.ctrlView;
	}

	public static ObjectApiInfo objApiInfo;

	/**
	 * Built once and cached. "placeHolder" is registered as an alias of "placeholder", and
	 * "focused" maps to the MomlFocused accessors.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if(objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("EDIT", "1.1.6", "1.0.0", "", MOMLUIEditText.class.getSuperclass());
			objApiInfo.registerMethod("setHint", null, 1, "1.0.0", "1.0.0", "1.1.1");
			objApiInfo.registerProperty("placeHolder", "placeholder", "1.1.1", "1.1.1", "1.1.2");
			objApiInfo.registerProperty("placeholder", null, "1.1.2", "1.1.2", "");
			objApiInfo.registerProperty("placeholderColor", null, "1.1.6", "1.1.6", "");
			objApiInfo.registerProperty("onReturnKey", null, "1.1.4", "1.1.4", "");
			objApiInfo.registerProperty("returnKeyType", null, "1.1.4", "1.1.4", "");
			objApiInfo.registerProperty("focused", "MomlFocused", "1.1.4", "1.1.4", "");			
		}
		
		return objApiInfo;
	}
}
