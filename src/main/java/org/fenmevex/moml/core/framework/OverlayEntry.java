/*
 * Record of one overlay view placed over a web view: its name, view, position, size and the URL of
 * the page it belongs to.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.webkit.ui.MOMLWebViewOverlayController;

public final class OverlayEntry {
    public String url;
    public View view;
    public String name;
    public int x;
    public int y;
    public int width;
    public int height;

    OverlayEntry(MOMLWebViewOverlayController controller, String name, View view, int x, int y, int width, int height, String url) {
        this.name = name;
        this.view = view;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Without an explicit URL, the entry takes the URL the controller's web view shows at
        // creation.
        this.url = url != null ? url : MOMLWebViewOverlayController.webViewOf(controller).getUrl();
    }
}
