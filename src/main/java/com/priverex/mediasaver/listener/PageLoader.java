/*
 * Callback contract that passes a clicked MediaItem, its ImageView and a username string to an
 * implementer.
 */
package com.priverex.mediasaver.listener;

import android.widget.ImageView;

import com.priverex.mediasaver.model.MediaItem;

public interface PageLoader {
    void onFeedClick(MediaItem item, ImageView imageView, String username);
}
