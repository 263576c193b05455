/*
 * Chooses video or image by the path's ending and starts a looping video only once it is prepared.
 * Playback is stopped before every exit, so a tap and Back leave the screen the same way.
 */
package com.priverex.mediasaver.Activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.priverex.mediasaver.R;

import java.io.File;

/**
 * Full-screen view of one saved file, given by the "url" extra: a .mp4 loops in a VideoView and
 * anything else is shown as an image. A tap on the frame closes it.
 */
public class SavedDialog extends AppCompatActivity implements View.OnClickListener {

    FrameLayout mainFrame;
    ImageView savedImage;
    VideoView videoView;
    String fileUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_dialog);
        // Despite its key, this extra is a local path, since both branches wrap it in a File. It
        // must be present, because endsWith on null throws.
        fileUrl = getIntent().getStringExtra("url");
        mainFrame = (FrameLayout) findViewById(R.id.saved_main_frame);
        savedImage = (ImageView) findViewById(R.id.saved_image);
        videoView = (VideoView) findViewById(R.id.saved_video_view);

        // The check is case-sensitive, so a ".MP4" file goes to the image branch.
        if (fileUrl.endsWith(".mp4")) {
            savedImage.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(Uri.fromFile(new File(fileUrl)));
            // Playback waits for onPrepared, and looping is set on the player passed in there.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                    videoView.start();
                }
            });
        } else {
            Glide.with(getApplicationContext()).load(new File(fileUrl)).into(savedImage);
        }
        mainFrame.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap follows the same path as Back, so playback is stopped in both cases.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        super.onBackPressed();
    }
}
