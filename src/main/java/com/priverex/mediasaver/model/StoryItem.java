/*
 * Holds one story entry: its video URL, media type, caption, picture URL and owner. Each field has
 * a matching getter and setter with no checks, so a field stays null until it is set.
 */
package com.priverex.mediasaver.model;

public class StoryItem {

    String videoUrl;
    String mediaType;
    String caption;
    String imageUrl;
    String owner;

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

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

}
