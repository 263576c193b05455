/*
 * Checks the saved-media grid and its viewer against files copied from the sample media into
 * Downloads/Photo Video Saver, with native graphics so a shown photo can be checked by pixel
 * colour. A tap on a grid cell starts SavedDialog, with the file path and a folder tag in its
 * extras. The test keys what it sees by file name, so the grid's order does not matter. It also
 * checks the empty state and the loading dialog of the privacy page.
 */
package com.priverex.mediasaver;

import static com.priverex.mediasaver.ProfileTest.centerPixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.priverex.mediasaver.Activity.PrivacyPolicy;
import com.priverex.mediasaver.Activity.SavedDialog;
import com.priverex.mediasaver.Activity.SavedMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedMediaTest {
    /**
     * A relative path, resolved against the working directory the tests run from.
     */
    static final File SAMPLE_MEDIA = new File("stubs/server/data/media");
    File folder;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // This is the save root; save creates the media, story and profile subfolders below it.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Photo Video Saver");
    }

    File save(String sample, String target) throws Exception {
        File file = new File(folder, target);
        // mkdirs creates the subfolder on first use. Files.copy then throws if the target already
        // exists, so each name can be saved only once per test.
        file.getParentFile().mkdirs();
        Files.copy(new File(SAMPLE_MEDIA, sample).toPath(), file.toPath());
        return file;
    }

    static SavedDialog openSaved(Intent intent) {
        return Robolectric.buildActivity(SavedDialog.class, intent).setup().get();
    }

    @Test
    public void gridListsBothFoldersAndOpensPhotoAndVideo() throws Exception {
        save("red.png", "story/june_13.gif");
        save("blue.png", "story/june_14.jpg");
        // This first SavedMedia is set up before the later files exist. The second one must then
        // count the files saved after this first listing.
        Robolectric.buildActivity(SavedMedia.class).setup(); // an earlier visit, with the stories alone
        File photo = save("green.png", "media/june_11.jpg");
        File video = save("clip.mp4", "media/june_12.mp4");
        save("grey.png", "profile/june_15.jpg");
        save("orange.png", "media/notes.png");
        SavedMedia saved = Robolectric.buildActivity(SavedMedia.class).setup().get();
        assertEquals(View.GONE, saved.findViewById(R.id.no_items_layout).getVisibility());
        RecyclerView grid = saved.findViewById(R.id.save_recyclerview);
        // Four cells: the two media files and the two story files. Neither profile/june_15.jpg nor
        // media/notes.png is listed.
        assertEquals(4, grid.getAdapter().getItemCount());
        TestSupport.idle();
        // file name -> video badge and the extras its tap gives SavedDialog
        Map<String, String> cells = new TreeMap<>();
        Map<String, Intent> opened = new TreeMap<>();
        for (int i = 0; i < 4; i++) {
            View cell = grid.findViewHolderForAdapterPosition(i).itemView;
            cell.findViewById(R.id.saved_imageview).performClick();
            Intent intent = shadowOf(saved).getNextStartedActivity();
            assertEquals(SavedDialog.class.getName(), intent.getComponent().getClassName());
            String name = new File(intent.getStringExtra("url")).getName();
            opened.put(name, intent);
            // Each entry is the dir extra, plus " video" when the cell shows its video badge.
            cells.put(name, intent.getStringExtra("dir") + (cell.findViewById(R.id.saved_video_icon).getVisibility() == View.VISIBLE ? " video" : ""));
        }
        // Media files carry dir1 and story files dir2; only the mp4 shows the badge.
        assertEquals("{june_11.jpg=dir1, june_12.mp4=dir1 video, june_13.gif=dir2, june_14.jpg=dir2}", cells.toString());
        assertEquals(photo.getAbsolutePath(), opened.get("june_11.jpg").getStringExtra("url"));

        SavedDialog photoDialog = openSaved(opened.get("june_11.jpg"));
        ImageView image = photoDialog.findViewById(R.id.saved_image);
        // The dialog decodes green.png from the saved path; polling waits until the decoded bitmap
        // is shown.
        TestSupport.waitFor(() -> centerPixel(image) == Color.rgb(0x3c, 0xaa, 0x5a));
        // A tap on the frame closes the dialog.
        photoDialog.findViewById(R.id.saved_main_frame).performClick();
        assertTrue(photoDialog.isFinishing());

        SavedDialog videoDialog = openSaved(opened.get("june_12.mp4"));
        VideoView player = videoDialog.findViewById(R.id.saved_video_view);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, videoDialog.findViewById(R.id.saved_image).getVisibility());
        // The video plays from the file URI of the saved copy.
        assertEquals(Uri.fromFile(video).toString(), shadowOf(player).getVideoURIString());
        videoDialog.findViewById(R.id.saved_main_frame).performClick();
        assertTrue(videoDialog.isFinishing());
    }

    @Test
    public void withoutSavedFilesShowsEmptyLayout() throws Exception {
        save("grey.png", "profile/june_15.jpg");
        SavedMedia saved = Robolectric.buildActivity(SavedMedia.class).setup().get();
        assertEquals(View.VISIBLE, saved.findViewById(R.id.no_items_layout).getVisibility());
        // With nothing to list, no adapter is set at all, not even an empty one.
        assertNull(((RecyclerView) saved.findViewById(R.id.save_recyclerview)).getAdapter());
    }

    @Test
    public void privacyPolicyLoadsPageBehindLoadingDialog() {
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        WebView web = policy.findViewById(R.id.webview);
        // This is the page URL the activity loaded into its WebView.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://www.appmaker.example/apps/mediasaver/", url);
        // The newest dialog is the loading dialog shown while the page loads.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Robolectric loads no real page, so the client's finish callback is called directly, and
        // it must dismiss the dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(loading.isShowing());
    }
}
