package com.priverex.mediasaver.listener;

import android.widget.ImageView;

import com.priverex.mediasaver.model.StoryItem;

public interface ImageLoader {
    void loadImage(StoryItem item, ImageView imageView);
}
