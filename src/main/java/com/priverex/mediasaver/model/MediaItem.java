package com.priverex.mediasaver.model;

/**
 * One feed entry: its media type ("2" for a video), its picture URL and, for a video, its video
 * URL.
 */
public class MediaItem{

    String imageUrl;
    String mediaType;
    String videoUrl;

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String vidUrl) {
        this.videoUrl = vidUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
