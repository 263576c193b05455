package com.priverex.mediasaver.Classes;

import android.content.Context;
import android.content.Intent;

import com.priverex.mediasaver.R;

/**
 * Opens the system share chooser with a line of text that links this app's store page.
 */
public class ShareDialog {
    public ShareDialog(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, String.format("%s: %s?id=%s", context.getString(R.string.app_name), "https://play.google.com/store/apps/details", context.getPackageName()));
        Intent chooser = Intent.createChooser(share, "Share via");
        // NEW_TASK lets a non-Activity context start the chooser.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
