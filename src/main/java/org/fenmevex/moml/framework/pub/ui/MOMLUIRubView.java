package org.fenmevex.moml.framework.pub.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.ImageLoader;
import org.fenmevex.moml.core.framework.RubItem;
import org.fenmevex.moml.core.framework.RubViewTouchListener;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * RubView
 * 
 *
 */
public class MOMLUIRubView extends MOMLUIWindow {
	public static ObjectApiInfo objApiInfo = null;

	
	private long touchTime;
	private ArrayList rubAreas = new ArrayList(); // rubView 위에 있는 여러개의 rubItem들
	
	/**
	 * This default hand is used when no HAND child exists. Its layout and image request still run.
	 */
	private RubItem handView = new RubItem(this, 10.0f,10.0f,10.0f,10.0f, "#FF0000");

	//=============================================================
	// Constructor / Event lisnter for Internal Use
	//=============================================================
	public MOMLUIRubView( MOMLContext momlContext, MOMLUIFrameLayout parentView, ComponentElement momlObj) {
		super(momlContext, parentView, momlObj);
		// The default hand gets its image view (hidden until a touch), as a HAND does, so a RUBVIEW
		// without HAND has a hand view to lay out.
		RubItem.setImageView(handView, new ImageView(getContext()));
		RubItem.getImageView(handView).setVisibility(View.INVISIBLE);
		addView(RubItem.getImageView(handView));
	}

	@Override
	public final void onInitialUpdate() {
		super.onInitialUpdate();
		// The touch listener is attached only after the superclass initial update has run.
		this.setOnTouchListener(new RubViewTouchListener(this));
	}
	
	
	// rubItem들의 위치 설정
	@Override
	protected void onLayout( boolean isChanged, int l, int t, int r, int b) {
		super.onLayout(isChanged, l, t, r, b);
		// The areas follow the view's size, so they are laid out again only when it changed; laying
		// them out asks for another layout pass, which stops here.
		if (!isChanged) {
			return;
		}
		
		// Every area is shown again on each such pass.
		for (int i = 0; i < rubAreas.size(); i++) {
			((RubItem)rubAreas.get(i)).show();
			((RubItem)rubAreas.get(i)).layout();
		}
	}
	
	/**
	* <pre>
	* rubArea와 hand view의 이미지 loading을 요청한다.
	* </pre>
	*/
	@Override
	protected final void requestImageLoading(){
		super.requestImageLoading();
		
		// rubArea별 이미지를 요청한다.
		for (int i = 0; i < rubAreas.size(); i++) {
			((RubItem)rubAreas.get(i)).showImage("rubImg"+i);
		}
		
		// hand view의 이미지를 요청한다.
		handView.showImage("objectImg");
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
	}
	
