/*
 * Drives FollowerList against the replacement API and reads the results back through the
 * activity's static views and through SavedListStore. Each test opens the screen with a stored
 * session and waits for the first page of 40 rows. The helpers perform a row click or a panel
 * click, then cycle the lifecycle, so the started Profile intent can be checked and the list is
 * usable again.
 */
package com.priverex.mediasaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.priverex.mediasaver.Activity.FollowerList;
import com.priverex.mediasaver.Activity.Profile;
import com.priverex.mediasaver.Classes.AppConstants;
import com.priverex.mediasaver.Classes.SavedListStore;
import com.priverex.mediasaver.model.StoryItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import remoteapi.RemoteApiReplacement;

/** Following list of user 1001 (rows: 2001, 2003, 2004, ..., 2012, ...): favorites, recents, own profile, refused session. */
@RunWith(RobolectricTestRunner.class)
public class FollowerListPanelsTest {
    RemoteApiReplacement api;
    ActivityController<FollowerList> controller;
    /**
     * Reads the same stored favorites and recents that the activity writes, using the activity's
     * own context.
     */
    final SavedListStore store = new SavedListStore();

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        // FollowerList keeps its paging state in statics, which outlive an activity and would
        // otherwise carry over from one test to the next.
        FollowerList.noMoreItems = false;
        FollowerList.nextCursor = null;
        FollowerList.usingCursor = false;
        // Both counters are set to fixed values so every test starts from the same counts.
        AppConstants.userClickCount = 2;
        AppConstants.profileClickCount = 3;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() {
        api.close();
    }

    FollowerList open(String session) {
        // The session is stored as well as passed in the intent, so the two places agree.
        TestSupport.storeSession("1001", session);
        Intent intent = new Intent().putExtra("ds_user_id", "1001").putExtra("session_id", session);
        controller = Robolectric.buildActivity(FollowerList.class, intent).setup();
        return controller.get();
    }

    FollowerList openLoaded() {
        open("sample-session-1001");
        // 40 is the size of the first page for user 1001.
        TestSupport.waitFor(() -> FollowerList.followerAdapter.getItemCount() == 40);
        return controller.get();
    }

    static View row(int position, int id) {
        // Scrolling and then idling binds the holder for that position;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        FollowerList.listItems.scrollToPosition(position);
        TestSupport.idle();
        return FollowerList.listItems.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static int icon(int position) {
        // Compares drawables by the resource id they were created from, since the two bookmark
        // icons are separate drawables.
        return shadowOf(((ImageView) row(position, R.id.add_favorite)).getDrawable()).getCreatedFromResId();
    }

    static List<String> ids(List<StoryItem> items) {
        List<String> ids = new ArrayList<>();
        // The store's items carry the user id in their videoUrl field, so these lists are lists of
        // user ids.
        for (StoryItem item : items) ids.add(item.getVideoUrl());
        return ids;
    }

    /** The Profile just started; then back on this screen, which ends the shared-element exit that holds its layout. */
    Intent openedProfile() {
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Profile.class.getName(), next.getComponent().getClassName());
        // Running pause through resume brings this screen back to the front, as returning from
        // Profile would.
        controller.pause().stop().restart().start().resume();
        TestSupport.idle();
        return next;
    }

    /** Opens a panel (R.id.favorite or R.id.recent) and returns how many entries it lists. */
    int openPanel(int button) {
        controller.get().findViewById(button).performClick();
        TestSupport.idle();
        // With no adapter set, the panel counts as empty.
        int listed = FollowerList.revealList.getAdapter() == null ? 0 : FollowerList.revealList.getAdapter().getItemCount();
        assertEquals("panel shows entries", listed > 0, FollowerList.revealList.getChildCount() > 0);
        assertEquals("no-items layout shown while the panel lists " + listed, listed == 0, controller.get().findViewById(R.id.no_items_layout).getVisibility() == View.VISIBLE);
        return listed;
    }

    Intent tapPanelEntry(int position, int viewId) {
        FollowerList.revealList.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        return openedProfile();
    }

