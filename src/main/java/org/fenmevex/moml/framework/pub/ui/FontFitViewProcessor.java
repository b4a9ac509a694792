/*
 * Fits a label's text to its width, height or both. Calls to measure and onSizeChanged lead to
 * autoSizeText, which binary-searches a pixel size between the minimum and maximum by setting each
 * candidate, measuring the text unconstrained and comparing it with the target box, then
 * re-measures with the specs saved by the last measure call. The resizing flag keeps measure from
 * starting a new search while one runs, and the setters request a layout so the search reruns.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import org.fenmevex.moml.core.framework.TextSelection;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class 
FontFitViewProcessor 
{
	private float minTextSize;
	private float maxTextSize;
	
	/**
	 * Specs from the last measure call, reused for the final measurement after a search.
	 */
	private int heightSpec;
	private int widthSpec;
	
	/**
	 * Remembers the inputs of the last search: start and end hold width and height, x and y the
	 * minimum and maximum.
	 */
	private TextSelection cache;
	private boolean resizing;
	
	private MOMLUILabel label;
	
	public FontFitViewProcessor(MOMLUILabel p_label) 
	{
		minTextSize = 10.0f;
		maxTextSize = 1000.0f;
		
		label = p_label;
	}

	/**
	 * Stores the current inputs in the cache; the result is true on every path.
	 */
	private boolean
	updateCache(int p_width, int p_height)
	{
		CharSequence text = getTexView().getText();
		if(cache == null) {
			cache = new TextSelection((byte) 0);
		}
		else if(cache.start == p_width 
				&& cache.end == p_height 
				&& cache.x == minTextSize 
				&& cache.y == maxTextSize 
				&& cache.text.equals(text)) {
			return true;			
		}

		cache.text = text;
		cache.start = p_width;
		cache.end = p_height;
		cache.x = minTextSize;
		cache.y = maxTextSize;
		return true;
	}
	
	/**
	 * Returns the overflow: positive means too big, negative leaves room, 0 is exact; mode 0 takes
	 * the larger of width and height overflow, mode 2 width only, mode 1 height only, other modes
	 * give 0.
	 */
	private int
	measureFitSize(float p_size, int p_width, int p_height, int p_autoSizeMode)
	{
		int fitSize = 0;
        getTexView().setTextSize(TypedValue.COMPLEX_UNIT_PX, p_size);      
        getTexView().measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        
        if(p_autoSizeMode == 0)
        {
        	fitSize = Math.max(getTexView().getMeasuredWidth() - p_width, getTexView().getMeasuredHeight() - p_height);
        }
        else if(p_autoSizeMode == 2)
        {
        	fitSize = getTexView().getMeasuredWidth() - p_width;
        }
        else if(p_autoSizeMode == 1)
        {
        	fitSize = getTexView().getMeasuredHeight() - p_height;
        }
        
        return fitSize;
	}

	private MOMLUILabel
	getLabel()
	{
		return label;
	}
	
	private void
	autoSizeText(int p_width, int p_height, int p_autoSizeMode) 
	{		
		if(!checkResizeTextIsNeeded(p_autoSizeMode)) 
		{
            return;
        }
        if (getTexView().getText().length() == 0) 
        {
            return;
        }
        
        updateCache(p_width, p_height);
        
        float targetSize = getTexView().getTextSize();
        // Despite the names, lowerBound holds the larger size and upperBound the smaller; when the
        // minimum is not below the maximum both equal the maximum and the text is fixed there.
        float lowerBound = maxTextSize;
        float upperBound = Math.min(minTextSize, lowerBound);
        float textSize = targetSize;
        
        if (lowerBound == upperBound) 
        {
            if (targetSize != lowerBound) 
            {
            	getTexView().setTextSize(TypedValue.COMPLEX_UNIT_PX, lowerBound);
            }
            return;
        }
        
        resizing = true;
        
        // find best size using a binary search
        boolean removeBackground = false;
        Drawable background = getTexView().getBackground();
        if (background != null) 
        {
            Drawable current = background;
            if (current instanceof StateListDrawable) 
            {
                current = ((StateListDrawable)current).getCurrent();
            }
            // cannot measure with bitmap backgroun, so just change temporarily.
            if (current instanceof BitmapDrawable) 
            {
            	getTexView().setBackgroundDrawable(null);
                removeBackground = true;
            }
        }
        
        // Example with limits 10 and 1000 and current size 100: if 100 overflows, the large bound
        // becomes 100 and the next try is 55; if 55 fits, the small bound becomes 55 and the next
        // try is 77.5; the loop ends on an exact fit or once the gap is under 0.01.
        while (true) 
        {
        	int bigger = measureFitSize(targetSize, p_width, p_height, p_autoSizeMode);

            if (bigger == 0) 
            {
                // perfect fit, stop now.
            	textSize = targetSize;
                break;
            } 
            else if (bigger > 0) 
            {
                float delta = targetSize - upperBound;
                if (delta < 0.01f) 
                {
                	textSize = upperBound;
                    break;
                }
                lowerBound = targetSize;
                targetSize = lowerBound - delta / 2.f;
            } 
            else 
            {
            	float delta = lowerBound - targetSize;
            	if (delta < 0.01f) 
        		{
            		textSize = Math.min(targetSize, lowerBound);
            		break;
            	}
            	upperBound = targetSize;
            	targetSize = upperBound + delta / 2.f;
            }
        }
        
        if (removeBackground) 
        {
        	getTexView().setBackgroundDrawable(background);
        }
        
        getTexView().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Re-measures with the saved specs so the view's measured size reflects the final text
        // size.
        getTexView().measure(widthSpec, heightSpec);
        
        resizing = false;
	}
	
	public boolean
	checkResizeTextIsNeeded(int aAutoSizeMode)
	{
        boolean result = true;
        
        // Modes -1 and 3 disable resizing, and width-only mode 2 is also skipped when the label's
        // multiLine attribute is "true".
        if (aAutoSizeMode == -1)
			result = false;
		else if (aAutoSizeMode == 3)
            result = false;
        else
        {
            if (aAutoSizeMode == 2)
            {
            	if (MOMLMisc.equalsOrBothEmpty(getLabel().getAttrValue("multiLine"), "true"))
                    result = false;
            }
        }
		
		return result;
	}
	
	public float 
	getMaxTextSize() 
	{
		return this.maxTextSize;
	}

	public float 
	getMinTextSize() 
	{
		return this.minTextSize;
	}
	
	public TextView
	getTexView()
	{
		return getLabel().getCtrlView();
	}
	
	public void
	measure(int p_widthSpec, int p_heightSpec)
	{
		if(!resizing) 
    	{
    		widthSpec = p_widthSpec;
    		heightSpec = p_heightSpec;
			// The box to fit is the view's own measured size at call time, with the label's
			// configured auto-size mode.
			autoSizeText(getTexView().getMeasuredWidth(), getTexView().getMeasuredHeight(), getLabel().getAutoSizeMode());
    	}
	}

	public void
	onSizeChanged(int p_width, int p_height, int p_oldWidth, int p_oldHeight)
	{
		if(p_width != p_oldWidth || p_height != p_oldHeight)
		{
			// Size changes always fit both width and height, whatever mode the label uses.
			autoSizeText(p_width, p_height, 0);
		}		
	}

	public void
	onTextChanged(CharSequence text, int start, int before, int count)
	{
		getTexView().requestLayout();
	}
	
	public void 
	setMaxTextSize(float p_maxff) 
	{
		if(maxTextSize != p_maxff)
		{
			maxTextSize = p_maxff;
			getTexView().requestLayout();
		}
	}
	
	public void 
	setMinTextSize(float p_minff) 
	{
		// A non-positive minimum becomes the current maximum, e.g. setMinTextSize(0) with maximum
		// 1000 pins the text at 1000 px.
		if(p_minff <= 0.0f)
    	{
    		p_minff = maxTextSize;
    	}
		if(minTextSize != p_minff)
		{
			minTextSize = p_minff;
			getTexView().requestLayout();
		}
	}	
}
