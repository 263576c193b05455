/*
 * Binds a list of UserInfo stories into a RecyclerView. Each bind reads the story at the position
 * and shows or hides the video badge from its media type. It then loads the story's image URL
 * through Glide with a placeholder and a rounded center-crop, and attaches a click handler. The
 * click logs an analytics event and passes the story, its image view and the constructor's
 * username to the ThumbnailLoader. The story list is shared with the caller, and item ids equal
 * positions.
 */
package com.priverex.mediasaver.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.priverex.mediasaver.R;
import com.priverex.mediasaver.listener.ThumbnailLoader;
import com.priverex.mediasaver.model.UserInfo;

import java.util.ArrayList;

/**
 * Shows UserInfo stories as thumbnails with a video badge and forwards taps to the ThumbnailLoader
 * together with the username.
 */
public class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Fixed at construction and passed unchanged with every click.
     */
    String username;

    ArrayList<UserInfo> stories;
    /**
     * Overwritten by every bind and used only inside it; the click handler looks the story up
     * again by position.
     */
    UserInfo currentStory;

    ThumbnailLoader listener;

    FirebaseAnalytics analytics;
    String eventName;

    public StoryAdapter(Context context, ArrayList<UserInfo> stories, String username, ThumbnailLoader listener) {
        this.context = context;
        this.stories = stories;
        this.username = username;
        // Ids are positions, so an id stays tied to an item only while the list order is
        // unchanged.
        setHasStableIds(true);

        this.listener = listener;
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createStoryViewHolder(viewGroup, i);
    }

    /**
     * The CheckResult suppression silences Android lint's warning about ignored return values,
     * such as the discarded placeholder call in bindStoryItem.
     */
    @Override
    @SuppressLint("CheckResult")
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindStoryItem((StoryViewHolder) viewHolder, i);

    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    /**
     * Appends and redraws all rows, since the notify call gives no position.
     */
    public void addStory(UserInfo info) {
        stories.add(info);
        notifyDataSetChanged();
    }

    public StoryViewHolder createStoryViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.story_row, parent, false);
        StoryViewHolder storyViewHolder = new StoryViewHolder(view);

        return storyViewHolder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class StoryViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, videoIcon;
        ProgressBar progressBar;

        public StoryViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.story_imageview);
            progressBar = (ProgressBar) itemView.findViewById(R.id.story_progress_bar);
            videoIcon = (ImageView) itemView.findViewById(R.id.story_video_icon);
        }
    }

    @SuppressLint("CheckResult")
    public void bindStoryItem(final StoryViewHolder holder, final int i) {
        currentStory = stories.get(i);

        // Media type "2" marks a video; any other value hides the badge, which also clears it on a
        // recycled holder.
        if (currentStory.getMediaType().equals("2")) {
            holder.videoIcon.setVisibility(View.VISIBLE);
        } else
            holder.videoIcon.setVisibility(View.GONE);

        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        // The return value is ignored, so the placeholder applies only if placeholder(int) changes this
        // instance; options_ below is built from the same object.
        options.placeholder(R.drawable.placeholder);

        // Center-crops first, then rounds the corners with a 10-pixel radius.
        com.bumptech.glide.request.RequestOptions options_ = options.transforms(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                new RoundedCorners(
                        10));

        // Both callbacks hide the spinner and return false, so Glide still shows the loaded image
        // or its error drawable.
        Glide.with(context).load(currentStory.getImageUrl()).apply(options_).listener(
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
                }).into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                eventName = "SingleStoryClick";

                Bundle bundle = new Bundle();
                // The parameter is the image view's id, which is the same for every row.
                bundle.putInt("ImageID", view.getId());

                analytics.logEvent(eventName, bundle);

                // Uses the bind-time position i, so the story passed is correct only if the list
                // has not shifted since this row was bound.
                listener.onStoryClick(stories.get(i), holder.imageView, username);
            }
        });

    }
}
