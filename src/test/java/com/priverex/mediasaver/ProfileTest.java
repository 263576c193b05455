/*
 * Runs the Profile screen against a local replacement of the remote API, started fresh for each
 * test, with native graphics so loaded pictures can be checked by pixel colour. Helpers reset the
 * static state the app keeps in AppConstants and the fragments, and move Robolectric's Downloads
 * folder under the external storage root. Other helpers complete a download by setting the
 * request's status and sending the system completion broadcast. The tests cover names, tabs and
 * the profile picture, the paged feed grid with its video badges, stories, private and empty
 * accounts, a server outage, and picture download and share through a FileProvider chooser.
 */
package com.priverex.mediasaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priverex.mediasaver.Activity.FeedDialog;
import com.priverex.mediasaver.Activity.Profile;
import com.priverex.mediasaver.Activity.StoryDialog;
import com.priverex.mediasaver.Classes.AppConstants;
import com.priverex.mediasaver.Classes.DownloadHelper;
import com.priverex.mediasaver.fragment.FeedFragment;
import com.priverex.mediasaver.fragment.StoryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import remoteapi.RemoteApiReplacement;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    /**
     * This is the base of every picture and media URL the API serves, and expected URLs are built
     * from it too.
     */
    static final String MEDIA = "https://media.example/";
    RemoteApiReplacement api;
    Application app;
    DownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own API replacement, closed in tearDown before the next test starts
        // another.
        api = TestSupport.startApi();
        TestSupport.storeSession("1001", "sample-session-1001");
        // Static fields outlive a single test, so the paging token and both click counters are put
        // back to their starting values before each profile opens.
        FeedFragment.nextPageToken = "";
        AppConstants.feedClickCount = 1;
        AppConstants.storyClickCount = 1;
        downloads = resetDownloads();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        api.close();
    }

    /** Resets the download ids and gives the app's downloads non-zero ids; Downloads under the storage root. */
    static DownloadManager resetDownloads() throws Exception {
        // The chained assignments zero all eight download ids, so a value left over from an
        // earlier test cannot pass as this test's download.
        AppConstants.downloadIdFeedSave = AppConstants.downloadIdFeedShare = AppConstants.downloadIdFeedRepost = 0;
        AppConstants.downloadIdStorySave = AppConstants.downloadIdStoryShare = AppConstants.downloadIdStoryRepost = 0;
        AppConstants.downloadIdProfile = AppConstants.downloadIdProfileShare = 0;
        // Cleared so that sharedThroughChooser reads the dialog created by this test's own share.
        AppConstants.progressDialog = null;
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // This throwaway request takes the first id the shadow hands out, so the app's own
        // requests get ids other than the 0 that stands for no download.
        downloads.enqueue(new DownloadManager.Request(Uri.parse(MEDIA + "none.png")));
        // Robolectric keeps Downloads outside the external storage root that FileProvider's
        // external-path maps: put it under that root as on a device, and drop FileProvider's cached roots.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // sCache is FileProvider's private static map of path strategies by authority. Clearing it
        // makes the provider rebuild its roots from the storage directory just set.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return downloads;
    }

    static String destination(DownloadManager downloads, long id) {
        // The shadow keeps each enqueued request. Its destination URI path is passed through File
        // to give a plain file path for the regexes.
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(downloads).getRequest(id));
        return new File(request.getDestination().getPath()).getPath();
    }

    /** The host's completion broadcast for download id, which succeeded. */
    static void complete(long id) {
        complete(id, DownloadManager.STATUS_SUCCESSFUL);
    }

    static void complete(long id, int status) {
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The status is set on the shadow request before the broadcast, so the app's receiver sees
        // it when it queries the download.
        Shadow.<ShadowDownloadManager.ShadowRequest>extract(shadowOf(downloads).getRequest(id)).setStatus(status);
        // The broadcast is limited to the app's package, as the system's is. Idling afterwards
        // runs the receiver, and anything it posts, before the caller asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage("com.priverex.mediasaver").putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestSupport.idle();
    }

    /** A share completion: the progress dialog is gone and a chooser holds an ACTION_SEND of the file. */
    static Intent sharedThroughChooser() {
        // The share path shows this dialog while the file downloads and has to dismiss it on
        // completion.
        assertFalse(AppConstants.progressDialog.isShowing());
        // The chooser is popped from the application's shadow, not the activity's.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertProviderStream(send);
        return send;
    }

    static void assertProviderStream(Intent send) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must come through the app's FileProvider authority, not as a file URI.
        assertEquals("content://com.priverex.mediasaver.provider", stream.getScheme() + "://" + stream.getAuthority());
        String path = DownloadHelper.lastDownloadPath;
        // Only the file name part is compared. For example, a lastDownloadPath of
        // '/…/.temp/june.riverbank_17.jpg' gives '/june.riverbank_17.jpg', which the provider path
        // must end with.
        assertTrue(stream.getPath(), stream.getPath().endsWith(path.substring(path.lastIndexOf('/'))));
    }

    static int centerPixel(ImageView view) {
        // Gives 0 while no bitmap is shown (a placeholder or nothing yet), so waitFor keeps
        // polling until the real picture arrives.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples the middle pixel; a 120 by 80 bitmap is read at (60, 40).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Opens a profile as the lists do: picture URL, username, full name and user id. */
    static Profile open(String userId, String username, String fullName, String picture) {
        Intent intent = new Intent().putExtra("imageURL", MEDIA + picture).putExtra("username", username)
                .putExtra("fullname", fullName).putExtra("userid", userId);
        // setup runs create through resume, so the two fragments and their views exist before this
        // returns.
        return Robolectric.buildActivity(Profile.class, intent).setup().get();
    }

    static View cell(RecyclerView list, int position, int viewId) {
        // Only laid-out rows have a holder: scroll there and idle so layout binds one. If there is
        // still none, the lookup below throws.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            TestSupport.idle();
        }
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    static View fragmentView(Profile profile, Class<? extends Fragment> type, int viewId) {
        for (Fragment f : profile.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                // The first fragment of the given type wins, and its view must already be created.
                return f.getView().findViewById(viewId);
            }
        }
        // The failure names the fragment type that was not found.
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void showsPictureNamesTabsAndGridsOfTheUser() {
        Profile profile = open("2001", "june.riverbank", "June Riverbank", "blue.png");
        assertEquals("june.riverbank", ((TextView) profile.findViewById(R.id.profile_username)).getText().toString());
        assertEquals("June Riverbank", ((TextView) profile.findViewById(R.id.profile_fullname)).getText().toString());
        ViewPager pager = profile.findViewById(R.id.profile_viewpager);
        // Two tabs, feed first and stories second.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Feed", pager.getAdapter().getPageTitle(0));
        assertEquals("Stories", pager.getAdapter().getPageTitle(1));
        ImageView picture = profile.findViewById(R.id.profile_image);
        // blue.png is 0x3c64c8
        TestSupport.waitFor(() -> centerPixel(picture) == Color.rgb(0x3c, 0x64, 0xc8)
                && FeedFragment.feedAdapter.getItemCount() >= 9 && StoryFragment.storyAdapter.getItemCount() == 2);
    }

    @Test
    public void pictureDownloadToastsAndShareOpensChooser() {
        Profile profile = open("2001", "june.riverbank", "June Riverbank", "blue.png");
        // Download saves under Download/Photo Video Saver/profile, naming the file as the
        // username, an underscore, digits and .jpg.
        profile.findViewById(R.id.profile_download).performClick();
        // The app records the enqueued id in AppConstants. A non-zero value after resetDownloads
        // shows a request really reached DownloadManager.
        long saveId = AppConstants.downloadIdProfile;
        assertNotEquals(0, saveId);
        assertTrue(destination(downloads, saveId).matches(".*/Download/Photo Video Saver/profile/june\\.riverbank_\\d+\\.jpg"));
        // The completion broadcast for this id is what makes the app show the toast.
        complete(saveId);
        assertEquals("Profile Download Complete", ShadowToast.getTextOfLatestToast());

        // Share downloads to the .temp folder instead, behind a progress dialog, and opens a
        // chooser once the download completes.
        profile.findViewById(R.id.profile_share).performClick();
        long shareId = AppConstants.downloadIdProfileShare;
        assertTrue(AppConstants.progressDialog.isShowing());
        assertTrue(destination(downloads, shareId).matches(".*/Photo Video Saver/\\.temp/june\\.riverbank_\\d+\\.jpg"));
        complete(shareId);
        assertEquals("image/*", sharedThroughChooser().getType());
    }

    @Test
    public void feedShowsEveryCellBadgesVideosPagesAndOpensItems() {
        Profile profile = open("2001", "june.riverbank", "June Riverbank", "blue.png");
        TestSupport.waitFor(() -> FeedFragment.feedAdapter.getItemCount() >= 9);
        RecyclerView list = (RecyclerView) fragmentView(profile, FeedFragment.class, R.id.feedList);
        // 9 cells are under the scroll listener's 15-cell threshold: the layout pass after the first
        // page already asks for the next one, as the scroll to the end does
        FeedFragment.scrollListener.onScrolled(list, 0, 10);
        // A null token marks the last page: 9 cells from the first page plus 2 from the second
        // make 11.
        TestSupport.waitFor(() -> FeedFragment.feedAdapter.getItemCount() == 11 && FeedFragment.nextPageToken == null);
        // posts: photo, carousel(photo, video), video, photo, carousel(video, photo, photo), photo | video, photo
        String badges = "";
        for (int i = 0; i < 11; i++) {
            badges += cell(list, i, R.id.feed_video_icon).getVisibility() == View.VISIBLE ? "V" : "P";
        }
        assertEquals("PPVVPVPPPVP", badges);
        // With the token now null, another scroll requests nothing and shows a toast instead.
        FeedFragment.scrollListener.onScrolled(list, 0, 10);
        assertEquals("no more", ShadowToast.getTextOfLatestToast());

        // both taps on cells already on screen: the shared element exit transition suppresses layout
        cell(list, 9, R.id.feed_imageview).performClick();
        // Cell 9, the first of the second page, is the video: FeedDialog gets its media URL and
        // media type "2". The photo in cell 10 gets "1".
        Intent video = shadowOf(profile).getNextStartedActivity();
        assertEquals(FeedDialog.class.getName(), video.getComponent().getClassName());
        assertEquals(MEDIA + "clip.mp4", video.getStringExtra("URL"));
        assertEquals("2", video.getStringExtra("mediaType"));
        cell(list, 10, R.id.feed_imageview).performClick();
        Intent photo = shadowOf(profile).getNextStartedActivity();
        assertEquals(MEDIA + "grey.png", photo.getStringExtra("URL"));
        assertEquals("1", photo.getStringExtra("mediaType"));
        // The profile's username is passed on with each opened item.
        assertEquals("june.riverbank", photo.getStringExtra("username"));
    }

    @Test
    public void privateAccountShowsPrivateLayout() {
        // The API serves user 2002 as a private account.
        open("2002", "hidden.grove", "Nora Riverlake", "green.png");
        TestSupport.waitFor(() -> FeedFragment.privateLayout.getVisibility() == View.VISIBLE);
        // A private account shows its own layout instead of the empty one, and leaves no token, so
        // no further page is requested.
        assertEquals(0, FeedFragment.feedAdapter.getItemCount());
        assertEquals(View.GONE, FeedFragment.noItemsLayout.getVisibility());
        assertNull(FeedFragment.nextPageToken);
    }

    @Test
    public void storiesShowBadgeOnVideoAndOpenStoryDialog() {
        Profile profile = open("2001", "june.riverbank", "June Riverbank", "blue.png");
        TestSupport.waitFor(() -> StoryFragment.storyAdapter.getItemCount() == 2);
        ((ViewPager) profile.findViewById(R.id.profile_viewpager)).setCurrentItem(1);
        RecyclerView list = (RecyclerView) fragmentView(profile, StoryFragment.class, R.id.storyList);
        // Only the video story shows the badge.
        assertEquals(View.GONE, cell(list, 0, R.id.story_video_icon).getVisibility());
        assertEquals(View.VISIBLE, cell(list, 1, R.id.story_video_icon).getVisibility());

        // Video first, then photo; each tap's intent is popped from the started queue in turn.
        cell(list, 1, R.id.story_imageview).performClick();
        Intent video = shadowOf(profile).getNextStartedActivity();
        assertEquals(StoryDialog.class.getName(), video.getComponent().getClassName());
        assertEquals(MEDIA + "clip.mp4", video.getStringExtra("URL"));
        assertEquals("2", video.getStringExtra("mediaType"));
        cell(list, 0, R.id.story_imageview).performClick();
        Intent photo = shadowOf(profile).getNextStartedActivity();
        assertEquals(MEDIA + "orange.png", photo.getStringExtra("URL"));
        assertEquals("1", photo.getStringExtra("mediaType"));
    }

    @Test
    public void serverDownWithoutBodyToastsForFeedAndStories() {
        // Every API call now answers 503 with no body.
        api.setOutage(503);
        Profile profile = open("2001", "june.riverbank", "June Riverbank", "blue.png");
        // Two toasts are expected, one from the feed request and one from the stories request.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("something went wrong !!", ShadowToast.getTextOfLatestToast());
        // The feed's progress bar is hidden even when the request fails.
        assertEquals(View.GONE, fragmentView(profile, FeedFragment.class, R.id.progress_bar).getVisibility());
    }

    @Test
    public void userWithoutPostsOrStoriesShowsBothEmptyLayouts() {
        Profile profile = open("2003", "quiet.meadow", "Paul Meadows", "grey.png");
        // Looked up before waiting, because the view exists once setup returns and only its
        // visibility changes.
        View noStories = fragmentView(profile, StoryFragment.class, R.id.no_items_layout);
        TestSupport.waitFor(() -> FeedFragment.noItemsLayout.getVisibility() == View.VISIBLE && noStories.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, FeedFragment.privateLayout.getVisibility());
        // Neither list has any items, and only the two empty layouts show.
        assertEquals(0, StoryFragment.storyAdapter.getItemCount());
    }
}
