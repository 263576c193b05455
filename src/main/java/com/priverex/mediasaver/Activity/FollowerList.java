/*
 * Shows a list of user accounts fetched for the user id and session id passed in the launching
 * intent, and routes taps on list rows, toolbar buttons and menu items to the Profile, SavedMedia
 * and other screens, often behind an interstitial ad. onCreate creates download folders and starts
 * UserInfoTask, which fills imageUrl, username and fullName for the profile button. It then starts
 * FollowerFetchTask for the first rows. When the list is scrolled to its end, loadNextPage or
 * loadMoreWithCursor runs, depending on the static usingCursor flag. The public static fields
 * listItems, followerAdapter, nextCursor, noMoreItems, usingCursor and scrollListener outlive any
 * one instance, so onCreate and onBackPressed reset them. A circular-reveal panel shows recent or
 * favorite items from SavedListStore, and panelOpen tracks whether it is shown.
 */
package com.priverex.mediasaver.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.priverex.mediasaver.R;
import com.priverex.mediasaver.Classes.AppConstants;
import com.priverex.mediasaver.Classes.DividerItemDecoration;
import com.priverex.mediasaver.Classes.LinearScrollListener;
import com.priverex.mediasaver.Classes.MoreAppsDialog;
import com.priverex.mediasaver.Classes.PermissionHelper;
import com.priverex.mediasaver.Classes.PlayStoreLauncher;
import com.priverex.mediasaver.Classes.SavedListStore;
import com.priverex.mediasaver.Classes.ShareDialog;
import com.priverex.mediasaver.adapter.FavoriteAdapter;
import com.priverex.mediasaver.adapter.RecentAdapter;
import com.priverex.mediasaver.adapter.UserListAdapter;
import com.priverex.mediasaver.listener.ImageBinder;
import com.priverex.mediasaver.listener.ImageLoader;
import com.priverex.mediasaver.listener.ImageSetter;
import com.priverex.mediasaver.listener.RefreshCallback;
import com.priverex.mediasaver.model.StoryItem;
import com.priverex.mediasaver.task.FollowerFetchTask;
import com.priverex.mediasaver.task.FollowingPageTask;

import io.codetail.animation.SupportAnimator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapters built here receive this activity as their listener and call back into it through
 * the overriding click methods further down. Every ad-gated path uses one shared InterstitialAd
 * whose listener is replaced on each tap, so only the latest tap's onAdClosed navigation runs.
 */
public class FollowerList extends AppCompatActivity implements ImageBinder, ImageLoader, ImageSetter {

    /**
     * Picks the load-more path in the scroll listener. When false, rows are paged locally through
     * FollowerFetchTask.showPageUntilEnd. When true, the next page is requested with nextCursor.
     * onCreate resets it to false, and this class only reads it after that.
     */
    public static boolean usingCursor;

    /**
     * Static, so the list can be reached without a reference to this activity; initViews assigns
     * it again on each onCreate.
     */
    public static RecyclerView listItems;
    Toolbar toolbar;
    ProgressBar progressBar;
    PermissionHelper storagePermission;
    LinearLayout revealPanel;
    ImageView recentButton,favoriteButton;
    InterstitialAd interstitialAd;
    /**
     * Holds the recent or favorite items inside the reveal panel. Each Recent or Favorite tap
     * swaps its adapter and gives it a new horizontal layout manager.
     */
    public static RecyclerView revealList;
    TextView listTitle;
    RelativeLayout mainLayout;
    ImageView closeButton;
    ImageView profileButton,savedButton;
    String imageUrl,username,fullName;
    LinearLayout favoriteLayout,recentLayout;
    /**
     * Radius of the last opening reveal, kept so the closing animation can shrink from the same
     * size back to zero.
     */
    int revealRadius;
    /**
     * Centre of the last opening reveal; the close handlers reuse it so the panel collapses toward
     * the button that opened it.
     */
    int revealCenterX,revealCenterY;
    SavedListStore localStore;

    /**
     * Reverse of the last pre-Lollipop opening animator. It is captured when the panel opens so
     * the close paths can play it, and it is only assigned on that API branch.
     */
    SupportAnimator revealAnimator;
    /**
     * Time the "Please wait..." dialog stays up before interstitialAd.show() is called on every ad
     * path.
     */
    int adDelayMillis = 1500;
    Activity activity;

    /**
     * Adapter for listItems, created with an empty list in onCreate; static like listItems.
     */
    public static UserListAdapter followerAdapter;
    private String sessionId,userId;

    FirebaseAnalytics analytics;
    String analyticsEvent;
    /**
     * Serialized with Gson under the "Favorite" preference key during logout.
     */
    ArrayList<StoryItem> favoriteItems = new ArrayList<>();
    /**
     * Serialized with Gson under the "Recentssss" preference key during logout.
     */
    ArrayList<StoryItem> recentItems = new ArrayList<>();

    FavoriteAdapter favoriteAdapter;

    LinearLayoutManager layoutManager;
    /**
     * Server cursor for the next page. While usingCursor is true, a null value makes the scroll
     * listener show "No more" instead of loading. Cleared in onCreate and onBackPressed.
     */
    public static String nextCursor;
    /**
     * Local page index. loadNextPage increments it before calling showPageUntilEnd, so the first
     * load-more after creation asks for page 1.
     */
    int pageNumber = 0;
    /**
     * Static so other code can reset it; loadNextPage calls reset() after each page so the
     * listener can fire again on the next scroll to the end.
     */
    public static LinearScrollListener scrollListener;
    /**
     * Stops local paging. While usingCursor is false, true makes the scroll listener show "No
     * more". Cleared in onCreate and onBackPressed.
     */
    public static boolean noMoreItems;
    LinearLayout noItemsLayout;

    RecentAdapter recentAdapter;
    /**
     * Set true when a closing animation ends; nothing in this class reads it.
     */
    boolean panelHidden = true;
    /**
     * True from the moment an open animation starts until a close begins. The open handlers skip
     * the animation while it is true, and the saved and profile handlers close the panel only when
     * it is true.
     */
    boolean panelOpen = false;

