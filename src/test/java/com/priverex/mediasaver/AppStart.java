package com.priverex.mediasaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priverex.mediasaver.Activity.FollowerList;
import com.priverex.mediasaver.Activity.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import remoteapi.RemoteApiReplacement;

/**
 * Starts the app as its host does: Launcher in Robolectric, with the remote API replacement on
 * the sample data. Not a test (the default test run leaves it out); the README's start command runs
 * it. It writes the screen to target/start-screen.png and prints the texts on it. With
 * -Dstart.session=sample the sample user's session is stored first, so Launcher goes on to the
 * following list, which is shown instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Try-with-resources closes the API replacement after the capture, and also when it fails.
        try (RemoteApiReplacement api = TestSupport.startApi()) {
            if ("sample".equals(System.getProperty("start.session"))) {
                // Stored before Launcher is set up, because the choice of the next screen is made
                // during setup.
                TestSupport.storeSession("1001", "sample-session-1001");
            }
            Activity screen = Robolectric.setupActivity(Launcher.class);
            // Robolectric only records the started intent; the next screen is built from it by
            // hand.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(FollowerList.class.getName())) {
                screen = Robolectric.buildActivity(FollowerList.class, next).setup().get();
                // Waits for the first page, otherwise an empty list would be captured.
                TestSupport.waitFor(() -> FollowerList.followerAdapter.getItemCount() > 0);
            }
            View root = screen.getWindow().getDecorView();
            TestSupport.waitFor(() -> imagesDrawn(root));
            // Runs pending main-looper work so the drawn frame shows the loaded images.
            TestSupport.idle();

            // The decor view measures 360 x 640 dp at xhdpi (2 px per dp), i.e. 720 x 1280 px.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + screen.getClass().getSimpleName() + ", picture: " + png.getAbsolutePath());
            printTexts(root);
        }
    }

    /** True once every visible image view has something to draw (Glide loads asynchronously). */
    private static boolean imagesDrawn(View view) {
        // Hidden subtrees count as drawn; otherwise a GONE image view without a drawable would
        // hold the wait forever.
        if (view.getVisibility() != View.VISIBLE) {
            return true;
        }
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!imagesDrawn(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out of the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
