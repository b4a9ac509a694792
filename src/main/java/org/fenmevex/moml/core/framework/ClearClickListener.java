/*
 * Click listener that clears the progress screen by calling resetProgress on the activity it was
 * built with.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class ClearClickListener implements View.OnClickListener
{
    private ProgressActivity activity;

    ClearClickListener(ProgressActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.resetProgress();
    }
}
