/*
 * Checks FollowerList's paging against the replacement API. User 1001 is paged by the server's
 * cursor from 40 to 50 rows and then reports the end. User 1002 gets 30 rows, then 5 more added
 * without a cursor. A 503 outage with no body produces toasts and no crash.
 */
package com.priverex.mediasaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.priverex.mediasaver.Activity.FollowerList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import remoteapi.RemoteApiReplacement;

@RunWith(RobolectricTestRunner.class)
public class FollowerListTest {
    RemoteApiReplacement api;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        // Reset because an earlier test can leave the static end flag set, which would stop paging
        // here.
        FollowerList.noMoreItems = false;
    }

    @After
    public void tearDown() {
        api.close();
    }

    static FollowerList open(String userId, String session) {
        TestSupport.storeSession(userId, session);
        Intent intent = new Intent().putExtra("ds_user_id", userId).putExtra("session_id", session);
        return Robolectric.buildActivity(FollowerList.class, intent).setup().get();
    }

    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestSupport.idle();
        // Calls the listener directly with a downward delta of 10 to run its load-more check at
        // the last row.
        FollowerList.scrollListener.onScrolled(list, 0, 10);
    }

    @Test
    public void bigListFillsAndPagesByCursor() {
        open("1001", "sample-session-1001");
        TestSupport.waitFor(() -> FollowerList.followerAdapter.getItemCount() == 40);
        // usingCursor shows that this list is paged by the server's cursor.
        assertTrue(FollowerList.usingCursor);
        RecyclerView list = FollowerList.listItems;
        TextView firstName = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_username);
        assertTrue(firstName.getText().length() > 0);

        scrollToEnd(list);
        // After the second page the cursor is null, so there is no further page.
        TestSupport.waitFor(() -> FollowerList.followerAdapter.getItemCount() == 50 && FollowerList.nextCursor == null);
        scrollToEnd(list);
        // A third scroll with no cursor only shows a toast.
        assertEquals("No more", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smallListPagesLocally() {
        open("1002", "sample-session-1002");
        TestSupport.waitFor(() -> FollowerList.followerAdapter.getItemCount() == 30);
        scrollToEnd(FollowerList.listItems);
        TestSupport.waitFor(() -> FollowerList.followerAdapter.getItemCount() == 35 && FollowerList.noMoreItems);

        open("1002", "sample-session-1002"); // the screen opened again, the last visit left without Back
        TestSupport.waitFor(() -> FollowerList.followerAdapter.getItemCount() == 30);
        scrollToEnd(FollowerList.listItems);
        // The second visit pages again from 30 to 35, so the local paging state does not carry
        // over.
        TestSupport.waitFor(() -> FollowerList.followerAdapter.getItemCount() == 35);
    }

    @Test
    public void serverDownWithoutBodyToastsInsteadOfCrashing() {
        open("1001", "sample-session-1001");
        TestSupport.waitFor(() -> FollowerList.followerAdapter.getItemCount() == 40);
        api.setOutage(503);
        scrollToEnd(FollowerList.listItems); // the next page
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("something went wrong !!", ShadowToast.getTextOfLatestToast());

        open("1001", "sample-session-1001"); // user info and the first page
        // The count goes from 1 to 3, and the list stays at zero rows.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(0, FollowerList.followerAdapter.getItemCount());
    }
}
