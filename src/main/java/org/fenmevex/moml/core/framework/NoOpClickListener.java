package org.fenmevex.moml.core.framework;

import android.view.View;

/** Listens for 'Decrement' button click in progress bar activity.
 */
final class NoOpClickListener implements View.OnClickListener
{
    /* -- Public instance methods ----------------------------------- */

    /**
     * Called when 'Decrement' button is clicked; does nothing.
     */
    @Override
    public final void onClick(View view)
    {
    }
}
