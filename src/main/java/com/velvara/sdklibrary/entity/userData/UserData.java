/*
 * Holds a user's uid, token and username. UserDataManager stores these three in SharedPreferences
 * and rebuilds a UserData from them, and LoginResponse.DataBean extends this class with more
 * fields.
 */
package com.velvara.sdklibrary.entity.userData;

public class UserData {
    private String uid;
    private String token;
    private String username;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
