/*
 * Holds mutable static state shared across the app: the preference file and key names, the
 * DownloadManager id of the latest download of each kind, a shared progress dialog, click counters
 * and WebView user-agent strings. DownloadReceiver matches each finished download's id against the
 * downloadId fields to decide what to do with it.
 */
package com.priverex.mediasaver.Classes;

import android.app.ProgressDialog;

public class AppConstants {
    public static String PREFERENCES_NAME = "com.priverex.mediasaverPREFERENCE";
    public static String SESSION_ID_KEY = "SESSION_ID";
    public static String USER_ID_KEY = "USER_ID";

    /**
     * All start at 0. Each field holds only the latest download of its kind, so an earlier
     * download of that kind finishing later matches nothing in DownloadReceiver.
     */
    public static long downloadIdFeedSave = 0;
    public static long downloadIdFeedShare = 0;
    public static long downloadIdFeedRepost = 0;
    public static long downloadIdStorySave = 0;
    public static long downloadIdStoryShare = 0;
    public static long downloadIdStoryRepost = 0;
    public static long downloadIdProfile = 0;
    public static long downloadIdProfileShare = 0;

    /**
     * WebLoginHelper joins each prefix and suffix and appends ".com" to test which host a URL
     * points at.
     */
    public static String INSTAGRAM_PREFIX = "in", INSTAGRAM_SUFFIX = "stagram";
    public static String FACEBOOK_PREFIX = "face", FACEBOOK_SUFFIX = "book";
    /**
     * May be null; DownloadReceiver checks for that before cancelling it when a share, a repost or
     * any failed download ends.
     */
    public static ProgressDialog progressDialog;

    public static int userClickCount = 2;
    public static int storyClickCount = 4;
    public static int feedClickCount = 7;

    public static int savedClickCount = 3;
    public static int profileClickCount = 3;

    /**
     * WebLoginHelper switches the WebView to one of these two identical strings, depending on the
     * host a navigation targets.
     */
    public static String INSTAGRAM_USER_AGENT = "Mozilla/5.0 (Linux; Android 6.0.1; SM-G935T Build/MMB29M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/51.0.2704.81 Mobile Safari/537.36 Instagram 8.4.0 Android (23/6.0.1; 560dpi; 1440x2560; samsung; SM-G935T; hero2qltetmo; qcom; en_US";
    public static String INSTAGRAM_USER_AGENT_ALT = "Mozilla/5.0 (Linux; Android 6.0.1; SM-G935T Build/MMB29M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/51.0.2704.81 Mobile Safari/537.36 Instagram 8.4.0 Android (23/6.0.1; 560dpi; 1440x2560; samsung; SM-G935T; hero2qltetmo; qcom; en_US";

}
