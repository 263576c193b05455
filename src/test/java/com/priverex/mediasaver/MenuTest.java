/*
 * Drives the FollowerList options menu with a stored session and no active network, reading from
 * the activity's shadow the intent each item starts. Store links are checked both as market URIs
 * and, once only a browser can resolve views, as https fallbacks. Log-out is checked against the
 * stored preferences and the cookie jar.
 */
package com.priverex.mediasaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.CookieManager;

import com.priverex.mediasaver.Activity.FollowerList;
import com.priverex.mediasaver.Activity.Launcher;
import com.priverex.mediasaver.Activity.PrivacyPolicy;
import com.priverex.mediasaver.Activity.SavedMedia;
import com.priverex.mediasaver.Activity.Search;
import com.priverex.mediasaver.Classes.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The FollowerList menu, offline so that no request runs. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    final Application app = RuntimeEnvironment.getApplication();
    FollowerList activity;
    ShadowActivity screen;

    @Before
    public void setUp() {
        // A null active network makes the device look offline, so setting up the activity makes no
        // request to the remote API and the menu can be tested on its own.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Granted before setup, so the activity starts with both storage permissions already held.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        TestSupport.storeSession("1001", "sample-session-1001");
        // These are the same two extras the launcher passes on when a session is stored.
        Intent intent = new Intent().putExtra("ds_user_id", "1001").putExtra("session_id", "sample-session-1001");
        activity = Robolectric.buildActivity(FollowerList.class, intent).setup().get();
        screen = shadowOf(activity);
    }

    /**
     * clickMenuItem gives false when no item handled the click. The returned intent is popped from
     * the started queue, so each call sees only what its own click started, or null.
     */
    Intent select(int menuId) {
        assertTrue(screen.clickMenuItem(menuId));
        return screen.getNextStartedActivity();
    }

    @Test
    public void itemsStartTheirScreensAndStoreIntents() {
        assertEquals(Search.class.getName(), select(R.id.menu_search).getComponent().getClassName());
        assertEquals(SavedMedia.class.getName(), select(R.id.menu_saved).getComponent().getClassName());
        assertEquals(PrivacyPolicy.class.getName(), select(R.id.menu_privacy_policy).getComponent().getClassName());

        // Rate and more-apps first try the store app through market URIs; more-apps builds its URI
        // from the publisher_id string resource.
        Intent rate = select(R.id.menu_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.priverex.mediasaver"), rate.getData());
        Intent more = select(R.id.menu_more_apps);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Uri.parse("market://dev?id=" + activity.getString(R.string.publisher_id)), more.getData());

        // Share wraps an ACTION_SEND in a chooser. Its text is the app name, a colon and a space,
        // then an https link whose path is /store/apps/details and whose id query is the package
        // name.
        Intent chooser = select(R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        String prefix = activity.getString(R.string.app_name) + ": ";
        // The text is passed as the failure message, so a mismatch prints what was actually
        // shared.
        assertTrue(text, text.startsWith(prefix));
        Uri link = Uri.parse(text.substring(prefix.length()));
        assertEquals("https", link.getScheme());
        assertEquals("/store/apps/details", link.getPath());
        assertEquals("com.priverex.mediasaver", link.getQueryParameter("id"));
    }

    @Test
    public void storeLinksFallBackToTheWebWithoutAMarketApp() {
        // Registers one activity that resolves https VIEW intents in the default category, and
        // none that resolves market URIs.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With activity checking on, startActivity throws when nothing resolves the intent, so the
        // market attempt fails and the menu has to fall back to the https form.
        shadowOf(app).checkActivities(true);

        Uri more = select(R.id.menu_more_apps).getData();
        assertEquals("https", more.getScheme());
        assertEquals("/store/apps/dev", more.getPath());
        assertEquals(activity.getString(R.string.publisher_id), more.getQueryParameter("id"));
        // Only the fallback was recorded: the failed market attempt added nothing further to the
        // started queue.
        assertNull(screen.getNextStartedActivity());
        Uri rate = select(R.id.menu_rate).getData();
        assertEquals("https", rate.getScheme());
        assertEquals("/store/apps/details", rate.getPath());
        assertEquals("com.priverex.mediasaver", rate.getQueryParameter("id"));
    }

    @Test
    public void logOutForgetsTheSessionAndReturnsToLauncher() {
        // The sign-in address is assembled from the two AppConstants parts; the cookie set on it
        // stands for the logged-in web session.
        String signIn = "https://www." + AppConstants.INSTAGRAM_PREFIX + AppConstants.INSTAGRAM_SUFFIX + ".com/";
        CookieManager.getInstance().setCookie(signIn, "sessionid=sample-session-1001");
        // Log-out starts Launcher and also finishes FollowerList.
        assertEquals(Launcher.class.getName(), select(R.id.menu_logout).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        SharedPreferences prefs = app.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A default of null tells a removed key apart from one set to empty: log-out keeps both
        // keys and stores them as empty strings, the state LauncherTest feeds back as no session.
        assertEquals("", prefs.getString(AppConstants.SESSION_ID_KEY, null));
        assertEquals("", prefs.getString(AppConstants.USER_ID_KEY, null));
        // getCookie gives null once no cookie is left for the address, which shows the session
        // cookie was removed.
        assertNull(CookieManager.getInstance().getCookie(signIn));
    }
}
