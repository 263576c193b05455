/*
 * Lists the .jpg, .gif and .mp4 files saved in two folders under the public Downloads directory
 * and shows them in a three-column grid, or a placeholder layout when none are found. onCreate
 * calls initPaths, which asks for storage access and fills mediaFiles through collectMedia; that
 * scan also refills the static sources list, and the adapter receives the files and the tags
 * together. A banner ad is requested at creation and made visible when its listener reports a
 * load. When both storage permissions are granted the screen recreates itself so the scan repeats;
 * when they are refused it may explain and ask again, or finish on Cancel.
 */
package com.priverex.mediasaver.Activity;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.priverex.mediasaver.Classes.PermissionHelper;
import com.priverex.mediasaver.R;
import com.priverex.mediasaver.adapter.SavedMediaAdapter;

import java.io.File;
import java.util.ArrayList;

public class SavedMedia extends AppCompatActivity {
    Toolbar toolbar;

    /**
     * Absolute paths <Downloads>/<app_name>/media and <Downloads>/<app_name>/story; for an
     * app_name of MyApp the first ends in /MyApp/media.
     */
    String mediaPath, storyPath;
    /**
     * Files from collectMedia, media folder first; position i pairs with sources.get(i). The list
     * reaches the adapter only when it is not empty.
     */
    ArrayList<File> mediaFiles;
    /**
     * Holds one tag per collected file, at the same index as the file in mediaFiles. Being static,
     * it outlives the activity; each collectMedia call refills it.
     */
    public static ArrayList<String> sources=new ArrayList<>();
    RecyclerView recyclerView;
    LinearLayout noItemsLayout;
    PermissionHelper storagePermissions;
//ad
private AdView adView;
//ad
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved);
        // initPaths must run first because it fills mediaFiles, which the size check below reads.
        // bindViews must come before loadAd and setSupportActionBar, which use the fields it sets.
        initPaths();
        bindViews();
        //ad
        AdRequest adRequest=new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        //ad
        setSupportActionBar(toolbar);
        // With the toolbar installed above, the Up arrow appears; tapping it reaches
        // onOptionsItemSelected, which goes back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        setTitle("Saved Media");
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Each item gets 15 px on all four sides, so neighbouring items sit 30 px apart and the
        // outer ones 15 px from the list edge.
        recyclerView.addItemDecoration(new ItemSpacingDecoration(15));

        // With zero files no adapter is set and only the placeholder shows; the folders are not
        // scanned again until the activity is created anew.
        if (mediaFiles.size()!=0) {

            noItemsLayout.setVisibility(View.GONE);

          SavedMediaAdapter adapter=new SavedMediaAdapter(mediaFiles,sources,this);
                  recyclerView.setAdapter(adapter);

        }
        else {
           noItemsLayout.setVisibility(View.VISIBLE);
        }
        recyclerView.setNestedScrollingEnabled(false);

        //ad
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                log("<><> onAdLoaded");
                // The banner is shown only after a successful load; the other callbacks just
                // print.
                adView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdFailedToLoad(int i)
            {
                log("<><> onAdFailedToLoad");
            }

            @Override
            public void onAdOpened()
            {
                log("<><> onAdOpened");
            }

            @Override
            public void onAdLeftApplication()
            {
                log("<><> onAdLeftApplication");
            }

            @Override
            public void onAdClosed()
            {
                log("<><> onAdLoaded");
            }
        });
//ad
    }
//ad
    private void log(String s)
    {
        // System.out output ends up in the Android system log.
        System.out.println(s);
    }
//ad

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.save_recyclerview);
        noItemsLayout = (LinearLayout) findViewById(R.id.no_items_layout);
        adView = (AdView) findViewById(R.id.adView);
    }

    /**
     * Builds the two folder paths from the app name and scans them. The permission request is
     * asynchronous, so the scan below runs whether or not access has been granted yet; a grant
     * recreates the screen, which scans again.
     */
    private void initPaths() {
        storagePermissions = new PermissionHelper(this);
        if (!storagePermissions.hasStoragePermissions()) {
            storagePermissions.requestStoragePermissions();
        }
        mediaPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + getResources().getString(R.string.app_name) + "/media";
        storyPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + getResources().getString(R.string.app_name) + "/story";
        mediaFiles = collectMedia(new File(mediaPath), new File(storyPath));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only Up, leads back; the superclass result is returned afterwards.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

/**
 * Returns the .jpg, .gif and .mp4 files found directly in mediaFolder, then those in storyFolder,
 * with no recursion. sources is cleared, then for each file added one "dir1" or "dir2" tag is
 * appended to it, in the same order. A folder that is missing or unreadable makes listFiles return
 * null and adds nothing. The suffix match is case-sensitive, so ".JPG" is skipped.
 */
public static ArrayList<File> collectMedia(File mediaFolder, File storyFolder) {

    ArrayList<File> files = new ArrayList<>();
    sources.clear();
    File[] mediaFolderFiles = mediaFolder.listFiles();

    if (mediaFolderFiles != null) {
        for (File mediaFile : mediaFolderFiles) {
            // contains compares by path through File.equals, so a file is never added twice and
            // sources grows in step with files. For a folder holding a.jpg, b.png and c.mp4, files
            // gains a.jpg and c.mp4 and sources gains dir1, dir1.
            if ((mediaFile.getName().endsWith(".jpg") || mediaFile.getName().endsWith(".gif") || mediaFile.getName().endsWith(".mp4")) && !files.contains(mediaFile)) {
                files.add(mediaFile);
                sources.add("dir1");

            }
        }
    }
    // Story files are appended after all media files: a media folder with 2 matches and a story
    // folder with 3 gives indices 0 to 1 tagged dir1 and 2 to 4 tagged dir2.
    File[] storyFolderFiles = storyFolder.listFiles();
    if (storyFolderFiles != null) {
        for (File storyFile : storyFolderFiles) {
            if ((storyFile.getName().endsWith(".jpg") || storyFile.getName().endsWith(".gif") || storyFile.getName().endsWith(".mp4")) && !files.contains(storyFile)) {
                files.add(storyFile);
                sources.add("dir2");
            }
        }
    }
    return files;
}



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults[0] is read as write access and [1] as read access, the same order the retry
        // request below uses.
        if (requestCode == PermissionHelper.REQUEST_WRITE_PERMISSIONS && grantResults.length > 0) {
            boolean writePermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean readPermissionGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (writePermissionGranted && readPermissionGranted) {
                Toast.makeText(this, "Permission Granted!", Toast.LENGTH_SHORT).show();
                // The folders were scanned before access was granted: scan them again.
                recreate();
            } else {
                Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                // The explain-and-retry dialog appears only on Android M (API 23) and later and
                // only when the system says a rationale should be shown; otherwise just the toast
                // appears and the grid keeps what the first scan found.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        showConfirmDialog("You need to allow access to both the permissions", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // The retry comes back to this method with the same request
                                    // code.
                                    requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, PermissionHelper.REQUEST_WRITE_PERMISSIONS);
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        });
                    }
                }
            }
        }
    }

    public void showConfirmDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // The dialog stays cancelable, so Back dismisses it without calling either listener.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", okListener).setNegativeButton("Cancel", cancelListener).create().show();
    }

    /**
     * Gives every grid item the same inset on each side, in pixels.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
            outRect.top = spacing;
            outRect.left = spacing;
            outRect.right = spacing;
        }
    }
}
