package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.MomlUtils;
import org.fenmevex.moml.core.framework.RadioButtonClickListener;
import org.fenmevex.moml.core.framework.RadioButtonGroup;
import org.fenmevex.moml.core.framework.StateDrawables;
import org.fenmevex.moml.core.framework.TextStyler;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Radio Button용 
 *
 */
public class MOMLUIRadioButton extends AttributedFrameLayout {
	public static ObjectApiInfo objApiInfo = null;
	
	public int mIndex=0;	
	private TextStyler textStyler;
	private TextView measureView;
	private boolean textSizeScaled = false;
	

	private String groupId;
	private String imgSize;
	public RadioButtonGroup mRadioEventUIListener; // Radio Button 선택 Listener

	// Radio Button 이벤트 감지용 
	private View.OnClickListener clickListener = new RadioButtonClickListener(this);
	
	//=============================================================
	// Constructor for Internal use
	//=============================================================
	public MOMLUIRadioButton( MOMLContext momlContext, MOMLUIFrameLayout parentView, ComponentElement momlObj) {
		super(momlContext, parentView, momlObj);
		
		// This view is not added to the layout here. It is used only to measure text with the same
		// font size.
		measureView = new TextView(getWindowContext());
		measureView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		measureView.setFocusable(false);
		
		this.textStyler = new TextStyler(this);
	}
	
	//=============================================================
	// Internal override method / Internal method / iNTERNAL Data
	//=============================================================
	/**
	 * JS 컨트롤이 사용하게될 View를 생성한다.
	 * 
	 * @return				-  Native 위젯 객체
	 */
	@Override
	public RadioButton getCtrlView() {
		if (ctrlView == null){
			ctrlView = new RadioButton(getWindowContext());
			ctrlView.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT ) ); 
			ctrlView.setFocusable(true);
			ctrlView.setOnClickListener(clickListener);
			
