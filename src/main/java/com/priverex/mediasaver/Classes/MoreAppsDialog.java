package com.priverex.mediasaver.Classes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.priverex.mediasaver.R;

/**
 * Opens the store's page of this app's publisher. It tries the market: scheme first and falls back
 * to the web URL when no handler exists.
 */
public class MoreAppsDialog {
    /**
     * All the work happens in the constructor. NEW_TASK is required because the context may not be
     * an Activity.
     */
    public MoreAppsDialog(Context context) {
        String publisherId = context.getString(R.string.publisher_id);
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=" + publisherId));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=" + publisherId));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
