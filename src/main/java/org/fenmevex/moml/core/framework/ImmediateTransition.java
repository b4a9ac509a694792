package org.fenmevex.moml.core.framework;

/**
 * Transition with no animation: begin only raises resizeEnabled, and end always clears it before
 * rebuilding the layout.
 */
final class ImmediateTransition implements Transition
{
    private OrientationChanger state;
    
    private ImmediateTransition(final OrientationChanger stmp)
    {
        state = stmp;
    }

    ImmediateTransition(final OrientationChanger stmp, byte ignored)
    {
        this(stmp);
    }

    /**
     * Clears the resize flag of the associated OrientationChanger object and
     * rebuilds the layout through its relayout() method.
     */
    public void end()
    {
        state.resizeEnabled = false;
        state.relayout();
    }

    /**
     * Sets resize enabled to true
     */
    public void begin(int newOrientation)
    {
        state.resizeEnabled = true;
    }
}
