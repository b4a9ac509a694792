/*
 * Implements a MOML label control that wraps one FontFitTextView and maps string attributes onto
 * it: font size, text colour, shadow, style, alignment, multi-line mode, ellipsis, text, line
 * spacing and text format. setMOMLAttribute takes each attribute that needs updating, resolves it
 * through parseLayoutAttrScript and passes it to its setter. Most setters store the value with
 * setAttrValue, change the view, then pass the line count from before the change to
 * fractionalOffset, which invalidates the MOML layout when the control auto-sizes or its line
 * count changes. The static ObjectApiInfo and the default-value map are built on first use and
 * shared by every instance. The text view is created on demand by getCtrlView and also serves as
 * the image view, so background images are drawn behind the text.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.FontFitTextView;
import org.fenmevex.moml.core.framework.MomlUtils;
import org.fenmevex.moml.core.framework.TextStyler;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUILabel extends AttributedFrameLayout {

	/**
	 * Optional font-fit processor; while it is null, the size setters and onRatioChanged leave
	 * font fitting alone.
	 */
	private FontFitViewProcessor fontFit;

	/**
	 * Handles font face, text colour and pressed text colour for this label, so those setters
	 * delegate to it.
	 */
	private TextStyler styleHelper = new TextStyler(this);
	
	/**
	 * Built once by getObjectApiInfo and shared by all labels.
	 */
	public static ObjectApiInfo objApiInfo;
	/**
	 * Raw map from attribute name to default string, filled on the first getDefaultAttrValue call.
	 */
	private static HashMap defaultAttrValues = null;

	/**
	 * Set by setFontStyle and read only by setText, so an underline takes effect with the next
	 * text assignment.
	 */
	private boolean underlined;
	
	public MOMLUILabel(MOMLContext momlContext, MOMLUIFrameLayout parentFrame, ComponentElement e) {
		super(momlContext, parentFrame, e);

		// Creates and attaches the text view before any attribute setter runs, since every setter
		// works on it.
		getCtrlView();
	} 

	public static ObjectApiInfo getObjectApiInfo() {
		if(objApiInfo == null) {
			// A non-null second argument pairs a deprecated name with the name that replaces it,
			// matching the pairs that copyDeprecatedAttr handles in setMOMLAttribute.
			objApiInfo = ObjectApiInfo.createObjectApiInfo("LABEL", "1.1.4", "1.0.0", "", MOMLUILabel.class.getSuperclass());
			objApiInfo.registerProperty("textFormat", null, "1.1.2", "1.1.0", "1.1.0");
			objApiInfo.registerProperty("fontShadow", "textShadow", "1.1.0", "1.1.0", "1.1.4");
			objApiInfo.registerProperty("textShadow", null, "1.1.4", "1.1.4", "");
			objApiInfo.registerProperty("fontSize", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("fontColor", "textColor", "1.0.0", "1.0.0", "1.1.4");
			objApiInfo.registerProperty("textColor", null, "1.1.4", "1.1.4", "");
			objApiInfo.registerProperty("pressedTextColor", null, "1.1.4", "1.1.4", "");
			objApiInfo.registerProperty("fontFace", null, "1.1.2", "1.1.2", "");
			objApiInfo.registerProperty("textAlign", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("fontStyle", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("text", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("multiLine", null, "1.1.0", "1.1.0", "");
			objApiInfo.registerProperty("minFontSize", null, "1.1.0", "1.1.0", "");
			objApiInfo.registerProperty("ellipsis", null, "1.1.0", "1.1.0", "");
			objApiInfo.registerProperty("lineSpace", null, "1.1.0", "1.1.0", "");
		}
		return objApiInfo;
	}

	// Re-layouts when height is auto-sized or the line count changed under an auto layout.
	private void fractionalOffset(int oldLineCnt) {
		// When bit 1 of the auto-size mode is set, every change invalidates the layout, whatever
		// the line count.
		if((getAutoSizeMode() & 1) == 1) {
			invalidateMomlLayout();
		} else {
			// An old count of 0 skips the check, and so do layouts whose layoutValue lacks "auto";
			// for example, 2 lines before and 3 after invalidates the layout and reloads images.
			if(oldLineCnt > 0 && this.resetImages()) {
				int newLineCnt = this.getCtrlView().getLineCount();
				if(oldLineCnt != newLineCnt) {
					invalidateMomlLayout();
					requestImageLoading();
				}
			} 
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();

		// Deprecated names are copied first, so a value given as fontColor or fontShadow goes
		// through the textColor and textShadow branches below.
		copyDeprecatedAttr("fontColor", "textColor");
		copyDeprecatedAttr("fontShadow", "textShadow");

		if(isUpdateNeedAttr("defaultImg")) {
			// A default image clears the view's background colour to transparent, but only before
			// the initial update.
			if(MOMLMisc.isNotEmpty(getAttrValue("defaultImg")) && !this.isInitialUpdated) {
				this.getImgView().setBackgroundColor(0);
			}
		}

		// Order matters: font size comes first because setTextShadow derives its blur from the
		// text size, and fontStyle runs before text so the underline flag is ready when setText
		// builds the span.
		if(this.isUpdateNeedAttr("fontSize")) {
			setFontSize(this.parseLayoutAttrScript("fontSize"));
		}

		if(this.isUpdateNeedAttr("textFormat")) {
			setTextFormat(this.parseLayoutAttrScript("textFormat"));
		}

		if (this.isUpdateNeedAttr("textColor")) {
			setTextColor(this.parseLayoutAttrScript("textColor"));
		}

		if (this.isUpdateNeedAttr("pressedTextColor")) {
			setPressedTextColor(this.parseLayoutAttrScript("pressedTextColor"));
		}

		if(this.isUpdateNeedAttr("textShadow")) {
			setTextShadow(this.parseLayoutAttrScript("textShadow"));
		}

		if(this.isUpdateNeedAttr("fontStyle")) {
			setFontStyle(this.parseLayoutAttrScript("fontStyle"));
		}

		// Runs after fontStyle, because setFontStyle resets the typeface to the default family.
		if(this.isUpdateNeedAttr("fontFace")) {
			setFontFace(this.parseLayoutAttrScript("fontFace"));
		}

		if(this.isUpdateNeedAttr("minFontSize")) {
			setMinFontSize(this.parseLayoutAttrScript("minFontSize"));
		}

		if(this.isUpdateNeedAttr("textAlign")) {
			setTextAlign(this.parseLayoutAttrScript("textAlign"));
		}

		if(this.isUpdateNeedAttr("multiLine")) {
			setMultiLine(this.parseLayoutAttrScript("multiLine"));
		}

		if(this.isUpdateNeedAttr("ellipsis")) {
			setEllipsis(this.parseLayoutAttrScript("ellipsis"));
		}

		// Text comes after multiLine and ellipsis, and lineSpace comes after text, because
		// setLineSpace reads the stored multiLine and text values.
		if(this.isUpdateNeedAttr("text")) {
			setText(this.parseLayoutAttrScript("text"));
		}

		if(this.isUpdateNeedAttr("lineSpace")) {
			setLineSpace(this.parseLayoutAttrScript("lineSpace"));
		}
		// The touch listener goes on the text view only while bit 4 of the function call type is
		// clear.
		if((getFunctionCallType() & 4) == 0) {
			setTouchListener(getCtrlView());
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected String getDefaultAttrValue(String attrName) {
		// Defaults are MOML strings that go through the same setters as declared values.
		if(defaultAttrValues == null) {
			defaultAttrValues = new HashMap();
			defaultAttrValues.put("fontSize", "14");
			defaultAttrValues.put("textFormat", "none");
			defaultAttrValues.put("textColor", "#000000");
			defaultAttrValues.put("pressedTextColor", "auto");
			defaultAttrValues.put("textShadow", "");
			defaultAttrValues.put("fontStyle", "");
			defaultAttrValues.put("fontFace", "");
			defaultAttrValues.put("text", "");
			defaultAttrValues.put("textAlign", "left|top");
			defaultAttrValues.put("multiLine", "auto");
			defaultAttrValues.put("minFontSize", "14px");
			defaultAttrValues.put("ellipsis", "end");
			defaultAttrValues.put("lineSpace", "0");
		}
		String attrValue = (String)defaultAttrValues.get(attrName);
		if(attrValue != null) {
			return attrValue;
		}
		// Names this class does not define fall back to the superclass defaults.
		return super.getDefaultAttrValue(attrName);
	}

	@Override
	protected String addTextAlignDefault(String textAlign) {
		// "center" passes unchanged; otherwise a missing horizontal part gets "|left" and a
		// missing vertical part gets "|top", so "right" becomes "right|top" and "vCenter" becomes
		// "vCenter|left".
		if(MOMLMisc.isOptionTrue(textAlign, "center")) {
			return textAlign;
		}

		if(!MOMLMisc.isOptionTrue(textAlign, "hCenter") && !MOMLMisc.isOptionTrue(textAlign, "left") && !MOMLMisc.isOptionTrue(textAlign, "right")) {
			textAlign += "|left";
		}
		if(!MOMLMisc.isOptionTrue(textAlign, "vCenter") && !MOMLMisc.isOptionTrue(textAlign, "top") && !MOMLMisc.isOptionTrue(textAlign, "bottom")) {
			textAlign += "|top";
		}
		return textAlign;
	}
	
	@Override
	public TextView getCtrlView() {
		// Created only once; it fills the label, and font padding is turned off so that text sizes
		// map onto the control's box without extra padding.
		if(ctrlView == null) {
			ctrlView = new FontFitTextView(this, getWindowContext());

			ctrlView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			this.getCtrlView().setIncludeFontPadding(false);

			addView(ctrlView);
		}
		return (TextView)ctrlView;
	}

	@Override
	public View getImgView() {
		// Images and background colours meant for the label land on the text view.
		return getCtrlView();
	}
	
	/**
	 * Tries each trimmed entry from splitTrimmed in order. Entries ending in .ttf or .otf, in any
	 * case, are resolved against the element's relative path and then to a resource path, while
	 * other entries go to the font manager as given. The first typeface that is non-null and not
	 * the current one is applied; if no entry qualifies, the typeface stays as it was.
	 */
	public static void setFontFace1(AttributedFrameLayout uiControl, TextView textView, String fontFaceAttrs) {
		if(MOMLMisc.isNotEmpty(fontFaceAttrs)) {
			Typeface textTypeface = textView.getTypeface();
			// Keeps the current style so bold or italic survives the face change.
			int textStyle = (textTypeface != null) ? textTypeface.getStyle() : Typeface.NORMAL;
			String[] fontFaces = MOMLMisc.splitTrimmed(fontFaceAttrs);
			for(int i = 0; i < fontFaces.length; i++) {
				String fontfile = fontFaces[i];
				String suffix = fontfile.toLowerCase(Locale.US);
				if(suffix.endsWith(".ttf") || suffix.endsWith(".otf")) {
	    			String absPath = MOMLMisc.resolveUrl(uiControl.uiElement.getRelativePath(), fontfile);
					fontfile = uiControl.getMomlContext().getResFileManager().calculateResPath(absPath);
				}

				Typeface tf = uiControl.getMomlContext().getFontManager().getTypeface(fontfile, textStyle);
				// A reference comparison, so if the manager returns the typeface already in use,
				// the loop moves on to the next entry.
				if(tf != null && tf != textTypeface) {
 					textView.setTypeface(tf);
 					break;
				}
			}
		}
	}

	// Only on API 15 and 16, for non-password text that is not an EditText.
	public final boolean exportDrawingToFile() {
		if(Build.VERSION.SDK_INT != 15 && Build.VERSION.SDK_INT != 16) {
			return false;
		}
		if((getCtrlView().getInputType() & EditorInfo.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
			return false;
		}
		if (getCtrlView() instanceof EditText) {
			return false;
		}
		return true;
	}
	
	public void setEllipsis(String ellipsis) {
		if(ellipsis == null) {
			return;
		}
		// Unrecognised values leave ellipsizing unchanged, but the line-count check still runs.
		int oldLineCnt = getCtrlView().getLineCount();
				
		if(ellipsis.equals("end")) {
			getCtrlView().setEllipsize(TextUtils.TruncateAt.END);
		} else if(ellipsis.equals("marquee")) {
			getCtrlView().setEllipsize(TextUtils.TruncateAt.MARQUEE);
		} else if(ellipsis.equals("middle")) {
			getCtrlView().setEllipsize(TextUtils.TruncateAt.MIDDLE);
		} else if(ellipsis.equals("start")) {
			getCtrlView().setEllipsize(TextUtils.TruncateAt.START);
		} else if(ellipsis.equals("none")) {
			getCtrlView().setEllipsize(null);
		}
		fractionalOffset(oldLineCnt);
	}

	public void setFontFace(String fontFace) {
		// A null font face is ignored; any other value, including an empty one, goes to the style
		// helper.
		if(fontFace == null) {
			return;
		}
		styleHelper.setFont(fontFace);
	}
	
	public void setFontFit(FontFitViewProcessor fitView) {
		this.fontFit = fitView;
	}

	public FontFitViewProcessor getFontFit() {
		return fontFit;
	}
	
	@Override
	public void onRatioChanged() {
		super.onRatioChanged();

		if(getFontFit() != null) {
			// Both sizes are parsed again from the stored attribute strings, with this control
			// passed to parseLength, once the ratio has changed.
			float fontSize = MomlUtils.parseLength(getAttrValue("fontSize"), this);
			
			// A size that is not positive leaves the maximum untouched, while the minimum is
			// always reset.
			if(fontSize > 0) {
				getFontFit().setMaxTextSize(fontSize);
			}
			getFontFit().setMinTextSize(MomlUtils.parseLength(getAttrValue("minFontSize"), this));
			// A positive fixed size is restored only when font fit will not resize and the sizes
			// differ by at least 1 px.
			if(!getFontFit().checkResizeTextIsNeeded(getAutoSizeMode()) && fontSize > 0 && Math.abs(getCtrlView().getTextSize() - fontSize) >= 1) {
				getCtrlView().setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			}
		}
	}
	
	public void setFontSize(String fontSizeAttr) {
		// A parse result of -1 leaves both the stored attribute and the view's size unchanged, but
		// fractionalOffset still runs.
		float fontSize = MomlUtils.parseLength(fontSizeAttr, this);
		
		int oldLineCnt = getCtrlView().getLineCount();
		
		if(fontSize != -1) {
			this.setAttrValue("fontSize", fontSizeAttr);
			getCtrlView().setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

			// keep the font fit maximum in sync with the new font size
			if(getFontFit() != null) {
				getFontFit().setMaxTextSize(fontSize);
			}
		}
		fractionalOffset(oldLineCnt);
	}

	public void setFontStyle(String fontStyle) {
		if(fontStyle == null) {
			return;
		}
		this.setAttrValue("fontStyle", fontStyle);

		// The underline flag is cleared on every call, and the value is split on "|" with unknown
		// tokens ignored, so "bold|italic" yields BOLD plus ITALIC and "underline" only sets the
		// flag.
		this.underlined = false;
		int style = Typeface.NORMAL;
		String[] styles = fontStyle.split("\\|");
		for(int i = 0; i < styles.length; i++) {
			if(styles[i].equals("bold")) {
				style |= Typeface.BOLD;
			} else if(styles[i].equals("italic")) {
				style |= Typeface.ITALIC;
			} else if(styles[i].equals("underline")) {
				this.underlined = true;
			}
		}
		// Passing a null typeface with a style uses the default family, which drops any font face
		// set earlier.
		getCtrlView().setTypeface(null, style);
	}

	public void setLineSpace(String lineSpace){
		// Multi-line is decided as in updateLayoutAttr: an exact "true" or "false", otherwise a
		// newline in the text, otherwise ctrlLayoutValues[3] greater than three times the font
		// size, so with a font size of 14 a value above 42 makes it multi-line.
		boolean isMultiLine = false;
		String mutiLineAttr = this.getAttrValue("multiLine");
		String text = "";
		if(mutiLineAttr.equals("true")) {
			isMultiLine = true;
		} else if(mutiLineAttr.equals("false")) {
			isMultiLine = false;
		} else {
			text = this.getAttrValue("text");
			if(text != null && text.indexOf("\n") >= 0) {
				isMultiLine = true;
			} else {
				float fontSize = MomlUtils.parseLength(this.getAttrValue("fontSize"), this);
				if(ctrlLayoutValues[3] > fontSize * 3) { 
					isMultiLine = true;
				}
			}
		}

		getCtrlView().getInputType();
		// Spacing applies only to multi-line labels with a non-empty value; it is truncated to
		// whole pixels and stored in that form, and the 1.0 multiplier leaves the font's own line
		// height unchanged.
		if(!lineSpace.equals("") && isMultiLine) {
			int oldLineCnt = getCtrlView().getLineCount();

			int lineSpacing = (int)MomlUtils.parseLength(lineSpace, this);
			setAttrValue("lineSpace", String.valueOf(lineSpacing));
			getCtrlView().setLineSpacing(lineSpacing, 1.0f);
			fractionalOffset(oldLineCnt);
		}
	}

	@Override
	public void onInitialUpdate() {
		super.onInitialUpdate();

		// Applies the line mode once the initial update has finished, because setText only does
		// this once isInitialUpdated is true.
		updateLayoutAttr();
	}

	private void updateLayoutAttr() {	
        int inputType = getCtrlView().getInputType();
		
		boolean isMultiLine = false;
		String mutiLineAttr = this.getAttrValue("multiLine");
		String text = "";
		if(mutiLineAttr.equals("true")) {
			isMultiLine = true;
		} else if(mutiLineAttr.equals("false")) {
			isMultiLine = false;
		} else {
			text = this.getAttrValue("text");
			if(text != null && text.indexOf("\n") >= 0) {
				isMultiLine = true;
			} else {
				float fontSize = MomlUtils.parseLength(this.getAttrValue("fontSize"), this);
				if(ctrlLayoutValues[3] > fontSize * 3) { 
					isMultiLine = true;
				}
			}
		}
		// Single-line labels are fixed at one line, while multi-line labels have no line limit.
		if(!isMultiLine) {
	        getCtrlView().setLines(1);			
		} else {
			getCtrlView().setMaxLines(Integer.MAX_VALUE);
		}

		int gravity = getCtrlView().getGravity();
        boolean horizontallyScrolling = false;
		// The gravity is masked to its horizontal bits, so a single line scrolls horizontally
		// unless it is centred or right-aligned; multi-line labels never do.
		if(!isMultiLine) {
			gravity &= Gravity.HORIZONTAL_GRAVITY_MASK;
			horizontallyScrolling = (gravity != Gravity.CENTER_HORIZONTAL) && (gravity != Gravity.RIGHT);
        }
		getCtrlView().setHorizontallyScrolling(horizontallyScrolling);

        // The multi-line flag is only switched for text-class input types, so number and phone
        // formats keep their type.
        if((inputType & EditorInfo.TYPE_MASK_CLASS) == EditorInfo.TYPE_CLASS_TEXT) {
        	if(isMultiLine && ((inputType & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) == 0)) {
				getCtrlView().setInputType(inputType |= EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
        	} else if(!isMultiLine && ((inputType & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) != 0)) {
				getCtrlView().setInputType(inputType &= ~EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);        		
        	}
        }
	}

	public void setMinFontSize(String minFontSize) {
		int oldLineCnt = getCtrlView().getLineCount();
		
		// The raw string is stored without a validity check, while the font-fit minimum gets the
		// parsed length truncated to an int.
		this.setAttrValue("minFontSize", minFontSize);

		getCtrlView();
		if(getFontFit() != null) {
			float fontSize = MomlUtils.parseLength(minFontSize, this);
			getFontFit().setMinTextSize((int) fontSize);
		} 
		fractionalOffset(oldLineCnt);
	}

	public void setMultiLine(String multiLineAttr) {
		int oldLineCnt = getCtrlView().getLineCount();
		
		// Normalised before storing, because updateLayoutAttr and setLineSpace match only the
		// exact strings "true" and "false"; any other value falls back to the automatic rules.
		multiLineAttr = MOMLMisc.normalizeBoolean(multiLineAttr);
		this.setAttrValue("multiLine", multiLineAttr);

		updateLayoutAttr();		
		
		fractionalOffset(oldLineCnt);
	}
	
	private boolean resetImages() {
		// A plain substring test on the layout value.
		return this.layoutValue.contains("auto");
	}

	public void setPressedTextColor(String pressedTextColor) {
		styleHelper.setPressedTextColor(pressedTextColor);
	}

	@Deprecated
	public void setSingleLine(String isSingleLine) {
		if(isSingleLine == null) {
			return;
		}
		
		int oldLineCnt = getCtrlView().getLineCount();
		
		// Reports the deprecation on every call; parseBoolean treats any value other than "true",
		// in any case, as false.
		getMomlContext().setError("deprecated", null, "\"" + this.uiElement.getName() + ".singleLine\" is deprecated, use \"multiLine\".");
		try
		{
			getCtrlView().setSingleLine(Boolean.parseBoolean(isSingleLine));
		}
		catch(Exception e)
		{
			// Any exception from the view is caught, so the line-count check below still runs.
			e.getMessage();
		}
		fractionalOffset(oldLineCnt);
	}

	public void setText(String text) {
		if(text == null) {
			return;
		}
		// Stored before the suffix is appended, so the attribute keeps the text as it was given.
		this.setAttrValue("text", text);
		
		int oldLineCnt = getCtrlView().getLineCount();

		// append a zero width no-break space
		if(text.length() > 0 && this.exportDrawingToFile()) {
			text += "\ufeff";
		}
		if(this.underlined) {
			SpannableString spanText = new SpannableString(text);
			// The span covers the whole string, including any appended character.
			spanText.setSpan(new UnderlineSpan(), 0, text.length(), 0);
			getCtrlView().setText(spanText);
		} else {
			getCtrlView().setText(text);
		}

		// Before the initial update, line-mode layout is left to onInitialUpdate.
		if(isInitialUpdated) {
			updateLayoutAttr();
			fractionalOffset(oldLineCnt);
		}
	}

	public void setTextAlign(String textAlign) {
		// The attribute is stored only when setViewAlign reports that it applied the alignment.
		if(setViewAlign(textAlign, getCtrlView())) {
			this.setAttrValue("textAlign", textAlign);
		}
	}

	public void setTextColor(String textColor) {
		styleHelper.setTextColor(textColor);
	}

	public void setTextFormat(String textFormat) {
		this.setAttrValue("textFormat", textFormat);

		// A previous password format's masking is removed; password formats set it again below.
		if(this.getCtrlView().getTransformationMethod() instanceof PasswordTransformationMethod) {
			this.getCtrlView().setTransformationMethod(null);
		}

		// Only the first matching option is applied; "none" removes the key listener without
		// touching the input type, and an unmatched format leaves the input type as it was.
		if(MOMLMisc.isOptionTrue(textFormat, "number")) {
			this.getCtrlView().setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if(MOMLMisc.isOptionTrue(textFormat, "password") || MOMLMisc.isOptionTrue(textFormat, "textPassword")) {
			this.getCtrlView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			this.getCtrlView().setTransformationMethod(new PasswordTransformationMethod());
		} else if(MOMLMisc.isOptionTrue(textFormat, "numberPassword")) {
			this.getCtrlView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			this.getCtrlView().setTransformationMethod(new PasswordTransformationMethod());
		} else if(MOMLMisc.isOptionTrue(textFormat, "phone")) {
			this.getCtrlView().setInputType(InputType.TYPE_CLASS_PHONE);
		} else if(MOMLMisc.isOptionTrue(textFormat, "email")) {
			this.getCtrlView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else if(MOMLMisc.isOptionTrue(textFormat, "url")) {
			this.getCtrlView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		} else if(MOMLMisc.isOptionTrue(textFormat, "phone")) {
			this.getCtrlView().setInputType(InputType.TYPE_CLASS_PHONE);
		} else if(MOMLMisc.isOptionTrue(textFormat, "phone")) {
			this.getCtrlView().setInputType(InputType.TYPE_CLASS_PHONE);
		} else if(MOMLMisc.isOptionTrue(textFormat, "text")) {
			this.getCtrlView().setInputType(InputType.TYPE_CLASS_TEXT);
		} else if(MOMLMisc.isOptionTrue(textFormat, "textCapCharacters")) {
			this.getCtrlView().setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS); 
		} else if(MOMLMisc.isOptionTrue(textFormat, "textCapWords")) {
			this.getCtrlView().setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS); 
		} else if(MOMLMisc.isOptionTrue(textFormat, "none")) {
			if (this.getCtrlView().getKeyListener() != null) {
				this.getCtrlView().setKeyListener(null);			
			} 
		}
	}

	public void setTextShadow(String textShadow) {
		if(textShadow == null) {
			return;
		}
		this.setAttrValue("textShadow", textShadow);
		
		int oldLineCnt = getCtrlView().getLineCount();
		
		if(MOMLMisc.isNotEmpty(textShadow)) {
			int color = MOMLColor.parseColor(textShadow);
			// shadow radius and offset scale with the text size, at least 1
			float blur = Math.max(getCtrlView().getTextSize() / 20, 1);
			getCtrlView().setShadowLayer(blur, blur, blur, color);
		} else {
			// An empty value removes the shadow.
			getCtrlView().setShadowLayer(0, 0, 0, Color.TRANSPARENT);
		}
		fractionalOffset(oldLineCnt);
	}

	@Override
	public void updateImage(String url, Drawable drawable, String userData) {
		super.preUpdateImage(url, drawable);

		// The text view's background is set to defaultDw between the superclass's pre- and
		// post-update steps.
		getImgView().setBackgroundDrawable(defaultDw);
		super.postUpdateImage(url, userData);
	}


}
