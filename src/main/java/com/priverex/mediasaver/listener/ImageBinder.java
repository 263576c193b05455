package com.priverex.mediasaver.listener;

import android.widget.ImageView;

import com.priverex.mediasaver.model.StoryItem;

public interface ImageBinder {
    void bindImage(StoryItem item, ImageView imageView);
}
