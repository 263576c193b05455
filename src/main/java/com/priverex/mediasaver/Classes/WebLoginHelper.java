/*
 * Sets up a WebView for signing in and, once the login cookies appear, saves the session and user
 * ids to SharedPreferences and recreates the Activity. The constructor installs a WebViewClient
 * that sends every navigation through loadUrl, switching user agents by host, and checks cookies
 * after each navigation to the host built from the INSTAGRAM constants. A ProgressBar follows page
 * loads through both the WebViewClient and a WebChromeClient. The context must be an Activity,
 * because handleCookies casts it in order to recreate it.
 */
package com.priverex.mediasaver.Classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class WebLoginHelper {

    /**
     * Hold the ids from the latest cookie check; the copies written to preferences are the ones
     * that outlive this object.
     */
    String sessionId, userId;
    ProgressBar progressBar;
    Context context;

    @SuppressLint("SetJavaScriptEnabled")
    public WebLoginHelper(Context context,

                          final ProgressBar progressBar, WebView webViewUniversal, String pageUrl) {
        this.context = context;
        this.progressBar = progressBar;
        webViewUniversal.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Hosts are tested with contains on the whole URL, so the joined text plus ".com"
                // matches anywhere, in the host or the path.
                if (url.contains(AppConstants.FACEBOOK_PREFIX + AppConstants.FACEBOOK_SUFFIX + ".com")) {
                    view.getSettings().setUserAgentString(AppConstants.INSTAGRAM_USER_AGENT);
                } else if (url.contains(AppConstants.INSTAGRAM_PREFIX + AppConstants.INSTAGRAM_SUFFIX + ".com")) {
                    view.getSettings().setUserAgentString(AppConstants.INSTAGRAM_USER_AGENT_ALT);
                }
                // Loading the URL here and returning true keeps every navigation inside this
                // WebView, with the user agent just chosen.
                view.loadUrl(url);
                if (url.contains(AppConstants.INSTAGRAM_PREFIX + AppConstants.INSTAGRAM_SUFFIX + ".com")) {
                    // loadUrl only starts the load, so the cookies read now are the ones stored by
                    // earlier pages; a login may therefore be detected on the next navigation.
                    handleCookies(view, url);

                } else if (url.contains(AppConstants.FACEBOOK_PREFIX + AppConstants.FACEBOOK_SUFFIX + ".com")) {

                }
                return true;
            }

            // There is no @Override, but the signature matches WebViewClient's, so this runs when
            // a page ends: it hides the bar and sets it to 100.
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(100);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown again and set to 0 at each page start, so every load restarts the bar.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            }

        });
        // Drives the bar between onPageStarted and onPageFinished.
        webViewUniversal.setWebChromeClient(new ProgressChromeClient());

        webViewUniversal.getSettings().setJavaScriptEnabled(true);
        webViewUniversal.getSettings().setLoadWithOverviewMode(true);
        webViewUniversal.getSettings().setDomStorageEnabled(true);
        webViewUniversal.getSettings().setUseWideViewPort(true);
        // Cache and history are cleared before the first load, but cookies are not, so a session
        // already stored by CookieManager can be found on the first matching navigation.
        webViewUniversal.clearCache(true);
        webViewUniversal.clearHistory();
        // This starting user agent stays until a navigation matches one of the hosts tested in
        // shouldOverrideUrlLoading, which replaces it.
        webViewUniversal.getSettings().setUserAgentString("Instagram 9.3.0 Android (22/5.1; 480dpi; 1080x1776; LG; Google Nexus 5 - 5.1.0 - API 22 - 1080x1920; armani; qcom; en_US)");
        webViewUniversal.getSettings().setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webViewUniversal.getSettings().setSafeBrowsingEnabled(false);
        }
        webViewUniversal.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webViewUniversal.setScrollbarFadingEnabled(false);
        webViewUniversal.loadUrl(pageUrl);
    }

    /**
     * Runs only when both cookie names appear in the header. Each ";"-separated part that contains
     * a name is split on "=", and its second piece is saved. For example, " sessionid=abc" yields
     * "abc" under SESSION_ID_KEY, and a value with another "=" keeps only the text before it. If
     * several parts match, the last one wins.
     */
    private void handleCookies(WebView view, String url) {
        CookieManager cookieManager = CookieManager.getInstance();

        String cookie = cookieManager.getCookie(url);
        if (cookie != null && cookie.contains("sessionid") && cookie.contains("ds_user_id")) {
            String[] cookieParts = cookie.split(";");
            for (int i = 0; i < cookieParts.length; i++) {
                if (cookieParts[i].contains("sessionid")) {
                    String[] sessionVal = cookieParts[i].split("=");
                    sessionId = sessionVal[1];
                    SharedPreferences sp = context.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(AppConstants.SESSION_ID_KEY, sessionVal[1]);
                    editor.apply();
                }
                if (cookieParts[i].contains("ds_user_id")) {
                    String[] userVal = cookieParts[i].split("=");
                    userId = userVal[1];
                    SharedPreferences sp = context.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(AppConstants.USER_ID_KEY, userVal[1]);
                    editor.apply();
                }
            }
            ((Activity) context).recreate();
        }
    }

    /**
     * Passes the WebView's load progress, 0 to 100, on to the bar.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }
    }
}
