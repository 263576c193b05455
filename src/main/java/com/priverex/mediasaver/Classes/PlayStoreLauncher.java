package com.priverex.mediasaver.Classes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PlayStoreLauncher {
    public PlayStoreLauncher(Context context) {
        try {
            Intent i = buildPlayStoreIntent(context, "market://details");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Intent i = buildPlayStoreIntent(context, "https://play.google.com/store/apps/details");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This second start is not caught, so it throws if nothing handles the https link
            // either.
            context.startActivity(i);
        }
    }

    private Intent buildPlayStoreIntent(Context context, String host) {
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("%s?id=%s", host, context.getPackageName())));
        // NO_HISTORY drops the page from the back stack once it is left; MULTIPLE_TASK with
        // NEW_DOCUMENT opens it as a separate document task.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return i;
    }
}
