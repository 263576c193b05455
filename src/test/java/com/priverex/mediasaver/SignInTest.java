/*
 * Robolectric tests of the Main sign-in activity, with no replacement API started. With no
 * network, Main shows a toast and a retry area that starts a new Main and finishes the old one.
 * With a network, Main loads the sign-in page in a WebView. Once both sessionid and ds_user_id are
 * present as cookies, it saves them to preferences and opens FollowerList with them. The tests
 * drive the WebViewClient directly through shouldOverrideUrlLoading, and TestSupport.idle runs the
 * main looper so queued work finishes before each check.
 */
package com.priverex.mediasaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priverex.mediasaver.Activity.FollowerList;
import com.priverex.mediasaver.Activity.Main;
import com.priverex.mediasaver.Classes.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void offlineShowsToastAndRetryStartsMainAgain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline, so Main shows the toast and the retry area as
        // soon as it starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        Main main = Robolectric.setupActivity(Main.class);
        assertEquals("Check your internet connection!", ShadowToast.getTextOfLatestToast());
        View retry = main.findViewById(R.id.linearLayout_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Retry restarts the activity: a new Main is started and this one finishes.
        retry.performClick();
        assertEquals(Main.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void sessionCookiesAreStoredAndFollowerListOpensWithThem() {
        Main main = Robolectric.setupActivity(Main.class);
        WebView webView = main.findViewById(R.id.webview);
        assertNotNull(shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String signIn = "https://www." + AppConstants.INSTAGRAM_PREFIX + AppConstants.INSTAGRAM_SUFFIX + ".com/";
        SharedPreferences prefs = main.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);

        // Cookies are set for the exact sign-in URL the client is then given, so they are read
        // back for that URL.
        CookieManager.getInstance().setCookie(signIn, "sessionid=sample-session-1001");
        // A true result means the client handles the navigation itself; after idle, the same
        // WebView has loaded the URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, signIn));
        TestSupport.idle();
        assertEquals(signIn, shadowOf(webView).getLastLoadedUrl());
        assertFalse("one cookie is not a session yet", prefs.contains(AppConstants.SESSION_ID_KEY));
        assertNull(shadowOf(main).getNextStartedActivity());

        // The second pair joins sessionid for the same URL; with both present, the values are
        // saved and FollowerList is started.
        CookieManager.getInstance().setCookie(signIn, "ds_user_id=1001");
        client.shouldOverrideUrlLoading(webView, signIn);
        TestSupport.idle();
        assertEquals("sample-session-1001", prefs.getString(AppConstants.SESSION_ID_KEY, null));
        assertEquals("1001", prefs.getString(AppConstants.USER_ID_KEY, null));
        Intent next = shadowOf(main).getNextStartedActivity(); // started by the recreated Main
        assertEquals(FollowerList.class.getName(), next.getComponent().getClassName());
        assertEquals("sample-session-1001", next.getStringExtra("session_id"));
        assertEquals("1001", next.getStringExtra("ds_user_id"));
    }
}
