/*
 * Shows saved media files as rounded thumbnails in a RecyclerView and opens a detail screen when
 * one is tapped. Two parallel lists drive it: files supplies the thumbnail and path, and
 * directories supplies the value at the same index, so directories needs at least as many entries
 * as files. Binding chooses video or image handling from the file name, loads the thumbnail
 * through Glide, and sets a click that starts SavedDialog with a shared-element transition. Item
 * ids are positions, so they stay stable only while the list order does not change.
 */
package com.priverex.mediasaver.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.Glide;
import com.priverex.mediasaver.Activity.SavedDialog;
import com.priverex.mediasaver.R;

import java.io.File;
import java.util.ArrayList;

public class SavedMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * The row count comes from this list alone.
     */
    ArrayList<File> files;
    /**
     * Indexed by the same position as files and read only when a row is clicked.
     */
    ArrayList<String> directories;

    public SavedMediaAdapter(ArrayList<File> files, ArrayList<String> directories, Context context) {
        this.files = files;
        this.context = context;
        this.directories = directories;
        // With stable ids, RecyclerView may keep a holder tied to its id across a full data
        // refresh; here the id is simply the position.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createSavedViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because every holder this adapter creates is a SavedViewHolder.
        bindSavedItem((SavedViewHolder) viewHolder, i);

    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public SavedViewHolder createSavedViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_row, parent, false);
        SavedViewHolder savedViewHolder = new SavedViewHolder(view);

        return savedViewHolder;
    }

    public class SavedViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, videoIcon;
        ProgressBar progressBar;

        public SavedViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.saved_imageview);
            progressBar = (ProgressBar) itemView.findViewById(R.id.saved_progress_bar);
            videoIcon = (ImageView) itemView.findViewById(R.id.saved_video_icon);
        }
    }

    public void bindSavedItem(final SavedViewHolder holder, final int i) {

        final File file = files.get(i);

        // Only a lowercase ".mp4" ending counts as video, so "clip.MP4" falls to the image branch
        // and gets no video badge.
        if (file.getAbsolutePath().endsWith(".mp4")) {
            holder.videoIcon.setVisibility(View.VISIBLE);
            // Center-crops first, then rounds the corners with a 10-pixel radius; the image branch
            // builds the same options.
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().transforms(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                    new RoundedCorners(
                            10));

            // The video frame is extracted at micro size on the binding thread before Glide sees
            // it, so Glide gets a Bitmap rather than the file. Both callbacks hide the spinner and
            // return false so Glide still sets the result on the view.
            Glide.with(context).load(ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),
                    MediaStore.Video.Thumbnails.MICRO_KIND)).apply(options).listener(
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
                    }).into(holder.thumbnail);

        } else {

            // The badge is hidden explicitly because a recycled holder may still show it from an
            // earlier video row.
            holder.videoIcon.setVisibility(View.GONE);

            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().transforms(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                    new RoundedCorners(
                            10));

            // Images load straight from the file, so Glide does the decoding and caching.
            Glide.with(context).load(file.getAbsoluteFile()).apply(options).listener(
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
                    }).into(holder.thumbnail);
        }

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "url" extra is the file's absolute path, and "dir" is the directories entry
                // at the same position.
                Intent intent = new Intent(context, SavedDialog.class);
                intent.putExtra("url", files.get(i).getAbsolutePath());
                intent.putExtra("dir", directories.get(i));
                // The context is cast to Activity, so the adapter must be built with an Activity
                // context; "transition_string" must match the transition name on the view in the
                // opened screen.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        (Activity) context, holder.thumbnail, "transition_string");
                context.startActivity(intent, options.toBundle());
            }
        });
    }

    /**
     * The position serves as the id, so a row keeps its id only while no item is inserted or
     * removed before it.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

}
