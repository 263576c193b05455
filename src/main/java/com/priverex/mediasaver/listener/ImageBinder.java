/*
 * Callback contract that hands a clicked StoryItem and the ImageView showing it to an implementer.
 */
package com.priverex.mediasaver.listener;

import android.widget.ImageView;

import com.priverex.mediasaver.model.StoryItem;

public interface ImageBinder {
    void onFavoriteClick(StoryItem item, ImageView imageView);
}
