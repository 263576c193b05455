/*
 * Searches for users by name and lists the matches. A submitted query clears the list, shows the
 * spinner and runs UserSearchTask with the stored session and user ids plus the query, handing it
 * the adapter and progress bar. Both the SearchView's own submit and the text field's search key
 * lead to the same listener. Tapping a row's image opens Profile with details from that row's
 * StoryItem and a shared-element transition on the image.
 */
package com.priverex.mediasaver.Activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priverex.mediasaver.Classes.AppConstants;
import com.priverex.mediasaver.Classes.DividerItemDecoration;
import com.priverex.mediasaver.R;
import com.priverex.mediasaver.adapter.FollowListAdapter;
import com.priverex.mediasaver.listener.ImageSetter;
import com.priverex.mediasaver.model.StoryItem;
import com.priverex.mediasaver.task.UserSearchTask;

import java.util.ArrayList;

public class Search extends AppCompatActivity implements ImageSetter {

    FollowListAdapter resultsAdapter;
    RecyclerView searchList;
    ProgressBar progressBar;
    ArrayList<StoryItem> results;
    String sessionId, userId;
    SharedPreferences prefs;
    SearchView searchView;
    Activity activity;
    /**
     * Static, so it holds the placeholder of the most recently created screen; onCreate binds it
     * again each time.
     */
    public static LinearLayout noItemsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        activity = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        results = new ArrayList<>();
        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
        // Both ids are passed as the first two task arguments, and both are empty when nothing is
        // stored.
        sessionId = prefs.getString(AppConstants.SESSION_ID_KEY, "");
        userId = prefs.getString(AppConstants.USER_ID_KEY, "");
        searchList = (RecyclerView) findViewById(R.id.search_list);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        noItemsLayout = (LinearLayout) findViewById(R.id.no_items_layout);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        searchList.setLayoutManager(manager);
        searchList.addItemDecoration(new DividerItemDecoration(getApplicationContext()));
        resultsAdapter = new FollowListAdapter(this, results, this);
        searchList.setAdapter(resultsAdapter);
        searchList.setNestedScrollingEnabled(false);
        // The list was created empty just above, so the placeholder is shown on every start.
        if (results.size() == 0) {
            noItemsLayout.setVisibility(View.VISIBLE);
        }
        searchView = (SearchView) findViewById(R.id.search);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Not iconified: the search field starts expanded rather than as a lone icon.
        searchView.setIconified(false);
        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText) Search.this.findViewById(R.id.search_src_text)).setText("");
                // Replaces the close button's default handling: it always clears the text and
                // keeps the field expanded, even when the text is already empty.
                searchView.setIconified(false);
            }
        });
        final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Old results are cleared and the spinner shown before the empty check. On an
                // empty query no task runs, so the spinner is hidden again.
                results.clear();
                resultsAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.VISIBLE);
                noItemsLayout.setVisibility(View.GONE);
                if (!query.isEmpty()) {
                    // The task receives its arguments in this order: session id, user id, then the
                    // query.
                    new UserSearchTask(getApplicationContext(), resultsAdapter, progressBar).execute(new String[]{sessionId, userId, query});
                } else {
                    progressBar.setVisibility(View.GONE);
                    noItemsLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(Search.this, "Please enter text for search!", Toast.LENGTH_SHORT).show();
                }
                // Focus leaves the field after each submit, blank or not.
                searchView.clearFocus();

                System.out.println("<><" + query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String str) {
                // Returning false leaves typing to default handling; nothing is searched until
                // submit.
                return false;
            }
        };
        searchView.setOnQueryTextListener(queryListener);
        // The library's SearchView drops a blank submit, so the keyboard's search key goes
        // straight to the listener, which answers a blank query with its toast.
        ((EditText) findViewById(R.id.search_src_text)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Passes on the submit result, true, so the editor action counts as handled.
                return queryListener.onQueryTextSubmit(v.getText().toString());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUserClick(StoryItem item, ImageView imageView) {
        // The four extras are filled from the item's getters as they stand: owner as imageURL,
        // media type as username, caption as fullname and video URL as userid.
        Intent intent = new Intent(this, Profile.class);
        intent.putExtra("imageURL", item.getOwner());
        intent.putExtra("username", item.getMediaType());
        intent.putExtra("fullname", item.getCaption());
        intent.putExtra("userid", item.getVideoUrl());
        // The tapped image is the shared element under the transition name "image"; activity is
        // this same screen.
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView, "image").toBundle());
    }
}
