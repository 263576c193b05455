/*
 * Opens FeedDialog and StoryDialog on media served by the replacement API and drives their save,
 * share and repost buttons. Each action is checked at the DownloadManager level: the request
 * count, the destination path for the returned id, and what happens once complete marks that id
 * done. Saving waits behind a progress dialog, sharing ends in the system chooser, and repost
 * needs the other app installed before it enqueues anything. The shared helpers and media location
 * come from ProfileTest.
 */
package com.priverex.mediasaver;

import static com.priverex.mediasaver.ProfileTest.MEDIA;
import static com.priverex.mediasaver.ProfileTest.assertProviderStream;
import static com.priverex.mediasaver.ProfileTest.centerPixel;
import static com.priverex.mediasaver.ProfileTest.complete;
import static com.priverex.mediasaver.ProfileTest.destination;
import static com.priverex.mediasaver.ProfileTest.sharedThroughChooser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.priverex.mediasaver.Activity.FeedDialog;
import com.priverex.mediasaver.Activity.SavedMedia;
import com.priverex.mediasaver.Activity.StoryDialog;
import com.priverex.mediasaver.Classes.AppConstants;
import com.priverex.mediasaver.Classes.DownloadHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import remoteapi.RemoteApiReplacement;

/**
 * Native graphics makes image views draw real pixels, which the centre-pixel checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemDialogsTest {
    RemoteApiReplacement api;
    Application app;
    DownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        // Downloads are reset for each test, so request counts and ids start fresh.
        downloads = ProfileTest.resetDownloads();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        api.close();
    }

    /**
     * Every dialog gets the same username, which reappears as the file-name prefix june.riverbank_
     * in each destination checked below.
     */
    static <T extends Activity> T open(Class<T> type, String url, String mediaType) {
        Intent intent = new Intent().putExtra("URL", url).putExtra("mediaType", mediaType).putExtra("username", "june.riverbank");
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling lets click work posted to the main looper run before the assertions.
        TestSupport.idle();
    }

    /** Download waits 1.5 s behind its dialog before it enqueues. */
    void download(Activity activity, int id) {
        // Counting before the tap keeps earlier downloads in the same test from disturbing the
        // check.
        int before = shadowOf(downloads).getRequestCount();
        tap(activity, id);
        assertTrue(AppConstants.progressDialog.isShowing());
        // Nothing is enqueued at the tap. Only advancing the main looper by 1500 ms closes the
        // dialog and adds the request.
        assertEquals(before, shadowOf(downloads).getRequestCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(AppConstants.progressDialog.isShowing());
        assertEquals(before + 1, shadowOf(downloads).getRequestCount());
    }

    /** Repost without the other app gives a toast and enqueues nothing; with it installed it enqueues. */
    void repostOnceInstagramIsInstalled(Activity activity, int id) {
        int before = shadowOf(downloads).getRequestCount();
        tap(activity, id);
        assertEquals("You have to first install Instagram", ShadowToast.getTextOfLatestToast());
        assertEquals(before, shadowOf(downloads).getRequestCount());
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Installing a package with that name is enough for the second tap to go ahead. This time
        // the dialog shows and the request is counted at once, with no delay.
        shadowOf(app.getPackageManager()).installPackage(instagram);
        tap(activity, id);
        assertTrue(AppConstants.progressDialog.isShowing());
        assertEquals(before + 1, shadowOf(downloads).getRequestCount());
    }

    /** A repost completion: the progress dialog is gone and the file goes to the other app's ACTION_SEND. */
    Intent sentToInstagram() {
        assertFalse(AppConstants.progressDialog.isShowing());
        // The send intent is addressed directly to the other app's package, not routed through the
        // chooser.
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals("com.instagram.android", send.getPackage());
        assertProviderStream(send);
        return send;
    }

    Notification onlyNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected; a second one, or none at all, fails here.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void feedPhotoShowsAndSavesSharesReposts() {
        // mediaType "1" opens the image branch and "2" the video branch, as the visibility checks
        // show.
        FeedDialog dialog = open(FeedDialog.class, MEDIA + "red.png", "1");
        ImageView image = dialog.findViewById(R.id.feed);
        // Glide loads asynchronously, so the test waits until the centre pixel has the red of
        // red.png.
        TestSupport.waitFor(() -> centerPixel(image) == Color.rgb(0xc8, 0x3c, 0x3c));
        assertEquals(View.GONE, dialog.findViewById(R.id.video_view).getVisibility());

        download(dialog, R.id.feed_download);
        long saveId = AppConstants.downloadIdFeedSave;
        // The id must have been set, not left at 0.
        assertNotEquals(0, saveId);
        // A png source is still saved as .jpg, into the media folder under the public Download
        // directory, and named by username and digits.
        assertTrue(destination(downloads, saveId).matches(".*/Download/Photo Video Saver/media/june\\.riverbank_\\d+\\.jpg"));
        complete(saveId);
        assertEquals("Download Complete", ShadowToast.getTextOfLatestToast());
        Notification saved = onlyNotification();
        assertEquals("Your File Saved Successfully.", shadowOf(saved).getContentTitle());
        // The notification text is the path DownloadHelper recorded for this download.
        assertEquals(DownloadHelper.lastDownloadPath, shadowOf(saved).getContentText());
        assertEquals(SavedMedia.class.getName(), shadowOf(saved.contentIntent).getSavedIntent().getComponent().getClassName());

        // Share has no delay, so the id is set as soon as the tap has idled.
        tap(dialog, R.id.feed_share);
        long shareId = AppConstants.downloadIdFeedShare;
        // Share and repost files go to the .temp folder instead of media.
        assertTrue(destination(downloads, shareId).matches(".*/Photo Video Saver/\\.temp/june\\.riverbank_\\d+\\.jpg"));
        complete(shareId);
        assertEquals("image/*", sharedThroughChooser().getType());

        repostOnceInstagramIsInstalled(dialog, R.id.feed_repost);
        long repostId = AppConstants.downloadIdFeedRepost;
        assertTrue(destination(downloads, repostId).matches(".*/Photo Video Saver/\\.temp/june\\.riverbank_\\d+\\.jpg"));
        complete(repostId);
        assertEquals("image/*", sentToInstagram().getType());
    }

    @Test
    public void feedVideoPlaysInVideoViewAndSavesMp4() {
        FeedDialog dialog = open(FeedDialog.class, MEDIA + "clip.mp4", "2");
        VideoView video = dialog.findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.feed).getVisibility());
        // The video view plays the remote URL itself, so no download is needed to watch it.
        assertEquals(MEDIA + "clip.mp4", shadowOf(video).getVideoURIString());
        download(dialog, R.id.feed_download);
        assertTrue(destination(downloads, AppConstants.downloadIdFeedSave).matches(".*/Photo Video Saver/media/june\\.riverbank_\\d+\\.mp4"));
    }

    @Test
    public void storyVideoPlaysAndSavesSharesReposts() {
        StoryDialog dialog = open(StoryDialog.class, MEDIA + "clip.mp4", "2");
        VideoView video = dialog.findViewById(R.id.story_video_view);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(MEDIA + "clip.mp4", shadowOf(video).getVideoURIString());

        download(dialog, R.id.story_download);
        long saveId = AppConstants.downloadIdStorySave;
        // Stories are saved under story rather than media and keep the source's .mp4 ending.
        assertTrue(destination(downloads, saveId).matches(".*/Download/Photo Video Saver/story/june\\.riverbank_\\d+\\.mp4"));
        complete(saveId);
        assertEquals("Download Complete", ShadowToast.getTextOfLatestToast());
        Notification saved = onlyNotification();
        // The story notification's title is worded differently from the feed one.
        assertEquals("Your file saved successfully...", shadowOf(saved).getContentTitle());
        assertEquals(SavedMedia.class.getName(), shadowOf(saved.contentIntent).getSavedIntent().getComponent().getClassName());

        tap(dialog, R.id.story_share);
        long shareId = AppConstants.downloadIdStoryShare;
        assertTrue(destination(downloads, shareId).matches(".*/Photo Video Saver/\\.temp/june\\.riverbank_\\d+\\.mp4"));
        complete(shareId);
        assertEquals("video/*", sharedThroughChooser().getType());

        repostOnceInstagramIsInstalled(dialog, R.id.story_repost);
        long repostId = AppConstants.downloadIdStoryRepost;
        assertTrue(destination(downloads, repostId).matches(".*/Photo Video Saver/\\.temp/june\\.riverbank_\\d+\\.mp4"));
        complete(repostId);
        assertEquals("video/*", sentToInstagram().getType());
    }

    @Test
    public void failedDownloadsAreNeitherReportedSavedNorShared() {
        FeedDialog dialog = open(FeedDialog.class, MEDIA + "red.png", "1");
        download(dialog, R.id.feed_download);
        // Completing with STATUS_FAILED gives a failure toast and no notification.
        complete(AppConstants.downloadIdFeedSave, DownloadManager.STATUS_FAILED);
        assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        tap(dialog, R.id.feed_share);
        complete(AppConstants.downloadIdFeedShare, DownloadManager.STATUS_FAILED);
        // A failed share still closes the progress dialog but starts no activity.
        assertFalse(AppConstants.progressDialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storyPhotoShowsAndSavesJpg() {
        StoryDialog dialog = open(StoryDialog.class, MEDIA + "orange.png", "1");
        ImageView image = dialog.findViewById(R.id.story_image);
        TestSupport.waitFor(() -> centerPixel(image) == Color.rgb(0xe6, 0x96, 0x32));
        assertEquals(View.GONE, dialog.findViewById(R.id.story_video_view).getVisibility());
        download(dialog, R.id.story_download);
        // As with the feed, a png story photo is saved with a .jpg ending.
        assertTrue(destination(downloads, AppConstants.downloadIdStorySave).matches(".*/Photo Video Saver/story/june\\.riverbank_\\d+\\.jpg"));
    }
}
