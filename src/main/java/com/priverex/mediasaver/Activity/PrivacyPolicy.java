/*
 * Shows the page at policyUrl in a WebView, with a blocking loading dialog that is cancelled once
 * a page finishes loading.
 */
package com.priverex.mediasaver.Activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priverex.mediasaver.R;

public class PrivacyPolicy extends AppCompatActivity {

    WebView webView;
    ProgressDialog loadingDialog;
    String policyUrl = "https://www.appmaker.example/apps/mediasaver/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_policy);

        // Shown before loading starts and not cancelable, so Back cannot dismiss it;
        // onPageFinished below is the only place that closes it.
        loadingDialog = new ProgressDialog(this, R.style.AlertBox);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(false); // Disable the back button
        loadingDialog.setIndeterminate(true);
        loadingDialog.show();

        webView = (WebView) findViewById(R.id.webview);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                loadingDialog.cancel();
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }
        });

        // JavaScript and DOM storage let the page run its scripts. Wide viewport with overview
        // mode zooms out to fit the page width, and the on-screen zoom buttons are hidden.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        // Clearing the cache and history before loading means the page is fetched again, not shown
        // from a stored copy.
        webView.clearCache(true);
        webView.clearHistory();
        webView.loadUrl(policyUrl);
    }
}
