/*
 * Callback contract that passes a clicked UserInfo, its ImageView and a username string to an
 * implementer.
 */
package com.priverex.mediasaver.listener;

import android.widget.ImageView;

import com.priverex.mediasaver.model.UserInfo;

public interface ThumbnailLoader {
    void onStoryClick(UserInfo story, ImageView imageView, String username);
}