    /**
     * Order matters here. setupDirectories reads sessionId and userId from the intent, and the
     * first FollowerFetchTask below needs both, so it must run before the fetch. initViews must
     * run before any view field is used.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_list);
        activity = this;
        setupDirectories();
        initViews();
        // Static fields keep their values from an earlier instance in the same process, so paging
        // state is cleared before the first fetch starts.
        nextCursor = null;
        noMoreItems = false;
        usingCursor = false;
        // Only created and given its unit id here; the first load request is made in onResume,
        // which runs after onCreate.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL_ID));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The panel starts invisible so the first circular reveal can make it appear.
        revealPanel.setVisibility(View.INVISIBLE);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listItems.setLayoutManager(layoutManager);
        listItems.setNestedScrollingEnabled(false);
        // Row additions and removals do not change the RecyclerView's own size, so layout passes
        // can skip measuring it again.
        listItems.setHasFixedSize(true);
        listItems.addItemDecoration(new DividerItemDecoration(getApplicationContext()));
        // Starts with an empty list; the same activity is passed as both context and click
        // listener.
        followerAdapter = new UserListAdapter(this, new ArrayList<StoryItem>(), this);
        listItems.setAdapter(followerAdapter);
        progressBar.setVisibility(View.VISIBLE);
        if (isNetworkConnected()) {
            // Argument order is session id then user id, both read from the intent in
            // setupDirectories. The task also receives the progress bar made visible just above.
            new FollowerFetchTask(this,progressBar).execute(new String[]{sessionId,userId});
        }else{
            // With no connection no fetch is started, so the progress bar set visible above stays
            // visible.
            Toast.makeText(getApplicationContext(),"Check your connection!!!!",Toast.LENGTH_SHORT).show();
        }


        scrollListener = new LinearScrollListener(layoutManager);
        // Runs when the list is scrolled to its end. With usingCursor false, it pages locally
        // until noMoreItems is set. With usingCursor true, it asks the server as long as
        // nextCursor is non-null. When either stop condition holds, it only shows a "No more"
        // toast.
        scrollListener.setLoadMoreListener(new RefreshCallback() {
            @Override
            public void refresh() {

                if (!usingCursor) {
                    if (!noMoreItems){
                        loadNextPage();
                    }else{
                        Toast.makeText(FollowerList.this, "No more", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    if (usingCursor) {
                        if (nextCursor != null) {
                            loadMoreWithCursor();
                        }else{
                            Toast.makeText(FollowerList.this, "No more", Toast.LENGTH_SHORT).show();
                        }

                    }
                }

            }
        });


        listItems.addOnScrollListener(scrollListener);


        // Logs the tap, fills the reveal panel with the stored recent items, and opens the panel
        // with a circular reveal if it is closed.
        recentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                analyticsEvent = "RecentButton";
                Bundle bundle = new Bundle();
                bundle.putInt("ButtonID", view.getId());
                analytics.logEvent(analyticsEvent, bundle);

                // The reveal starts under the recent button: for a recent layout 360 px wide, the
                // centre x is 180. The centre y is the panel's bottom edge, so the circle grows
                // upward.
                revealCenterX = recentLayout.getWidth()/2;
                revealCenterY = revealPanel.getBottom();
                // The old adapter is detached first so the previous list is not left showing when
                // the stored list turns out to be null or empty.
                revealList.setAdapter(null);
                listTitle.setText("Recent List");
                // getRecents is called up to three times per tap. A null result and an empty list
                // both end with noItemsLayout visible and revealList without an adapter.
                if (localStore.getRecents(FollowerList.this) != null) {
                    noItemsLayout.setVisibility(View.GONE);
                    if (localStore.getRecents(FollowerList.this).size() != 0) {
                        recentAdapter = new RecentAdapter(FollowerList.this, localStore.getRecents(FollowerList.this), FollowerList.this);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(FollowerList.this, LinearLayoutManager.HORIZONTAL, false);
                        revealList.setLayoutManager(layoutManager);
                        revealList.setAdapter(recentAdapter);
                    } else {
                        noItemsLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    noItemsLayout.setVisibility(View.VISIBLE);
                }


                // If the panel is already open, only its contents are swapped, with no animation,
                // and panelOpen stays true.
                if (!panelOpen) {
                    // The radius is the larger panel side: a panel of 1080 by 600 px gives 1080.
                    revealRadius = Math.max(revealPanel.getWidth(), revealPanel.getHeight());

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                        SupportAnimator supportAnimator;
                        // Below Lollipop the platform has no circular reveal, so the io.codetail
                        // library animator is used with an explicit 500 ms duration and easing.
                        supportAnimator = io.codetail.animation.ViewAnimationUtils.createCircularReveal(revealPanel, revealCenterX, revealCenterY, 0, revealRadius);
                        supportAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        supportAnimator.setDuration(500);
                        // The reverse animator is taken before start so the close handlers can
                        // later play the same reveal backwards.
                        revealAnimator = supportAnimator.reverse();
                        // The panel is made visible just before the animation starts, so the
                        // reveal draws it from radius 0.
                        revealPanel.setVisibility(View.VISIBLE);
                        supportAnimator.start();
                        panelOpen = true;
                    } else {
                        // On Lollipop and later the platform animator is used with its default
                        // duration; closing builds a new one instead of reusing this one.
                        Animator animator = ViewAnimationUtils.createCircularReveal(revealPanel, revealCenterX, revealCenterY, 0, revealRadius);
                        revealPanel.setVisibility(View.VISIBLE);
                        animator.start();
                        panelOpen = true;

                    }
                }
            }
        });

        // Same flow as the recent button, but reads the stored favorites and opens the panel from
        // under the favorite button.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                analyticsEvent = "FavoriteButton";
                Bundle bundle = new Bundle();
                bundle.putInt("ButtonID", view.getId());
                analytics.logEvent(analyticsEvent, bundle);

                // The centre x is the recent layout's full width plus half the favorite layout's
                // width: 360 + 360/2 = 540 px. This places it under the favorite button when the
                // two layouts sit side by side from the left edge.
                revealCenterX = recentLayout.getWidth() + favoriteLayout.getWidth()/2;
                revealCenterY = revealPanel.getBottom();
                revealList.setAdapter(null);
                listTitle.setText("Favorite List");
                if (localStore.getFavorites(FollowerList.this) != null) {
                    noItemsLayout.setVisibility(View.GONE);
                    if (localStore.getFavorites(FollowerList.this).size() != 0) {
                        favoriteAdapter = new FavoriteAdapter(FollowerList.this, localStore.getFavorites(FollowerList.this), FollowerList.this);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(FollowerList.this, LinearLayoutManager.HORIZONTAL, false);
                        revealList.setLayoutManager(layoutManager);
                        revealList.setAdapter(favoriteAdapter);
                    } else {
                        noItemsLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    noItemsLayout.setVisibility(View.VISIBLE);
                }

                if (!panelOpen) {

                    revealRadius = Math.max(revealPanel.getWidth(), revealPanel.getHeight());

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                        SupportAnimator supportAnimator;
                        supportAnimator = io.codetail.animation.ViewAnimationUtils.createCircularReveal(revealPanel, revealCenterX, revealCenterY, 0, revealRadius);
                        supportAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        supportAnimator.setDuration(500);
                        revealAnimator = supportAnimator.reverse();
                        revealPanel.setVisibility(View.VISIBLE);
                        supportAnimator.start();
                        panelOpen = true;
                    } else {
                        Animator animator = ViewAnimationUtils.createCircularReveal(revealPanel, revealCenterX, revealCenterY, 0, revealRadius);
                        revealPanel.setVisibility(View.VISIBLE);
                        animator.start();
                        panelOpen = true;

                    }
                }
            }
        });

        // Closes the panel whatever panelOpen was. panelOpen is cleared at once, while the panel
        // itself is hidden only when the closing animation ends.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                    panelOpen = false;

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                        // Pre-Lollipop close plays the reverse animator saved at opening; its end
                        // callback hides the panel.
                        revealAnimator.addListener(new SupportAnimator.AnimatorListener() {
                            @Override
                            public void onAnimationStart() {

                            }

                            @Override
                            public void onAnimationEnd() {
                                revealPanel.setVisibility(View.INVISIBLE);
                                panelHidden = true;
                            }

                            @Override
                            public void onAnimationCancel() {

                            }

                            @Override
                            public void onAnimationRepeat() {

                            }
                        });
                        revealAnimator.start();
                    } else {
                        // Shrinks from the stored radius to 0 around the centre of the last
                        // opening, then hides the panel in onAnimationEnd.
                        Animator animator = ViewAnimationUtils.createCircularReveal(revealPanel, revealCenterX, revealCenterY, revealRadius, 0);
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                revealPanel.setVisibility(View.INVISIBLE);
                                panelHidden = true;
                            }
                        });
                        animator.start();
                    }

            }
        });

        savedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Same throttling as the list rows, but with a period of four. savedClickCount
                // climbs 1 → 4 over three taps. A tap at 4 with a loaded ad resets it to 1 and
                // shows the ad. A tap at 4 without an ad leaves it at 4, so the ad is retried on
                // the next tap.
                if (AppConstants.savedClickCount == 4) {

                    // The ad is shown only if it has already loaded; nothing here waits for a load
                    // in progress.
                    if (interstitialAd.isLoaded()) {

                        AppConstants.savedClickCount = 1;

                        // The dialog cannot be dismissed by the user; the delayed runnable cancels
                        // it just before the ad is shown.
                        final ProgressDialog progressDialog = new ProgressDialog(FollowerList.this, R.style.Dailog);
                        progressDialog.setCancelable(false); // set cancelable to false
                        progressDialog.setMessage("Please wait..."); // set message
                        progressDialog.show(); // show progress dialog
                        // The Handler is created on the UI thread, so the runnable runs on the
                        // main looper after adDelayMillis.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                progressDialog.cancel();
                                interstitialAd.show();

                            }
                        }, adDelayMillis);

                        // Navigation for the ad path lives in onAdClosed() of this listener, not
                        // after show(). The screen therefore changes only from inside that
                        // callback; the other overrides are left empty on purpose.
                        interstitialAd.setAdListener(new AdListener() {

                            @Override
                            public void onAdLoaded() {
                            }

                            @Override
                            public void onAdOpened() {
                            }

                            // Runs once the user dismisses the ad. The tap is only logged here on
                            // this path, so a tap whose ad is never closed is not logged.
                            @Override
                            public void onAdClosed() {

                                analyticsEvent = "SavedItemButton";
                                Bundle bundle = new Bundle();
                                bundle.putInt("ButtonID", view.getId());
                                analytics.logEvent(analyticsEvent, bundle);

                                // Closes the reveal panel before leaving, so it is not left open
                                // when the user comes back.
                                if (panelOpen) {
                                    panelOpen = false;

                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                                        revealAnimator.addListener(new SupportAnimator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart() {

                                            }

                                            @Override
                                            public void onAnimationEnd() {
                                                revealPanel.setVisibility(View.INVISIBLE);
                                                panelHidden = true;
                                            }

                                            @Override
                                            public void onAnimationCancel() {

                                            }

                                            @Override
                                            public void onAnimationRepeat() {

                                            }
                                        });
                                        revealAnimator.start();
                                    } else {
                                        Animator animator = ViewAnimationUtils.createCircularReveal(revealPanel, revealCenterX, revealCenterY, revealRadius, 0);
                                        animator.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                revealPanel.setVisibility(View.INVISIBLE);
                                                panelHidden = true;
                                            }
                                        });
                                        animator.start();
                                    }

                                }

                                // SavedMedia is started only from this callback on the ad path.
                                Intent i = new Intent(FollowerList.this, SavedMedia.class);
                                startActivity(i);

                            }

                            @Override
                            public void onAdLeftApplication() {
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
                            }

                        });

                    } else {

                        // No ad is ready, so the counter stays at 4 and the next tap checks for an
                        // ad again; navigation happens at once.
                        analyticsEvent = "SavedItemButton";
                        Bundle bundle = new Bundle();
                        bundle.putInt("ButtonID", view.getId());
                        analytics.logEvent(analyticsEvent, bundle);

                        if (panelOpen) {
                            panelOpen = false;

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                                revealAnimator.addListener(new SupportAnimator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart() {

                                    }

                                    @Override
                                    public void onAnimationEnd() {
                                        revealPanel.setVisibility(View.INVISIBLE);
                                        panelHidden = true;
                                    }

                                    @Override
                                    public void onAnimationCancel() {

                                    }

                                    @Override
                                    public void onAnimationRepeat() {

                                    }
                                });
                                revealAnimator.start();
                            } else {
                                Animator animator = ViewAnimationUtils.createCircularReveal(revealPanel, revealCenterX, revealCenterY, revealRadius, 0);
                                animator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        revealPanel.setVisibility(View.INVISIBLE);
                                        panelHidden = true;
                                    }
                                });
                                animator.start();
                            }

                        }

                        Intent i = new Intent(FollowerList.this, SavedMedia.class);
                        startActivity(i);

                    }


                } else {

                    // Below 4, each tap counts and navigates straight away with no ad.
                    AppConstants.savedClickCount++;

                    analyticsEvent = "SavedItemButton";
                    Bundle bundle = new Bundle();
                    bundle.putInt("ButtonID", view.getId());
                    analytics.logEvent(analyticsEvent, bundle);

                    if (panelOpen) {
                        panelOpen = false;

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                            revealAnimator.addListener(new SupportAnimator.AnimatorListener() {
                                @Override
                                public void onAnimationStart() {

                                }

                                @Override
                                public void onAnimationEnd() {
                                    revealPanel.setVisibility(View.INVISIBLE);
                                    panelHidden = true;
                                }

                                @Override
                                public void onAnimationCancel() {

                                }

                                @Override
                                public void onAnimationRepeat() {

                                }
                            });
                            revealAnimator.start();
                        } else {
                            Animator animator = ViewAnimationUtils.createCircularReveal(revealPanel, revealCenterX, revealCenterY, revealRadius, 0);
                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    revealPanel.setVisibility(View.INVISIBLE);
                                    panelHidden = true;
                                }
                            });
                            animator.start();
                        }

                    }

                    Intent i = new Intent(FollowerList.this, SavedMedia.class);
                    startActivity(i);

                }
            }
        });

        // Same flow as the saved button, but it opens Profile for the signed-in account instead of
        // SavedMedia.
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( final View view) {

                // Uses its own counter, profileClickCount, so profile taps and saved taps are
                // throttled independently of each other.
                if (AppConstants.profileClickCount == 4) {

                    if (interstitialAd.isLoaded()) {

                        AppConstants.profileClickCount = 1;

                        final ProgressDialog progressDialog = new ProgressDialog(FollowerList.this, R.style.Dailog);
                        progressDialog.setCancelable(false); // set cancelable to false
                        progressDialog.setMessage("Please wait..."); // set message
                        progressDialog.show(); // show progress dialog
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                progressDialog.cancel();
                                interstitialAd.show();

                            }
                        }, adDelayMillis);

                        interstitialAd.setAdListener(new AdListener() {

                            @Override
                            public void onAdLoaded() {
                            }

                            @Override
                            public void onAdOpened() {
                            }

                            @Override
                            public void onAdClosed() {

                                analyticsEvent = "ProfileButton";
                                Bundle bundle = new Bundle();
                                bundle.putInt("ButtonID", view.getId());
                                analytics.logEvent(analyticsEvent, bundle);

                                if (panelOpen) {
                                    panelOpen = false;

                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                                        revealAnimator.addListener(new SupportAnimator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart() {

                                            }

                                            @Override
                                            public void onAnimationEnd() {
                                                revealPanel.setVisibility(View.INVISIBLE);
                                                panelHidden = true;
                                            }

                                            @Override
                                            public void onAnimationCancel() {

                                            }

                                            @Override
                                            public void onAnimationRepeat() {

                                            }
                                        });
                                        revealAnimator.start();
                                    } else {
                                        Animator animator = ViewAnimationUtils.createCircularReveal(revealPanel, revealCenterX, revealCenterY, revealRadius, 0);
                                        animator.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                revealPanel.setVisibility(View.INVISIBLE);
                                                panelHidden = true;
                                            }
                                        });
                                        animator.start();
                                    }

                                }

                                // Profile opens only after UserInfoTask has stored imageUrl,
                                // username and fullName, and only if userId came with the intent.
                                // Before that response arrives, a tap logs and closes the panel
                                // but does not navigate.
                                if (imageUrl != null && username != null && fullName != null && userId != null) {
                                    final Intent intent = new Intent(FollowerList.this, com.priverex.mediasaver.Activity.Profile.class);
                                    intent.putExtra("imageURL", imageUrl);
                                    intent.putExtra("username", username);
                                    intent.putExtra("fullname", fullName);
                                    intent.putExtra("userid",userId);
                                    startActivity(intent);
                                }


                            }

                            @Override
                            public void onAdLeftApplication() {
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
                            }

                        });

                    } else {

                        analyticsEvent = "ProfileButton";
                        Bundle bundle = new Bundle();
                        bundle.putInt("ButtonID", view.getId());
                        analytics.logEvent(analyticsEvent, bundle);

                        if (panelOpen) {
                            panelOpen = false;

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                                revealAnimator.addListener(new SupportAnimator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart() {

                                    }

                                    @Override
                                    public void onAnimationEnd() {
                                        revealPanel.setVisibility(View.INVISIBLE);
                                        panelHidden = true;
                                    }

                                    @Override
                                    public void onAnimationCancel() {

                                    }

                                    @Override
                                    public void onAnimationRepeat() {

                                    }
                                });
                                revealAnimator.start();
                            } else {
                                Animator animator = ViewAnimationUtils.createCircularReveal(revealPanel, revealCenterX, revealCenterY, revealRadius, 0);
                                animator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        revealPanel.setVisibility(View.INVISIBLE);
                                        panelHidden = true;
                                    }
                                });
                                animator.start();
                            }

                        }

                        if (imageUrl != null && username != null && fullName != null && userId != null) {
                            final Intent intent = new Intent(FollowerList.this, com.priverex.mediasaver.Activity.Profile.class);
                            intent.putExtra("imageURL", imageUrl);
                            intent.putExtra("username", username);
                            intent.putExtra("fullname", fullName);
                            intent.putExtra("userid",userId);
                            startActivity(intent);
                        }

                    }


                } else {

                    // Below 4 the counter is increased and the profile opens at once when its data
                    // is present.
                    AppConstants.profileClickCount++;

                    analyticsEvent = "ProfileButton";
                    Bundle bundle = new Bundle();
                    bundle.putInt("ButtonID", view.getId());
                    analytics.logEvent(analyticsEvent, bundle);

                    if (panelOpen) {
                        panelOpen = false;

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                            revealAnimator.addListener(new SupportAnimator.AnimatorListener() {
                                @Override
                                public void onAnimationStart() {

                                }

                                @Override
                                public void onAnimationEnd() {
                                    revealPanel.setVisibility(View.INVISIBLE);
                                    panelHidden = true;
                                }

                                @Override
                                public void onAnimationCancel() {

                                }

                                @Override
                                public void onAnimationRepeat() {

                                }
                            });
                            revealAnimator.start();
                        } else {
                            Animator animator = ViewAnimationUtils.createCircularReveal(revealPanel, revealCenterX, revealCenterY, revealRadius, 0);
                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    revealPanel.setVisibility(View.INVISIBLE);
                                    panelHidden = true;
                                }
                            });
                            animator.start();
                        }

                    }

                    if (imageUrl != null && username != null && fullName != null && userId != null) {
                        final Intent intent = new Intent(FollowerList.this, com.priverex.mediasaver.Activity.Profile.class);
                        intent.putExtra("imageURL", imageUrl);
                        intent.putExtra("username", username);
                        intent.putExtra("fullname", fullName);
                        intent.putExtra("userid",userId);
                        startActivity(intent);
                    }

                }
            }
        });

    }

    /**
     * Shows a loading row, waits one second, then removes it and asks FollowerFetchTask for the
     * next local page. notifyDataSetChanged redraws the whole list, and reset() re-arms the scroll
     * listener so the next scroll to the end triggers again.
     */
    private void loadNextPage() {
        // This row is removed in the runnable below before the page is requested, so it never
        // stays in the list.
        followerAdapter.addLoadingItem();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                followerAdapter.removeLoadingItem();

                pageNumber++;
                FollowerFetchTask.showPageUntilEnd(pageNumber);
                followerAdapter.notifyDataSetChanged();
                scrollListener.reset();
            }
        }, 1000);
    }

    /**
     * Shows a loading row, then after 500 ms starts FollowingPageTask with the adapter and the
     * current nextCursor. This method never removes the loading row itself.
     */
    private void loadMoreWithCursor() {
        followerAdapter.addLoadingItem();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // nextCursor is read when the runnable runs, not when it is posted; argument order
                // is session id, user id, cursor.
                new FollowingPageTask(FollowerList.this,followerAdapter).execute(new String[]{sessionId,userId,nextCursor});
            }
        },500);
    }

    /**
     * Runs on every return to this screen, so a new ad is requested whenever none is loaded at
     * that moment.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Besides the folders, this creates the analytics instance, reads the user and session ids
     * from the intent, creates the local store and starts UserInfoTask. onCreate relies on all of
     * these being done before it continues.
     */
    private void setupDirectories(){

        analytics = FirebaseAnalytics.getInstance(this);

        storagePermission = new PermissionHelper(this);
        // Folders are made only when storage permission is already held; otherwise permission is
        // requested and no folder is made on this run.
        if (storagePermission.hasStoragePermissions()) {

            // Every path sits under the public Downloads folder in a folder named after the app's
            // name string, with .temp, story, profile and media below it.
            String basePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS ) + "/" + getResources().getString(R.string.app_name);

            String tempPath =
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS) + "/" +getResources().getString(R.string.app_name) + "/.temp";


            String mPathStory =
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS) +"/" + getResources().getString(R.string.app_name) + "/story";

            String mPathProfile =
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS) +"/" + getResources().getString(R.string.app_name) + "/profile";


            String mPathMedia =
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS) +"/" + getResources().getString(R.string.app_name) + "/media";

            // On first run the base folder is made, then the four subfolders. On later runs the
            // subfolders are checked again and the temporary folder is emptied.
            File dir = new File(basePath);
            if (!dir.exists()) {
                // mkdir makes only one level, which is enough because its parent is the public
                // Downloads folder; the subfolders use mkdirs.
                dir.mkdir();


                File tempFolder = new File(tempPath);

                if (!tempFolder.exists()) {
                    tempFolder.mkdirs();
                }

                File folderStory = new File(mPathStory);

                if (!folderStory.exists()) {
                    folderStory.mkdirs();
                }

                File folderProfile = new File(mPathProfile);

                if (!folderProfile.exists()) {
                    folderProfile.mkdirs();
                }

                File folderMedia = new File(mPathMedia);

                if (!folderMedia.exists()) {
                    folderMedia.mkdirs();
                }

            } else {

                File tempFolder = new File(tempPath);

                if (!tempFolder.exists()) {
                    tempFolder.mkdirs();
                }

                File folderStory = new File(mPathStory);

                if (!folderStory.exists()) {
                    folderStory.mkdirs();
                }

                File folderProfile = new File(mPathProfile);

                if (!folderProfile.exists()) {
                    folderProfile.mkdirs();
                }

                File folderMedia = new File(mPathMedia);

                if (!folderMedia.exists()) {
                    folderMedia.mkdirs();
                }

                // clear leftover temporary files through the content provider
                if (tempFolder.isDirectory()) {
                    // Each leftover name is turned into a File inside the temporary folder so it
                    // can be matched by path.
                    String[] children = tempFolder.list();
                    for (int i = 0; i < children.length; i++) {
                        // The selection argument is the file's absolute path, matched against the
                        // MediaStore DATA column in the delete below.
                        String[] selectionArgs = new String[]{new File(tempFolder, children[i]).getAbsolutePath()};
                        // The URI comes from the FileProvider with the app's provider authority,
                        // so the delete goes through that provider and not through the media
                        // store's own URI.
                        Uri uri = FileProvider.getUriForFile(this, "com.priverex.mediasaver.provider", new File(tempFolder,children[i]));
                        getContentResolver().delete(uri, MediaStore.Images.Media.DATA + "=?", selectionArgs);
                    }
                }
            }
        }else {
            // The result arrives in onRequestPermissionsResult, which only reports it; folders are
            // made on a later call to this method.
            storagePermission.requestStoragePermissions();
        }

        final Intent intent = getIntent();
        // Either extra is null when the launching intent lacks it; both are passed on unchecked to
        // the tasks.
        userId = intent.getStringExtra("ds_user_id");
        sessionId = intent.getStringExtra("session_id");

        localStore = new SavedListStore();

        if (isNetworkConnected()) {
            // Given the application context so the task's toasts do not hold on to this activity.
            new UserInfoTask(getApplicationContext()).execute(new String[]{sessionId,userId});
        }else{
            Toast.makeText(getApplicationContext(),"Check your connection!!!!",Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * One bundle holding the menu item id is shared by every analytics event logged in this
     * method. Handled items return true; anything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final ProgressDialog progressDialog;

        final Bundle bundle = new Bundle();
        bundle.putInt("MenuButtonID",item.getItemId());

        switch (item.getItemId()){

            // Logout clears web cookies and cache, blanks the stored ids, writes both item lists,
            // then returns to Launcher.
            case R.id.menu_logout:
                analyticsEvent = "LogoutButton";
                analytics.logEvent(analyticsEvent, bundle);


                // From Lollipop MR1 the asynchronous cookie API is used and flushed to disk; older
                // versions need CookieSyncManager around the removal so it is synced.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    CookieManager.getInstance().removeAllCookies(null);
                    CookieManager.getInstance().flush();
                } else {
                    CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
                    cookieSyncManager.startSync();
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                    cookieManager.removeSessionCookie();
                    cookieSyncManager.stopSync();
                    cookieSyncManager.sync();
                }

                WebView web = new WebView(getApplicationContext());
                // Passing true also clears the disk cache, which all WebViews in the app share, so
                // a throwaway WebView is enough.
                web.clearCache(true);

        SharedPreferences.Editor editor = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE).edit();
        // The stored ids are blanked with empty strings, not removed, so the keys still exist
        // after logout.
        editor.putString(AppConstants.USER_ID_KEY, "");
        editor.putString(AppConstants.SESSION_ID_KEY, "");

        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Gson turns the list into a JSON array string stored under "Favorite".
        String favoritesJson = gson.toJson(favoriteItems);
        editor.putString("Favorite", favoritesJson);
        // apply writes in the background; the second apply below also carries the recent list
        // under "Recentssss".
        editor.apply();


        String recentsJson = gson.toJson(recentItems);
        editor.putString("Recentssss", recentsJson);
        editor.apply();

                Intent intent = new Intent(this,Launcher.class);
                startActivity(intent);
                // finish removes this screen, so pressing back from Launcher does not return to
                // it.
                finish();

        return true;

            case R.id.menu_more_apps:

                analyticsEvent = "MoreAppsButton";
                analytics.logEvent(analyticsEvent, bundle);

                new MoreAppsDialog(this);
                return true;

            case R.id.menu_rate:

                analyticsEvent = "RateButton";
                analytics.logEvent(analyticsEvent, bundle);

                new PlayStoreLauncher(this);
                return true;

            case R.id.menu_privacy_policy:

                analyticsEvent = "PrivacyPolicyButton";
                analytics.logEvent(analyticsEvent, bundle);

                Intent i = new Intent(this,PrivacyPolicy.class);
                startActivity(i);
                return true;

            case R.id.menu_share:

                analyticsEvent = "ShareButton";
                analytics.logEvent(analyticsEvent, bundle);

                new ShareDialog(this);
                return true;

            case R.id.menu_search:
                // Search is the only menu item here that logs no analytics event.
                Intent searchIntent = new Intent(FollowerList.this,Search.class);
                startActivity(searchIntent);
                return true;

            case R.id.menu_saved:


                // Same flow as the saved button: the ad is shown only if already loaded, and
                // navigation to SavedMedia happens in onAdClosed() of the ad listener.
                if (interstitialAd.isLoaded()) {

                    // Same timing as the button paths: a non-cancelable dialog for adDelayMillis,
                    // then the ad.
                    progressDialog = new ProgressDialog(this, R.style.Dailog);
                    progressDialog.setCancelable(false); // set cancelable to false
                    progressDialog.setMessage("Please wait..."); // set message
                    progressDialog.show(); // show progress dialog
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            progressDialog.cancel();
                            interstitialAd.show();

                        }
                    }, adDelayMillis);

                    interstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdClosed() {

                            analyticsEvent = "MenuSavedButton";
                            analytics.logEvent(analyticsEvent, bundle);
                            Intent intent = new Intent(FollowerList.this,SavedMedia.class);
                            startActivity(intent);

                        }

                        @Override
                        public void onAdLeftApplication() {
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                        }
                    });

                } else {

                    analyticsEvent = "MenuSavedButton";
                    analytics.logEvent(analyticsEvent, bundle);
                    Intent savedIntent = new Intent(FollowerList.this,SavedMedia.class);
                    startActivity(savedIntent);

                }
                return true;

        }

        // Items not handled in the switch, such as home or ones added elsewhere, go to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The ids come from the activity_follow_list layout; a missing id leaves its field null and
     * fails only when that view is used.
     */
    private void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        listItems = (RecyclerView) findViewById(R.id.list_items);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        revealPanel = (LinearLayout) findViewById(R.id.reveal_items);
        recentButton = (ImageView) findViewById(R.id.recent);
        revealList = (RecyclerView) findViewById(R.id.list);
        listTitle = (TextView) findViewById(R.id.list_text);
        favoriteButton = (ImageView) findViewById(R.id.favorite);
        noItemsLayout = (LinearLayout) findViewById(R.id.no_items_layout);
        mainLayout = (RelativeLayout) findViewById(R.id.main_relative);
        closeButton = (ImageView) findViewById(R.id.close);
        profileButton = (ImageView) findViewById(R.id.profile);
        savedButton = (ImageView) findViewById(R.id.saved);
        favoriteLayout = (LinearLayout) findViewById(R.id.favorite_layout);
        recentLayout = (LinearLayout) findViewById(R.id.recent_layout);
    }

    /**
     * True only when there is an active network and it reports connected; with no active network,
     * getActiveNetworkInfo returns null and this returns false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return (ni != null && ni.isConnected());
    }

    /**
     * Clears the shared static progress dialog and paging state before finishing, so the next
     * instance starts fresh; unlike onCreate, usingCursor is not reset here.
     */
    @Override
    public void onBackPressed() {
        AppConstants.progressDialog = null;
        noMoreItems = false;
        nextCursor = null;
        finish();
    }

    /**
     * Same throttling as the buttons but with a period of five. userClickCount climbs from 1 to 5
     * over four taps. A tap at 5 with a loaded ad resets it to 1 and shows the ad, while a tap at
     * 5 without one keeps 5 so the next tap tries again.
     */
    @Override
    public void onUserClick(final StoryItem item, final ImageView imageView) {

        if (AppConstants.userClickCount == 5) {

            if (interstitialAd.isLoaded()) {

            AppConstants.userClickCount = 1;

                final ProgressDialog progressDialog = new ProgressDialog(FollowerList.this, R.style.Dailog);
                progressDialog.setCancelable(false); // set cancelable to false
                progressDialog.setMessage("Please wait..."); // set message
                progressDialog.show(); // show progress dialog
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        progressDialog.cancel();
                        interstitialAd.show();

                    }
                }, adDelayMillis);

                interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClosed() {

                        // On the ad path the item is added to recents only when the ad closes. On
                        // the other paths it is added before navigation.
                        localStore.addRecent(FollowerList.this,item);

                        Intent intent = new Intent(FollowerList.this, com.priverex.mediasaver.Activity.Profile.class);
                        // Extras are filled from the item as they stand: getOwner goes to
                        // imageURL, getMediaType to username, getCaption to fullname, and
                        // getVideoUrl to userid.
                        intent.putExtra("imageURL",item.getOwner());
                        intent.putExtra("username",item.getMediaType());
                        intent.putExtra("fullname",item.getCaption());
                        intent.putExtra("userid",item.getVideoUrl());
                        // The tapped row's image is the shared element, under the transition name
                        // "image", so Profile can animate from it.
                        android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity,imageView,"image");
                        startActivity(intent,options.toBundle());

                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                    }

                });

            } else {

                localStore.addRecent(this,item);

                Intent intent = new Intent(FollowerList.this, com.priverex.mediasaver.Activity.Profile.class);
                intent.putExtra("imageURL",item.getOwner());
                intent.putExtra("username",item.getMediaType());
                intent.putExtra("fullname",item.getCaption());
                intent.putExtra("userid",item.getVideoUrl());
                android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity,imageView,"image");
                startActivity(intent,options.toBundle());

            }

        } else {

            // Below 5 the counter is increased and the profile opens at once, recording the item
            // in recents first.
            AppConstants.userClickCount++;

            localStore.addRecent(this,item);

            Intent intent = new Intent(FollowerList.this, com.priverex.mediasaver.Activity.Profile.class);
            intent.putExtra("imageURL",item.getOwner());
            intent.putExtra("username",item.getMediaType());
            intent.putExtra("fullname",item.getCaption());
            intent.putExtra("userid",item.getVideoUrl());
            android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity,imageView,"image");
            startActivity(intent,options.toBundle());

        }
    }

    /**
     * Unlike onUserClick, this has no counter: it shows an ad whenever one is loaded. The intent
     * carries FLAG_ACTIVITY_NEW_TASK.
     */
    @Override
    public void onRecentClick(final StoryItem item, final ImageView imageView) {

            if (interstitialAd.isLoaded()) {

                final ProgressDialog progressDialog = new ProgressDialog(FollowerList.this, R.style.Dailog);
                progressDialog.setCancelable(false); // set cancelable to false
                progressDialog.setMessage("Please wait..."); // set message
                progressDialog.show(); // show progress dialog
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        progressDialog.cancel();
                        interstitialAd.show();

                    }
                }, adDelayMillis);

                interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClosed() {

                        Intent intent = new Intent(FollowerList.this, com.priverex.mediasaver.Activity.Profile.class);
                        intent.putExtra("imageURL", item.getOwner());
                        intent.putExtra("username", item.getMediaType());
                        intent.putExtra("fullname", item.getCaption());
                        intent.putExtra("userid", item.getVideoUrl());
                        android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView, "image");
                        // NEW_TASK is set on both paths in this method.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent, options.toBundle());

                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                    }

                });

            } else {

                Intent intent = new Intent(FollowerList.this, Profile.class);
                intent.putExtra("imageURL", item.getOwner());
                intent.putExtra("username", item.getMediaType());
                intent.putExtra("fullname", item.getCaption());
                intent.putExtra("userid", item.getVideoUrl());
                android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView, "image");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent, options.toBundle());

            }

    }

    /**
     * Like onRecentClick there is no counter, so an ad shows whenever one is loaded. Unlike
     * onUserClick it does not add the item to recents, and unlike onRecentClick it sets no
     * NEW_TASK flag.
     */
    @Override
    public void onFavoriteClick(final StoryItem item, final ImageView imageView) {

        if (interstitialAd.isLoaded()) {

            final ProgressDialog progressDialog = new ProgressDialog(FollowerList.this, R.style.Dailog);
            progressDialog.setCancelable(false); // set cancelable to false
            progressDialog.setMessage("Please wait..."); // set message
            progressDialog.show(); // show progress dialog
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    progressDialog.cancel();
                    interstitialAd.show();

                }
            }, adDelayMillis);

            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {

                    Intent intent = new Intent(FollowerList.this, com.priverex.mediasaver.Activity.Profile.class);
                    intent.putExtra("imageURL",item.getOwner());
                    intent.putExtra("username",item.getMediaType());
                    intent.putExtra("fullname",item.getCaption());
                    intent.putExtra("userid",item.getVideoUrl());
                    android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity,imageView,"image");
                    // The same shared-element transition as the other row taps, with the tapped
                    // image under the name "image".
                    startActivity(intent,options.toBundle());

                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }

            });

        } else {

            Intent intent = new Intent(FollowerList.this, Profile.class);
            intent.putExtra("imageURL",item.getOwner());
            intent.putExtra("username",item.getMediaType());
            intent.putExtra("fullname",item.getCaption());
            intent.putExtra("userid",item.getVideoUrl());
            android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity,imageView,"image");
            startActivity(intent,options.toBundle());

        }

    }

    /**
     * Results are read by position: index 0 is write and index 1 is read, the same order as the
     * request made at 1388.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionHelper.REQUEST_WRITE_PERMISSIONS) {
            if (grantResults.length > 0) {
                boolean writeExternalfile = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean readExternalFile = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                // Both permissions must be granted for the success toast; a single denial counts
                // as denied.
                if (writeExternalfile && readExternalFile) {
                    Toast.makeText(this, "Permission Granted!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The rationale dialog appears only when the system says one should be
                        // shown; otherwise only the denial toast appears.
                        if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                            showConfirmDialog("You need to allow access to both the permissions",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // OK asks for both permissions again with the same
                                            // request code, so the answer comes back into this
                                            // method.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                                                        PermissionHelper.REQUEST_WRITE_PERMISSIONS);
                                            }
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Cancel closes the whole screen rather than leaving
                                            // it running without storage access.
                                            finish();
                                        }
                                    });
                            // Returns right after showing the dialog; the dialog's buttons handle
                            // what happens next.
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a two-button dialog. OK runs okListener and Cancel runs cancelListener, and either
     * button also dismisses it.
     */
    public void showConfirmDialog(String message, DialogInterface.OnClickListener okListener,
                                  DialogInterface.OnClickListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", cancelListener)
                .create()
                .show();
    }

    /**
     * Raw AsyncTask: fetchUserJson runs on a background thread, and parseUserInfo runs on the main
     * thread with its result, so the activity fields are written only on the main thread.
     */
    public class UserInfoTask extends AsyncTask {

        Context appContext;

        public UserInfoTask(Context appContext) {
            this.appContext = appContext;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute received a String[] as its varargs argument. Since a String[] is already an
            // Object[], Java passes it unwrapped, and this cast gets the original array back.
            return fetchUserJson((String[]) objects);
        }

        @SuppressLint("CheckResult")
        @Override
        protected void onPostExecute(Object o) {
            parseUserInfo((String) o);
        }

        /**
         * params[0] is the session id and params[1] the user id, the order used by the execute
         * call in setupDirectories. Returns the body text, the string "Connection refused", or
         * null.
         */
        protected String fetchUserJson(String... params){

            String session_id = params[0];
            String ds_user_id = params[1];

            // The user id is put straight into the URL path; a null id becomes the text "null" in
            // the URL.
            String BASE_URL = "https://i.instagram.com/api/v1/users/" + ds_user_id + "/info/";

            URL url = null;
            String jsonStr = "";
            BufferedReader reader = null;
            StringBuffer buffer = null;

            HttpURLConnection urlConnection = null;
            try {
                url = new URL(BASE_URL);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setRequestProperty("Content-Language", "en");
                urlConnection.setRequestProperty("vary", "Cookie, Accept-Language");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept-Encoding", "application/gzip");
                // Both ids travel as cookies, so the request is made as the signed-in account.
                String cookie = "ds_user_id=" + ds_user_id + ";sessionid=" + session_id;
                urlConnection.setRequestProperty("Cookie", cookie);

                urlConnection.setRequestProperty("User-Agent", "Instagram 10.33.0 Android (18/4.0.4; 538dpi; 1440x2560; Oppo; N1T; N1T; en_US)");
                urlConnection.connect();

                InputStream inputStream;

                // Only 200 counts as success; any other status reads the error stream, so an error
                // body with a status field still reaches parseUserInfo.
                if (urlConnection.getResponseCode() == 200) {
                    inputStream = urlConnection.getInputStream();
                } else {
                    inputStream = urlConnection.getErrorStream();
                }
                // A non-200 answer without a body has no error stream either.
                if (inputStream == null) return null;


                reader = new BufferedReader(new InputStreamReader(inputStream));

                buffer = new StringBuffer();
                String line = "";

                // readLine drops line breaks, so a body spread over several lines is joined into
                // one; that is harmless for JSON.
                while ((line = reader.readLine()) != null)
                    buffer.append(line);

                jsonStr = buffer.toString();

                reader.close();
                inputStream.close();
                urlConnection.disconnect();
                return jsonStr;

            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (IOException e) {
                if (e.getMessage() != null) {
                    if (!e.getMessage().isEmpty() && e.getMessage().equals("Connection refused")) {
                        // This exact message comes back as a plain string. parseUserInfo finds no
                        // "status" in it and shows its error toast.
                        return "Connection refused";
                    }
                    e.printStackTrace();
                }
            } finally {
                // Closing the connection also closes its stream when reading stopped on an error.
                if (urlConnection != null) urlConnection.disconnect();
            }

            // Reached after a malformed URL or any other I/O failure, so the caller receives null.
            return null;
        }

        /**
         * Stores the account's username, picture URL and full name in the activity fields when the
         * response status is "ok". Any other readable response leaves those fields unchanged, and
         * a null or status-less response only shows a toast.
         */
        @SuppressLint("CheckResult")
        protected void parseUserInfo(String jsonStr) {
            if (jsonStr != null ) {
                // A plain substring test: any text containing "status" is parsed, and anything
                // else, such as "Connection refused", goes to the toast.
                if (jsonStr.contains("status")) {
                    System.out.println("<<> " + jsonStr);

                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // Only a status of "ok" fills the fields. Any other status leaves them as
                        // they were, null on first run, so the profile button keeps doing nothing.
                        if (jsonObject.getString("status").equals("ok")) {
                            JSONObject user = jsonObject.getJSONObject("user");
                            // Fields are set one at a time. If hd_profile_pic_url_info is missing,
                            // username is already set but imageUrl and fullName stay null, and the
                            // profile button still refuses to open.
                            username = user.getString("username");
                            JSONObject hd_profile_pic=user.getJSONObject("hd_profile_pic_url_info");
                            imageUrl = hd_profile_pic.getString("url");
                            fullName = user.getString("full_name");
                        }
                    } catch (JSONException e) {
                        // A parse failure is only printed; no toast is shown, and fields already
                        // assigned keep their values.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(appContext, "something went wrong !!", Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(appContext, "something went wrong !!", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
