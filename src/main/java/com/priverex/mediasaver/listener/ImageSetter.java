/*
 * Callback contract that passes a clicked StoryItem together with its ImageView to an implementer.
 */
package com.priverex.mediasaver.listener;

import android.widget.ImageView;

import com.priverex.mediasaver.model.StoryItem;

public interface ImageSetter {
    void onUserClick(StoryItem item, ImageView imageView);
}
