package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import org.fenmevex.moml.framework.pub.ui.FontFitViewProcessor;
import org.fenmevex.moml.framework.pub.ui.MOMLUILabel;

/**
 * TextView whose measure, size and text callbacks are forwarded to the label's font-fit processor,
 * if one is set.
 */
public final class FontFitTextView extends TextView {

	private MOMLUILabel label;
	
	public FontFitTextView(MOMLUILabel label, Context context) {
		super(context);
		this.label = label;
		setMinWidth(0);
		setMinHeight(0);
		setMinimumHeight(0);
		setMinimumWidth(0);
		// The constructor installs the processor, so the processor null checks below only matter if
		// the label's processor is later cleared.
		label.setFontFit(new FontFitViewProcessor(label));
	} 

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // The processor measures after the base TextView has measured itself.
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    if(label.getFontFit() != null) {
	    	label.getFontFit().measure(widthMeasureSpec, heightMeasureSpec);
	    }
	}	
	
	//called when the size of the view changed
	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(label.getFontFit() != null) {
			float textSizeAttr = MomlUtils.parseLength(label.getAttrValue("fontSize"), this.label);
			
			// Only a positive parsed "fontSize" becomes the upper bound; zero or negative leaves
			// the previous maximum.
			if(textSizeAttr > 0) {
				label.getFontFit().setMaxTextSize(textSizeAttr);
			}
			
			label.getFontFit().setMinTextSize(MomlUtils.parseLength(label.getAttrValue("minFontSize"), label));

			if(label.getFontFit().checkResizeTextIsNeeded(label.getAutoSizeMode())) {

				label.getFontFit().onSizeChanged(w, h, oldw, oldh);
			} else {
				// Without auto-resize, the text size is reset to a positive "fontSize" only when it differs
				// by at least one pixel, which avoids needless relayouts from float noise.
				if(textSizeAttr > 0 && Math.abs(label.getCtrlView().getTextSize() - textSizeAttr) >= 1.0f){
					label.getCtrlView().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeAttr);
				}
			}
		}
	    
	}
	
	@Override
	public final void onTextChanged(CharSequence text, int start, int before, int after){
		// TextView's constructor calls setText before the label field is set, when there is no
		// processor yet either
		if(label != null && label.getFontFit() != null) {
			label.getFontFit().onTextChanged(text, start, before, after);
		}
	}
}
