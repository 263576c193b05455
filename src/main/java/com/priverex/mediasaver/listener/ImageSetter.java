package com.priverex.mediasaver.listener;

import android.widget.ImageView;

import com.priverex.mediasaver.model.StoryItem;

public interface ImageSetter {
    void setImage(StoryItem item, ImageView imageView);
}
