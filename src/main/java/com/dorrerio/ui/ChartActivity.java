/*
 * Shows a game's chart web page in a WebView under a title built from the game name. onCreate
 * reads the "game_name" and "chart_url" intent extras and falls back to defaults when they are
 * missing. It configures the WebView for JavaScript, DOM storage, fit-to-width layout and pinch
 * zoom, and loads the URL only when one was given. A ChartWebViewClient built with this activity
 * and a WebProgressClient are attached before the load. Back steps through the page history before
 * leaving, and onDestroy destroys the WebView.
 */
package com.dorrerio.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrerio.R;

import app.listeners.ActionClickListener;
import app.listeners.ChartWebViewClient;
import app.listeners.WebProgressClient;

import androidx.appcompat.app.AppCompatActivity;

public final class ChartActivity extends AppCompatActivity {
    public static final int defaultValue = 0;
    public WebView webView;
    public ProgressBar progressBar;
    public TextView titleText;
    public ImageView backButton;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_chart);
        this.webView = this.findViewById(R.id.webView);
        this.progressBar = this.findViewById(R.id.progressBar);
        this.titleText = this.findViewById(R.id.tvTitle);
        this.backButton = this.findViewById(R.id.btnBack);
        String gameName = getIntent().getStringExtra("game_name");
        // With no extra, the title becomes "Chart Panel Chart".
        if (gameName == null) {
            gameName = "Chart";
        }
        String chartUrl = getIntent().getStringExtra("chart_url");
        // An empty default keeps the length check below from loading anything, so the view stays
        // blank.
        if (chartUrl == null) {
            chartUrl = "";
        }
        this.titleText.setText(gameName + " Panel Chart");
        this.backButton.setOnClickListener(new ActionClickListener(this, 1));
        // INVISIBLE keeps the WebView's layout size while hidden; onCreate itself does not make it
        // visible again.
        this.webView.setVisibility(View.INVISIBLE);
        this.webView.setBackgroundColor(Color.parseColor("#E8F4FC"));
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together with the wide viewport, the page is laid out at the width it declares and
        // zoomed out to fit the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        this.webView.setWebViewClient(new ChartWebViewClient(this));
        this.webView.setWebChromeClient(new WebProgressClient());
        if (chartUrl.length() > 0) {
            this.webView.loadUrl(chartUrl);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back first steps through the pages visited inside the WebView, and only closes the
        // activity when there is no page history left.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onDestroy() {
        // The WebView is destroyed before super.onDestroy; webView must be set, as it is in
        // onCreate.
        this.webView.destroy();
        super.onDestroy();
    }
}
