/*
 * Passes each page-load progress update straight to the WebChromeClient default handling, adding
 * nothing of its own.
 */
package app.listeners;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class WebProgressClient extends WebChromeClient {
    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