    @Test
    public void bookmarkTogglesFavoritesAndPanelListsThem() {
        openLoaded();
        row(0, R.id.add_favorite).performClick();
        // Row 0 is user 2001. A second click removes it again, and the icon returns to unchecked.
        assertEquals(List.of("2001"), ids(store.getFavorites(controller.get())));
        assertEquals(R.drawable.ic_bookmark_checked, icon(0));
        row(0, R.id.add_favorite).performClick();
        assertTrue(store.getFavorites(controller.get()).isEmpty());
        assertEquals(R.drawable.ic_bookmark_unchecked, icon(0));

        row(1, R.id.add_favorite).performClick();
        row(2, R.id.add_favorite).performClick();
        openLoaded(); // a new visit marks the stored users' rows
        // Row 0 (2001, removed earlier) shows unchecked, and rows 1 and 2 (2003 and 2004) show
        // checked.
        assertEquals(List.of(R.drawable.ic_bookmark_unchecked, R.drawable.ic_bookmark_checked, R.drawable.ic_bookmark_checked),
                List.of(icon(0), icon(1), icon(2)));
        assertEquals(2, openPanel(R.id.favorite));
        assertEquals(0, openPanel(R.id.recent)); // the open panel switches to the empty recents
        assertEquals(2, openPanel(R.id.favorite));
        // Entry 0 is 2003, the first of the two bookmarked, so the panel keeps them in the order
        // they were added.
        Intent profile = tapPanelEntry(0, R.id.favorite_image_user);
        assertEquals("2003", profile.getStringExtra("userid"));
        assertEquals("quiet.meadow", profile.getStringExtra("username"));
        assertEquals("Paul Meadows", profile.getStringExtra("fullname"));
        assertEquals("https://media.example/grey.png", profile.getStringExtra("imageURL"));

        row(1, R.id.add_favorite).performClick();
        row(2, R.id.add_favorite).performClick();
        // Unchecking from the list also empties the store and the panel.
        assertTrue(store.getFavorites(controller.get()).isEmpty());
        assertEquals(0, openPanel(R.id.favorite));
    }

    @Test
    public void openedRowsBecomeRecentsNewestFirstTenAtMost() {
        openLoaded();
        assertEquals(0, openPanel(R.id.recent));
        // Eleven opens, rows 0 to 10, which are users 2001 and 2003 to 2012.
        for (int i = 0; i <= 10; i++) {
            row(i, R.id.item_user).performClick();
            openedProfile();
        }
        // Row 5 is 2007, which is already stored. After eleven opens the list runs 2012 down to
        // 2003, with 2001 dropped by the cap of ten. Reopening 2007 leaves the list unchanged:
        // there is no duplicate and no move to the front.
        row(5, R.id.item_user).performClick();
        openedProfile();
        assertEquals(List.of("2012", "2011", "2010", "2009", "2008", "2007", "2006", "2005", "2004", "2003"),
                ids(store.getRecents(controller.get())));

        assertEquals(10, openPanel(R.id.recent));
        // Entry 0 is the newest, 2012.
        Intent profile = tapPanelEntry(0, R.id.recent_profile_image);
        assertEquals("2012", profile.getStringExtra("userid"));
        assertEquals("greta.pike", profile.getStringExtra("username"));
    }

    @Test
    public void profileButtonOpensSignedInUsersOwnInfo() {
        openLoaded(); // UserInfoTask runs before the list task on the serial executor, so it has answered
        controller.get().findViewById(R.id.profile).performClick();
        Intent profile = openedProfile();
        // These are the signed-in user's own details, not those of a row.
        assertEquals("sample.viewer", profile.getStringExtra("username"));
        assertEquals("1001", profile.getStringExtra("userid"));
        assertEquals("Sam Viewer", profile.getStringExtra("fullname"));
        assertEquals("https://media.example/grey.png", profile.getStringExtra("imageURL"));
    }

    @Test
    public void refusedSessionLeavesListEmptyAndProfileClosed() {
        FollowerList activity = open("wrong-session");
        TestSupport.waitFor(() -> FollowerList.noMoreItems); // the task's answer to {"status":"fail"}
        TestSupport.idle();
        // A refused session leaves zero rows and no toast, and the profile button then starts
        // nothing.
        assertEquals(0, FollowerList.followerAdapter.getItemCount());
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.profile).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
