/*
 * Enqueues media downloads with Android's DownloadManager into Downloads/<app name>/<folder>, and
 * opens a profile in the Instagram app. enqueueDownload records the destination path in the static
 * lastDownloadPath, which DownloadReceiver later reads to notify about or share the file, so the
 * path always describes the most recently enqueued download. The constructor stores a context in
 * the static appContext, which isPackageInstalled and openInstagramProfile use, so an instance
 * must be created before either of them is called.
 */
package com.priverex.mediasaver.Classes;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.priverex.mediasaver.R;

import java.io.File;
import java.util.Random;

public class DownloadHelper {
    public static String lastDownloadPath;
    public static Context appContext;


    public DownloadHelper(Context context) {
        appContext = context;
    }

    public long enqueueDownload(Uri url, String extension, final Context context, String folderName, String fileName) {
        // Same folder as the request destination below and the path stored in lastDownloadPath.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + context.getResources().getString(R.string.app_name) + "/" + folderName);
        if (!folder.exists()) {
            folder.mkdir();
        }

        // nextInt(9999) gives 0..9998, so the suffix is 9..10007; this makes name clashes for the
        // same fileName unlikely. For example, "post" with ".jpg" becomes "post_512.jpg".
        int suffix = new Random().nextInt(9999) + 9;
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(url);

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

        request.setTitle(fileName + "_" + suffix);
        request.setDescription("Downloading your file.");
        request.allowScanningByMediaScanner();
        // Downloads into the .temp folder run without a system notification; all others keep the
        // default visibility.
        if (folderName.equals(".temp")) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, File.separator + context.getResources().getString(R.string.app_name) + File.separator + folderName + File.separator + fileName + "_" + suffix + extension);
        request.setMimeType("*/*");
        // The returned id is what DownloadReceiver later receives in EXTRA_DOWNLOAD_ID.
        final long downloadId = downloadManager.enqueue(request);

        // Built from the same parts as the request destination. A second enqueue before the first
        // download completes overwrites it, so the receiver then sees the newer path.
        lastDownloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + context.getResources().getString(R.string.app_name) + "/" + folderName + "/" + fileName + "_" + suffix + extension;
        return downloadId;
    }

    /**
     * Returns false only on NameNotFoundException. A found package gives true, and so does a null
     * PackageManager.
     */
    public static boolean isPackageInstalled(String packagename) {
        PackageManager pm = appContext.getPackageManager();
        if (pm != null) {
            try {
                pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the /_u/ profile URL restricted to the Instagram package. If the app is installed but
     * no activity accepts the intent, it opens the plain profile URL in any handler instead; if
     * the app is not installed, it only shows a toast.
     */
    public static void openInstagramProfile(String username) {
        Uri uri = Uri.parse("http://instagram.com/_u/" + username);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is required because appContext need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.instagram.android");
        if (isPackageInstalled("com.instagram.android")) {
            try {
                appContext.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                appContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://instagram.com/" + username)));
            }
        } else
            Toast.makeText(appContext, "Instagram is not installed!", Toast.LENGTH_SHORT).show();
    }
}
