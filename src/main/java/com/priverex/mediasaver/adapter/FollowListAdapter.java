/*
 * Binds a list of StoryItem rows into a RecyclerView, each showing two text fields, a rounded
 * avatar loaded with Glide, and a bookmark toggle. Binding reads the item at the given position. A
 * row click logs an analytics event and hands the item and its avatar view to the ImageSetter. A
 * bookmark click flips a "true"/"false" flag kept in the item's image URL field and adds or
 * removes the item in a SavedListStore. The items list is shared with the caller, so any outside
 * change must be followed by a notify call before rows are drawn again.
 */
package com.priverex.mediasaver.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.firebase.analytics.FirebaseAnalytics;
import de.hdodenhof.circleimageview.CircleImageView;
import com.priverex.mediasaver.Classes.SavedListStore;
import com.priverex.mediasaver.R;
import com.priverex.mediasaver.listener.ImageSetter;
import com.priverex.mediasaver.model.StoryItem;

import java.util.List;

public class FollowListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for Glide requests, Toasts, resource strings and the favorites store, and as the source
     * of the analytics instance.
     */
    Context context;

    List<StoryItem> items;

    /**
     * Overwritten on every bind and read only within that same bind; the click handlers look up
     * items.get(i) instead, since by click time this field may hold another row's item.
     */
    StoryItem currentItem;

    /**
     * Created fresh for each adapter; every add or remove call passes the context along with the
     * item.
     */
    SavedListStore favoritesStore;

    ImageSetter listener;

    FirebaseAnalytics analytics;

    /**
     * Set just before each log call to the name of the event being sent.
     */
    String eventName;

    public FollowListAdapter(Context context, List<StoryItem> items, ImageSetter listener) {
        this.items = items;
        this.context = context;
        this.favoritesStore = new SavedListStore();
        this.analytics = FirebaseAnalytics.getInstance(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createUserViewHolder(viewGroup, i);
    }

    /**
     * Appends to the shared list and redraws every row, since notifyDataSetChanged does not say
     * which position changed.
     */
    public void addItem(StoryItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Returning the position gives each position its own view type, so RecyclerView never reuses a
     * holder from one position for another; onCreateViewHolder ignores the type and always
     * inflates the same row layout.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }

    public UserViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_list_row, parent, false);
        UserViewHolder userViewHolder = new UserViewHolder(view);

        return userViewHolder;
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        TextView usernameView;
        TextView fullNameView;
        CircleImageView avatarView;
        RelativeLayout itemLayout;
        ProgressBar progressBar;
        ImageView favoriteButton;

        public UserViewHolder(View itemView) {
            super(itemView);

            usernameView = (TextView) itemView.findViewById(R.id.text_username);
            fullNameView = (TextView) itemView.findViewById(R.id.text_fullname);
            avatarView = (CircleImageView) itemView.findViewById(R.id.image_user);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_user);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            favoriteButton = (ImageView) itemView.findViewById(R.id.add_favorite);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {

        currentItem = items.get(i);
        final UserViewHolder holder = (UserViewHolder) viewHolder;
        // The caption goes into the full-name view and the media type into the username view.
        holder.fullNameView.setText(currentItem.getCaption());
        holder.usernameView.setText(currentItem.getMediaType());

        // Center-crops, then rounds the corners with a 100-pixel radius, and asks Glide to run
        // this load at high priority among pending requests.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().centerCrop().transform(new RoundedCorners(
                100)).priority(Priority.HIGH);

        // The avatar is loaded from the item's owner value. Both callbacks hide the row's spinner
        // and return false, so Glide still delivers the image or its error drawable to the view.
        Glide.with(context).load(currentItem.getOwner()).apply(options).listener(
                new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.avatarView);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                // The parameter is the clicked layout's view id, so every row logs the same value.
                bundle.putInt("RelativeID", view.getId());
                eventName = "SingleUserClick";
                analytics.logEvent(eventName, bundle);

                // Uses the position captured at bind time, so after inserts or removals without a
                // rebind this can point at a different item.
                listener.onUserClick(items.get(i), holder.avatarView);
            }
        });

        // Any value other than exactly "true" shows the unchecked icon, including "false" and "".
        if (currentItem.getImageUrl().equals("true"))
            holder.favoriteButton.setImageResource(R.drawable.ic_bookmark_checked);
        else
            holder.favoriteButton.setImageResource(R.drawable.ic_bookmark_unchecked);

        // Toggles the "true"/"false" favorite flag and persists the change
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three cases: "" does nothing at all, "false" marks the item and stores it, and
                // every other value (normally "true") removes it and marks it "false".
                String current = items.get(i).getImageUrl();
                if (!current.equals("")) {
                    if (current.equals("false")) {
                        items.get(i).setImageUrl("true");
                        // The flag is set before storing, so the stored item already carries
                        // "true".
                        favoritesStore.addFavorite(context, items.get(i));
                        Toast.makeText(context, context.getResources().getString(R.string.add_favr), Toast.LENGTH_SHORT).show();
                        holder.favoriteButton.setImageResource(R.drawable.ic_bookmark_checked);
                    } else {
                        if (items.get(i)!=null)
                            favoritesStore.removeFavorite(context, items.get(i));
                        // The flag is cleared only after the store call, so removeFavorite still
                        // receives the item with its old value.
                        items.get(i).setImageUrl("false");
                        holder.favoriteButton.setImageResource(R.drawable.ic_bookmark_unchecked);
                        Toast.makeText(context, context.getResources().getString(R.string.remove_favr), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
