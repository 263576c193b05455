/*
 * Shows stories in a three-column grid, fills it with a single StoryLoader run and opens
 * StoryDialog for a tapped story. onCreateView reads the stored session and user IDs, binds the
 * grid and the empty-state layout, and installs an adapter over a new empty list. When online it
 * starts the loader with those IDs and Profile.userId, and offline it shows a toast instead. Taps
 * go through clickListener, which counts them in AppConstants.storyClickCount. When the count
 * reaches 6 and an interstitial is loaded, the ad is shown and the dialog opens only after it
 * closes. There is no paging, because the loader gets no cursor.
 */
package com.priverex.mediasaver.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.priverex.mediasaver.Activity.Profile;
import com.priverex.mediasaver.Activity.StoryDialog;
import com.priverex.mediasaver.Classes.AppConstants;
import com.priverex.mediasaver.R;
import com.priverex.mediasaver.adapter.StoryAdapter;
import com.priverex.mediasaver.model.UserInfo;
import com.priverex.mediasaver.listener.ThumbnailLoader;
import com.priverex.mediasaver.task.StoryLoader;

import java.util.ArrayList;

public class StoryFragment extends Fragment {

    Activity activity;
    View rootView;
    /**
     * This public static field is replaced on each onCreateView, so it points at the adapter of
     * the newest view.
     */
    public static StoryAdapter storyAdapter;
    RecyclerView storyList;
    private String sessionId;
    private String userId;
    SharedPreferences prefs;
    StoryLoader storyLoader;
    /**
     * Handed to the StoryLoader; the fragment itself does not change its visibility.
     */
    LinearLayout noItemsLayout;

