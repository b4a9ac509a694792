package org.fenmevex.moml.core.framework;

import android.view.View;

final class SetMaxClickListener implements View.OnClickListener
{
    private ProgressActivity activity;

    SetMaxClickListener(ProgressActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        // Blank input sets max 0, and non-numeric input is rejected without changing max. The null
        // check comes after equals, so it never protects anything.
        int maxSize = 0;
        if ((!activity.maxInput.getText().toString().equals("")) && (activity.maxInput.getText().toString() != null))
        {
            try
            {
                maxSize = Integer.parseInt(activity.maxInput.getText().toString());
            }
            catch (NumberFormatException e)
            {
                return;
            }
        }
        ProgressActivity.setMax(maxSize);
    }
}
