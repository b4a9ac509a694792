/*
 * Button whose text size is managed by a font-fit processor. It clears the platform minimum sizes,
 * the default pressed-state animator and forced capitals, then installs a FontFitViewProcessor on
 * the owning MOMLUIButton. Measure, size and text changes are forwarded to whatever processor that
 * button holds.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.widget.Button;

import java.lang.reflect.Method;

import org.fenmevex.moml.framework.pub.ui.FontFitViewProcessor;
import org.fenmevex.moml.framework.pub.ui.MOMLUIButton;

public class FontFitButton extends Button {

    private MOMLUIButton button = null;

    public FontFitButton(final MOMLUIButton btn, final Context ctx) {
        super(ctx);

		button = btn;
		setMinWidth(0);
		setMinHeight(0);
		setMinimumHeight(0);
		setMinimumWidth(0);

		// setStateListAnimator is reached by reflection, so the class still loads on older API
		// levels; passing null drops the default pressed-state animation, and any failure is
		// ignored.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			try {
				Class stateListAnimatorClass = Class.forName("android.animation.StateListAnimator");
				if (stateListAnimatorClass != null) {
					Method setStateListAnimator = FontFitButton.class.getMethod("setStateListAnimator", stateListAnimatorClass);
					if (setStateListAnimator != null) {
						setStateListAnimator.invoke(this, new Object[] {null});
					}
				}
			} catch(Exception e) { }
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				// Reflection for the same reason; passing false keeps the label in the case it was
				// given.
				Method setAllCaps = FontFitButton.class.getMethod("setAllCaps", boolean.class);
				if (setAllCaps != null) {
					setAllCaps.invoke(this, false);
				}
			} catch(Exception e) { }
		}

        button.setFontFit(new FontFitViewProcessor(button));
    }

    @Override
    public void onMeasure(int w, int h) {
        super.onMeasure(w, h);
        if (this.button.getFontFit() != null) this.button.getFontFit().measure(w, h);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // super.onSizeChanged is not called, so only the processor sees the new size.
        if (this.button.getFontFit() != null) this.button.getFontFit().onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int after) {
        // also called from the TextView constructor, before button is set
        if (this.button != null && this.button.getFontFit() != null) this.button.getFontFit().onTextChanged(text, start, before, after);
    }
}
