/*
 * Implements the shared layout behaviour of MOML UI controls on top of an Android FrameLayout. It
 * parses layout, align, resize, margin and padding strings, and keeps each control's rectangle
 * twice: in MOML units (momlRect) and in scaled view units (ctrlLayoutValues). It then writes the
 * rounded result into Android LayoutParams. Controls form a tree through childViews and superView,
 * kept in step by addView and removeView, and that tree is walked to resolve dotted paths, find
 * containers and document roots, count dirty flags, and push initialization and data-source info
 * downward. The position setters only update the stored values, so momlUpdateLayout must run
 * afterwards before the Android view reflects them. Every instance is cast to MOMLUIFrameLayout,
 * so the code assumes each LayoutFrame is one.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObjectHandler;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class LayoutFrame extends FrameLayout {
	
	/**
	 * Matches each bracketed segment non-greedily, so "list[2][3]" yields "[2]" and "[3]" as
	 * separate matches rather than one "[2][3]" match.
	 */
	private static Pattern bracketPattern = Pattern.compile("\\[.*?\\]");

	public String id;
	/**
	 * Left, top, width, height in MOML units: the scaled value from the setters divided by the
	 * parent container's width or height ratio.
	 */
	public float[] momlRect;
	/**
	 * Index 0 is width and 1 is height; applyResize on a child subtracts these from this frame's
	 * ctrlLayoutValues[2] and [3] to measure how much it has grown.
	 */
	protected float[] orgSize;	// original MOML size
	public String layoutValue;	// string from layout property
	/**
	 * Trimmed comma-separated pieces of layoutValue: four entries (left, top, width, height) in
	 * relative layouts, two (width, height) otherwise, which is why several methods shift indexes
	 * by 2.
	 */
	public String[] layoutValues;
	/**
	 * Margins in left, top, right, bottom order, each already converted with the width ratio for
	 * even indexes and the height ratio for odd ones.
	 */
	private float[] layoutMarginValues;
	/**
	 * Padding a container keeps for its children, indexed by ScreenEdge ordinal; each child's
	 * momlUpdateLayout adds the left and top entries to its own position.
	 */
	private float[] layoutPaddings;

	private String layoutMargins;
	/**
	 * Resize string after applyEffect: four comma-separated percentages for left, top, width,
	 * height. While it is null, setters scale values by the parent ratio instead.
	 */
	public String reSize;
	private String[] resizeValues;

	/**
	 * Children in MOML order, which can differ from Android child order because addView appends to
	 * the ViewGroup but inserts here at nextChildIndex.
	 */
	public ArrayList childViews;
	public MOMLUIFrameLayout superView;
	
	protected String alignType;
	/**
	 * Bit mask built by parseAlignFlags; it stays -1 until setAlign runs.
	 */
	protected int alignOption;
	public String layoutType;
	
	/**
	 * Dirty flags for left, top, width, height, the same indexes isDirtyFlagWithName tests.
	 */
	protected boolean[] dirtyFlags;
	
	/**
	 * Left, top, width, height in scaled view units before getMomlUpdateLayoutValues rounds them
	 * to ints.
	 */
	public float[] ctrlLayoutValues;
	public boolean isInitialUpdated;

	/**
	 * Added before truncating to int, so a float such as 9.99997 becomes 10 instead of 9.
	 */
	private float epsilon = 0.0001f;
	/**
	 * Position in childViews at which addView inserts the next child; removeView decrements it
	 * when a child before it is removed.
	 */
	private int nextChildIndex;

	public String parentDataSourceId;
	/**
	 * -1 together with a null id means no data source; setParentDataSourceInfo pushes both values
	 * down the whole subtree.
	 */
	public int parentDataSourcePos;

	private MOMLUIContainer documentContainer;	// 한 번 찾으면 계속 재사용

	private MOMLContext momlContext;

	public MOMLUIObjectHandler uiObjectHandler;
	public MOMLUIObject uiObject;
	
	public ComponentElement uiElement;
	
	/**
	 * Takes the Android context from the MOML view. The id starts as the string form of
	 * View.getId(), which is "-1" (View.NO_ID) until an id is assigned.
	 */
	public LayoutFrame(MOMLContext runtime) {
		
		super(runtime.getMomlView().getContext());
		
		this.id = getId() + "";
		momlRect = new float[4];
		orgSize = new float[2];
		childViews = new ArrayList();
		alignOption = -1;
		
		dirtyFlags = new boolean[4];
		layoutMarginValues = new float[4];
		layoutPaddings = new float[4];
		ctrlLayoutValues = new float[4];
		
		parentDataSourceId = null;
		parentDataSourcePos = -1;
		
		momlContext = runtime;

	}
	
	/**
	 * Attaches through the parent's MOML addView, which also records this frame in the parent's
	 * childViews and sets superView.
	 */
	public LayoutFrame(MOMLContext runtime, MOMLUIFrameLayout superView, ComponentElement element) {
	
		this(runtime);
		
		this.uiElement = element;
		
		if(superView!=null)
			superView.addView((MOMLUIFrameLayout) this);
	}

	/**
	 * Returns a value in scaled view units for slot nType (0 left, 1 top, 2 width, 3 height).
	 * Without a resize string the value is simply multiplied by the parent's width or height
	 * ratio. With one, the value is not scaled by the ratio; instead it grows by a percentage of
	 * how much the parent has grown. Auto entries, and left or top in two-value layouts, are
	 * returned as given.
	 */
	private float applyResize(float value, int nType) {
		
		if (reSize == null) {
			return value * getTypeRatio(nType);
		}
		
		int n = nType;
		int nLayoutValueCount = layoutValues.length;
		
		// width,height only layout: left/top are not resized
		if (nLayoutValueCount < 4) {
			if (nType == 0 || nType == 1) return value;
			// In two-value layouts, width and height slots 2 and 3 map to layoutValues entries 0
			// and 1.
			n = nType - 2;
		}
		
		if (layoutValues[n].trim().equals("auto")) {
			return value;
		}
		
		MOMLUIFrameLayout parent = superView;
		
		if (parent == null) {
			return value;
		}
		
		// resizeValues is indexed by nType, not by n, so it needs all four percentages even for
		// two-value layouts; each must be a whole number for Integer.parseInt.
		int nRatio = Integer.parseInt(resizeValues[nType].trim());
		
		// The root reports its growth in mGrowWidth and mGrowHeight, while other parents compute
		// it as current scaled size minus orgSize. Example: parent orgSize width 300,
		// ctrlLayoutValues[2] 400, width percentage 50 and value 100 give 100 + 100 * 0.5 = 150.
		if (parent.id.equals("root")) {
			MOMLUIContainer rootCont = ((MOMLUIContainer)parent);
			if (nType % 2 == 0) {
				return value + (rootCont.mGrowWidth) * (nRatio / 100.0f);
			} else {
				return value + (rootCont.mGrowHeight) * (nRatio / 100.0f);
			}
		} else {
			if (nType % 2 == 0) {
				return value + (parent.ctrlLayoutValues[2] - parent.orgSize[0]) * (nRatio / 100.0f);
			} else {
				return value + (parent.ctrlLayoutValues[3] - parent.orgSize[1]) * (nRatio / 100.0f);
			}
		}
	}
	
	/**
	 * Sums the left (nFlagType 0) or top (1) values of every ancestor frame and returns only the
	 * fractional part, so rounding can account for sub-pixel offsets accumulated up the tree.
	 * Example: ancestor lefts 10.3 and 5.4 sum to 15.7 and give 0.7. A negative sum gives a
	 * negative fraction because (int) truncates toward zero.
	 */
	private float fractionalOffset(int nFlagType) {
		float fOffset = 0;
		MOMLUIFrameLayout parent = (MOMLUIFrameLayout) this;
		while (parent.superView instanceof MOMLUIFrameLayout) {
			fOffset += parent.superView.ctrlLayoutValues[nFlagType];
			parent = parent.superView;
		}
		return fOffset - (int) fOffset;
	}
	
	/**
	 * Converts a unit-bearing string with MomlUtils using the ratio for the given edge index, then
	 * parses it as a float.
	 */
	private float parseFloatValue(String fValueString, int nRatioType) {
		return Float.parseFloat(MomlUtils.convertUnitsWithRatio(fValueString, (MOMLUIFrameLayout) this, nRatioType));
	}
	
	/**
	 * Turns a resize made only of side keywords joined by "|" into percentage form; any other
	 * string is returned as is. Left contributes nothing, right sets full width growth, bottom
	 * full height growth, and fill both.
	 */
	private static String applyEffect(String resize) {

		final String sidePattern_left = LayoutManager.sideKeywords[EdgeSide.LEFT.ordinal()];
		final String sidePattern_right = LayoutManager.sideKeywords[EdgeSide.RIGHT.ordinal()];
		final String sidePattern_bottom = LayoutManager.sideKeywords[EdgeSide.BOTTOM.ordinal()];
		final String sidePattern_fill = LayoutManager.sideKeywords[EdgeSide.FILL.ordinal()];

		// (left|right|bottom|fill|\|)+
		if (Pattern.compile("^(left|right|bottom|fill|\\|)+$").matcher(resize).matches() == false) {
			return resize;
		}

		String[] valArray = resize.split("\\|");
		
		// Each side ORs a mask into nSideResize. Right (0x07) and bottom (0x19) together give
		// 0x1F, equal to the fill mask, so "right|bottom" becomes "0,0,100,100".
		int nSideResize = 0;
		int nSideRight = 0x07;
		int nSideBottom = 0x19;
		int nSideFill = 0x1F;
		
		for (int n=0; n < valArray.length; n++) {
			if (valArray[n].equals(sidePattern_left)) {
				// left does not change the resize
			} else if (valArray[n].equals(sidePattern_right)) {
				nSideResize |= nSideRight;
			} else if (valArray[n].equals(sidePattern_bottom)) {
				nSideResize |= nSideBottom;
			} else if (valArray[n].equals(sidePattern_fill)) {
				nSideResize |= nSideFill;
			}
		}
		
		// Fill is tested first so a combined mask is not reduced to right-only or bottom-only.
		if ((nSideResize & nSideFill) == nSideFill) {
			resize = "0,0,100,100";
		} else if ((nSideResize & nSideRight) == nSideRight) {
			resize = "0,0,100,0";
		} else if ((nSideResize & nSideBottom) == nSideBottom) {
			resize = "0,0,0,100";
		} else {
			resize = "0,0,0,0";
		}
		
		return resize;
	}

	/**
	 * Returns the given layout unless it is null or empty. In that case a relative layout places
	 * the control to the right of its previous sibling at the same top,
	 * "{prev.right},{prev.top},auto,auto", or at "0,0,auto,auto" when it is the first child; any
	 * other layout type gets "auto,auto".
	 */
	private String resolveDefaultLayout(String sys_layoutValue, String sys_layoutType) {
		String layout = sys_layoutValue;
		if (layout == null || layout.length() == 0) {
			MOMLUIFrameLayout left = findUIView("prev", false, true, false, 0);
			
			if (sys_layoutType.equals("relative")) {
				if (left != null) {
					layout = "{prev.right}";
					layout += ",";
					layout += "{prev.top}";
					layout += ",";
					layout += "auto";
					layout += ",";
					layout += "auto";
				} else {
					layout = "0";
					layout += ",";
					layout += "0";
					layout += ",";
					layout += "auto";
					layout += ",";
					layout += "auto";
				}
			} else {
				layout = "auto";
				layout += ",";
				layout += "auto";
			}
		}
		return layout;
	}
	
	/**
	 * Finds the nearest container at or above the context's parent control, or null when the
	 * context is null or no ancestor is a MOMLUIContainer.
	 */
	private static MOMLUIContainer findContainerOf(CallContext context) {
		if ( context == null )
			return null;
		
		MOMLUIFrameLayout ownerCtrl = context.getParent();
		while ( ownerCtrl != null && !(ownerCtrl instanceof MOMLUIContainer))
				ownerCtrl = ownerCtrl.superView;
		return (MOMLUIContainer) ownerCtrl;
	}
	
	/**
	 * Registers this frame under the key "POPUP" in the action history when its element is named
	 * POPUP; setMomlVisibility repeats this when the frame becomes visible.
	 */
	private void exportDrawingToFile() {
		if (uiElement.getName() != null && uiElement.getName().equals("POPUP")) {
			momlContext.getActionHistoryManager().putEntry("POPUP", this);
		}
	}

	/**
	 * Climbs from ctrl while ancestors share ctrl's document id and keeps the topmost of them.
	 * That frame is returned only if it is a MOMLUIContainer, otherwise null. Example: a button in
	 * a container loaded from another document stops at that container, not at root.
	 */
	public static MOMLUIContainer findDocumentContainer(MOMLUIFrameLayout ctrl)
	{
		if ( ctrl == null )
			return null;
			
		int nDocId = ctrl.uiElement.getDocumentId();
		MOMLUIFrameLayout container = null;
		while (ctrl != null &&
				nDocId == ctrl.uiElement.getDocumentId())
		{
			container = ctrl;
			ctrl = ctrl.superView;
		}
		
		if ( container == null || !(container instanceof MOMLUIContainer))
			return null;
		
		return (MOMLUIContainer) container;
	}

	/**
	 * Builds alignOption from keywords. The low byte holds vertical alignment (top 0x7, bottom
	 * 0x19, vfill 0x1F), the second byte horizontal alignment, bits 16 to 25 the sub-alignment
	 * keywords, and 0x10000000, 0x20000000 and 0x40000000 the vertical, wideside and narrowside
	 * flags. Example: center and vertical give 0x101 | 0x10000000 = 0x10000101.
	 */
	private void parseAlignFlags(String[] layoutAlign_t) {
		int nAlignOption = 0;
		
		if (layoutAlign_t.length == 0) {
			alignOption = nAlignOption;
			return;
		}
		for (int i=0, l=layoutAlign_t.length; i < l; ++i) {
			if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.VERTICAL.ordinal()])) {
				nAlignOption |= 0x10000000;
			} else if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.HORIZONTAL.ordinal()])) {
				// Horizontal is the default direction and sets no bit.
				;
			} else if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.WIDESIDE.ordinal()])) {
				nAlignOption |= 0x20000000;
			} else if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.NARROWSIDE.ordinal()])) {
				nAlignOption |= 0x40000000;
			} else {
				// keywords
				if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.CENTER.ordinal()])) {
					nAlignOption |= 0x1;
					nAlignOption |= 0x100;
				} else if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.VCENTER.ordinal()])) {
					nAlignOption |= 0x1;
				} else if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.HCENTER.ordinal()])) {
					nAlignOption |= 0x100;
				} else if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.LEFT.ordinal()])) {
					nAlignOption |= 0x700;
				} else if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.RIGHT.ordinal()])) {
					nAlignOption |= 0x1900;
				} else if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.HFILL.ordinal()])) {
					nAlignOption |= 0x1F00;
				} else if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.HJUSTIFY.ordinal()])) {
					nAlignOption |= 0xC00;
				} else if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.TOP.ordinal()])) {
					nAlignOption |= 0x7;
				} else if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.BOTTOM.ordinal()])) {
					nAlignOption |= 0x19;
				} else if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.VFILL.ordinal()])) {
					nAlignOption |= 0x1F;
				} else if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.VJUSTIFY.ordinal()])) {
					nAlignOption |= 0xC;
				} else if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.FILL.ordinal()])) {
					nAlignOption |= 0x1F1F;
				} else if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.JUSTIFY.ordinal()])) {
					nAlignOption |= 0xC0C;
				} else if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.SUBCENTER.ordinal()])) {
					nAlignOption |= 0xC0000;
				} else if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.SUBLEFT.ordinal()])) {
					nAlignOption |= 0x70000;
				} else if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.SUBRIGHT.ordinal()])) {
					nAlignOption |= 0x190000;
				} else if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.SUBTOP.ordinal()])) {
					nAlignOption |= 0xE00000;
				} else if (layoutAlign_t[i].equals(LayoutManager.layoutKeywords[LayoutKeyword.SUBBOTTOM.ordinal()])) {
					nAlignOption |= 0x3200000;
				}
				else
					continue;
			}
		}
		alignOption = nAlignOption;
	}

	/**
	 * The Android ViewGroup appends the view at the end, while childViews inserts it at
	 * nextChildIndex, so sibling lookups and MOML ordering follow childViews. The superView link
	 * is set here, so every MOML child must be added through this method.
	 */
	public void addView(MOMLUIFrameLayout view) {
		super.addView(view);
		
		childViews.add(nextChildIndex, view);
		nextChildIndex++;
		view.superView = (MOMLUIFrameLayout) this;
	}

	/**
	 * Looks up the handler registered under this control's dotted full id; the result is null when
	 * getFullId cannot reach root.
	 */
	public MOMLUIObjectHandler findUIObjectHandler() {
		return momlContext
				.getMomlViewInternal().findHandler(getFullId());
	}

	/**
	 * Resolves a dotted path one segment at a time. The first segment is either a keyword (root,
	 * caller, parent, prev, next, container, new, document), a bracketed index expression, or an
	 * id. The rest of the path is then resolved recursively from the control found. Returns null
	 * as soon as a segment cannot be resolved.
	 */
	public MOMLUIFrameLayout findUIView(String path, boolean bPathNew,
			boolean bUseThickness, boolean bSelfCheck, int nLevel) {
		String sType;
		String sPath;

		MOMLUIFrameLayout ctrl = null;
		
		int nDotIndex = path.indexOf(".");
		if (nDotIndex >= 0) {
			sType = path.substring(0, nDotIndex);
		} else {
			sType = path;
		}
		
		if (!MOMLMisc.isNotEmpty(sType))
			return null;

		if (containsBracket(sType)) {
			ctrl = applyThickness(sType);
		} else if (sType.equals("root")) {
			ctrl = momlContext.getMomlViewInternal().getRootContainer();
		} else if (sType.equals("caller")) {
			ctrl = (MOMLUIFrameLayout) this;
		} else if (sType.equals("parent")) {
			// bSelfCheck lets parent, container and document mean this control itself, but only
			// for the first segment; nested segments run with nLevel above 0.
			if (bSelfCheck && nLevel == 0) {
				ctrl = (MOMLUIFrameLayout) this;
			} else {
				ctrl = getParentView();
			}
		} else if (sType.equals("prev")) {
			ctrl = getPrevView();
		} else if (sType.equals("next")) {
			ctrl = getNextView();
		} else if (sType.equals("container")) {
			if (bSelfCheck && nLevel == 0) {
				ctrl = (MOMLUIFrameLayout) this;
			} else {
				ctrl = getParentContainer();
			}
		} else if (sType.equals("new")) {
			sPath = momlContext.getGeneratedId("CONTAINER");
			
			ctrl = createContainerView(sPath);
		} else if (sType.equals("document")) {
			if (bSelfCheck && nLevel == 0) {
				ctrl = (MOMLUIFrameLayout) this;
			} else {
				ctrl = getDocumentContainer();
			}
		} else {
			// With bUseThickness the id is searched from the enclosing container, so controls
			// elsewhere in the same container are found; otherwise only this control's own subtree
			// is searched.
			if (bUseThickness) {
				MOMLUIContainer container = getParentContainer();
				if (container != null)
					ctrl = container.findUIViewById(sType, false);
			} else {
				ctrl = findUIViewById(sType, false);
			}

			if (ctrl == null && bPathNew) {
				// create dynamic container with filename and return
				ctrl = createContainerView(sType);
			}
		}

		// Remaining segments are resolved relative to the control just found, with bUseThickness
		// off so ids are looked up inside it. Example: "container.btn1" goes to
		// getParentContainer() and then searches btn1 within that container's subtree.
		if (ctrl != null && nDotIndex != -1) {
			sPath = path.substring(nDotIndex + 1);
			ctrl = ctrl.findUIView(sPath, bPathNew, false, bSelfCheck, nLevel + 1);
		}

		return ctrl;
	}

	/**
	 * Depth-first search in childViews order that returns the first match, or null.
	 */
	public MOMLUIFrameLayout findUIViewById(String ctrlID, boolean checkSelf) {
		if (checkSelf && id.equals(ctrlID)) {
			return (MOMLUIFrameLayout) this;
		} else {
			MOMLUIFrameLayout findCtrl = null;
			MOMLUIFrameLayout child = null;
			int count = childViews.size();

			for (int i = 0; i < count; i++) {
				child = (MOMLUIFrameLayout) childViews.get(i);
				// Container children are matched by id only and never entered, so a lookup does
				// not cross into another container's controls.
				if (child instanceof MOMLUIContainer) {
					if (child.id.equals(ctrlID)) {
						return child;
					}
				} else {
					findCtrl = child.findUIViewById(ctrlID, true);
					if (findCtrl != null) {
						return findCtrl;
					}
				}
			}
			return findCtrl;
		}
	}

	/**
	 * Returns the handler's reply, or null when no handler or UI object has been attached yet,
	 * which is the case before onInitialUpdate.
	 */
	public String fireEvent(String eventName, String... args) {
		if (uiObjectHandler != null && uiObject != null) {
			return uiObjectHandler.onEvent(uiObject, eventName, args);
		}
		return null;
	}

	public int getAlignOption() {
		return alignOption;
	}

	public String getAlignType() {
		return alignType;
	}

	/**
	 * Counts controls, not flags, that have at least one dirty flag in the subtree rooted at ctrl,
	 * including ctrl itself.
	 */
	public int getAllDirtyFlagCount(MOMLUIFrameLayout ctrl, boolean checkChild) {
		int count = 0;
		int nChildCount;
		

		if (ctrl.getDirtyFlagCount() > 0) {
			count++;
		}

		// Containers loaded from a file are not descended into, except the starting control when
		// checkChild is true, because recursive calls always pass false.
		if (!checkChild && ctrl instanceof MOMLUIContainer && ((MOMLUIContainer)ctrl).isLoadedFromFile())
		{
			return count;
		}
	
		nChildCount = ctrl.childViews.size();
		for (int i = 0; i < nChildCount; i++) {
			MOMLUIFrameLayout childCtrl = (MOMLUIFrameLayout)ctrl.childViews.get(i);
			count += getAllDirtyFlagCount(childCtrl, false);
		}

		return count;
	}

	/**
	 * Counts direct children with at least one dirty flag; grandchildren are not examined.
	 */
	public int getAllDirtyFlagCountOfChild() {
		int count = 0;
		
		int size = childViews.size();
		
		for (int n=0; n<size; n++) {
			MOMLUIFrameLayout view = (MOMLUIFrameLayout)childViews.get(n);
			
			if (view.getDirtyFlagCount() > 0) {
				count++;
			}
		}
		
		return count;
	}

	protected MOMLUIFrameLayout getArrayUIView(String sType, List indexes) {
		return null;
	}

	public float getLayoutPadding(ScreenEdge edgeType) {
		return layoutPaddings[edgeType.ordinal()];
	}
	
	public View getCtrlView(){
		return null;
	}

	public boolean getDirtyFlag(int flagType) {
		return dirtyFlags[flagType];
	}

	/**
	 * Result ranges from 0 to 4.
	 */
	public int getDirtyFlagCount() {
		int nResult = 0;
		
		for (int k=0; k<4; ++k)
			nResult += ( (dirtyFlags[k]) ? 1 : 0 );
		
		return nResult;
	}

	
	/**
	 * Starts from superView, so the document id compared is the parent's. Only a non-null result
	 * is cached, so a failed lookup is retried on every call.
	 */
	public MOMLUIContainer getDocumentContainer() {
		if(documentContainer == null) {
			documentContainer = findDocumentContainer(superView);
		}
		
		return documentContainer;
	}

	/**
	 * Builds the id path from root down through enclosing containers only, combining each
	 * container's id, a dot and the text built so far with MOMLMisc.appendString. Intermediate
	 * non-container frames are skipped. Returns "root" for root itself and null when the container
	 * chain ends without reaching a frame whose id is root.
	 */
	public String getFullId() {
		MOMLUIFrameLayout ctrl = (MOMLUIFrameLayout) this;
		String strIdItem = ctrl.id;
		String strIdPrefix = "";
		
		while(!ctrl.id.equals("root")) {
			ctrl = ctrl.getParentContainer();
			if(ctrl == null) {
				strIdItem = null;
				break;
			}
			
			strIdPrefix = MOMLMisc.appendString(".", strIdItem);
			strIdItem = MOMLMisc.appendString(ctrl.id, strIdPrefix);
		}

		return strIdItem;
	}

	
	public boolean getIsInitialUpdated() {
		
		return isInitialUpdated;
	}

	public float getLayoutMargin(int layoutDirection) {
		return layoutMarginValues[layoutDirection];
	}
	
	public String getLayoutMargins() {
		return layoutMargins;
	}
	
	/**
	 * Evaluates one layout slot to a number. The index is shifted down by 2 when it exceeds a
	 * two-value layout, so width 2 reads entry 0. Braced text and non-numeric text go through unit
	 * conversion and then the ScriptEvaluator, with this frame as the call context.
	 */
	public float getLayoutValue(int layoutIndex) {
		MOMLUIFrameLayout parent = (MOMLUIFrameLayout) this;
		
		int valueIndex = layoutIndex ;
		if (valueIndex >= layoutValues.length)
			valueIndex -= 2;
		int braceStart = layoutValues[valueIndex].indexOf("{");
		CallContext context = new CallContext(parent);
		double result = 0;
		
		// Only the text between the first "{" and the first "}" is evaluated, and anything outside
		// the braces is ignored. Example: "{prev.right}" evaluates prev.right.
		if (braceStart >= 0) {
			int braceEnd = layoutValues[valueIndex].indexOf("}");
			String script = layoutValues[valueIndex].substring(braceStart + 1, braceEnd);
			String convertedScript = MomlUtils.convertUnitsInString(script, parent, valueIndex);
			result = new ScriptEvaluator(momlContext, context, null).evalDoubleText(convertedScript);
			
		} else {
			// Plain numbers skip the script engine and are converted with the ratio for this
			// index.
			if (ValueValidator.isDecimal(layoutValues[valueIndex])) {
				return Float.parseFloat(MomlUtils.convertUnitsWithRatio(layoutValues[valueIndex].trim(), parent, valueIndex));
			} else { 
				String convertedScript = MomlUtils.convertUnitsInString(layoutValues[valueIndex], parent, valueIndex);
				result = new ScriptEvaluator(momlContext, context, null).evalDoubleText(convertedScript);
			}
		}

		ScriptEvaluator.doNothing();
		return (float)result;
	}
	
	public String getLayoutValue() {
		return layoutValue;
	}
	
	/**
	 * Maps a four-slot index onto layoutValues. Relative layouts use it directly, other layouts
	 * shift it by 2 and return null for left and top.
	 */
	public String getLayoutValueStr(int layoutIndex) {
		String valueString = null;
		if (LayoutAlgorithm.algorithmNames[LayoutType.RELATIVE.ordinal()].equals(getRealLayoutType())) {
			valueString =  layoutValues[layoutIndex];
		} else {
			if(layoutIndex < 2) return valueString;
			valueString =  layoutValues[layoutIndex-2];
		}
		
		return valueString;
	}
	
	public float getMOMLAutoSize(int size_index) {
		return 0;
	}

	// layout 이 좌표로 표현이 되는 경우를 대비해 floating number 로 반환 처리  
	public float getMOMLBottom(CallContext context) {
		// Same case order as getMOMLLeft, with bottom taken as top plus height in the chosen
		// units.
		if (isResizeTarget( context )) 
			return ctrlLayoutValues[1] + ctrlLayoutValues[3];
		
		MOMLUIContainer ownerCont = findContainerOf( context );
		if ( ownerCont == null || ownerCont == getParentContainer() )
			return momlRect[1] + momlRect[3];
		
		return ((ctrlLayoutValues[1] + ctrlLayoutValues[3]) / ownerCont.getHeightRatio());
	}

	// layout 이 좌표로 표현이 되는 경우를 대비해 floating number 로 반환 처리  
	public float getMOMLHeight(CallContext context) {
		// Same three cases as getMOMLLeft, applied to the height slot.
		if (isResizeTarget( context )) 
			return ctrlLayoutValues[3];
		
		MOMLUIContainer ownerCont = findContainerOf( context );
		if ( ownerCont == null || ownerCont == getParentContainer() )
			return momlRect[3];
		
		return (ctrlLayoutValues[3] / ownerCont.getHeightRatio());
	}

	/**
	 * Three cases decide the units. When the caller has a resize set and is not a navigation
	 * container, the raw scaled ctrlLayoutValues entry is returned. When there is no caller
	 * container, or it is this control's own parent container, momlRect gives MOML units.
	 * Otherwise the scaled value is divided by the caller's container ratio; example:
	 * ctrlLayoutValues[0] 200 and ratio 2 give 100.
	 */
	public float getMOMLLeft(CallContext context) {
		if (isResizeTarget( context ))
			return ctrlLayoutValues[0];

		MOMLUIContainer ownerCont = findContainerOf( context );
		if ( ownerCont == null || ownerCont == getParentContainer() )
			return momlRect[0];
		
		return (ctrlLayoutValues[0] / ownerCont.getWidthRatio());
	}
	
	/**
	 * Same three cases as getMOMLLeft, adding width to left in whichever unit system is chosen.
	 */
	public float getMOMLRight(CallContext context) {
		if (isResizeTarget( context ))
			return ctrlLayoutValues[0] + ctrlLayoutValues[2];

		MOMLUIContainer ownerCont = findContainerOf( context );
		if ( ownerCont == null || ownerCont == getParentContainer() )
			return momlRect[0] + momlRect[2];
		
		return ((ctrlLayoutValues[0] + ctrlLayoutValues[2]) / ownerCont.getWidthRatio());
	}

	// layout 이 좌표로 표현이 되는 경우를 대비해 floating number 로 반환 처리  
	public float getMOMLTop(CallContext context) {
		// Same three cases as getMOMLLeft, applied to the top slot.
		if (isResizeTarget( context )) 
			return ctrlLayoutValues[1];
		
		MOMLUIContainer ownerCont = findContainerOf( context );
		if ( ownerCont == null || ownerCont == getParentContainer() )
			return momlRect[1];
		
		return (ctrlLayoutValues[1] / ownerCont.getHeightRatio());
	}

	// layout 이 좌표로 표현이 되는 경우를 대비해 floating number 로 반환 처리  
	public float getMOMLWidth(CallContext context) {		
		// Same three cases as getMOMLLeft, applied to the width slot.
		if (isResizeTarget( context )) 
			return ctrlLayoutValues[2];
		
		MOMLUIContainer ownerCont = findContainerOf( context );
		if ( ownerCont == null || ownerCont == getParentContainer() )
			return momlRect[2];
		
		return (ctrlLayoutValues[2] / ownerCont.getWidthRatio());
	}

	/**
	 * Measures the children along one axis: horizontal when nAlignOption is 2, otherwise vertical.
	 * Extents include margins, and only children that lie inside the window starting at minX (or
	 * minY) with length maxX (or maxY) are counted.
	 */
	public float getMaxChildSize(float minX, float minY, float maxX, float maxY, int nAlignOption) {
		getMOMLAutoSize(nAlignOption);

		float minSize = 0;
		float maxSize = 0;

		MOMLUIFrameLayout child;

		float fChildStart;
		float fChildEnd;
		
		int nChildCount = childViews.size();
		
		// Sentinel meaning no child fitted; larger than any expected coordinate.
		minSize = 100000;

		for (int i = 0; i < nChildCount; i++) {

			child = (MOMLUIFrameLayout) childViews.get(i);
			CallContext context = new CallContext(child);
			
			if (nAlignOption == 2) {
				fChildEnd = child.getMOMLLeft(context) + child.getMOMLWidth(context) + child.getLayoutMargin(2);
				fChildStart = child.getMOMLLeft(context) - child.getLayoutMargin(0);

				if (minX <= fChildStart && fChildEnd <= minX + maxX) {
					if (fChildStart < minSize)
						minSize = fChildStart;
					if (maxSize < fChildEnd)
						maxSize = fChildEnd;
				}
			} else {
				fChildEnd = child.getMOMLTop(context) + child.getMOMLHeight(context) + child.getLayoutMargin(3);
				fChildStart = child.getMOMLTop(context) - child.getLayoutMargin(1);

				if (minY <= child.getMOMLTop(context) && fChildEnd <= minY + maxY) {
					if (fChildStart < minSize)
						minSize = fChildStart;
					if (maxSize < fChildEnd)
						maxSize = fChildEnd;
				}
			}
		}

		// For linear or flow, returns the span from the nearest start to the farthest end, or 0 if
		// no child fitted; otherwise returns the farthest end. Example: children spanning 10 to 50
		// and 60 to 90 give 80 for linear and 90 otherwise.
		if (alignType != null && (alignType.equals("linear") || alignType.equals("flow")))
			return (minSize == 100000) ? 0 : maxSize - minSize;
	
		return maxSize;
	}

	public MOMLContext getMomlContext() {
		return momlContext;
	}
	
	/**
	 * Rounds the scaled rectangle to ints so that rounding error does not pile up down the tree.
	 * Left and top include the ancestors' fractional offset, and what truncation drops from left
	 * or top is added to width or height, so the far edge stays put. Example: left 10.6 with
	 * offset 0.7 gives 11 with remainder 0.3, so width 20.5 becomes int(20.8) = 20.
	 */
	public int[] getMomlUpdateLayoutValues() {
		
		int[] values = new int[4];

		float left = fractionalOffset(0);
		float top = fractionalOffset(1);

		values[0] = (int)(ctrlLayoutValues[0] + epsilon + left);
		values[1] = (int)(ctrlLayoutValues[1] + epsilon + top);

		float leftRemainder = ctrlLayoutValues[0] + left - (int)(ctrlLayoutValues[0] + left + epsilon);
		float topRemainder = ctrlLayoutValues[1] + top - (int)(ctrlLayoutValues[1] + top + epsilon);

		values[2] = (int)(ctrlLayoutValues[2] + leftRemainder + epsilon);
		values[3] = (int)(ctrlLayoutValues[3] + topRemainder + epsilon);

		return values;
	}

	/**
	 * Returns an empty string for any visibility other than the three View constants.
	 */
	public String getMomlVisibility() {
		int nVisibility = getVisibility();
		String sVisibility = "";
		
		if (nVisibility == VISIBLE) {
			sVisibility = "visible";
		} else if (nVisibility == INVISIBLE) {
			sVisibility = "invisible";
		} else if (nVisibility == GONE) {
			sVisibility = "gone";
		}
		
		return sVisibility;
	}

	public int getNextChildAddViewIndex() {
		return nextChildIndex;		
	}
	
	/**
	 * Finds this frame in the parent's childViews by identity and returns the following entry;
	 * null for the last child or when there is no parent frame.
	 */
	public MOMLUIFrameLayout getNextView() {

		int i, j, nLength;

		MOMLUIFrameLayout sibling = null;
		MOMLUIFrameLayout parent;
		MOMLUIFrameLayout selectCtrl;

		selectCtrl = (MOMLUIFrameLayout) this;

		// get parent
		if (!(selectCtrl.superView instanceof MOMLUIFrameLayout))
			return sibling;

		parent = selectCtrl.superView;

		nLength = parent.childViews.size();
		// Get self index
		for (i = 0; i < nLength; i++) {
			sibling = (MOMLUIFrameLayout) parent.childViews.get(i);
			if (sibling != selectCtrl)
				continue;

			// Get Next sibling, index + 1
			j = i + 1;
			if (j < nLength)
				return (MOMLUIFrameLayout) parent.childViews.get(j);

			break;
		}

		return null;
	}

	public float getOrgHeight() {
		return orgSize[1];
	}

	public float getOrgWidth() {
		return orgSize[0];
	}

	/**
	 * Nearest MOMLUIContainer strictly above this frame, or null at the top of the tree.
	 */
	public MOMLUIContainer getParentContainer() {
		MOMLUIFrameLayout ctrl = superView;
		while (ctrl != null && !(ctrl instanceof MOMLUIContainer)) {
			ctrl = ctrl.superView;
		}
		return (MOMLUIContainer)ctrl;
	}
	
	/**
	 * Root always uses 1; other frames use their enclosing container's height ratio, or 1 when
	 * none exists.
	 */
	public float getParentHeightRatio(){
		
		float fRatio = 1.0f;
		
		if(id.equals("root"))
		{
			return fRatio;
		}
		else
		{
			MOMLUIContainer pctrl = ((MOMLUIFrameLayout)this).getParentContainer();
			
			if(pctrl == null) return fRatio;
			fRatio = pctrl.getHeightRatio();
		}
			

		return fRatio;
		
	}

	public MOMLUIFrameLayout getParentView() {
		return superView;
	}
	
	public float getParentWidthRatio(){
		float fRatio = 1.0f;
		
		if(id.equals("root"))
		{
			return fRatio;
		}
		else
		{
			MOMLUIContainer pctrl = getParentContainer();
			
			if(pctrl == null) return fRatio;
			fRatio = pctrl.getWidthRatio();
		}
			

		return fRatio;
	}
	
	/**
	 * Mirror of getNextView returning the preceding entry; null for the first child.
	 */
	public MOMLUIFrameLayout getPrevView() {
		int i, j, nLength;

		MOMLUIFrameLayout sibling = null;
		MOMLUIFrameLayout parent;
		MOMLUIFrameLayout selectCtrl;

		selectCtrl = (MOMLUIFrameLayout) this;

		// get parent
		if (!(selectCtrl.superView instanceof MOMLUIFrameLayout))
			return null;

		parent = selectCtrl.superView;

		nLength = parent.childViews.size();
		// Get Self Index
		for (i = 0; i < nLength; i++) {
			sibling = (MOMLUIFrameLayout) parent.childViews.get(i);
			if (sibling != selectCtrl)
				continue;

			// Get Prev Item - Self Index - 1
			j = i - 1;
			if (j >= 0) {
				return (MOMLUIFrameLayout) parent.childViews.get(j);
			}
			break;
		}
		return null;
	}

	/**
	 * Resolution order: own layoutType, then the parent's alignType, then the parent's layoutType,
	 * and finally the relative algorithm name.
	 */
	public String getRealLayoutType() {
		String baseKeyword = LayoutAlgorithm.algorithmNames[LayoutType.RELATIVE.ordinal()];
		String returnValue = baseKeyword;
		
		if(layoutType != null)
			return layoutType;
		else{
			if(superView != null)
			{
				if (superView.alignType != null)
					return superView.alignType;
				if(superView.layoutType != null){
					return superView.layoutType;
				}
			}
			
			return returnValue;
		}
	}
	
	// 형제 control들의 dirtyFlag 총합을 구한다.
	public int getSumDirtyFlagCountOfSiblings(){
		
		// The total includes this control's own flags, since it is one of the parent's children.
		if( superView == null)
			return 0;
		
		int total = 0;
		int size = superView.childViews.size();
		
		MOMLUIFrameLayout parent = superView;
		for(int n=0; n<size; n++){
			MOMLUIFrameLayout child = (MOMLUIFrameLayout)parent.childViews.get(n);
			total += child.getDirtyFlagCount();
		}
		
		return total;
		
	}

	/**
	 * Even slots (left, width) use the parent width ratio and odd slots (top, height) the height
	 * ratio.
	 */
	public float getTypeRatio(int flagType) {
		MOMLUIFrameLayout self = (MOMLUIFrameLayout) this;
		float hRatio = self.getParentHeightRatio();
		return flagType % 2 == 0 ? self.getParentWidthRatio() : hRatio;
	}
	
	public Context getWindowContext() {
		return momlContext.getMomlView().getContext();		
	}

	/**
	 * Boolean form of getAllDirtyFlagCount that stops at the first dirty control found, with the
	 * same rule for file-loaded containers.
	 */
	public boolean hasLayoutDirtyFlag(MOMLUIFrameLayout ctrl, boolean checkChild) {
		
		for (int k=0; k<4; ++k)
		{
			if (ctrl.dirtyFlags[k])
				return true;
		}
		
		if (!checkChild && ctrl instanceof MOMLUIContainer && ((MOMLUIContainer)ctrl).isLoadedFromFile())
		{
			return false;
		}
		 
		int nChildCount = ctrl.childViews.size();
		for (int i = 0; i < nChildCount; i++) {
			MOMLUIFrameLayout childCtrl = (MOMLUIFrameLayout)ctrl.childViews.get(i);
			
			if (hasLayoutDirtyFlag(childCtrl, false)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Each control runs onInitialUpdate and its onCreate event once. The flag is set before the
	 * event fires, so a handler that calls initialUpdate again does not repeat it. Children are
	 * visited on every call, so children added later are initialized the next time an ancestor
	 * runs this.
	 */
	public void initialUpdate() {

		if (isInitialUpdated == false) {
			onInitialUpdate();
			isInitialUpdated = true;
			
			fireEvent("onCreate");
		}

		int count = childViews.size();
		for (int i = 0; i < count; i++) {
			MOMLUIFrameLayout child = (MOMLUIFrameLayout) childViews.get(i);
			child.initialUpdate();
		}
	}
	
	/**
	 * Only queues this frame with the UI manager; the layout itself happens when the manager
	 * processes its pending list.
	 */
	public void invalidateMomlLayout() {
		MOMLUIFrameLayout self = (MOMLUIFrameLayout) this;
		momlContext.getUIManager().addPendingLayout(self);
	}

	/**
	 * Matches the flag names contained in name against the given value. bottom needs both top and
	 * height to match, and right needs both left and width. Example: "bottom" with flag true is
	 * true only when flags 1 and 3 are both set.
	 */
	public boolean isDirtyFlagWithName(String name, boolean flag) {

		if( (name.contains("left") && (flag == getDirtyFlag(0))) ||
			(name.contains("top") && (flag == getDirtyFlag(1))) ||
			(name.contains("width") && (flag == getDirtyFlag(2))) ||
			(name.contains("height") && (flag == getDirtyFlag(3))) ||
			(name.contains("bottom") && (flag == getDirtyFlag(1)) && (flag == getDirtyFlag(3))) || 
			(name.contains("right") && (flag == getDirtyFlag(0)) && (flag == getDirtyFlag(2)))){
			return true;
		}
		return false;
	}

	public boolean isInitialUpdated() {
		return isInitialUpdated;
	}

	/**
	 * Clears the subtree's Android views first and then detaches this frame from its parent, which
	 * also resets superView; it always returns true.
	 */
	public boolean momlClose() {

		remove();
		if (superView != null )	{
			superView.removeView(this);
		}
		
		return true;
	}

	/**
	 * Pushes the rounded rectangle into the current LayoutParams, doing nothing while the view has
	 * none. The parent's left and top padding, scaled by this frame's parent ratios, is added to
	 * the position. Frame parameters are forced to LEFT|TOP gravity so their margins count from
	 * the top-left corner. setLayoutParams then makes Android lay the view out again.
	 */
	public void momlUpdateLayout() {
		
		ViewGroup.LayoutParams lp = getLayoutParams();

		if (lp == null)
			return;

		int[] layout = getMomlUpdateLayoutValues();

		float[] padding = new float[4];

		MOMLUIFrameLayout parent = getParentView();
		
		if(parent!=null)
		{
			padding[0] = parent.getLayoutPadding(ScreenEdge.LEFT);
			padding[1] = parent.getLayoutPadding(ScreenEdge.TOP);
			padding[2] = parent.getLayoutPadding(ScreenEdge.RIGHT);
			padding[3] = parent.getLayoutPadding(ScreenEdge.BOTTOM);
		}

		if (lp instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams frameParam = (FrameLayout.LayoutParams) lp;
			frameParam.leftMargin = layout[0] + (int) (padding[0] * getParentWidthRatio());
			frameParam.topMargin = layout[1] + (int) (padding[1] * getParentHeightRatio());
			frameParam.gravity = Gravity.LEFT | Gravity.TOP;
			
		} else if (lp instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) lp;
			linearParam.leftMargin = layout[0] + (int) (padding[0] * getParentWidthRatio());
			linearParam.topMargin = layout[1] + (int) (padding[1] * getParentHeightRatio());

		} else if (lp instanceof AbsoluteLayout.LayoutParams) {
			AbsoluteLayout.LayoutParams absoluteParam = (AbsoluteLayout.LayoutParams) lp;
			absoluteParam.x = layout[0] + (int) (padding[0] * getParentWidthRatio());
			absoluteParam.y = layout[1] + (int) (padding[1] * getParentHeightRatio());

		}

		lp.width = layout[2];
		lp.height = layout[3];

		this.setLayoutParams(lp);
	}

	/**
	 * Wraps this frame in a MOMLUIObject and gives the enclosing container's handler the chance to
	 * supply its own object for the child. It then looks up this control's handler by full id. A
	 * replacement object from the container is bound back to this frame, so events reach the
	 * container-provided object.
	 */
	public void onInitialUpdate() {
		
		if(uiObject == null) {
			uiObject = new MOMLUIObject((MOMLUIFrameLayout) this);
		}
		
		MOMLUIObject groupUIObject = null;
		MOMLUIContainer container = getParentContainer();

		if (container != null && container.uiObjectHandler != null) {
			groupUIObject = container.uiObjectHandler.onCreateChild(uiObject, this.uiElement.getName(), this.id);
		}
		
		MOMLUIObjectHandler handler = findUIObjectHandler();
		if(handler != null) {
			uiObjectHandler = handler;
		}
		
		if (groupUIObject != null) {
			uiObject = groupUIObject;
			uiObject.setUiControl((MOMLUIFrameLayout) this);
		}
						
		getMomlVisibility();
		
		exportDrawingToFile();
		
	}

	/**
	 * Clears Android child views depth-first, so every descendant empties its ViewGroup before
	 * this one does.
	 */
	public void remove() {
		removeAllChild();
		
		removeAllViews();
	}

	public void removeAllChild(){
		int count = childViews.size();
		for (int i = 0; i < count; i++) {
			MOMLUIFrameLayout child = (MOMLUIFrameLayout) childViews.get(i);
			child.remove();
		}
	}

	
	/**
	 * Keeps nextChildIndex pointing at the same logical slot. Example: with [a, b, c] and index 2,
	 * removing a lowers it to 1, so the next child still goes after b.
	 */
	public void removeView(LayoutFrame view) {
		super.removeView(view);
		
		int index = childViews.indexOf(view);
		if(index >= 0 && index < nextChildIndex)
			nextChildIndex--;
			
		childViews.remove(view);
		
		view.superView = null;

	}

	/**
	 * null copies the parent's alignType and alignOption when a parent exists. "type:k1|k2" sets
	 * alignType to the prefix and parses the keywords, and bare relative, linear or flow set the
	 * type with no options. Any other string clears alignOption but keeps the previous alignType.
	 * Example: "linear:vertical|center".
	 */
	public void setAlign(String layout) {
		if (layout == null) {
			if (superView != null) {
				alignType = superView.alignType;
				alignOption = superView.alignOption;
			}
			return;
		}

		String strKeywords;
		String[] values;

		int del = layout.indexOf(':');
		if (del != -1) {
			alignType = layout.substring(0, del);
			strKeywords = layout.substring(del + 1);
			values = strKeywords.split("\\|");
			parseAlignFlags(values);
		} else if (layout.equals("relative")) {
			alignType = "relative";
			alignOption = 0;
		} else if (layout.equals("linear")) {
			alignType = "linear";
			alignOption = 0;
		} else if (layout.equals("flow")) {
			alignType = "flow";
			alignOption = 0;
		} else {
			alignOption = 0;
		}
	}

	public void setAlignType(String type) {
		alignType = type;
	}

	/**
	 * Shrinks auto width and/or height to the far right and bottom edges of the children that lie
	 * completely inside the current bounds, measured from 0. Children that stick out on any side
	 * are ignored. With no children, the current size is reused. The results go through
	 * setMOMLWidth and setMOMLHeight, so applyResize applies to them.
	 */
	public void setAutoContentSize() {

		if (layoutValue == null)
			return;
		
		boolean bHasAuto_width = false;
		boolean bHasAuto_height = false;
		
		int nWidth_idx = 2;
		int nHeight_idx = 3;
		if( layoutValues.length == 2 ){
			nWidth_idx = 0;
			nHeight_idx = 1;
		}
		if(layoutValues[nWidth_idx].contains("auto"))
			bHasAuto_width = true;
		if(layoutValues[nHeight_idx].contains("auto"))
			bHasAuto_height = true;
		
		if(!bHasAuto_width && !bHasAuto_height)
			return;
		
		int count = childViews.size();
		
		MOMLUIFrameLayout ctrl = (MOMLUIFrameLayout)this;
		
		float autoWidth = 0.0f;
		float autoHeight = 0.0f;
		
		CallContext context = new CallContext(ctrl);
		
		if(count<=0){
			autoWidth = getMOMLWidth(context);
			autoHeight = getMOMLHeight(context);
		}
		
		for(int i=0; i<count; i++){
			MOMLUIFrameLayout child = (MOMLUIFrameLayout)childViews.get(i);
			CallContext ctx = new CallContext(child);
			float left = child.getMOMLLeft(ctx);
			float top = child.getMOMLTop(ctx);
			float right = left + child.getMOMLWidth(ctx);
			float bottom = top + child.getMOMLHeight(ctx);
			
			if((0.0f > left) || (0.0f > top) || (getMOMLWidth(context) < right) || (getMOMLHeight(context) < bottom))				
				continue;
			
			if( autoWidth < right )
				autoWidth = right;
			
			if( autoHeight < bottom )
				autoHeight = bottom;
		}
		
		if(bHasAuto_width)
			ctrl.setMOMLWidth(autoWidth);
		if(bHasAuto_height)
			ctrl.setMOMLHeight(autoHeight);
	}

	/**
	 * Accepts "type:values" or plain values; without a prefix the type comes from
	 * getRealLayoutType. When value is null, the previous layoutValue is kept. Empty values are
	 * filled by resolveDefaultLayout. Example: "relative:10, 20,auto,auto" gives layoutType
	 * relative and entries 10, 20, auto, auto.
	 */
	public void setDefaultLayout(String value) {
		String part;
		
		if (value != null) {

			int n = value.indexOf(':');
			if (n == -1) {
				layoutType = getRealLayoutType();
			} else {
				part = value.substring(0, n);
				layoutType = part;
				part = value.substring(n + 1, value.length());
				value = part;
			}
			this.layoutValue = value;

		} else {
			layoutType = getRealLayoutType();
		}
		this.layoutValue = resolveDefaultLayout(this.layoutValue,layoutType);
		
		layoutValues = this.layoutValue.split(",");
		for (int i = 0; i < layoutValues.length; i++) {
			layoutValues[i] = layoutValues[i].trim();
		}
	}

	public void setDirtyFlag(int type, boolean newValue) {
		dirtyFlags[type] = newValue;
	}
	
	/**
	 * Sets every flag from start to end inclusive; start greater than end changes nothing.
	 */
	public void setDirtyFlagWithRange(int start, int end, boolean newValue) {
		int i = start;
		while (i <= end)
			setDirtyFlag(i++, newValue);
	}

	/**
	 * Expands the margin string to four values, converts each with the ratio for its index, and
	 * keeps the raw string only after all four parse.
	 */
	public void setLayoutMargin(String margins) {
		String[] values = MOMLMisc.expandToQuad(margins);
		if(values == null)
			return;
		for (int i = 0, l = values.length; i < l; ++i) {
			layoutMarginValues[i] = Float.parseFloat(MomlUtils.convertUnitsWithRatio(values[i], (MOMLUIFrameLayout) this, i));
		}
		
		this.layoutMargins = margins;
	}

	/**
	 * Unlike setDefaultLayout, this neither trims the pieces nor changes layoutType.
	 */
	public void setLayoutValue(String value) {
		layoutValue = value;
		layoutValues = layoutValue.split(",");
	}
	
	/**
	 * Inverse of getLayoutValueStr: non-relative layouts ignore left and top.
	 */
	public void setLayoutValueStr(int index, String value) {
		if (LayoutAlgorithm.algorithmNames[LayoutType.RELATIVE.ordinal()].equals(getRealLayoutType())) {
			layoutValues[index] = value;
		} else {  
			if(index < 2) return;
			layoutValues[index-2] = value;
		}
	}

	/**
	 * Each MOML setter does nothing until the view has LayoutParams. It stores applyResize's
	 * scaled value in ctrlLayoutValues and that value divided by the parent ratio in momlRect.
	 * Example: width 100 with no resize and parent width ratio 1.5 stores 150 and 100. The Android
	 * view changes only when momlUpdateLayout runs.
	 */
	public void setMOMLHeight(float fHeight) {
		
		if( getLayoutParams() == null )
			return;
		
		float fApplyHeight = applyResize(fHeight, 3);
		momlRect[3] = fApplyHeight / getParentHeightRatio();
		ctrlLayoutValues[3] = fApplyHeight;
		

	}

	public void setMOMLLeft(float fLeft) {
		
		if( getLayoutParams() == null )
			return;
        
		float fApplyLeft = applyResize(fLeft, 0);
		
		momlRect[0] = fApplyLeft / getParentWidthRatio();
		ctrlLayoutValues[0] = fApplyLeft;

	}

	public void setMOMLTop(float fTop) {
		
		if( getLayoutParams() == null )
			return;
		
		float fApplyTop = applyResize(fTop, 1);

		momlRect[1] = fApplyTop / getParentHeightRatio();	
		ctrlLayoutValues[1] = fApplyTop;
		
	}

	public void setMOMLWidth(float fWidth) {
		
		if( getLayoutParams() == null )
			return;
		
		float fApplyWidth = applyResize(fWidth, 2);
		
		
		momlRect[2] = fApplyWidth / getParentWidthRatio();
		ctrlLayoutValues[2] = fApplyWidth;

	}
	
	/**
	 * Ignores null, auto, or anything that does not expand to four values. WINDOW, CONTAINER and
	 * POPUP keep the converted padding in layoutPaddings for their children to use. Other controls
	 * apply it to the view from getCtrlView after applyResize, truncated to int; when that view is
	 * null, nothing is applied.
	 */
	public void setMomlPadding(String padding) {

		if (padding == null || padding.equals("auto"))
			return;

		String[] paddings = MOMLMisc.toQuadValues(padding);
		
		if(paddings == null || paddings.length != 4)
			return;

		String name = uiElement.getName();
		// containers keep the padding for their children instead of the control view
		boolean isContainer = name.equals("WINDOW") || name.equals("CONTAINER") || name.equals("POPUP");

		float left = parseFloatValue(paddings[0], ScreenEdge.LEFT.ordinal());
		float top = parseFloatValue(paddings[1], ScreenEdge.TOP.ordinal());
		float right = parseFloatValue(paddings[2], ScreenEdge.RIGHT.ordinal());
		float bottom = parseFloatValue(paddings[3], ScreenEdge.BOTTOM.ordinal());
			
		View view = getCtrlView();
		
		if (isContainer) {
			layoutPaddings[0] = left;
			layoutPaddings[1] = top;
			layoutPaddings[2] = right;
			layoutPaddings[3] = bottom;
			return;
		}
		
		if(view != null)
			view.setPadding((int)applyResize(left, 0), (int)applyResize(top, 1), (int)applyResize(right, 2), (int)applyResize(bottom, 3));
	}

	
	/**
	 * visible, true and 1 show the view and re-register a popup; invisible, false and 0 hide it;
	 * gone removes it from layout. Any other string leaves the visibility unchanged.
	 */
	public void setMomlVisibility(String visible) {
		if (visible == null)
			return;

		int visibility = GONE;
		
		if (visible.equals("visible") || visible.equals("true") || visible.equals("1")) {
			visibility = VISIBLE;
			exportDrawingToFile();
			
		} else if (visible.equals("invisible") || visible.equals("false") || visible.equals("0")) {
			visibility = INVISIBLE;
		} else if (visible.equals("gone")) {
			visibility = GONE;
		} else {
			return;
		}

		setVisibility(visibility);
	}
	
	/**
	 * Lets callers insert the following addView children at a chosen position in childViews.
	 */
	public void setNextChildAddViewIndex(int index){
		nextChildIndex = index;
	}

	public void setOrgHeight(float height) {
		orgSize[1] = height;
	}

	public void setOrgWidth(float width) {
		orgSize[0] = width;
	}

	/**
	 * Recursively stamps the data source id and position on this frame and every descendant;
	 * createContainerView passes the same values to new containers.
	 */
	public void setParentDataSourceInfo(String dsId, int dsPos) {
		parentDataSourceId = dsId;
		parentDataSourcePos = dsPos;

		int count = childViews.size();
		for(int i=0; i<count; i++) {
			MOMLUIFrameLayout child = (MOMLUIFrameLayout)childViews.get(i);
			child.setParentDataSourceInfo(dsId, dsPos);
		}
	}

	/**
	 * null leaves the current resize untouched; keyword forms are turned into percentages before
	 * splitting.
	 */
	public void setResize(String value) {
		if (value == null)
			return;

		reSize = applyEffect(value);
		resizeValues = reSize.split(",");
	}

	public void setResolution(String resolution) {
	}

	/**
	 * Collects the integer inside each bracket and strips everything from the first "[" to get the
	 * base name. Example: "list[2][3]" gives list with indexes 2 and 3. Empty brackets return
	 * null, and a non-numeric index makes Integer.parseInt throw NumberFormatException.
	 */
	private MOMLUIFrameLayout applyThickness(String type) {

		Matcher m = bracketPattern.matcher(type);
		ArrayList indexList = new ArrayList();
		
		while (m.find()) {
			String indexText = type.substring(m.start() + 1, m.end() - 1);
			
			if (!MOMLMisc.isNotEmpty(indexText))
				return null;
			
			int index = Integer.parseInt(indexText);
			indexList.add(index);
		}
		
		int braketIndex = type.indexOf('[');
		if ( braketIndex != -1 )
			type = type.substring(0, braketIndex);
		else
			type = "";
		
		return getArrayUIView(type, indexList);
	}

	/**
	 * Builds a CONTAINER element with the given id inside this container, or inside the enclosing
	 * container when this frame is not one. Its layout "0,0,w,h" covers the whole container: root
	 * uses its MOML size divided by its own ratio, and others scale by the parent ratio over their
	 * own. The result comes from makeUIFromElements with the current data source info.
	 */
	private MOMLUIContainer createContainerView(String id) {
		
		MOMLUIContainer containerControl;
		if( this instanceof MOMLUIContainer)
			containerControl = (MOMLUIContainer)this;
		else
			containerControl = getParentContainer();
		
		ComponentElement newConatinerNode = new ComponentElement();
		newConatinerNode.setChilds(new ArrayList());
		newConatinerNode.setParentElement(containerControl.uiElement);
		
		newConatinerNode.setName("CONTAINER");
		HashMap withAttrsContainer= newConatinerNode.getAttributes();
		String layoutStringValue;
		
		if( containerControl.id.equals("root") ){
			float defaultLayoutRatio_Margin = 1.0f;
			
			float originWidth = containerControl.getMOMLWidth(null) * (defaultLayoutRatio_Margin / containerControl.getWidthRatio());
			float originHeight = containerControl.getMOMLHeight(null) * (defaultLayoutRatio_Margin / containerControl.getHeightRatio());
			// Locale.US keeps "." as the decimal separator, so the layout parser reads the numbers
			// whatever the device locale.
			layoutStringValue = String.format(Locale.US, "0,0,%f,%f", originWidth, originHeight);
		}else{
			float parentWidthRatio = containerControl.getParentWidthRatio();
			float parentHeightRatio = containerControl.getParentHeightRatio();
			
			float originWidth = containerControl.getMOMLWidth(null) * parentWidthRatio / containerControl.getWidthRatio();
			float originHeight = containerControl.getMOMLHeight(null) * parentHeightRatio / containerControl.getHeightRatio();
			layoutStringValue = String.format(Locale.US, "0,0,%f,%f", originWidth, originHeight);
		}
		
		withAttrsContainer.put("layout", layoutStringValue);
		withAttrsContainer.put("id", id);
		
		return (MOMLUIContainer) containerControl.makeUIFromElements(containerControl, newConatinerNode, parentDataSourceId, parentDataSourcePos );
	}
	
	/**
	 * The cheap indexOf check skips the regex for the common case without brackets; a match needs
	 * a "]" after the "[".
	 */
	private static boolean containsBracket(String type) {
		if (type.indexOf('[') < 0)
			return false;
		
		Matcher m = bracketPattern.matcher(type);
		
		return m.find();
	}
	
	   /**
	    * True when the caller control has a resize string and its isNavigationContainer attribute
	    * is not "true"; the caller is cast to AttributedFrameLayout to read that attribute.
	    */
	   private static boolean isResizeTarget(CallContext context) {
	    	if (context == null || context.getCaller() == null || context.getCaller().reSize == null)
	    		return false;
	    	
	    	String val = ((AttributedFrameLayout)context.getCaller()).getAttrValue("isNavigationContainer");
	    	if (val != null && val.equals("true")) 
	    		return false;
	    	
	    	return true;
	    }
	  
}
