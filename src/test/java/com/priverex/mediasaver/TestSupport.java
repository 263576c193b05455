package com.priverex.mediasaver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.priverex.mediasaver.Classes.AppConstants;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import remoteapi.RemoteApiReplacement;

/** Helpers shared by the tests: a stored session and a bounded wait on the paused main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The remote API replacement on the sample data set (stubs/server/data). */
    public static RemoteApiReplacement startApi() throws IOException {
        // The api.data system property can override the data directory. The default path is
        // relative to the working directory.
        return RemoteApiReplacement.start(new File(System.getProperty("api.data", "stubs/server/data")));
    }

    public static void storeSession(String userId, String sessionId) {
        // commit() rather than apply(), so the values are written before any activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppConstants.USER_ID_KEY, userId).putString(AppConstants.SESSION_ID_KEY, sessionId).commit();
    }

    /** Lets the main looper run layout passes and short delays. */
    public static void idle() {
        // Advances the paused main looper's clock by 200 ms and runs everything due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Runs the main looper (delays included) until the condition holds, for at most about 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        // At most 600 rounds. Each moves the looper clock 50 ms and sleeps 20 ms of real time (12
        // s in total), which gives background network threads real time to answer.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // Checked once more, so a timeout fails with this message.
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
