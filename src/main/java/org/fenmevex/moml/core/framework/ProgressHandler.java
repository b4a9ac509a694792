/*
 * Drives the progress screen from messages. Every non-null message first sets the notice text to
 * the updating string resource. Message 1 advances the bar by stepSize, bumps the count and
 * refreshes the percent text, while message 110 closes the screen. After any message, the screen
 * also closes once progress equals the maximum.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler
{
    private ProgressActivity activity;

    ProgressHandler(ProgressActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        if (msg != null)
        {
            new StringBuilder("mHandler ------------ msg.what : ").append(msg.what).append("getProgressValue() : ").append(ProgressActivity.getProgress());
            // getIdentifier returns an int, so this calls setText with a string resource id looked
            // up by name in the app's package.
            this.activity.noticeView.setText(this.activity.getBaseContext().getResources().getIdentifier("org_fenmevex_moml_framework_res_updating", "string", this.activity.getPackageName()));
            if (msg.what == 1)
            {
                ProgressActivity.progressBar.incrementProgressBy(ProgressActivity.stepSize);
                this.activity.count += 1;
                ProgressActivity.countView.setText(String.valueOf(this.activity.count));
                this.activity.percentView.setText(String.valueOf(Integer.toString(ProgressActivity.getPercent())) + "%");
            }
            else if (msg.what == 110)
            {
                this.activity.finish();
            }
        }
        // With a maximum of 0 and no progress, the first message of any kind finishes the
        // activity.
        int intgr = ProgressActivity.getProgress();
        if (intgr == ProgressActivity.getMax()) this.activity.finish();
    }
}
