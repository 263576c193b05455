/*
 * Reacts to DownloadManager completion broadcasts by comparing the finished download's id with the
 * ids held in AppConstants. A feed or story save gets a toast and a notification that opens
 * SavedMedia. A share opens a chooser, a repost sends the file straight to the Instagram app, and
 * a profile download only shows a toast. The share and repost branches close the shared progress
 * dialog and read the file from DownloadHelper.lastDownloadPath, so they rely on that path still
 * belonging to the download that just finished. An id matching no field does nothing.
 */
package com.priverex.mediasaver.Classes;

import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.priverex.mediasaver.Activity.SavedMedia;
import com.priverex.mediasaver.R;

import java.io.File;
import java.util.Random;

public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Overwritten on each feed save with a random value in 1..50; two saves that draw the same
     * number replace each other's notification.
     */
    int notificationId;
    int storyNotificationId;
    /**
     * Channel id for both save notifications; on Android O and later the channel is registered
     * under this id before each notify.
     */
    String channelId = "my_channel_01";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The default -1 is used when the extra is missing. The query below then finds no row, so
        // failed stays false, and -1 matches no branch unless a field was set to it.
        long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // The broadcast also comes for a download that failed: that one is neither reported as
        // saved nor shared, and the progress dialog of a share waiting for it is closed.
        Cursor download = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(referenceId));
        // True only when a row exists and its status is not STATUS_SUCCESSFUL. A null cursor or an
        // empty result counts as success, and the branches below run.
        boolean failed = download != null && download.moveToFirst()
                && download.getInt(download.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL;
        // Closed before branching, since only the status was read from it.
        if (download != null) download.close();
        if (failed) {
            if (AppConstants.progressDialog != null && AppConstants.progressDialog.isShowing()) {
                AppConstants.progressDialog.cancel();
            }
            Toast.makeText(context, "Download Failed", Toast.LENGTH_SHORT).show();
            return;
        }
        // Fields are compared in this order and the first equal one wins; if two fields held the
        // same id, only the earlier branch would run.
        if (referenceId == AppConstants.downloadIdFeedSave) {
            Toast.makeText(context, "Download Complete", Toast.LENGTH_SHORT).show();
            // nextInt(50) gives 0..49, so the id is 1..50.
            notificationId = new Random().nextInt(50) + 1;
            Intent watchIntent = new Intent(context, SavedMedia.class);
            // CLEAR_TOP with SINGLE_TOP brings an already open SavedMedia to the front instead of
            // stacking a new copy.
            watchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes both save branches share one
            // PendingIntent, each time updated to this same intent.
            PendingIntent watchPendingIntent = PendingIntent.getActivity(context, 0,
                    watchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // The text shows lastDownloadPath, which is the path of the most recently enqueued
            // download and not necessarily of this one.
            builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle("Your File Saved Successfully.").setContentText(DownloadHelper.lastDownloadPath).setAutoCancel(true).setOnlyAlertOnce(true).setContentIntent(watchPendingIntent).setChannelId(channelId).build();

            // Before Android O there are no channels and setChannelId has no effect. From O on, a
            // notification needs a registered channel, so the channel is created first; creating
            // it again with the same id is allowed.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "test", importance);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.notify(notificationId, builder.build());
            } else {
                notificationManager.notify(notificationId, builder.build());
            }
        } else if (referenceId == AppConstants.downloadIdFeedShare) {

            // Feed share: the progress dialog is closed first, then the file is offered through a
            // chooser.
            if (AppConstants.progressDialog != null && AppConstants.progressDialog.isShowing()) {
                AppConstants.progressDialog.cancel();
            }
            // ACTION_SEND with EXTRA_STREAM passes a single file to the receiving app.
            Intent share = new Intent(Intent.ACTION_SEND);
            // Only this share branch adds FLAG_ACTIVITY_CLEAR_TASK to the inner intent.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (DownloadHelper.lastDownloadPath.endsWith(".mp4")) {
                share.setType("video/*");
            } else {
                share.setType("image/*");
            }
            // Gives the receiving app read access to the content URI set below.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.priverex.mediasaver.provider", new File(DownloadHelper.lastDownloadPath)));
            Intent chooser = Intent.createChooser(share, "Share video Clip");
            // The chooser needs its own NEW_TASK flag because a receiver's context is not an
            // Activity.
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } else if (referenceId == AppConstants.downloadIdFeedRepost) {
            if (AppConstants.progressDialog != null && AppConstants.progressDialog.isShowing()) {
                AppConstants.progressDialog.cancel();
            }
            Intent instaShare = new Intent(
                    Intent.ACTION_SEND);
            if (DownloadHelper.lastDownloadPath.endsWith(".mp4")) {
                instaShare.setType("video/*");
            } else {
                instaShare.setType("image/*");
            }
            instaShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            instaShare.setPackage("com.instagram.android");
            instaShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            instaShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.priverex.mediasaver.provider", new File(DownloadHelper.lastDownloadPath)));
            context.startActivity(instaShare);
        } else if (referenceId == AppConstants.downloadIdStorySave) {
            // Same flow as the feed save branch, but the random id is kept in
            // storyNotificationId and the title text differs.
            Toast.makeText(context, "Download Complete", Toast.LENGTH_SHORT).show();
            storyNotificationId = new Random().nextInt(50) + 1;
            Intent watchIntent = new Intent(context, SavedMedia.class);
            watchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent watchPendingIntent = PendingIntent.getActivity(context, 0,
                    watchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle("Your file saved successfully...").setContentText(DownloadHelper.lastDownloadPath).setAutoCancel(true).setOnlyAlertOnce(true).setContentIntent(watchPendingIntent).setChannelId(channelId).build();

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "test", importance);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.notify(storyNotificationId, builder.build());
            } else {
                notificationManager.notify(storyNotificationId, builder.build());
            }


        } else if (referenceId == AppConstants.downloadIdStoryShare) {
            // Story share matches the feed share except that the inner intent gets only NEW_TASK,
            // added to its flags rather than set.
            if (AppConstants.progressDialog != null && AppConstants.progressDialog.isShowing()) {
                AppConstants.progressDialog.cancel();
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            if (DownloadHelper.lastDownloadPath.endsWith(".mp4")) {
                share.setType("video/*");
            } else {
                share.setType("image/*");
            }
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.priverex.mediasaver.provider", new File(DownloadHelper.lastDownloadPath)));
            Intent chooser = Intent.createChooser(share, "Share video Clip");
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } else if (referenceId == AppConstants.downloadIdStoryRepost) {
            if (AppConstants.progressDialog != null && AppConstants.progressDialog.isShowing()) {
                AppConstants.progressDialog.cancel();
            }
            Intent instaShare = new Intent(
                    Intent.ACTION_SEND);
            if (DownloadHelper.lastDownloadPath.endsWith(".mp4")) {
                instaShare.setType("video/*");
            } else {
                instaShare.setType("image/*");
            }
            instaShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            instaShare.setPackage("com.instagram.android");
            instaShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            instaShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.priverex.mediasaver.provider", new File(DownloadHelper.lastDownloadPath)));
            context.startActivity(instaShare);
        } else if (referenceId == AppConstants.downloadIdProfile) {
            Toast.makeText(context, "Profile Download Complete", Toast.LENGTH_SHORT).show();
        } else if (referenceId == AppConstants.downloadIdProfileShare) {
            if (AppConstants.progressDialog != null && AppConstants.progressDialog.isShowing()) {
                AppConstants.progressDialog.cancel();
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            if (DownloadHelper.lastDownloadPath.endsWith(".mp4")) {
                share.setType("video/*");
            } else {
                share.setType("image/*");
            }
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.priverex.mediasaver.provider", new File(DownloadHelper.lastDownloadPath)));
            Intent chooser = Intent.createChooser(share, "Share video Clip");
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }
}
