package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.view.View;

/** Listens for 'Increment' button click in progress bar activity.
 */
final class IncrementClickListener implements View.OnClickListener
{
    /* -- Public instance methods ----------------------------------- */

    /**
     * Called when 'Increment' button is clicked.
     */
    @Override
    public final void onClick(View view)
    {
        // Sends stepSize as the message code. This equals the handler's increment code only while
        // stepSize is 1.
        Handler hndlr = ProgressActivity.getHandler();
        hndlr.sendEmptyMessage(ProgressActivity.stepSize);
    }
}
