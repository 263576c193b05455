/*
 * Binds a list of favorite StoryItem entries to rows that each show one round image.
 * onCreateViewHolder and onBindViewHolder hand off to inflateViewHolder and bindFavorite. Binding
 * starts a Glide load of the item's owner image and hides the row's progress bar once that load
 * ends either way. Clicks on the image go to the ImageBinder listener with the item and the image
 * view. The adapter works on the caller's list object, and item IDs are positions.
 */
package com.priverex.mediasaver.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import de.hdodenhof.circleimageview.CircleImageView;
import com.priverex.mediasaver.R;
import com.priverex.mediasaver.listener.ImageBinder;
import com.priverex.mediasaver.model.StoryItem;

import java.util.ArrayList;

public class FavoriteAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<StoryItem> favorites;
    ImageBinder listener;

    public class FavoriteViewHolder
            extends RecyclerView.ViewHolder {
        CircleImageView image;
        ProgressBar progressBar;

        public FavoriteViewHolder(View view) {
            super(view);
            this.image = (CircleImageView) view.findViewById(R.id.favorite_image_user);
            this.progressBar = (ProgressBar) view.findViewById(R.id.favorite_progress_bar);
        }
    }

    public FavoriteAdapter(Context context, ArrayList<StoryItem> favorites, ImageBinder listener) {
        this.context = context;
        this.favorites = favorites;
        this.listener = listener;
    }

    public FavoriteViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only to build the layout params.
        return new FavoriteViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.favorite_list_row, viewGroup, false));
    }

    public void bindFavorite(final FavoriteViewHolder favoriteViewHolder, final int i) {
        // centerCrop runs before RoundedCorners(100), so the corners are cut from the cropped
        // bitmap; HIGH priority puts this request ahead of normal ones in Glide's queue.
        Glide.with(this.context).load(this.favorites.get(i).getOwner()).apply(new com.bumptech.glide.request.RequestOptions().centerCrop().transform(new RoundedCorners(100)).priority(Priority.HIGH)).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException exception, Object obj, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                favoriteViewHolder.progressBar.setVisibility(View.GONE);
                // Returning false lets Glide go on to update the image view as usual, on failure
                // as on success.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object obj, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                favoriteViewHolder.progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(favoriteViewHolder.image);
        favoriteViewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured at bind time, so this reads whatever item sits
                // at that index when the click happens.
                FavoriteAdapter.this.listener.onFavoriteClick(FavoriteAdapter.this.favorites.get(i), favoriteViewHolder.image);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.favorites.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindFavorite((FavoriteViewHolder) holder, i);
    }
}
