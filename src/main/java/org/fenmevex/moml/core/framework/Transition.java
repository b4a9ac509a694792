package org.fenmevex.moml.core.framework;

/**
 * This Interface has been written to support the creation of transitions between 
 * two different screen layouts. There are 4 provided implementations:
 * 
 * @see RotateTransition
 * @see InterpolatedTransition
 * @see SnapshotTransition
 * @see ImmediateTransition
 * 
 */
interface Transition
{
    /**
     * This method should contain all additional logic needed to make the transition 
     * happen. It is called by the OrientationChanger on a rotate event before the 
     * rebuild of the layout. If no additional changes besides the layout need be 
     * effected, the method body can be left empty.
     * 
     * @param newOrientation An integer value representing the new rotation of the view.
     */
    void begin(int newOrientation);

    /**
     * This method should rebuild the layout and contain all additional logic needed 
     * to complete the transition.
     */
    void end();
}
