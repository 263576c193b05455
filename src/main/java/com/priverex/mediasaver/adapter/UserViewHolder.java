/*
 * Caches the six child views of one user row so UserListAdapter can bind them without repeated
 * lookups. The fields are package-private for that adapter, which fills the texts and image, hides
 * the progress bar after the image load, and sets click listeners on the item layout and the
 * favorite button.
 */
package com.priverex.mediasaver.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;
import com.priverex.mediasaver.R;

public class UserViewHolder extends RecyclerView.ViewHolder {
    TextView fullName;
    CircleImageView profileImage;
    ImageView favoriteButton;
    RelativeLayout itemLayout;
    ProgressBar progressBar;
    TextView username;

    public UserViewHolder(View view) {
        super(view);
        this.username = (TextView) view.findViewById(R.id.text_username);
        this.fullName = (TextView) view.findViewById(R.id.text_fullname);
        this.profileImage = (CircleImageView) view.findViewById(R.id.image_user);
        this.itemLayout = (RelativeLayout) view.findViewById(R.id.item_user);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        this.favoriteButton = (ImageView) view.findViewById(R.id.add_favorite);
    }
}
