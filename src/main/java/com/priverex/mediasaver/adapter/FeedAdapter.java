/*
 * Binds a list of MediaItem entries to image rows, with a null entry standing for a loading row at
 * the end while more items are fetched. getItemViewType maps real items to type 0 and null to type
 * 1, and onCreateViewHolder and onBindViewHolder follow that split. Real rows load a cropped,
 * rounded thumbnail with Glide and, on click, log an analytics event before passing the item, its
 * image view and the username to the PageLoader listener. Callers add the loading row with
 * addLoadingItem, take it off with removeLoadingItem, then append results with addItem.
 */
package com.priverex.mediasaver.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.priverex.mediasaver.R;
import com.priverex.mediasaver.listener.PageLoader;
import com.priverex.mediasaver.model.MediaItem;

import java.util.ArrayList;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds whichever item was bound last; it is overwritten on every bind, so the click handler
     * reads the list instead.
     */
    MediaItem currentItem;
    String eventName;
    Context context;
    ArrayList<MediaItem> items;
    PageLoader listener;
    FirebaseAnalytics mFirebaseAnalytics;
    String username;

    public class FeedProgressViewHolder
            extends RecyclerView.ViewHolder {
        public FeedProgressViewHolder(View view) {
            super(view);
        }
    }

    public class FeedViewHolder
            extends RecyclerView.ViewHolder {
        ImageView image;
        ProgressBar progressBar;
        ImageView videoIcon;

        public FeedViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.feed_imageview);
            this.progressBar = (ProgressBar) view.findViewById(R.id.feed_progress_bar);
            this.videoIcon = (ImageView) view.findViewById(R.id.feed_video_icon);
        }
    }

    public FeedAdapter(Context context, ArrayList<MediaItem> items, String username, PageLoader listener) {
        this.context = context;
        this.items = items;
        this.username = username;
        this.listener = listener;
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Stable IDs are on, with each ID being the item's position.
        setHasStableIds(true);
    }

    /** A null entry is the loading row at the end of the list. */
    @Override
    public int getItemViewType(int i) {
        if (this.items.get(i) != null) {
            return 0;
        }
        return 1;
    }

    public void addItem(MediaItem feedItem) {
        this.items.add(feedItem);
        // Refreshes every row, not just the new one.
        notifyDataSetChanged();
    }

    public void addLoadingItem() {
        // The insert is posted to the calling thread's looper, so it runs after the current call
        // returns rather than inside it; the notify index is the new last position, e.g. 20 items
        // become 21 and position 20 is announced.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                FeedAdapter.this.items.add(null);
                FeedAdapter.this.notifyItemInserted(FeedAdapter.this.items.size() - 1);
            }
        });
    }

    /**
     * Removes whatever is last, so it must run after the posted add has executed; with 21 entries
     * index 20 goes, and notifyItemRemoved gets the new size, 20, which was that index. An empty
     * list is left alone.
     */
    public void removeLoadingItem() {
        if (this.items.size() != 0) {
            this.items.remove(this.items.size() - 1);
            notifyItemRemoved(this.items.size());
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        // Loading rows have nothing to bind.
        if (getItemViewType(i) != 0) {
            return;
        }
        final FeedViewHolder feedViewHolder = (FeedViewHolder) holder;
        this.currentItem = this.items.get(i);
        // Media type "2" marks a video
        if (this.currentItem.getMediaType().equals("2")) {
            feedViewHolder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            feedViewHolder.videoIcon.setVisibility(View.GONE);
        }
        // CenterCrop precedes RoundedCorners(15), so the rounding applies to the cropped image;
        // the placeholder shows until the load ends.
        Glide.with(this.context).load(this.currentItem.getImageUrl()).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.placeholder).transforms(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(15)})).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException exception, Object obj, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                // Either outcome hides the spinner; returning false leaves Glide to update the
                // image view itself.
                feedViewHolder.progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object obj, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                feedViewHolder.progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(feedViewHolder.image);
        feedViewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The event carries only the clicked view's resource ID, not the item.
                bundle.putInt("ImageID", view.getId());
                FeedAdapter.this.eventName = "SingleFeedClick";
                FeedAdapter.this.mFirebaseAnalytics.logEvent(FeedAdapter.this.eventName, bundle);
                FeedAdapter.this.listener.onFeedClick(FeedAdapter.this.items.get(i), feedViewHolder.image, FeedAdapter.this.username);
            }
        });
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Type 0 gets a feed row, type 1 the loading row layout.
        if (i == 0) {
            return new FeedViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.feed_row, viewGroup, false));
        }
        if (i == 1) {
            return new FeedProgressViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_progrssbar, viewGroup, false));
        }
        return null;
    }
}
