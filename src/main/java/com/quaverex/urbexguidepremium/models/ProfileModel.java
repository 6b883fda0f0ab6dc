package com.quaverex.urbexguidepremium.models;

/**
 * One user from Firestore users/<userId>; profileImage is the name of the image stored at
 * profileimgs/<profileImage>.jpg.
 */
public class ProfileModel {
    private final String username;
    private final String userId;
    private final String profileImage;

    public ProfileModel(String username, String userId, String profileImage) {
        this.username = username;
        this.userId = userId;
        this.profileImage = profileImage;
    }

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    public String getProfileImage() {
        return profileImage;
    }
}
