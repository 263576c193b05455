/*
 * Callback contract that hands a clicked StoryItem and its ImageView to an implementer.
 */
package com.priverex.mediasaver.listener;

import android.widget.ImageView;

import com.priverex.mediasaver.model.StoryItem;

public interface ImageLoader {
    void onRecentClick(StoryItem item, ImageView imageView);
}
