package com.priverex.mediasaver.model;

/**
 * StoryFragment reuses these fields: it reads profilePicUrl as the media type, fullName as the
 * video URL and username as the image URL.
 */
public class UserInfo {
    String username;
    String fullName;
    String profilePicUrl;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * StoryFragment compares this value with "2" to pick between fullName and username.
     */
    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }
}
