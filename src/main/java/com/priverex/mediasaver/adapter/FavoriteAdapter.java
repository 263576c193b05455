package com.priverex.mediasaver.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.a.a.c.b.p;
import com.a.a.c.d.a.t;
import com.a.a.c_2;
import com.a.a.g_2;
import com.priverex.mediasaver.Classes.CircleImageView;
import com.priverex.mediasaver.R;
import com.priverex.mediasaver.listener.FavoriteClickListener;
import com.priverex.mediasaver.model.UserItem;

import java.util.ArrayList;

/**
 * Shows favorite users as round images; item ids are positions, so they change when the list is
 * edited.
 */
public class FavoriteAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<UserItem> favorites;
    FavoriteClickListener listener;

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

    public FavoriteAdapter(Context context, ArrayList<UserItem> arrayList, FavoriteClickListener listener) {
        this.context = context;
        this.favorites = arrayList;
        this.listener = listener;
    }

    public FavoriteViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        return new FavoriteViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.favorite_list_row, viewGroup, false));
    }

    public void bindFavorite(final FavoriteViewHolder favoriteViewHolder, final int i) {
        // Loads the owner image cropped and rounded at high priority; both callbacks hide the
        // spinner on failure as well as success, and return false so the image is still set.
        c_2.b(this.context).a(this.favorites.get(i).getOwner()).a(new com.a.a.g.e().e().a(new t(100)).a(g_2.HIGH)).a(new com.a.a.g.d<Drawable>() {
            @Override
            public boolean a(p exception, Object obj, com.a.a.g.a.h<Drawable> target, boolean isFirstResource) {
                favoriteViewHolder.progressBar.setVisibility(8);
                return false;
            }

            @Override
            public boolean a(Drawable drawable, Object obj, com.a.a.g.a.h<Drawable> target, com.a.a.c.a_2 dataSource, boolean isFirstResource) {
                favoriteViewHolder.progressBar.setVisibility(8);
                return false;
            }
        }).a(favoriteViewHolder.image);
        favoriteViewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the item at click time using the bound position, which can point at
                // another item if the list changes without rebinding.
                FavoriteAdapter.this.listener.bindImage(FavoriteAdapter.this.favorites.get(i), favoriteViewHolder.image);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.favorites.size();
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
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
