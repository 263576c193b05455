/*
 * Shows one feed item full screen, either as a looping video or as a rounded, center-cropped
 * image, chosen by the "mediaType" extra, where "2" means video. It also offers download, share
 * and repost buttons. onCreate reads the intent extras and helpers, binds the views, sets up the
 * media, then attaches this activity as click listener. When they proceed, download, share and
 * repost each enqueue the item through DownloadHelper with a ".mp4" or ".jpg" extension, storing
 * the returned id in its own AppConstants field. All three write the one static
 * AppConstants.progressDialog, which onDestroy dismisses if still showing, and every click is
 * logged to Firebase Analytics with the view id.
 */
package com.priverex.mediasaver.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.priverex.mediasaver.Classes.AppConstants;
import com.priverex.mediasaver.Classes.DownloadHelper;
import com.priverex.mediasaver.Classes.PermissionHelper;
import com.priverex.mediasaver.R;

public class FeedDialog extends AppCompatActivity implements View.OnClickListener {

    ImageView feedImage, downloadButton, shareButton, repostButton;
    VideoView videoView;
    ProgressBar progressBar;
    FrameLayout mainFrame;

    /**
     * Extras copied from the launching intent in initFields; feedUrl is the media address, and
     * username is passed on to every enqueueDownload call.
     */
    String feedUrl;
    String mediaType;
    /**
     * Set by each onClick branch and logged once the switch ends.
     */
    String eventName;
    String username;
    boolean instagramInstalled;

    DownloadHelper mediaDownloader;
    PermissionHelper permissionManager;

    FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialog);

        // initFields must run first: it fills mediaType and feedUrl, which the branch below reads.
        initFields();

        findViews();

        // Only "2" takes the video path; any other value is treated as an image.
        if (mediaType.equals("2")) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }

            feedImage.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            Uri feedVideoUri = Uri.parse(feedUrl);
            videoView.setVideoURI(feedVideoUri);
            videoView.requestFocus();
            // Puts the video surface above the activity window so the video is drawn over the
            // layout behind it.
            videoView.setZOrderOnTop(true);
            // Playback starts only once the player is prepared, so the spinner stays visible until
            // then; looping makes the clip restart by itself.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                    progressBar.setVisibility(View.GONE);
                    videoView.start();
                }
            });

        } else {
            feedImage.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            // The image request uses two transformations, CenterCrop and RoundedCorners(10), applied in that order.
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions().transforms(new Transformation[]{new CenterCrop(), new RoundedCorners(10)});

            Glide.with(getApplicationContext())
                    .load(feedUrl)
                    .apply(requestOptions)
                    .into(feedImage);
        }

        // The background frame closes the dialog, and the three icons act on the shown media.
        mainFrame.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        repostButton.setOnClickListener(this);
    }

    /**
     * Reads the three extras and creates the helpers. Storage permissions are requested here if
     * missing, so downloads can be written later; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void initFields() {
        analytics = FirebaseAnalytics.getInstance(this);
        permissionManager = new PermissionHelper(this);
        if (!permissionManager.hasStoragePermissions()) {
            permissionManager.requestStoragePermissions();
        }
        feedUrl = getIntent().getStringExtra("URL");
        mediaType = getIntent().getStringExtra("mediaType");
        username = getIntent().getStringExtra("username");
        mediaDownloader = new DownloadHelper(getApplicationContext());
    }

    private void findViews() {
        feedImage = (ImageView) findViewById(R.id.feed);
        videoView = (VideoView) findViewById(R.id.video_view);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        mainFrame = (FrameLayout) findViewById(R.id.main_frame);
        downloadButton = (ImageView) findViewById(R.id.feed_download);
        shareButton = (ImageView) findViewById(R.id.feed_share);
        repostButton = (ImageView) findViewById(R.id.feed_repost);
    }

    // Handles the result of the storage permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Index 0 is read as the write result and index 1 as the read result, matching the order
        // in which both are requested below. An empty result array leaves the screen as it is. On
        // denial, the explanation dialog appears only when the system says a rationale should be
        // shown; otherwise only the toast appears. OK asks again for both permissions, and Cancel
        // closes this screen.
        switch (requestCode) {
            case PermissionHelper.REQUEST_WRITE_PERMISSIONS:
                if (grantResults.length > 0) {
                    boolean writePermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean readPermissionGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (writePermissionGranted && readPermissionGranted) {
                        Toast.makeText(this, "Permission Granted!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showPermissionDialog("You need to allow access to both the permissions", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PermissionHelper.REQUEST_WRITE_PERMISSIONS);
                                        }
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds and shows a two-button alert; the caller decides what OK and Cancel do.
     */
    public void showPermissionDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", cancelListener)
                .create()
                .show();
    }

    @Override
    public void onClick(View v) {

        // The clicked view id is sent with every analytics event as "ButtonID".
        int id = v.getId();
        Bundle params = new Bundle();
        params.putInt("ButtonID", id);

        switch (id) {
            case R.id.main_frame:
                eventName = "FeedCloseButton";
                onBackPressed();
                break;
            case R.id.feed_download:
                eventName = "FeedDownloadButton";
                // The dialog stays up for 1500 ms. The delayed task then closes it and enqueues
                // the file into the "media" folder, storing its id in downloadIdFeedSave. If
                // feedUrl is null, the dialog still closes and nothing is enqueued.
                AppConstants.progressDialog = new ProgressDialog(FeedDialog.this, R.style.AlertBox);
                AppConstants.progressDialog.setMessage("Downloading...");
                AppConstants.progressDialog.setCancelable(false); // Disable the back button
                AppConstants.progressDialog.setIndeterminate(true);
                AppConstants.progressDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AppConstants.progressDialog != null && AppConstants.progressDialog.isShowing()) {
                            AppConstants.progressDialog.cancel();
                        }

                        if (feedUrl != null) {
                            if (mediaType.equals("2")) {
                                AppConstants.downloadIdFeedSave = mediaDownloader.enqueueDownload(Uri.parse(feedUrl), ".mp4", getApplicationContext(), "media", username);
                            } else {
                                AppConstants.downloadIdFeedSave = mediaDownloader.enqueueDownload(Uri.parse(feedUrl), ".jpg", getApplicationContext(), "media", username);
                            }
                        }

                    }
                }, 1500);
                break;
            case R.id.feed_share:
                eventName = "FeedShareButton";
                AppConstants.progressDialog = new ProgressDialog(FeedDialog.this, R.style.AlertBox);
                AppConstants.progressDialog.setMessage("Please wait...");
                AppConstants.progressDialog.setCancelable(false); // Disable the back button
                AppConstants.progressDialog.setIndeterminate(true);
                AppConstants.progressDialog.show();

                // The dialog here stays until DownloadReceiver cancels AppConstants.progressDialog.
                // If feedUrl is null nothing is enqueued, so it is closed at once.
                if (feedUrl != null) {
                    if (mediaType.equals("2")) {
                        // ".temp" is passed as the folder argument in place of "media"; the
                        // downloadIdFeedShare id links the finished file to the share chooser.
                        AppConstants.downloadIdFeedShare = mediaDownloader.enqueueDownload(Uri.parse(feedUrl), ".mp4", getApplicationContext(), ".temp", username);
                    } else {
                        AppConstants.downloadIdFeedShare = mediaDownloader.enqueueDownload(Uri.parse(feedUrl), ".jpg", getApplicationContext(), ".temp", username);
                    }
                } else {
                    AppConstants.progressDialog.cancel();
                }
                break;
            case R.id.feed_repost:
                eventName = "FeedRepostButton";
                // Repost runs only when the named package is installed; otherwise only a toast
                // appears, with no dialog or download. Like share, it saves to ".temp", but it
                // keeps its id in downloadIdFeedRepost, separate from the share id.
                instagramInstalled = DownloadHelper.isPackageInstalled("com.instagram.android");
                if (instagramInstalled) {
                    AppConstants.progressDialog = new ProgressDialog(FeedDialog.this, R.style.AlertBox);
                    AppConstants.progressDialog.setMessage("Please wait...");
                    AppConstants.progressDialog.setCancelable(false); // Disable the back button
                    AppConstants.progressDialog.setIndeterminate(true);
                    AppConstants.progressDialog.show();

                    if (feedUrl != null) {
                        if (mediaType.equals("2")) {
                            AppConstants.downloadIdFeedRepost = mediaDownloader.enqueueDownload(Uri.parse(feedUrl), ".mp4", getApplicationContext(), ".temp", username);
                        } else {
                            AppConstants.downloadIdFeedRepost = mediaDownloader.enqueueDownload(Uri.parse(feedUrl), ".jpg", getApplicationContext(), ".temp", username);
                        }
                    } else {
                        AppConstants.progressDialog.cancel();
                    }
                } else {
                    Toast.makeText(this, "You have to first install Instagram", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }

        // Runs after every branch, so a click is logged whether or not its action went ahead.
        analytics.logEvent(eventName, params);
    }

    @Override
    public void onBackPressed() {

        // Stops playback before the default back handling finishes the activity; a tap on the
        // background frame also ends up here.
        if ((videoView != null) && videoView.isPlaying()) {
            videoView.stopPlayback();
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A progress dialog still up belongs to this screen: its window goes with it.
        if (AppConstants.progressDialog != null && AppConstants.progressDialog.isShowing()) {
            AppConstants.progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
