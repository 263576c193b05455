package com.priverex.mediasaver.model;

/**
 * getImageUrl returns the mediaType field and getMediaType returns the imageUrl field. Callers
 * such as FeedFragment read the type through getImageUrl, so both accessors must change together.
 */
public class MediaItem{

    String imageUrl;
    String mediaType;
    String videoUrl;

    public String getImageUrl() {
        // This returns mediaType, not imageUrl. FeedFragment compares this value with "2".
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

    public String getMediaType() {
        // This returns imageUrl. FeedFragment sends it as the URL whenever the type is not "2".
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
