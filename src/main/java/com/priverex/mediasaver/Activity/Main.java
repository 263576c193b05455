/*
 * Login screen. With an active network, a session id and user id already in SharedPreferences send
 * the user straight to FollowerList, as in Launcher. Otherwise WebLoginHelper runs the login in
 * the WebView, starting from loadingPageUrl. Without a network, a retry area appears, and tapping
 * it restarts this activity so the check runs again.
 */
package com.priverex.mediasaver.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.priverex.mediasaver.Classes.AppConstants;
import com.priverex.mediasaver.Classes.WebLoginHelper;
import com.priverex.mediasaver.R;

public class Main extends AppCompatActivity {

    WebView webView;
    LinearLayout retryLayout;
    ProgressBar progressBar;
    SharedPreferences prefs;
    private String loadingPageUrl = "https://www.appmaker.example/apps/mediasaver/loading.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        initPrefs();

        findViews();

        if (isNetworkAvailable()) {
            // Blank stored values, as in Launcher, count as no session.
            if (!prefs.getString(AppConstants.SESSION_ID_KEY, "").isEmpty() && !prefs.getString(AppConstants.USER_ID_KEY, "").isEmpty()) {
                Intent followerListActivityIntent = new Intent(getApplicationContext(), FollowerList.class);
                followerListActivityIntent.putExtra("session_id", prefs.getString(AppConstants.SESSION_ID_KEY, ""));
                followerListActivityIntent.putExtra("ds_user_id", prefs.getString(AppConstants.USER_ID_KEY, ""));
                // Stops any page load before leaving for FollowerList.
                webView.stopLoading();
                startActivity(followerListActivityIntent);
                finish();
            } else {
                // The progress bar, WebView and start page are handed over; the helper is not kept
                // in a field.
                new WebLoginHelper(this, progressBar, webView, loadingPageUrl);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Check your internet connection!", Toast.LENGTH_SHORT).show();
            retryLayout.setVisibility(View.VISIBLE);
            retryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts a fresh Main and finishes this one, so onCreate runs the network
                    // check again.
                    Intent retryIntent = new Intent(getApplicationContext(), Main.class);
                    startActivity(retryIntent);
                    finish();
                }
            });
        }
    }

    public void initPrefs() {
        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
    }

    public void findViews() {
        webView = findViewById(R.id.webview);
        retryLayout = findViewById(R.id.linearLayout_retry);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Returns false when getActiveNetworkInfo gives null because there is no active network, or
     * when that network is not connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        // With history, a page whose URL lacks the joined FACEBOOK_PREFIX and FACEBOOK_SUFFIX
        // finishes the activity and runs the default back handling; goBack is then called in
        // either case. With no history, the activity simply finishes.
        if (webView.canGoBack()) {
            if (!webView.getUrl().contains(AppConstants.FACEBOOK_PREFIX + AppConstants.FACEBOOK_SUFFIX)) {
                finish();
                super.onBackPressed();
            }
            webView.goBack();
        } else {
            finish();
            super.onBackPressed();
        }
    }
}
