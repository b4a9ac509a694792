package org.fenmevex.moml.core.framework;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * TextView 계열 클래스의 텍스트 스타일 정보를 관리하는 클래스
 * TextStyler 클래스는 AttributedFrameLayout 클래스를 기반으로 관리한다.
 *
 */
public class TextStyler {
	// ===========================================================
	// Fields
	// ===========================================================

	/** 기반이 되는 TextView를 포함한 AttributedFrameLayout 객체 */
	private AttributedFrameLayout host;

	/** 텍스트 색상 값 */
	private int textColor = 0xFF000000;
	/** 포커스 되었을 떄의 텍스트 색상 값 */
	private int pressedTextColor = 0xFFFFFFFF;
	// ===========================================================
	// Constructors
	// ===========================================================

	/** TextStyler 생성자 */
	public TextStyler(AttributedFrameLayout host) {
		super();
		this.host = host;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/** 텍스트 색상 적용 */
	private void applyColors() {
		TextView ctrlShape = getTextView();
		if(ctrlShape == null)
			return;

		ColorStateList stateList;

		// With a white pressed colour, a single default state is used, so the text never changes
		// when pressed.
		if(pressedTextColor == 0xFFFFFFFF) {
			int[] states = {};
			int[][] stateSet = {states};
			int[] colors = { textColor };
			stateList = new ColorStateList(stateSet, colors);
		} else {
			// Pressed and not focused uses pressedTextColor. The empty set that follows matches
			// every other state, so it must come last.
			int[] stateEnabledFocused = {
					android.R.attr.state_pressed,
					-android.R.attr.state_focused
			};
			int[] stateEnabled = {
			};
			int[][] stateSet = { stateEnabledFocused, stateEnabled };
			int[] colors = { pressedTextColor, textColor };
			stateList = new ColorStateList(stateSet, colors);
		}
		ctrlShape.setTextColor(stateList);
	}

	/** 기반이 되는 TextView 객체를 반환 */
	public TextView getTextView() {
		View ctrlView = host.getCtrlView();
		if(ctrlView instanceof TextView) {
			return (TextView)ctrlView;
		} else {
			return null;
		}
	}

	/** 문자열로 텍스트 색상 지정 */
	public final void setTextColor(String color) {
		int colorValue = MOMLColor.parseColor(color);
		// A parse result of 12246017 is treated as unparsable; the colour and attribute are left
		// unchanged.
		if(colorValue == 12246017) {
			return;
		}
		this.textColor = colorValue;
		applyColors();
		this.host.setAttrValue("textColor", color);
	}

	/** 문자열로 포커스 되었을 경우 텍스트 색상 지정 */
	public final void setPressedTextColor(String color) {
		int colorValue = MOMLColor.parseColor(color);
		// An unparsable value means "auto". -1 equals 0xFFFFFFFF, so applyColors uses a single
		// colour.
		if(colorValue == 12246017) {
			this.pressedTextColor = -1;
			this.host.setAttrValue("pressedTextColor", "auto");
		} else {
			this.pressedTextColor = colorValue;
			this.host.setAttrValue("pressedTextColor", color);
		}
		applyColors();
	}

	/** 문자열로 폰트명 지정 */
	public final void setFont(String typefaces) {
		TextView textView = getTextView();
		if(textView == null)
			return;

		if(MOMLMisc.isNotEmpty(typefaces)) {
			Typeface oldTypeface = textView.getTypeface();
			// The existing style, such as bold, is kept for the new typeface.
			int style = (oldTypeface != null ? oldTypeface.getStyle() : Typeface.NORMAL);

			// The names are split on '|' if one is present, otherwise on commas. The first usable
			// font wins.
			String delimiter = (typefaces.indexOf('|') >= 0 ? "\\|" : ",");
			String[] typefaceArray = typefaces.split(delimiter);
			for(int i=0; i<typefaceArray.length; i++) {
				String fontFamilyString = typefaceArray[i];

				String loweredString = fontFamilyString.toLowerCase(Locale.US);
				// A .ttf or .otf name is a file reference, resolved relative to the element and
				// then to a resource path.
				if(loweredString.endsWith(".ttf") || loweredString.endsWith(".otf")) {
					// font path -> font file path
					String filePath = MOMLMisc.resolveUrl(this.host.uiElement.getRelativePath(), fontFamilyString);
					fontFamilyString = this.host.getMomlContext().getResFileManager().calculateResPath(filePath);
				}

				Typeface typeface = this.host.getMomlContext().getFontManager().getTypeface(fontFamilyString, style);

				// 유효한 폰트명이다.
				if(typeface != null) {
					// 원래의 폰트명과 다른 폰트명이다. (즉, 처음지정된 폰트명과 다른 폰트명)
					if(typeface != oldTypeface) {
						textView.setTypeface(typeface);
						break;
					}
				}
			}
		}
	}
}
