/*
 * Checks how the app starts under Robolectric. The application class must set up ACRA crash
 * reporting from its annotation. Launcher then routes on the stored session: with none, it shows a
 * five-page slider whose button opens Main; with one, it goes straight to FollowerList carrying
 * the stored ids.
 */
package com.priverex.mediasaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.priverex.mediasaver.Activity.FollowerList;
import com.priverex.mediasaver.Activity.Launcher;
import com.priverex.mediasaver.Activity.Main;
import com.priverex.mediasaver.Classes.CrashReport;

import org.acra.ACRA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void appStartsCrashReportingFromItsAnnotation() {
        // Robolectric builds the application class named in the manifest, so this passes only if
        // that class is CrashReport, whose annotation the next two checks read back through ACRA.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CrashReport);
        assertTrue(ACRA.isInitialised());
        // The report endpoint comes from the annotation's form URI, not from anything set at run
        // time.
        assertEquals("https://crash-reports.example/apps/mediasaver/report.php", ACRA.getConfig().formUri());
    }

    @Test
    public void withoutSessionShowsSliderAndLoginOpensMain() {
        // new String gives fresh instances, so a comparison by reference against a literal would
        // not see these as the logged-out values; only a comparison by content would.
        TestSupport.storeSession(new String(""), new String("")); // as logging out leaves them, read back from storage
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        ViewPager slider = launcher.findViewById(R.id.viewpager);
        assertEquals(5, slider.getAdapter().getCount());
        ((Button) launcher.findViewById(R.id.button)).performClick();
        // getNextStartedActivity pops the intent the click started; null here would mean the
        // button started nothing.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedSessionOpensFollowerListWithStoredIds() {
        TestSupport.storeSession("1001", "sample-session-1001");
        // setupActivity runs create, start and resume, so the launcher decides during setup and
        // the redirect is already queued without any click.
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FollowerList.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("ds_user_id"));
        assertEquals("sample-session-1001", next.getStringExtra("session_id"));
    }
}
