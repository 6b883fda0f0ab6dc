package com.quaverex.urbexguidepremium.models;

/**
 * One post, as stored under posts/<userId>/<uploadTime>. The upload time (milliseconds, as a
 * string) is also the post's key and the name of its image postimgs/<uploadTime>.jpg.
 */
public class PostModel {
    private final String uploadTime;
    private final String userId;
    private final String title;
    private final String description;

    public PostModel(String uploadTime, String userId, String title, String description) {
        this.uploadTime = uploadTime;
        this.userId = userId;
        this.title = title;
        this.description = description;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