			addView( ctrlView );
		}
		return (RadioButton)ctrlView;
	}
	
	/**
	* 플랫폼별 적용점
	* 
	* @param propName 	- 속성명.
	*/
	@Override
	protected final String getDefaultAttrValue(String propName) {
		if (propName.equals("fontSize")) {
			return "14";
		} else if (propName.equals("textColor") ){
			return "#000000";
		} else if (propName.equals("pressedTextColor") ){
			return "auto";
		} else if (propName.equals("text")) {
			return "";
		} else if (propName.equals("style") ){
			return "default";
		} else if (propName.equals("padding") ){
			return "auto";
		} else if (propName.equals("imgSize") ){
			return "auto";
		} else if (propName.equals("textAlign")) {
			return "left|vCenter";
		} else {
			return super.getDefaultAttrValue(propName);
		}
	}
	
	/**
	 * 플랫폼별 적용점
	 * 
	 * @return default 값
	 */
	@Override
	protected final String addTextAlignDefault( String align) {
		// "center" is returned unchanged. Otherwise a missing horizontal part gets "|left" and a
		// missing vertical part gets "|vCenter", so "top" becomes "top|left".
		if (MOMLMisc.isOptionTrue(align, "center")) {
			return align;
		} 
		
		if (!MOMLMisc.isOptionTrue(align, "hCenter") && !MOMLMisc.isOptionTrue(align, "left") && !MOMLMisc.isOptionTrue(align, "right")) {
			align += "|left";
		}
		if (!MOMLMisc.isOptionTrue(align, "vCenter") && !MOMLMisc.isOptionTrue(align, "top") && !MOMLMisc.isOptionTrue(align, "bottom")) {
			align += "|vCenter";
		}
		
		return align;
	}
	
	/**
	 * 스킨 설정 - 폰트 설정 
	 * 
	 * @param value				- fontFace 값
	 */
	private void applyThickness(String value){
		textStyler.setFont(value);
	}

	/**
	 * 스킨 설정 - 글자 색상 설정
	 * 
	 * @param value				- 색상값
	 */
	private void applyEffect(String value){
		textStyler.setTextColor(value);
	}
	
	/**
	 * 스킨 설정 - pressedTextColor 설정
	 * 
	 * @param value				- 색상값
	 */
	private void applyColor(String value){
		textStyler.setPressedTextColor(value);
	}
	
	@Override
	public View getImgView() {
		return getCtrlView();
	}
	
	@Override
	protected void onLayout( boolean isChanged, int l, int t, int r, int b) {
		super.onLayout(isChanged, l, t, r, b);
		
		// State images are rebuilt only when the size actually changed.
		if (isChanged) {
			showLoadingProgress();
		}
	}
	
	//=============================================================
	// Internal Method Method / Internal override method
	//=============================================================
	/**
	 * CSS 설정 적용점 - 엘리먼트별 추가 설정 사항
	 */
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
		// fontColor 속성을 textColor로 복사한다.
		copyDeprecatedAttr("fontColor", "textColor");
		
		setImgSize(parseLayoutAttrScript("imgSize"));
		
		setText(parseLayoutAttrScript("text"));
		setStyle(parseLayoutAttrScript("style"));
		setTextAlign(parseLayoutAttrScript("textAlign"));
		
		createContainerView(parseLayoutAttrScript("fontSize"));
		applyThickness(parseLayoutAttrScript("fontFace"));
    	applyEffect(parseLayoutAttrScript("textColor"));

    	// 눌림 상태의 글자 색상을 설정한다.
    	applyColor(parseLayoutAttrScript("pressedTextColor"));

		setGroupId(parseLayoutAttrScript("groupId"));

		// This runs after setGroupId so that groupId is known when selection is routed to the
		// group.
		setSelected(MOMLMisc.parseBoolean(parseLayoutAttrScript("selected"), false));
		
		exportDrawingToFile();
	}
	
	private int[] resetImages(){
		int[] view_size = new int[2];
		// Both sides equal the current text size in pixels, so a 14px font gives a 14x14 image.
		view_size[0] = view_size[1] = (int)getCtrlView().getTextSize(); 
		return view_size;
	}
	
	private int[] updateLayoutAttr() {
		int[] view_size = new int[2];

		if (imgSize == null) {
			imgSize = "auto";
		}
		if (!"auto".equals(imgSize)) {
			if ("fill".equals(imgSize)) { // fill이면 높이에 맞춘 정사각형 크기를 사용한다.
				// Indices 2 and 3 are the width and height layout values. When either is auto, the
				// square side comes from the natural text height.
				if (getLayoutValueStr(2).equals("auto") 
						|| getLayoutValueStr(3).equals("auto")	){
					// measure(0, 0) passes UNSPECIFIED specs, so getMeasuredHeight gives the
					// height the text wants.
					measureView.measure(0, 0);
					view_size[0] = view_size[1] = measureView.getMeasuredHeight();
				} else {
					view_size[0] = view_size[1] = this.getLayoutParams().height;	
				}
			} else {
				// "w,h" is scaled by the parent ratios. For example, "20,30" with width ratio 1.5
				// and height ratio 2.0 gives 30x60. A single value with no comma falls back to the
				// text-size square. Non-integer parts throw NumberFormatException.
				String[] size = imgSize.split(",");

				if (size.length > 1) {
					view_size[0] = (int)(Integer.parseInt(size[0]) * getParentWidthRatio());
					view_size[1] = (int)(Integer.parseInt(size[1]) * getParentHeightRatio());
					
				} else {
					view_size = resetImages();
				}
			}
		} else {
			view_size = resetImages();
		}
		
		return view_size;
	}

	
	// Default 이미지가 존재하는 경우 이미지 크기만큼 왼쪽 padding 설정
	private void exportDrawingToFile() {
		// width or height값이 auto이면서 style이 button이 아니고, defaultImg 설정값이 존재하는 경우에만 적용한다.
		if ( (getLayoutValueStr(2).equals("auto") 
				|| getLayoutValueStr(3).equals("auto") ) 
					&& !MOMLMisc.equalsOrBothEmpty(getAttrValue("style"), "button")
					&& MOMLMisc.isNotEmpty(getAttrValue("defaultImg"))	){
			if (getAttrValue("padding").equals("auto")) { // padding이 auto인경우 이미지 padding을 만들어준다.
				int[] imgSize = updateLayoutAttr();
				// Left padding is the image width plus a quarter of the text size. For example, a
				// 20px image with 16px text gives 24.
				getCtrlView().setPadding(imgSize[0] + (int)(getCtrlView().getTextSize() * 0.25), 0, 0, 0);
			}
		}
	}

	
	/**
	 * 크기의 변환이 발생되었거나, 새로운 이미지를 교체한 경우
	 */
	private void showLoadingProgress() {
		
		if ( MOMLMisc.equalsOrBothEmpty(getAttrValue("style"), "button") ){
			// Radio Button에 바로 Drawable을 적용하지 않고, 새로운 Drawable을 만들어서 적용함.
			new StateDrawables();
			// In button style the state images become the background, and a missing default is
			// replaced by a transparent ColorDrawable(0). In other styles they become the button
			// drawable at line 453.
			StateListDrawable check = StateDrawables.createCheckStateDrawable(defaultDw == null ? new ColorDrawable(0) : defaultDw, pressedDw, checkedDw, pressedCheckedDw);
			getCtrlView().setBackgroundDrawable(check);
		} else {
			
			// Each state image is redrawn at the size from updateLayoutAttr. Null states stay
			// null.
			this.defaultDw = toSizedDrawable(this.defaultDw);
			this.pressedDw = toSizedDrawable(this.pressedDw);
			this.checkedDw = toSizedDrawable(this.checkedDw);
			this.pressedCheckedDw = toSizedDrawable(this.pressedCheckedDw);
			
			// Radio Button에 바로 Drawable을 적용하지 않고, 새로운 Drawable을 만들어서 적용함.
			new StateDrawables();

			// With no default image, a sized transparent placeholder keeps the text indented by
			// the image width.
			if (defaultDw == null) {
				updateDefaultNullImg();
				return;
			}

			
			StateListDrawable check = StateDrawables.createCheckStateDrawable(defaultDw, pressedDw, checkedDw, pressedCheckedDw);
			getCtrlView().setButtonDrawable(check);
		}
	}

	/**
	 * default 이미지가 없는 경우 -> padding값 만을 위한 공백 이미지를 만들어 준다.
	 */
	public void updateDefaultNullImg() {
		if (defaultDw == null) {
			if (MOMLMisc.isNotEmpty(getDefaultImg())) {
				Drawable drawable = (Drawable)getWindowContext().getResources().getDrawable(android.R.color.transparent);
				drawable = toSizedDrawable(drawable);	
				getCtrlView().setButtonDrawable(drawable);
			}
		}
	}
	
	private Drawable toSizedDrawable(Drawable drawable) {
		if (drawable == null) {
			return drawable;
		}

		int[] imgSize = updateLayoutAttr();
		
		// Bitmap.createBitmap throws IllegalArgumentException when either computed side is 0 or
		// negative, for example with a 0 text size.
		Bitmap bitmap = Bitmap.createBitmap(imgSize[0], imgSize[1], Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, imgSize[0], imgSize[1]);
		drawable.draw(canvas);
		drawable = new BitmapDrawable(bitmap);
		((BitmapDrawable)drawable).setTargetDensity(bitmap.getDensity());
		return drawable;
	}
	
	// 폰트 크기를 설정한다.
	private void createContainerView( String value){
		if (value == null) return;
		float fontSize = MomlUtils.parseLength(value, this);
		if (fontSize != -1) {
			getCtrlView().setTextSize(TypedValue.COMPLEX_UNIT_PX ,fontSize);
			measureView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,fontSize);
		}
	}
	
	//=============================================================
	// 기본 Method - Attributed Set
	//=============================================================
	/**
	 * 스킨설정 - style 설정
	 * 
	 * @param value				- default, button
	 */
	public void setStyle(String value){
		setAttrValue("style", value);
		// value must not be null. Style is expected to be "button" or another value, which is
		// handled as default.
		if (value.equals("button")){
			getCtrlView().setButtonDrawable ( android.R.color.transparent );
			if (getAttrValue("padding").equals("auto")) { // button style일 때, padding 값이 auto이면, padding 값을 0으로 만들어 준다.
				getCtrlView().setPadding(0, 0, 0, 0);
			}
		} else {
			if (isUpdateNeedAttr("defaultImg")) {
				if (getAttrValue("defaultImg") != null) {
					// Before the initial update, only the blank placeholder is set, and the
					// built-in radio image below is skipped.
					if (!isInitialUpdated) { // 초기 갱신 전이면 공백 이미지만 설정한다.
						updateDefaultNullImg();
						return;
					}
				}
			}
			
			// The platform radio image is used only when no defaultImg is set.
			if (!MOMLMisc.isNotEmpty(getAttrValue("defaultImg"))) {
				getCtrlView().setButtonDrawable ( android.R.drawable.btn_radio );
			}
		}
	}
	
	/**
	 * 텍스트 설정
	 * 
	 * @param value			- 설정할 텍스트
	 */
	public void setText(String value){
		if (value == null) return;
		getCtrlView().setText(value);
		// This reapplies the current textColor, and setMOMLAttribute applies textColor afterwards.
		applyEffect(getAttrValue("textColor"));
		
		// The size is scaled by the smaller parent ratio, so ratios of 1.2 and 0.8 scale by 0.8.
		// Only the first call scales the current size. In setMOMLAttribute, a parsable fontSize
		// applied afterwards replaces this size.
		float ratio = Math.min(getParentWidthRatio(), getParentHeightRatio());
		if (!textSizeScaled) {
			getCtrlView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getCtrlView().getTextSize() * ratio);
			textSizeScaled = true;
		}
		
		measureView.setText(value);
		measureView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getCtrlView().getTextSize() * ratio);
		
		setAttrValue("text", value);
	}
	
	/**
	 * 스킨설정 - 글자 정렬값 설정 (left, center, right, top, vCenter, bottom)
	 * 
	 * @param value				- (left, center, right, top, vCenter, bottom)
	 */
	public void setTextAlign(String value){
		if ( setViewAlign( value, getCtrlView() )) {			
			setAttrValue("textAlign", value);
		}
	}

	// 이미지 교체가 있는 경우에, 다시 그려줘야 함.
	@Override
	public void updateImage(String imgId, Drawable drawable, String imgPath) {

		// The image is stored first, the state drawables are rebuilt next, and the post step runs
		// last.
		super.preUpdateImage(imgId, drawable);
		showLoadingProgress();
		super.postUpdateImage(imgId, imgPath);
	}

    //=============================================================
	// Interface for Object API
	//=============================================================
    /**
     * 선택값 리턴
     * 
     * @return		- 선택값
     */
	public String getSelected(){
		RadioButton radio = (RadioButton)getCtrlView();
		if (radio.isChecked()){
			return "true";
		}
		return "false";
	}
    /**
	 * selected 설정
	 * 
	 * @param value		- 선택 여부
	 */
    @Override
    public void setSelected(boolean value){
		if (value) { 
			// Only true is acted on, and only when a group ID and listener exist. Deselection
			// happens through the group, and false is ignored.
			if (groupId != null) {
				if (mRadioEventUIListener != null) {
					mRadioEventUIListener.checkRadioButton(groupId, mIndex);
				}
			}
	    }
    }
    
    public static ObjectApiInfo getObjectApiInfo() {
	
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("RADIO", "1.1.4", "1.0.0", "", MOMLUIRadioButton.class.getSuperclass());
			
			objApiInfo.registerProperty("fontShadow", "textShadow", "1.1.0", "1.1.0", "1.1.4");
			objApiInfo.registerProperty("textShadow", null, "1.1.4", "1.1.4", "");
			objApiInfo.registerProperty("fontSize", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("fontColor", "textColor", "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("textColor", null, "1.1.4", "1.1.4", "");
			objApiInfo.registerProperty("pressedTextColor", null, "1.1.4", "1.1.4", "");
			objApiInfo.registerProperty("fontFace", null, "1.1.2", "1.1.2", "");
			objApiInfo.registerProperty("textAlign", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("fontStyle", null, "1.0.0", "1.0.0", ""); 
			objApiInfo.registerProperty("selected", null, "1.1.1", "1.0.0", "");

			objApiInfo.registerProperty("groupId", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("imgSize", null, "1.1.2", "1.1.2", "");
		}
		
		return objApiInfo;
	}
    
    /**
	 * 라디오 그룹 ID를 설정하고 그룹에 등록한다. 
	 * 
	 * @param groupId 	- 그룹 ID
	 */
    public void setGroupId(String groupId){
    	// A null ID is ignored and the current group is kept.
    	if (groupId == null) return;
    	this.groupId = groupId;
    	getMomlContext().getRadioManager().addButton(groupId, this);
    	setAttrValue("groupId", groupId);
    }
    
    @Override
    public float getMOMLAutoSize( int index) {
    	// With an image and no button style, index 3 (height) is measured from measureView instead
    	// of the default.
    	if (index == 3) {
    		if (!MOMLMisc.equalsOrBothEmpty(getAttrValue("style"), "button")	){
    			if ( MOMLMisc.isNotEmpty(getAttrValue("defaultImg")) ) { 
    				return getMOMLAutoSize(measureView, index);
    			}
    		}
    	}
    	return super.getMOMLAutoSize(index);
    }
	
	public void setImgSize(String imgSize) {
		if (imgSize == null) {
			return;	
		}
		
		this.imgSize = imgSize;
		setAttrValue("imgSize", imgSize);
    }
	
	/**
     * Radio Button Select/Deselect 
     * 
     * @param checked 	- 체크 여부
     */
    public void setChecked(boolean checked){
		getCtrlView().setChecked(checked);
    }
    
    /**
     * 라디오 그룹에서 제거한 뒤 뷰를 제거한다.
     */
    @Override
	public void remove() {
    	getMomlContext().getRadioManager().removeButton( groupId, this);
    	super.remove();
	}
}
