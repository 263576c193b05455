/*
 * Reads one user's details from the launching intent, shows them, and sets up a two-page pager
 * whose adapter creates the fragments when they are needed. initFields runs before the pager is
 * set, so the static username and userId are already filled when FeedFragment and StoryFragment
 * are built and read them. Each onCreate replaces the static interstitial, and onResume loads it.
 * Both buttons queue the picture through DownloadHelper and store the returned download id in
 * AppConstants, where the receiver matches the finished download to its handling.
 */
package com.priverex.mediasaver.Activity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.priverex.mediasaver.Classes.AppConstants;
import com.priverex.mediasaver.Classes.DownloadHelper;
import com.priverex.mediasaver.R;
import com.priverex.mediasaver.fragment.FeedFragment;
import com.priverex.mediasaver.fragment.StoryFragment;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A user's profile: the picture and both names, with the Feed and Stories tabs for that user. The
 * statics are read by FeedFragment and StoryFragment; the picture can be saved or shared.
 */
public class Profile extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static and overwritten by every onCreate, so they hold the most recently opened user, which
     * need not be this instance's user.
     */
    public static String username, userId;
    public static InterstitialAd interstitialAd;

    CircleImageView profileImage;
    TextView usernameText, fullNameText;
    ImageView downloadButton, shareButton;
    ViewPager viewPager;
    /**
     * imageUrl feeds both the Glide preview and the two downloads, and each click parses it again
     * with Uri.parse.
     */
    String imageUrl, fullName;

    DownloadHelper mediaDownloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // initFields must come first, because the texts, the Glide load and the pager below all
        // read what it fills in.
        initFields();
        findViews();

        usernameText.setText(username);
        fullNameText.setText(fullName);
        Glide.with(this).load(imageUrl).into(profileImage);

        // FragmentPagerAdapter calls getItem only for a page whose fragment the fragment manager
        // does not already hold.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives StoryFragment, and with getCount fixed at 2 that
                // is only position 1.
                return position == 0 ? new FeedFragment() : new StoryFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Feed" : "Stories";
            }
        });

        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    private void initFields() {
        // The four keys must match the caller's extras exactly, with these cases: imageURL,
        // username, fullname, userid.
        imageUrl = getIntent().getStringExtra("imageURL");
        username = getIntent().getStringExtra("username");
        fullName = getIntent().getStringExtra("fullname");
        userId = getIntent().getStringExtra("userid");
        mediaDownloader = new DownloadHelper(getApplicationContext());
        // Each onCreate makes a new ad object tied to this activity, and the static field keeps
        // only the latest one.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL_ID));
    }

    private void findViews() {
        profileImage = (CircleImageView) findViewById(R.id.profile_image);
        usernameText = (TextView) findViewById(R.id.profile_username);
        fullNameText = (TextView) findViewById(R.id.profile_fullname);
        downloadButton = (ImageView) findViewById(R.id.profile_download);
        shareButton = (ImageView) findViewById(R.id.profile_share);
        viewPager = (ViewPager) findViewById(R.id.profile_viewpager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As in FollowerList: a new ad request on every resume unless an ad is already loaded.
        if (!interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Saving passes the folder argument "profile" and sharing passes ".temp". The two ids
            // go into separate AppConstants fields so the receiver can tell the two downloads
            // apart.
            case R.id.profile_download:
                // DownloadReceiver answers this id with its profile toast.
                AppConstants.downloadIdProfile = mediaDownloader.enqueueDownload(Uri.parse(imageUrl), ".jpg", getApplicationContext(), "profile", username);
                break;
            case R.id.profile_share:
                // The dialog is held in a static field so the receiver can reach it, and a second
                // tap replaces the reference to the first dialog.
                AppConstants.progressDialog = new ProgressDialog(this, R.style.AlertBox);
                AppConstants.progressDialog.setMessage("Please wait...");
                // Because it is not cancelable, Back leaves it showing until code closes it.
                AppConstants.progressDialog.setCancelable(false);
                AppConstants.progressDialog.setIndeterminate(true);
                AppConstants.progressDialog.show();
                // DownloadReceiver cancels the dialog and opens the share chooser for this id.
                AppConstants.downloadIdProfileShare = mediaDownloader.enqueueDownload(Uri.parse(imageUrl), ".jpg", getApplicationContext(), ".temp", username);
                break;
            default:
                break;
        }
    }
}
