/*
 * Shows feed media in a three-column grid, loads it page by page in the background and opens
 * FeedDialog when an item is tapped. onCreateView reads the stored session and user IDs, binds the
 * views, builds the adapter and scroll listener, and, when online, starts the first MediaFeedTask
 * with an empty cursor. Scrolling near the end calls loadMore, which appends a loading row and
 * starts another task with nextPageToken half a second later. Taps go through clickListener, which
 * counts them in AppConstants.feedClickCount. When the count reaches 10 and an interstitial is
 * loaded, the ad is shown first and FeedDialog opens only after it closes.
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
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.priverex.mediasaver.Activity.FeedDialog;
import com.priverex.mediasaver.Activity.Profile;
import com.priverex.mediasaver.Classes.AppConstants;
import com.priverex.mediasaver.Classes.GridScrollListener;
import com.priverex.mediasaver.R;
import com.priverex.mediasaver.adapter.FeedAdapter;
import com.priverex.mediasaver.model.MediaItem;
import com.priverex.mediasaver.listener.PageLoader;
import com.priverex.mediasaver.listener.RefreshCallback;
import com.priverex.mediasaver.task.MediaFeedTask;

import java.util.ArrayList;

public class FeedFragment extends Fragment {

    Activity activity;
    RecyclerView feedList;
    View rootView;
    /**
     * The public static view, adapter, listener and task fields can be reached without a fragment
     * instance. Each onCreateView call replaces them with the objects of the newest view.
     */
    public static LinearLayout noItemsLayout;
    public static FeedAdapter feedAdapter;
    ArrayList<MediaItem> feedItems;
    ProgressBar progressBar;
    private String sessionId;
    private String userId;
    public static MediaFeedTask feedLoader;
    public static GridScrollListener scrollListener;
    SharedPreferences prefs;
    /**
     * Cursor for the next page request. It starts as an empty string, and a null value makes the
     * load-more callback show a toast instead of loading.
     */
    public static String nextPageToken = "";
    public static MediaFeedTask refreshLoader;
    public static LinearLayout privateLayout;

    /**
     * Milliseconds between showing the wait dialog and showing the interstitial ad.
     */
    int adDelayMs = 1500;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feed, container, false);
        // Must run before the adapter is built, because it creates feedItems, which the adapter
        // receives, and sets the IDs the first task needs.
        loadPreferences();
        initViews();
        // Kept as the source activity for the shared-element transition started from the click
        // handler.
        activity = getActivity();

        GridLayoutManager gridManager = new GridLayoutManager(getActivity(), 3);
        feedList.setLayoutManager(gridManager);
        // Every cell gets 15 px on each side, so two neighbouring cells are 30 px apart and the
        // grid edge has 15 px.
        feedList.addItemDecoration(new FeedSpacingDecoration(15));

        // The adapter is handed the same feedItems list that loadPreferences just created.
        feedAdapter = new FeedAdapter(getContext(), feedItems, Profile.username, clickListener);

        feedList.setAdapter(feedAdapter);
        boolean isOnline = isNetworkAvailable();

        scrollListener = new GridScrollListener(gridManager);
        scrollListener.setLoadMoreListener(new RefreshCallback() {
            @Override
            public void refresh() {
                // Any non-null token loads, including the initial empty string, and only null
                // stops paging.
                if (nextPageToken != null) {
                    loadMore(nextPageToken);
                } else {
                    Toast.makeText(getContext(), "no more", Toast.LENGTH_SHORT).show();
                }
            }
        });
        feedList.addOnScrollListener(scrollListener);

        // Offline, no request starts, so the grid stays empty and the progress bar is not made
        // visible here.
        if (isOnline) {
            progressBar.setVisibility(View.VISIBLE);
            feedLoader = new MediaFeedTask(getContext(), progressBar);
            // The arguments are the stored session ID, the stored user ID, Profile.userId and an
            // empty cursor for the first page. The first two stay null if either preference was
            // empty.
            feedLoader.execute(sessionId, userId, Profile.userId, "");
        }

        return rootView;
    }

    /**
     * Load infinite scrolling grid
     */
    private void loadMore(final String cursor) {
        // Offline, the scroll event is dropped with no loading row and no message.
        if (isNetworkAvailable()) {
            // The loading row goes in at once, so something shows during the 500 ms wait before
            // the request starts.
            feedAdapter.addLoadingItem();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A new task is created for each page and replaces the one held in feedLoader.
                    feedLoader = new MediaFeedTask(getContext(), progressBar);
                    feedLoader.execute(sessionId, userId, Profile.userId, cursor);

                }
            }, 500);

        }
    }

    /**
     * Gives all four sides of every item the same offset.
     */
    public class FeedSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public FeedSpacingDecoration(int spacing) {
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
        // rootView must already be inflated, because every lookup searches it.
        feedList = (RecyclerView) rootView.findViewById(R.id.feedList);
        noItemsLayout = (LinearLayout) rootView.findViewById(R.id.no_items_layout);
        privateLayout = (LinearLayout) rootView.findViewById(R.id.private_layout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
    }

    private void loadPreferences() {
        prefs = getContext().getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Both keys must be non-empty. If either one is empty, neither field is set and both stay
        // null.
        if (!prefs.getString(AppConstants.SESSION_ID_KEY, "").isEmpty() && !prefs.getString(AppConstants.USER_ID_KEY, "").isEmpty()) {
            sessionId = prefs.getString(AppConstants.SESSION_ID_KEY, "");
            userId = prefs.getString(AppConstants.USER_ID_KEY, "");
        }

        // A new empty list is made on each view creation, so earlier items are not carried over.
        feedItems = new ArrayList<>();
    }

    //Load dialog on click
    PageLoader clickListener = new PageLoader() {
        @Override
        public void onFeedClick(final MediaItem item, final ImageView imageView, final String username) {

            //Show the interstitial ad once the click counter reaches its limit
            if (AppConstants.feedClickCount == 10) {
                // At 10 clicks with no ad object, or with an ad that is not loaded, the count is
                // not reset. Every later click then lands here and opens the dialog directly until
                // an ad is ready.
                if (Profile.interstitialAd != null) {
                    if (Profile.interstitialAd.isLoaded()) {
                        // The count resets to 1, not 0, so nine ordinary clicks take it from 1 to
                        // 10 and the ad comes on the tenth.
                        AppConstants.feedClickCount = 1;
                        //Show progress dialog
                        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.Dailog);
                        // The dialog cannot be cancelled, so the user cannot dismiss it during the
                        // delay before the ad.
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Please wait...");
                        progressDialog.show();

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                progressDialog.cancel();
                                // The ad is shown after adDelayMs. The dialog opens only from the
                                // onAdClosed() callback below.
                                Profile.interstitialAd.show();

                            }
                        }, adDelayMs);

                        // The listener is set right away, long before the delayed show() runs, so
                        // onAdClosed is in place when the ad appears. The other callbacks have
                        // empty bodies.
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
                                String mediaType = item.getMediaType();
                                Intent intent = new Intent(FeedFragment.this.getContext(), FeedDialog.class);
                                // When mediaType is null, neither the URL nor mediaType is added,
                                // and only the username is sent.
                                if (mediaType != null) {
                                    if (mediaType.equals("2")) {
                                        intent.putExtra("URL", item.getVideoUrl());
                                    } else {
                                        intent.putExtra("URL", item.getImageUrl());
                                    }

                                    intent.putExtra("mediaType", mediaType);
                                }
                                intent.putExtra("username", username);
                                // The shared-element animation pairs the tapped imageView with the
                                // view in the started activity that has the same transition name.
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView,
                                        "transition_string");
                                FeedFragment.this.startActivity(intent, options.toBundle());

                            }

                            @Override
                            public void onAdLeftApplication() {

                            }
                        });
                    } else {
                        // An ad exists but has not finished loading, so the dialog opens at once
                        // and the counter stays at 10.
                        String mediaType = item.getMediaType();
                        Intent intent = new Intent(getContext(), FeedDialog.class);
                        if (mediaType != null) {
                            if (mediaType.equals("2")) {
                                intent.putExtra("URL", item.getVideoUrl());
                            } else {
                                intent.putExtra("URL", item.getImageUrl());
                            }

                            intent.putExtra("mediaType", mediaType);
                        }
                        intent.putExtra("username", username);
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView,
                                "transition_string");
                        startActivity(intent, options.toBundle());

                    }

                } else {
                    // There is no interstitial object at all, so the dialog opens directly.
                    String mediaType = item.getMediaType();
                    Intent intent = new Intent(getContext(), FeedDialog.class);
                    if (mediaType != null) {
                        if (mediaType.equals("2")) {
                            intent.putExtra("URL", item.getVideoUrl());
                        } else {
                            intent.putExtra("URL", item.getImageUrl());
                        }

                        intent.putExtra("mediaType", mediaType);
                    }
                    intent.putExtra("username", username);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView,
                            "transition_string");
                    startActivity(intent, options.toBundle());

                }
            } else {
                // Below the limit, this click is counted and the dialog opens straight away. For
                // example, a count of 4 becomes 5 and no ad is involved.
                AppConstants.feedClickCount++;

                String mediaType = item.getMediaType();
                Intent intent = new Intent(getContext(), FeedDialog.class);
                if (mediaType != null) {
                    if (mediaType.equals("2")) {
                        intent.putExtra("URL", item.getVideoUrl());
                    } else {
                        intent.putExtra("URL", item.getImageUrl());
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
        // Needs the fragment to be attached, because it uses getContext().
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network, or when there is one but it is not
        // connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