    /**
     * frame 내부 프레임 생성을 수행한다.
     */
	@Override
	public void setChildElement( ComponentElement momlObj, String id, int itemPosition) {
		
		String onRub = momlObj.getAttrValue("onRub");
		String onPress = momlObj.getAttrValue("onTouchIn");
		String onRelease = momlObj.getAttrValue("onTouchOut");
		
		// 하위 항목마다 RubItem을 만든다.
		for (int i = 0; i < momlObj.getItemSize(); i++) {
			ComponentElement obj = (ComponentElement)momlObj.getItem(i);
			String layout = obj.getAttrValue("layout");
			// The layout attribute must hold at least four comma-separated numbers. A missing
			// attribute throws NullPointerException, and fewer parts throw
			// ArrayIndexOutOfBoundsException.
			String[] layout_all = layout.split(",");
			
			RubItem rubItem = new RubItem(this, Float.parseFloat(layout_all[0]), Float.parseFloat(layout_all[1]), 
												Float.parseFloat(layout_all[2]), Float.parseFloat(layout_all[3]), obj.getAttrValue("defaultImg"));
			String timeStr = obj.getAttrValue("duration");
			
			if (MOMLMisc.isNotEmpty(timeStr)) {
				rubItem.maxHoldTime = Float.parseFloat(timeStr);
			} else {
				// A missing or empty duration defaults to 1000.
				rubItem.maxHoldTime = 1000;
			}
			
			RubItem.setImageView(rubItem, new ImageView(getContext()));
			
			addView( RubItem.getImageView(rubItem));
			
			// RUBAREA items take their own onRub, onTouchIn and onTouchOut, falling back to the
			// parent's values when empty. HAND replaces the default hand. Any other name still
			// gets its ImageView added but is not tracked.
			if (obj.getName().equals("RUBAREA")) {
				rubAreas.add(rubItem);
				
				rubItem.holdAction = obj.getAttrValue("onRub");
				if (!MOMLMisc.isNotEmpty(rubItem.holdAction)) {
					rubItem.holdAction = onRub;
				}
				rubItem.pressAction = obj.getAttrValue("onTouchIn");
				if (!MOMLMisc.isNotEmpty(rubItem.pressAction)) {
					rubItem.pressAction = onPress;
				}
				rubItem.releaseAction = obj.getAttrValue("onTouchOut");
				if (!MOMLMisc.isNotEmpty(rubItem.releaseAction)) {
					rubItem.releaseAction = onRelease;
				}

			} else if (obj.getName().equals("HAND")) {
				handView = rubItem;
				float x = rubItem.x;
				float y = rubItem.y;
				
				// 손 이미지는 처음에는 보이지 않게 한다.
				RubItem.getImageView(rubItem).setVisibility(View.INVISIBLE);
			}
		}
		
		for (int i = 0; i < rubAreas.size(); i++) {
			((RubItem)rubAreas.get(i)).layout();
		}
		handView.layout();
	}
	
	
	// 로딩된 이미지를 해당 rubItem에 설정한다.
	@Override
	public void updateImage(String imgId, Drawable drawable, String imgPath) {
		super.updateImage(imgId, drawable, imgPath);
		
		for (int i = 0; i < rubAreas.size(); i++) {
			if (imgId.equals("rubImg"+i)) {
				RubItem.getImageView((RubItem)rubAreas.get(i)).setBackgroundDrawable(drawable);
			}
		}
		if (imgId.equals("objectImg")) {
			RubItem.getImageView(handView).setBackgroundDrawable(drawable);
		}
	}
	
	
	//=============================================================
	// Interface for Object API
	//=============================================================

	// hold 시간들을 리셋한다.
	public void reset(){
		for (int i = 0; i < rubAreas.size(); i++) {
			RubItem rubItem = (RubItem)rubAreas.get(i);
			// Only the held time of each area is cleared, and the hand is left as it is.
			rubItem.heldTime = 0;
		}
	}
	
	public static ImageLoader getImgCache(MOMLUIRubView rubView) {
		return rubView.imgCache;
	}
	
	/**
	 * These static accessors expose private state through the instance passed in.
	 */
	public static void setTouchTime(MOMLUIRubView rubView, long time) {
		rubView.touchTime = time;
	}
	
	public static ArrayList getRubAreas(MOMLUIRubView rubView) {
		return rubView.rubAreas;
	}

	public static RubItem getHandView(MOMLUIRubView rubView) {
		return rubView.handView;
	}
	
	public static long getTouchTime(MOMLUIRubView rubView) {
		return rubView.touchTime;
	}
	
	public void showHand() {
		if (handView != null) {
			handView.layout();
			handView.show();
		}
	}
	
	public static ObjectApiInfo getObjectApiInfo() {

		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("RUBVIEW", "1.1.0", "1.1.0", "", MOMLUIRubView.class.getSuperclass());
			
			objApiInfo.registerMethod("reset", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("showHand", null, 0, "1.1.0", "1.1.0", "");
		}
		
		return objApiInfo;
	}
	
}
