package org.fenmevex.moml.framework.pub.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.MomlUtils;
import org.fenmevex.moml.core.framework.SpinnerAdapter;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Spinner class provides a quick way to select one value from a set.
 * 
 */
public class MOMLUISpinner extends AttributedFrameLayout implements AdapterView.OnItemSelectedListener {
	
	public static ObjectApiInfo objApiInfo;

	private int textColorValue;
	private float fontSizeValue;

	private ArrayList values = new ArrayList(); 
	private ArrayList texts = new ArrayList(); 
	private ArrayAdapter adapter; 
	
	public MOMLUISpinner(MOMLContext momlContext, MOMLUIFrameLayout parent, ComponentElement uiElement) {
		super(momlContext, parent, uiElement);
	}

	public static int getSpinnerTextColor(MOMLUISpinner spinner) {
		return spinner.textColorValue;
	}

	/**
	 * The index attribute is stored even when out of range. Text and value follow only for a valid
	 * index. The flags let setText and setValue keep the attribute they were given.
	 */
	private void selectIndex(int index, boolean updateText, boolean updateValue) {
		
		int aPreIndex = getIndex();
		setAttrValue("index", String.valueOf(index));
		getCtrlView().setSelection(index);
		
		// values and texts are filled in lockstep, so an index valid for texts is also valid for
		// values.
		if(index >= 0 && index < texts.size()) {
			if(updateText) {
				setAttrValue("text", (String)texts.get(index));
			}
			if(updateValue) {
				setAttrValue("value", (String)values.get(index));
			}
		}
		// The index attribute is written before setSelection. A selection callback for the same
		// position therefore sees no change and does not fire onChange again.
		if (aPreIndex != index) {
			this.fireEvent("onChange");	
		}
	}

	public static float getSpinnerFontSize(MOMLUISpinner spinner) {
		return spinner.fontSizeValue;
	}


	/**
	 * Returns APIINFO object of SPINNER object.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		// Built once and shared by all spinners, because the field is static.
		if(objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("SPINNER", "1.1.2", "1.0.6", "", MOMLUISpinner.class.getSuperclass());

			objApiInfo.registerProperty("text", null, "1.1.2", "1.0.6", "");
			objApiInfo.registerProperty("index", null, "1.1.2", "1.1.2", "");
			objApiInfo.registerProperty("value", null, "1.1.2", "1.1.2", "");
			objApiInfo.registerProperty("style", null, "1.1.2", "1.0.6", "");
			objApiInfo.registerProperty("title", null, "1.1.2", "1.0.6", "");
		}
		return objApiInfo;
	}


	/**
	 * Returns Spinner object.
	 * Spinner is the tag used for object in MOML.
	 */
	@Override
	public Spinner getCtrlView() {
		// The Spinner is created lazily and attached as a full-size child on first access.
		if(ctrlView == null) {
			ctrlView = new Spinner(getWindowContext());
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			ctrlView.setLayoutParams(lp);
			this.addView(ctrlView);
		}
		return (Spinner)ctrlView;
	}


	/**
	 * Returns default values.
	 * "" is returned for title, -1 for index, #000000 for textColor and 14 for fontSize.
	 * 
	 * @param name name of attribute.
	 */
	@Override
	final protected String getDefaultAttrValue(String name) {
		if(name.equals("title")) {
			return "";
		} else if(name.equals("index")) {
			return "-1";
		} else if(name.equals("textColor")) {
			return "#000000";
		} else if(name.equals("fontSize")) {
			return "14";
		}
		return null;
	}
	

	/**
	 * Returns the spinner view as the image view of the object.
	 * 
	 */
	@Override
	public View getImgView() {
		return this.getCtrlView();
	}
	

	/**
	 * Returns index selected. 
	 */
	public int getIndex() {
		return MOMLMisc.parseIntLenient(getAttrValue("index"));
	}