    /**
     * Milliseconds between showing the wait dialog and showing the ad.
     */
    int adDelayMs = 1500;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_story, container, false);
        // Must run before the loader starts, because it sets the IDs passed to execute.
        loadPreferences();
        initViews();
        activity = getActivity();

        GridLayoutManager gridManager = new GridLayoutManager(getActivity(), 3);
        storyList.setLayoutManager(gridManager);
        // Every cell gets 15 px on each side, so neighbouring cells are 30 px apart.
        storyList.addItemDecoration(new StorySpacingDecoration(15));

        //Load content
        storyAdapter = new StoryAdapter(getContext(), new ArrayList<>(), Profile.username, clickListener);
        // The adapter starts with a new empty list that the fragment keeps no reference to.
        storyList.setAdapter(storyAdapter);
        boolean isOnline = isNetworkAvailable();
        if (isOnline) {
            // The loader receives noItemsLayout together with the context.
            storyLoader = new StoryLoader(getContext(), noItemsLayout);
            // The arguments are the stored session ID, the stored user ID and Profile.userId. The
            // first two stay null if either preference was empty.
            storyLoader.execute(sessionId, userId, Profile.userId);
        } else {
            // Unlike the feed grid, going offline here produces a visible message.
            Toast.makeText(getContext(), "Check internet connection", Toast.LENGTH_LONG).show();
        }
        return rootView;
    }

    /**
     * Applies the same offset to all four sides of every story cell.
     */
    public class StorySpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public StorySpacingDecoration(int spacing) {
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

    private void initViews() {
        // rootView must already be inflated before these lookups.
        storyList = (RecyclerView) rootView.findViewById(R.id.storyList);
        noItemsLayout = (LinearLayout) rootView.findViewById(R.id.no_items_layout);
    }

    private void loadPreferences() {
        prefs = getContext().getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Both keys must be non-empty. Otherwise neither field is set and both stay null.
        if (!prefs.getString(AppConstants.SESSION_ID_KEY, "").isEmpty() && !prefs.getString(AppConstants.USER_ID_KEY, "").isEmpty()) {
            sessionId = prefs.getString(AppConstants.SESSION_ID_KEY, "");
            userId = prefs.getString(AppConstants.USER_ID_KEY, "");
        }
    }

    //Load dialog on click
    ThumbnailLoader clickListener = new ThumbnailLoader() {
        @Override
        public void onStoryClick(final UserInfo story, final ImageView imageView, final String username) {
            // The limit here is 6. With no ad object, or an ad that is not loaded, the count stays
            // at 6, so each later click opens the dialog directly until an ad is ready.
            if (AppConstants.storyClickCount == 6) {
                if (Profile.interstitialAd != null) {
                    if (Profile.interstitialAd.isLoaded()) {
                        // After the reset to 1, five ordinary clicks take the count from 1 to 6,
                        // so the ad comes again on the sixth click.
                        AppConstants.storyClickCount = 1;
                        //Show progress dialog
                        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.Dailog);
                        // The dialog cannot be cancelled, so it stays up until the runnable closes
                        // it.
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Please wait...");
                        progressDialog.show();

                        // A Handler made with no arguments posts to the looper of the thread that
                        // runs this click.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                progressDialog.cancel();
                                // The ad is shown after adDelayMs. The dialog opens only from the
                                // onAdClosed() callback below.
                                Profile.interstitialAd.show();
                            }
                        }, adDelayMs);

                        // This is set immediately, before the delayed show(), so onAdClosed is
                        // ready when the ad closes. The other callbacks have empty bodies.
                        Profile.interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {

                            }

                            @Override
                            public void onAdFailedToLoad(int i) {

                            }

                            @Override
                            public void onAdOpened() {

                            }

                            @Override
                            public void onAdClosed() {
                                // Type "2" sends the video URL; any other type sends the picture
                                // URL.
                                String mediaType = story.getMediaType();
                                Intent intent = new Intent(StoryFragment.this.getContext(), StoryDialog.class);
                                // When mediaType is null, no URL and no mediaType are added, and
                                // only the username goes to StoryDialog.
                                if (mediaType != null) {
                                    if (mediaType.equals("2")) {
                                        intent.putExtra("URL", story.getVideoUrl());
                                    } else {
                                        intent.putExtra("URL", story.getImageUrl());
                                    }
                                    intent.putExtra("mediaType", mediaType);
                                }
                                intent.putExtra("username", username);
                                // Pairs the tapped imageView with the same-named view in
                                // StoryDialog for the shared-element animation.
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView,
                                        "transition_string");
                                StoryFragment.this.startActivity(intent, options.toBundle());

                            }

                            @Override
                            public void onAdLeftApplication() {

                            }
                        });
                    } else {
                        // The ad is not loaded yet, so the dialog opens now and the counter is
                        // left at 6.
                        String mediaType = story.getMediaType();
                        Intent intent = new Intent(getContext(), StoryDialog.class);
                        if (mediaType != null) {
                            if (mediaType.equals("2")) {
                                intent.putExtra("URL", story.getVideoUrl());
                            } else {
                                intent.putExtra("URL", story.getImageUrl());
                            }


                            intent.putExtra("mediaType", mediaType);
                        }
                        intent.putExtra("username", username);
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView,
                                "transition_string");
                        startActivity(intent, options.toBundle());
                    }
                } else {

                    // There is no interstitial object, so the dialog opens directly.
                    String mediaType = story.getMediaType();
                    Intent intent = new Intent(getContext(), StoryDialog.class);
                    if (mediaType != null) {
                        if (mediaType.equals("2")) {
                            intent.putExtra("URL", story.getVideoUrl());
                        } else {
                            intent.putExtra("URL", story.getImageUrl());
                        }


                        intent.putExtra("mediaType", mediaType);
                    }
                    intent.putExtra("username", username);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView,
                            "transition_string");
                    startActivity(intent, options.toBundle());
                }
            } else {
                // Below the limit, this click is counted and the dialog opens at once. For
                // example, a count of 3 becomes 4.
                AppConstants.storyClickCount++;

                String mediaType = story.getMediaType();
                Intent intent = new Intent(getContext(), StoryDialog.class);
                if (mediaType != null) {
                    if (mediaType.equals("2")) {
                        intent.putExtra("URL", story.getVideoUrl());
                    } else {
                        intent.putExtra("URL", story.getImageUrl());
                    }


                    intent.putExtra("mediaType", mediaType);
                }
                intent.putExtra("username", username);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView,
                        "transition_string");
                startActivity(intent, options.toBundle());
            }

        }
    };

    //Check if network is available
    public boolean isNetworkAvailable() {
        // Requires an attached fragment, because getContext() is used.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network or it is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
