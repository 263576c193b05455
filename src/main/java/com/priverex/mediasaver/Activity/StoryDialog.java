/*
 * Shows one story item full screen from the intent extras URL, mediaType and username: type "2" is
 * played as a looping video and any other type is loaded as an image with Glide. The download,
 * share and repost buttons each enqueue that URL with DownloadHelper, as .mp4 for type "2" and
 * .jpg otherwise, and store the returned id in a separate AppConstants field; download uses the
 * "story" folder argument and the other two ".temp". Each button tap shows a progress dialog kept
 * in AppConstants.progressDialog, every tap is logged to Firebase Analytics, and a tap on the main
 * frame goes back, stopping playback first.
 */
package com.priverex.mediasaver.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.priverex.mediasaver.Classes.AppConstants;
import com.priverex.mediasaver.Classes.DownloadHelper;
import com.priverex.mediasaver.Classes.DownloadReceiver;
import com.priverex.mediasaver.Classes.PermissionHelper;
import com.priverex.mediasaver.R;

/**
 * One onClick serves the main frame and the three buttons, told apart by view id.
 */
public class StoryDialog extends AppCompatActivity implements View.OnClickListener {

    FrameLayout mainFrame;
    /**
     * buttonEvent is set by whichever switch case runs and read once at the end of onClick.
     */
    String mediaUrl, mediaType, username,buttonEvent;
    ImageView imageView, downloadButton, shareButton, repostButton;
    VideoView videoView;
    ProgressBar progressBar;
    DownloadHelper downloader;
    FirebaseAnalytics analytics;