	/**
	 * Returns detail content that is set.
	 */
	public String getText() {

		int index = getIndex();
		
		if(index >= 0 && index < texts.size()) {
			return (String)texts.get(index);
		} else {
			return null;
		}
	}

	/**
	 * Returns value selected.
	 */
	public String getValue() {

		int index = getIndex();

		if(index >= 0 && index < values.size()) {
			return (String)values.get(index);
		} else {
			return null;
		}
	}
	

	/**
	 * Initializes all attribute
	 */
	@Override
	final public void onInitialUpdate() {
		super.onInitialUpdate();
	}
	
	/**
	 * Gets an item selected
	 * 
	 */
	@Override
	public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
		// A user selection goes through setIndex, so text, value and onChange all follow it.
		setIndex(position);
	}
	
	/**
	 * Not used
	 * 
	 */
	@Override
	public void onNothingSelected(AdapterView adapterView) {
	}
	
	/**
	 * Not used. Only reports that this function is deprecated.
	 * 
	 */
	@Deprecated
	public void saveFuncName(CallContext callContext, String funcName) {
		getMomlContext().setError("deprecated", null, "\"SPINNER.saveFuncName(1)\" is deprecated, use \"onChanged(2)\".");
	}
	
	
	/**
	 * Binds data of dataSource. 
	 * 
	 * @param dataSourceId dataSource user want to bind.
	 * 
	 */
	@Override
	public void setDataSource(CallContext callContext, String dataSourceId) {
		super.setDataSource(callContext, dataSourceId);
		XpathManager xpathManger = new XpathManager();

		// Both lists are cleared before the null check, so binding no data source leaves no
		// choices.
		texts.clear();
		values.clear();
		
		if(this.dataSourceId != null) {
			
			int nodeSize = DataSourceManager.getDataSourceNodeSize(getMomlContext().getId(), this.dataSourceId);
			String valPathValue = getAttrValue("valuePath");		
			String textPathValue = getAttrValue("textPath");
			
			for(int index = 0; index < nodeSize; index++) {
				String val = "";
				String text = "";
				
				xpathManger.xpathSaveDataSource(getMomlContext().getId(), this.dataSourceId, index);
				
				if(MOMLMisc.isNotEmpty(valPathValue)) { 
					val = xpathManger.xpathEvaluate(getMomlContext().getId(), valPathValue);
				}
				
				if(MOMLMisc.isNotEmpty(textPathValue)) {
					text = xpathManger.xpathEvaluate(getMomlContext().getId(), textPathValue);
				}
				
				// When only one path is given, the other side copies it. For example, with only
				// valuePath set, each text equals its value.
				if (MOMLMisc.isNotEmpty(valPathValue) && !MOMLMisc.isNotEmpty(textPathValue)){
					text=val;
				}
				if (MOMLMisc.isNotEmpty(textPathValue) && !MOMLMisc.isNotEmpty(valPathValue)){
					val=text;
				}
				
				// Null results become "" so the lists never hold null; setText and setValue call
				// equals on their entries.
				val   = ( val == null) ? ""  : val;
				text  = (text == null) ? ""  : text;
				
				values.add(val);
				texts.add(text);
			}

			adapter = new SpinnerAdapter(this, getWindowContext(), texts);
			
			String style = this.getAttrValue("style");
			if (style != null && style.equals("comboBox") ) 
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			else 
				adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
			
			getCtrlView().setAdapter(adapter);
			getCtrlView().setOnItemSelectedListener(this);

			int aSelectedIndex = MOMLMisc.parseIntLenient(getAttrValue("index"));
			
			// The selection is applied only when the stored index is below the number of entries.
			if (aSelectedIndex < values.size())
				getCtrlView().setSelection(aSelectedIndex);
			
		}
	}
	
	
	/**
	 * Sets the size of the text
	 * 
	 * @param fontSize font size value.
	 * 
	 */
	public void setFontSize(String fontSize) {
		float fontSizeF = MomlUtils.parseLength(fontSize, this);
		// parseLength returns -1 for an unusable size; then neither the attribute nor the font
		// size changes.
		if(fontSizeF != -1) {
			setAttrValue("fontSize", fontSize);
			fontSizeValue = fontSizeF;
			
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Sets index, Detail content and value will be changed proportional to this value if available.
	 * @param index index value
	 */
	public void setIndex(int index) {
		selectIndex(index, true, true);
	}
		
	/**
	 * Binds attribute to Object.
	 */
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();

		copyDeprecatedAttr("selected", "index");
		copyDeprecatedAttr("prompt", "title");
		copyDeprecatedAttr("dataValue", "valuePath");
		copyDeprecatedAttr("fontColor", "textColor");

		parseLayoutAttrScript("style");
				
		setTitle	(parseLayoutAttrScript("title"));

		setFontSize	(parseLayoutAttrScript("fontSize"));
		setTextColor(parseLayoutAttrScript("textColor"));

		// The data source is bound before index, text and value are applied, because those look up
		// entries in the lists.
		String dataSource = getAttrValue("dataSource");

		CallContext callContext = new CallContext(this);
		setDataSource(callContext, dataSource);

		setIndex(MOMLMisc.parseIntLenient(parseLayoutAttrScript("index")));
		
		String preSetText = parseLayoutAttrScript("text");
		if (MOMLMisc.isNotEmpty(preSetText)) 
			this.setText(preSetText);
		
		// Value is applied last, so a matching value overrides the selection made from index or
		// text.
		String preSetValue = parseLayoutAttrScript("value");
		if (MOMLMisc.isNotEmpty(preSetValue)) 
			this.setValue(preSetValue);
		
	}

	/**
	 * Sets a detail content. If detail content exists in Spinner, indexs of corresponding value will be set on value and index.
	 * 
	 * @param text detail content
	 */
	public void setText(final String text) {
		setAttrValue("text", text);

		if( texts == null || texts.size() == 0) { 
			return;
		}
	
		int aCount = texts.size();
		
		for ( int i = 0 ; i < aCount; i++) {
			String aText = (String)texts.get(i);

			if (aText.equals(text)) { 
				// updateText is false so the text attribute keeps the caller's string.
				selectIndex(i, false, true);
				return;
			}
		}
		
		// When no text matches, the string is also tried against the values. If neither matches,
		// only the text attribute changes.
		aCount = values.size();
		
		for ( int i = 0 ; i < aCount; i++) {
			String aValue = (String)values.get(i);

			if (aValue.equals(text)) { 
				selectIndex(i, false, true);
				return;
			}
		}		
		
		
	}
	

	/**
	 * Sets a text color. If colorValue is not correct , task will not excuted.
	 * 
	 * @param colorValue number of color in #. 
	 * 
	 */
	public void setTextColor(final String colorValue) {
		if( MOMLColor.isColor(colorValue) == false) {
			return;
		}

		textColorValue = MOMLColor.parseColor(colorValue);
		setAttrValue("fontColor", colorValue);
		
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sets a title, which is shown as the prompt of the spinner.
	 * 
	 * @param aTitle value of title
	 */
	public void setTitle(final String aTitle) {
		setAttrValue("title", aTitle);
		getCtrlView().setPrompt(aTitle);
	}
	
	/**
	 * Sets a value. If value is set correctly, value, text and index will be changed.
	 * @param aValue value to select
	 */
	public void setValue(final String aValue) {
		setAttrValue("value", aValue);

		if( values == null || values.size() == 0) { 
			return;
		}
	
		int aCount = values.size();
		
		for ( int i = 0 ; i < aCount; i++) {
			String aSource = (String)values.get(i);

			if (aSource.equals(aValue)) { 
				// updateValue is false so the value attribute keeps the caller's string.
				selectIndex(i, true, false);
				return;
			}
		}
	}

}
