package com.priverex.mediasaver.model;

/**
 * One story of a user: its picture URL, its video URL when it is a video, and its media type.
 */
public class UserInfo {
    String imageUrl;
    String videoUrl;
    String mediaType;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * "2" marks a video.
     */
    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }
}
