/*
 * Callback for a visibility animation on an AttributedFrameLayout. prepare stores the values for
 * one animation and returns the callback so it can be passed straight on.
 */
package org.fenmevex.moml.core.framework;

final class VisibilityTransition implements AnimationCallback {
    VisibilityTransition(AttributedFrameLayout target) {
        this.target = target;
    }

    public final AnimationCallback prepare(int preVisibility, String visibleValue, boolean animated) {
        this.preVisibility = preVisibility;
        this.visibleValue = visibleValue;
        this.animated = animated;
        return this;
    }

    @Override
    public final void onStart() {
        // When not animated, the pre-visibility and visible attribute are set at start; in every
        // case the visible value is applied and the target is unregistered from AnimationUtils2.
        if (!animated) {
            target.setPreVisibility(target, preVisibility, preVisibility, preVisibility);
            target.setAttrValue("visible", visibleValue);
        }
        AttributedFrameLayout.applyVisible(target, visibleValue);
        AnimationUtils2.unregister(target);
    }

    @Override
    public final void onEnd() {
        // A non-zero preVisibility makes the target invisible (4 is View.INVISIBLE) at the end,
        // sets its state and attribute, and sets animated so a later onStart skips the immediate
        // update.
        if (preVisibility != 0) {
            target.setVisibility(4);
            target.setPreVisibility(target, preVisibility, preVisibility, preVisibility);
            target.setAttrValue("visible", visibleValue);
            animated = true;
        }
    }

    private AttributedFrameLayout target;
    private int preVisibility;
    private String visibleValue;
    private boolean animated;
}
