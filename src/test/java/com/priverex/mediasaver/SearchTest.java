/*
 * Robolectric tests of the Search activity, run against the local replacement API. Before each
 * test, setUp starts the API and stores a session for user 1001. After each test, tearDown closes
 * the API, which undoes the proxy and TLS settings it made. open() must run before submit or
 * resultView, because it creates the activity and keeps its result list. submit sends a query,
 * waits for the progress view to go, and checks the item count.
 */
package com.priverex.mediasaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priverex.mediasaver.Activity.Profile;
import com.priverex.mediasaver.Activity.Search;
import com.priverex.mediasaver.Classes.SavedListStore;
import com.priverex.mediasaver.model.StoryItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import remoteapi.RemoteApiReplacement;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    RemoteApiReplacement api;
    Search search;
    RecyclerView results;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh replacement, so an outage set in one test cannot reach the next.
        api = TestSupport.startApi();
        TestSupport.storeSession("1001", "sample-session-1001");
    }

    @After
    public void tearDown() {
        api.close();
    }

    /**
     * Called after any state the activity should find at start, such as the favorite stored in the
     * first test.
     */
    void open() {
        search = Robolectric.setupActivity(Search.class);
        results = search.findViewById(R.id.search_list);
    }

    void submit(String query, int expectedCount) {
        ((SearchView) search.findViewById(R.id.search)).setQuery(query, true);
        // The search finishes asynchronously: waitFor runs the looper in up to 600 rounds until
        // the progress view is gone, then idle lets the list lay out its rows.
        TestSupport.waitFor(() -> search.findViewById(R.id.progress).getVisibility() == View.GONE);
        TestSupport.idle();
        assertEquals(expectedCount, results.getAdapter().getItemCount());
    }

    View resultView(int position, int id) {
        // Needs the row to be laid out, which submit's idle provides; a row that is not laid out
        // has no view holder.
        return results.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void matchesAreListedWithStoredFavoriteCheckedAndOpenProfile() {
        // Stored before open() so the result list can mark it; row 1, hidden.grove, must show the
        // checked bookmark.
        StoryItem stored = new StoryItem();
        stored.setVideoUrl("2002");
        stored.setMediaType("hidden.grove");
        stored.setCaption("Nora Riverlake");
        stored.setOwner("https://media.example/green.png");
        stored.setImageUrl("true");
        SavedListStore store = new SavedListStore();
        store.addFavorite(RuntimeEnvironment.getApplication(), stored);
        open();

        submit("river", 4);
        List<String> names = new ArrayList<>();
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            names.add(((TextView) resultView(i, R.id.text_username)).getText().toString());
            // getCreatedFromResId gives the drawable resource the icon was set from, so icons are
            // compared by resource id.
            icons.add(shadowOf(((ImageView) resultView(i, R.id.add_favorite)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(List.of("june.riverbank", "hidden.grove", "otto.riverstone", "cal.weston"), names);
        int unchecked = R.drawable.ic_bookmark_unchecked;
        assertEquals(List.of(unchecked, R.drawable.ic_bookmark_checked, unchecked, unchecked), icons);

        // Clicking a checked bookmark empties the store and turns that row's icon back to
        // unchecked without a new search.
        resultView(1, R.id.add_favorite).performClick();
        assertTrue(store.getFavorites(search).isEmpty());
        assertEquals(unchecked, shadowOf(((ImageView) resultView(1, R.id.add_favorite)).getDrawable()).getCreatedFromResId());

        resultView(0, R.id.item_user).performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
        // The id 2001 and blue.png come from the search result for june.riverbank.
        assertEquals("2001", profile.getStringExtra("userid"));
        assertEquals("june.riverbank", profile.getStringExtra("username"));
        assertEquals("June Riverbank", profile.getStringExtra("fullname"));
        assertEquals("https://media.example/blue.png", profile.getStringExtra("imageURL"));
    }

    @Test
    public void emptyQueryToastsAndUnmatchedQueryShowsNoItems() {
        open();
        // A matching search comes first, so the zero count after it shows that the old rows are
        // cleared.
        submit("river", 4);
        submit("no-such-user", 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_items_layout).getVisibility());

        EditText field = search.findViewById(R.id.search_src_text); // the keyboard's search key on an empty field
        field.setText("");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please enter text for search!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownWithoutBodyToastsInsteadOfCrashing() {
        open();
        // From here every API request gets 503 with no body, yet the search must still end with an
        // empty list and a toast.
        api.setOutage(503);
        submit("river", 0);
        assertEquals("something went wrong !!", ShadowToast.getTextOfLatestToast());
    }
}
