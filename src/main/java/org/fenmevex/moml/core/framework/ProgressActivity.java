/*
 * Progress screen whose bar, count and max views, handler and context sit in static fields, so the
 * listeners and ProgressHandler can reach them without an instance. onCreate inflates a layout
 * found by name and wires the buttons: minus does nothing, plus sends a message to the handler,
 * and set-max and clear act on this activity. It then takes the intent's "progress" extra as the
 * bar's maximum. The static getters read fields that onCreate sets, so they work only after it has
 * run.
 */
package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ProgressActivity extends Activity
{
    /* -- Members --------------------------------------------------- */

    TextView noticeView;
    EditText maxInput;
    private Button setMaxButton;
    private Button clearButton;
    /**
     * Replaced by each onCreate, so it always belongs to the most recently created screen.
     */
    private static Handler handler;
    private static Context activityContext;

    /**
     * Amount ProgressHandler adds to the bar per message 1; count still goes up by exactly one.
     */
    static int stepSize = 1;
    int count = 0;

    TextView percentView;

    static ProgressBar progressBar;

    static TextView countView;

    private static TextView maxView;

    /* -- Public instance methods ----------------------------------- */

    public static Context getActivityContext()
    {
        return ProgressActivity.activityContext;
    }

    /**
     * Keeps the bar's maximum and the shown max text in step.
     */
    public static final void setMax(int max)
    {
        ProgressActivity.progressBar.setMax(max);
        ProgressActivity.maxView.setText(String.valueOf(max));
    }

    public static final int getMax()
    {
        return ProgressActivity.progressBar.getMax();
    }

    public static final int getPercent()
    {
        // Integer division rounds down; for example, progress 3 with max 8 gives 300 / 8 = 37. A
        // negative result is shown as 0.
        int nPercent = (ProgressActivity.getProgress() * 100) / ProgressActivity.getMax();
        return nPercent < 0 ? 0 : nPercent;
    }

    public static final int getProgress()
    {
        return ProgressActivity.progressBar.getProgress();
    }

    public static final Handler getHandler()
    {
        return ProgressActivity.handler;
    }

    /**
     * Only the texts, the count and the bar's progress are reset; the bar keeps its maximum even
     * though the max text reads 0.
     */
    public final void resetProgress()
    {
        this.percentView.setText("0%");
        ProgressActivity.progressBar.setProgress(0);
        this.count = 0;
        ProgressActivity.countView.setText(String.valueOf(this.count));
        ProgressActivity.maxView.setText("0");
        this.maxInput.setText("");
    }

    /* -- Activity overrides --------------------------------------- */

    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name in the app's package at run time (the framework's
        // package has no resources of its own). A missing name gives id 0 and the lookup returns null.
        int layoutId = this.getResources().getIdentifier("org_fenmevex_moml_framework_autoupdate_progress", "layout", this.getPackageName());
        this.setContentView(layoutId);

        Intent intent = this.getIntent();
        int progress = intent.getIntExtra("progress", 0); // total progress number.

        ProgressActivity.activityContext = this;
        ProgressActivity.progressBar = (ProgressBar) this.findViewById(this.getResources().getIdentifier("progress", "id", this.getPackageName()));
        this.percentView = (TextView) this.findViewById(this.getResources().getIdentifier("txt_percent", "id", this.getPackageName()));
        this.noticeView = (TextView) this.findViewById(this.getResources().getIdentifier("txt_notice", "id", this.getPackageName()));
        // Built with this instance, so messages update this screen's fields and can finish it.
        ProgressActivity.handler = new ProgressHandler(this);

        ProgressActivity.countView = (TextView) this.findViewById(this.getResources().getIdentifier("txt_count", "id", this.getPackageName()));
        ProgressActivity.maxView = (TextView) this.findViewById(this.getResources().getIdentifier("txt_max", "id", this.getPackageName()));

        Button minusButton = (Button) this.findViewById(this.getResources().getIdentifier("btn_progress_minus", "id", this.getPackageName()));
        minusButton.setOnClickListener(new NoOpClickListener());

        Button plusButton = (Button) this.findViewById(this.getResources().getIdentifier("btn_progress_plus", "id", this.getPackageName()));
        plusButton.setOnClickListener(new IncrementClickListener());

        this.maxInput = (EditText) this.findViewById(this.getResources().getIdentifier("edit_max", "id", this.getPackageName()));
        this.setMaxButton = (Button) this.findViewById(this.getResources().getIdentifier("btn_set_max", "id", this.getPackageName()));
        this.setMaxButton.setOnClickListener(new SetMaxClickListener(this));

        this.clearButton = (Button) this.findViewById(this.getResources().getIdentifier("btn_clear", "id", this.getPackageName()));
        this.clearButton.setOnClickListener(new ClearClickListener(this));

        // The extra named "progress" becomes the maximum, and 0 when absent; the bar's progress is
        // not set from it.
        ProgressActivity.setMax(progress);
    }

    @Override
    protected final void onDestroy()
    {
        super.onDestroy();
        // Callers take a non-null context for a showing screen, so a closed one is let go.
        if (ProgressActivity.activityContext == this) ProgressActivity.activityContext = null;
    }
}
