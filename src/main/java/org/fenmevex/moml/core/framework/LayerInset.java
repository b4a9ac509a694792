/*
 * Holds one overlay's layer index and pixel insets, parsed from a comma-separated
 * left,top,right,bottom string scaled by the layout's parent width and height ratios.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

final class LayerInset {
	int layerIndex;

	int left;
	int top;
	int bottom;
	int right;
	
	final void parseInsets(int layerIndex, String value, MOMLUIFrameLayout l) {
		this.layerIndex = layerIndex;
		
		if (value == null) {
			return;
		}
		
		String[] params = value.split(",");
		// Fewer than four values change nothing.
		if (params.length > 3) {
			left = (int)(Integer.parseInt(params[0]) * l.getParentWidthRatio());
			top = (int)(Integer.parseInt(params[1]) * l.getParentHeightRatio());
			right = (int)(Integer.parseInt(params[2]) * l.getParentWidthRatio());
			bottom = (int)(Integer.parseInt(params[3]) * l.getParentHeightRatio());
		}
	}
}
