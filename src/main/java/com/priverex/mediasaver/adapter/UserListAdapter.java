/*
 * Binds a list of StoryItem users to rows with a name, a second text line, a round profile image
 * and a bookmark button, plus a trailing null entry that renders as a loading row. The item's
 * fields are reused: getCaption fills the full name, getMediaType the username, getOwner the
 * image, and getImageUrl holds the favorite flag. Tapping the row logs an analytics event and
 * hands the user to the ImageSetter listener. Tapping the bookmark flips the flag, adds or removes
 * the user in SavedListStore favorites, updates the icon and shows a toast. The list passed in is
 * the one that is grown and shrunk.
 */
package com.priverex.mediasaver.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.priverex.mediasaver.Classes.SavedListStore;
import com.priverex.mediasaver.R;
import com.priverex.mediasaver.listener.ImageSetter;
import com.priverex.mediasaver.model.StoryItem;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter {
    /**
     * Set on each bind to that row's user, or null for a loading row; click handlers look up
     * users.get(i) instead, because this changes with every later bind.
     */
    StoryItem currentUser;
    String eventName;
    List<StoryItem> users;
    Context context;
    SavedListStore favoritesStore;
    FirebaseAnalytics mFirebaseAnalytics;
    ImageSetter listener;

    public UserListAdapter(Context context, List<StoryItem> list, ImageSetter listener) {
        this.users = list;
        this.context = context;
        this.favoritesStore = new SavedListStore();
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.listener = listener;
    }

    public void addUsers(List<StoryItem> list) {
        // All rows are refreshed rather than just the appended range.
        this.users.addAll(list);
        notifyDataSetChanged();
    }

    public void addUser(StoryItem user) {
        this.users.add(user);
        notifyDataSetChanged();
    }

    public void addLoadingItem() {
        // Posted to the calling thread's looper, so the null row is added after the current call
        // returns; removeLoadingItem must not run before then, or it removes a real user.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                UserListAdapter.this.users.add(null);
                UserListAdapter.this.notifyItemInserted(UserListAdapter.this.users.size() - 1);
            }
        });
    }

    public void removeLoadingItem() {
        // Drops the last entry; with 11 entries index 10 goes, and the new size, 10, is that
        // index.
        this.users.remove(this.users.size() - 1);
        notifyItemRemoved(this.users.size());
    }

    /** A null entry is the loading row at the end of the list. */
    @Override
    public int getItemViewType(int i) {
        if (this.users.get(i) != null) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.users == null ? 0 : this.users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Type 0 is a user row, type 1 a loading row with the shared ProgressViewHolder.
        if (i == 0) {
            return new UserViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.follow_list_row, viewGroup, false));
        }
        if (i == 1) {
            return new ProgressViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progressbar, viewGroup, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
        this.currentUser = this.users.get(i);
        // Loading rows end here with nothing bound.
        if (getItemViewType(i) == 0) {
            final UserViewHolder userViewHolder = (UserViewHolder) holder;
            userViewHolder.fullName.setText(this.currentUser.getCaption());
            userViewHolder.username.setText(this.currentUser.getMediaType());
            // The image is cropped first, then rounded with radius 100; the progress bar is hidden
            // whether the load succeeds or fails, and returning false lets Glide update the image
            // view.
            Glide.with(this.context).load(this.currentUser.getOwner()).apply(new com.bumptech.glide.request.RequestOptions().centerCrop().transform(new RoundedCorners(100)).priority(Priority.HIGH)).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException exception, Object obj, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    ((UserViewHolder) holder).progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object obj, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    ((UserViewHolder) holder).progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(userViewHolder.profileImage);
            userViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The event holds only the clicked layout's resource ID.
                    bundle.putInt("RelativeID", view.getId());
                    UserListAdapter.this.eventName = "SingleUserClick";
                    UserListAdapter.this.mFirebaseAnalytics.logEvent(UserListAdapter.this.eventName, bundle);
                    UserListAdapter.this.listener.onUserClick(UserListAdapter.this.users.get(i), userViewHolder.profileImage);
                }
            });
            // The favorite flag is "true", "false" or "" when it cannot be toggled
            if (this.currentUser.getImageUrl().equals("true")) {
                userViewHolder.favoriteButton.setImageResource(R.drawable.ic_bookmark_checked);
            } else {
                userViewHolder.favoriteButton.setImageResource(R.drawable.ic_bookmark_unchecked);
            }
            userViewHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is read when the button is clicked, not when the row is bound, so
                    // it reflects earlier toggles on this row; an empty flag ignores the tap.
                    String imageUrl = UserListAdapter.this.users.get(i).getImageUrl();
                    if (!imageUrl.equals("")) {
                        if (imageUrl.equals("false")) {
                            // The flag is set to "true" before the item is stored, so the saved
                            // copy carries "true" too.
                            UserListAdapter.this.users.get(i).setImageUrl("true");
                            UserListAdapter.this.favoritesStore.addFavorite(UserListAdapter.this.context, UserListAdapter.this.users.get(i));
                            Toast.makeText(UserListAdapter.this.context, UserListAdapter.this.context.getResources().getString(R.string.add_favr), Toast.LENGTH_SHORT).show();
                            userViewHolder.favoriteButton.setImageResource(R.drawable.ic_bookmark_checked);
                            return;
                        }
                        // Any flag other than "false", including "true", removes the user from the
                        // store, where entries match by video URL.
                        if (UserListAdapter.this.users.get(i) != null) {
                            UserListAdapter.this.favoritesStore.removeFavorite(UserListAdapter.this.context, UserListAdapter.this.users.get(i));
                        }
                        UserListAdapter.this.users.get(i).setImageUrl("false");
                        userViewHolder.favoriteButton.setImageResource(R.drawable.ic_bookmark_unchecked);
                        Toast.makeText(UserListAdapter.this.context, UserListAdapter.this.context.getResources().getString(R.string.remove_favr), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
