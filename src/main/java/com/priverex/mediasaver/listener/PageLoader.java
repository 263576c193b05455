package com.priverex.mediasaver.listener;

import android.widget.ImageView;

import com.priverex.mediasaver.model.MediaItem;

public interface PageLoader {
    void loadPage(MediaItem item, ImageView imageView, String username);
}
