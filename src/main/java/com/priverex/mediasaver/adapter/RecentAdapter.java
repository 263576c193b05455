/*
 * Binds the recently viewed StoryItem list to rows that each show one round owner image.
 * onCreateViewHolder and onBindViewHolder delegate to inflateViewHolder and bindRecent. Binding
 * starts a Glide load into the image and hides the row's progress bar when the load finishes or
 * fails. A click on the row's layout goes to the ImageLoader listener with the item and the image
 * view. The list is the caller's own object, and item IDs are positions.
 */
package com.priverex.mediasaver.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import de.hdodenhof.circleimageview.CircleImageView;
import com.priverex.mediasaver.R;
import com.priverex.mediasaver.listener.ImageLoader;
import com.priverex.mediasaver.model.StoryItem;

import java.util.ArrayList;

public class RecentAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<StoryItem> items;
    ImageLoader listener;

    public class RecentViewHolder
            extends RecyclerView.ViewHolder {
        CircleImageView image;
        RelativeLayout itemLayout;
        ProgressBar progressBar;

        public RecentViewHolder(View view) {
            super(view);
            this.image = (CircleImageView) view.findViewById(R.id.recent_image_user);
            this.progressBar = (ProgressBar) view.findViewById(R.id.recent_progress_bar);
            // This layout, not the image, gets the click listener in bindRecent.
            this.itemLayout = (RelativeLayout) view.findViewById(R.id.recent_profile_image);
        }
    }

    public RecentAdapter(Context context, ArrayList<StoryItem> items, ImageLoader listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public RecentViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        return new RecentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recent_list_row, viewGroup, false));
    }

    public void bindRecent(final RecentViewHolder recentViewHolder, final int i) {
        // centerCrop comes before RoundedCorners(100), so the rounding is applied to the cropped
        // bitmap; HIGH priority lets these requests go ahead of normal ones.
        Glide.with(this.context).load(this.items.get(i).getOwner()).apply(new com.bumptech.glide.request.RequestOptions().centerCrop().transform(new RoundedCorners(100)).priority(Priority.HIGH)).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException exception, Object obj, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                recentViewHolder.progressBar.setVisibility(View.GONE);
                // Returning false lets Glide carry on and update the image view itself, on failure
                // as on success.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object obj, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                recentViewHolder.progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(recentViewHolder.image);
        recentViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the item at the position captured when this row was bound.
                RecentAdapter.this.listener.onRecentClick(RecentAdapter.this.items.get(i), recentViewHolder.image);
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows; the list itself must not be null.
        return this.items.size();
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
        bindRecent((RecentViewHolder) holder, i);
    }
}