    PermissionHelper storagePermissions;
    boolean instagramInstalled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_dialog);
        // initData fills mediaType, which the branch below reads, and bindViews must run before
        // any view field is used.
        initData();
        bindViews();
        if (mediaType.equals("2")) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // The URL is handed straight to the VideoView, which streams it; nothing is downloaded
            // for viewing.
            Uri uri = Uri.parse(mediaUrl);
            videoView.setVideoURI(uri);
            videoView.requestFocus();
            // Puts the video surface on top of the window, so it draws above the other views in
            // the frame.
            videoView.setZOrderOnTop(true);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The spinner stays until the player is prepared; then the clip starts and
                    // repeats without end.
                    mp.setLooping(true);
                    progressBar.setVisibility(View.GONE);
                    videoView.start();
                }
            });
        } else {
            imageView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // Transformations run in order: the image is first center-cropped to fill the view,
            // then its corners are rounded with a 10 px radius.
            RequestOptions options=new RequestOptions().transforms(new Transformation[]{new CenterCrop(), new RoundedCorners(10)});
            // Loading through the application context ties the request to the app's lifecycle
            // rather than this screen's.
            Glide.with(getApplicationContext()).load(mediaUrl).apply(options).into(imageView);
        }
        mainFrame.setOnClickListener(this);
        repostButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    private void initData() {
        analytics = FirebaseAnalytics.getInstance(this);
        storagePermissions = new PermissionHelper(this);
        mediaUrl = getIntent().getStringExtra("URL");
        mediaType = getIntent().getStringExtra("mediaType");
        username = getIntent().getStringExtra("username");
        // The request is asynchronous, so setup continues before the user answers; the answer
        // arrives in onRequestPermissionsResult.
        if (!storagePermissions.hasStoragePermissions()) {
            storagePermissions.requestStoragePermissions();
        }
        downloader = new DownloadHelper(getApplicationContext());
        // An explicit broadcast goes to DownloadReceiver each time this screen is created.
        sendBroadcast(new Intent(this, DownloadReceiver.class));
    }

    private void bindViews() {
        imageView = (ImageView) findViewById(R.id.story_image);
        videoView = (VideoView) findViewById(R.id.story_video_view);
        progressBar = (ProgressBar) findViewById(R.id.story_progress);
        mainFrame = (FrameLayout) findViewById(R.id.story_main_frame);
        downloadButton = (ImageView) findViewById(R.id.story_download);
        shareButton = (ImageView) findViewById(R.id.story_share);
        repostButton = (ImageView) findViewById(R.id.story_repost);
    }

    /**
     * Every tap is logged under buttonEvent, the main-frame tap too.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        Bundle eventParams=new Bundle();
        // The logged event carries the tapped view's id as ButtonID.
        eventParams.putInt("ButtonID",v.getId());

        switch (i) {
            case R.id.story_main_frame:
                buttonEvent = "StoryCloseButton";
                onBackPressed();
                break;
            case R.id.story_download:
                buttonEvent = "StoryDownloadButton";
                // Kept in a static field so that onDestroy and code outside this class reach the
                // same dialog.
                AppConstants.progressDialog = new ProgressDialog(this, R.style.AlertBox);
                AppConstants.progressDialog.setMessage("Downloading...");
                AppConstants.progressDialog.setCancelable(false);
                AppConstants.progressDialog.setIndeterminate(true);
                AppConstants.progressDialog.show();
                // The dialog shows for a fixed 1500 ms, is closed, and only then is the download
                // enqueued; the delay does not depend on the download itself.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppConstants.progressDialog.cancel();
                        // Without a URL nothing is enqueued, though the dialog still showed for
                        // the full delay.
                        if (mediaUrl != null) {
                            if (mediaType.equals("2")) {
                                // Saves use the "story" folder argument, and the id is kept in
                                // downloadIdStorySave, apart from the share and repost ids.
                                AppConstants.downloadIdStorySave = downloader.enqueueDownload(Uri.parse(mediaUrl), ".mp4", getApplicationContext(), "story", username);
                            } else {
                                AppConstants.downloadIdStorySave = downloader.enqueueDownload(Uri.parse(mediaUrl), ".jpg", getApplicationContext(), "story", username);
                            }
                        }
                    }
                }, 1500L);
                break;
            case R.id.story_share:
                buttonEvent = "StoryShareButton";
                // Unlike download, this dialog stays up until DownloadReceiver cancels it through
                // AppConstants.progressDialog; without a URL it is closed at once.
                AppConstants.progressDialog = new ProgressDialog(this, R.style.AlertBox);
                AppConstants.progressDialog.setMessage("Please wait...");
                AppConstants.progressDialog.setCancelable(false);
                AppConstants.progressDialog.setIndeterminate(true);
                AppConstants.progressDialog.show();
                if (mediaUrl != null) {
                    if (mediaType.equals("2")) {
                        // Shared copies use the ".temp" folder argument, with the id kept in
                        // downloadIdStoryShare.
                        AppConstants.downloadIdStoryShare = downloader.enqueueDownload(Uri.parse(mediaUrl), ".mp4", getApplicationContext(), ".temp", username);
                    } else {
                        AppConstants.downloadIdStoryShare = downloader.enqueueDownload(Uri.parse(mediaUrl), ".jpg", getApplicationContext(), ".temp", username);
                    }
                } else {
                    AppConstants.progressDialog.cancel();
                }
                break;
            case R.id.story_repost:
                buttonEvent = "StoryRepostButton";
                // Checked on every tap; if the named package is absent, only a toast appears and
                // nothing is enqueued or shown.
                instagramInstalled = DownloadHelper.isPackageInstalled("com.instagram.android");
                if (instagramInstalled) {
                    AppConstants.progressDialog = new ProgressDialog(this, R.style.AlertBox);
                    AppConstants.progressDialog.setMessage("Please wait...");
                    AppConstants.progressDialog.setCancelable(false);
                    AppConstants.progressDialog.setIndeterminate(true);
                    AppConstants.progressDialog.show();
                    if (mediaUrl != null) {
                        if (mediaType.equals("2")) {
                            // Same ".temp" folder argument as share, but the id goes to
                            // downloadIdStoryRepost.
                            AppConstants.downloadIdStoryRepost = downloader.enqueueDownload(Uri.parse(mediaUrl), ".mp4", getApplicationContext(), ".temp", username);
                        } else {
                            AppConstants.downloadIdStoryRepost = downloader.enqueueDownload(Uri.parse(mediaUrl), ".jpg", getApplicationContext(), ".temp", username);
                        }
                    } else {
                        AppConstants.progressDialog.cancel();
                    }
                    break;
                } else {
                    Toast.makeText(this, "You have to first install Instagram", Toast.LENGTH_LONG).show();
                    break;
                }
        }
        // Runs after every case, so all four taps are logged, including the close tap that already
        // called onBackPressed.
        analytics.logEvent(buttonEvent,eventParams);
    }

    @Override
    protected void onDestroy() {
        // A progress dialog still up belongs to this screen: its window goes with it.
        if (AppConstants.progressDialog != null && AppConstants.progressDialog.isShowing()) {
            AppConstants.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (videoView != null && videoView.isPlaying()) {
            // stopPlayback stops the looping clip and releases the player before the screen
            // closes.
            videoView.stopPlayback();
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant only shows a toast; nothing needs reloading, since media is fetched only when a
        // button is tapped.
        if (requestCode == PermissionHelper.REQUEST_WRITE_PERMISSIONS && grantResults.length > 0) {
            boolean permissionToWriteAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // Index 0 is read as write access and 1 as read access, matching the order of the
            // retry request below.
            boolean permissionToReadAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (permissionToWriteAccepted && permissionToReadAccepted) {
                Toast.makeText(this, "Permission Granted!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                // The explain dialog appears only on Android M (API 23) and later and only when
                // the system asks for a rationale; its OK asks for both permissions again and
                // Cancel closes the screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showConfirmDialog("You need to allow access to both the permissions",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE}, PermissionHelper.REQUEST_WRITE_PERMISSIONS);
                                        }
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                        return;
                    }
                }
                return;
            }
        }
    }

    public void showConfirmDialog(String msg, DialogInterface.OnClickListener listenerOk, DialogInterface.OnClickListener listenerCancle) {
        // The dialog stays cancelable, so Back dismisses it without calling either listener.
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton("OK", listenerOk)
                .setNegativeButton("Cancel", listenerCancle)
                .create().show();
    }
}
