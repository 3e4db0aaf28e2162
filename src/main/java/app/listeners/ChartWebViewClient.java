/*
 * Drives the chart screen's WebView: when a page starts loading it shows ChartActivity's progress
 * bar and hides the WebView. When loading finishes it injects a script that hides logos, headings,
 * footer and FAQ text and some links outside tables, and restyles the body. The script's
 * completion goes to ChartScriptCallback for the next step. onPageStarted needs both progressBar
 * and webView assigned on the activity, and onPageFinished needs webView, otherwise each throws
 * UninitializedPropertyAccessException.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrerio.ui.ChartActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ChartWebViewClient extends WebViewClient {
    public final ChartActivity chartActivity;

    public ChartWebViewClient(ChartActivity chartActivity) {
        this.chartActivity = chartActivity;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        View progressBar = this.chartActivity.progressBar;
        // throwUninitializedPropertyAccessException always throws, so the following throw null is
        // never reached; the same pattern guards webView below.
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
        // INVISIBLE hides the WebView but keeps its layout space during the load.
        progressBar.setVisibility(View.VISIBLE);
        WebView webView = this.chartActivity.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        // Nothing in this class makes the WebView visible again; it stays hidden through loading
        // and script injection.
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Matched elements are hidden with display none rather than removed. Links and paragraphs
        // inside any table are skipped through the closest('table') test, so table content is
        // untouched. The function returns 'done', which the callback does not use.
        String jsCode = "(function() {\n    // List of selectors to hide\n    var hideSelectors = [\n        '.logo',\n        '.chart-h1',\n        '.para3',\n        '.chart-result',\n        'footer',\n        '.footer-text-div',\n        '.faq-heading',\n        '.small-heading',\n        '.faq-title',\n        '.faq-ans',\n        '.ftr-icon',\n        'h1',\n        'h2'\n    ];\n    \n    // Hide each selector\n    hideSelectors.forEach(function(selector) {\n        var elements = document.querySelectorAll(selector);\n        elements.forEach(function(el) {\n            el.style.display = 'none';\n        });\n    });\n    \n    // Hide links outside table (but keep Go to Bottom/Top)\n    var links = document.querySelectorAll('a');\n    links.forEach(function(link) {\n        if (link.closest('table')) return;\n        var text = link.innerText || '';\n        if (text.includes('Refresh') || \n            text.includes('dpboss') ||\n            text.includes('Contact')) {\n            link.style.display = 'none';\n        }\n    });\n    \n    // Hide paragraphs outside table with footer content\n    var footerTexts = ['DPBoss', 'FAQ', 'Frequently', 'All Rights', '1998', 'Astrologer'];\n    var allP = document.querySelectorAll('p');\n    allP.forEach(function(p) {\n        if (p.closest('table')) return;\n        var text = p.innerText || '';\n        for (var i = 0; i < footerTexts.length; i++) {\n            if (text.includes(footerTexts[i])) {\n                p.style.display = 'none';\n                break;\n            }\n        }\n    });\n    \n    // Style body\n    document.body.style.padding = '5px';\n    document.body.style.margin = '0';\n    document.body.style.backgroundColor = '#E8F4FC';\n    \n    return 'done';\n})()";
        WebView webView = this.chartActivity.webView;
        if (webView != null) {
            // evaluateJavascript runs the script asynchronously and delivers its result to the
            // callback on the main thread once it completes.
            webView.evaluateJavascript(jsCode, new ChartScriptCallback(this.chartActivity));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
    }
}
