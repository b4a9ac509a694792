/*
 * Holds one Android View. setView ignores null and non-View arguments, so the view already held
 * stays in place.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

public final class ViewHolder {
    private View view;

    public final Object getView() {
        return view;
    }

    public final void setView(Object v) {
        if (v == null) {
            return;
        }

        if (v instanceof View) {
            view = (View) v;
        }
    }

}
