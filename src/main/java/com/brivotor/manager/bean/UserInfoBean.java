/*
 * Holds the signed-in user's profile as plain fields with a getter and setter each; being
 * Serializable lets the whole object be written out and read back, and no value is checked or
 * derived here.
 */
package com.brivotor.manager.bean;

import java.io.Serializable;

/**
 * The signed-in user; saved to the user_info file, hence Serializable.
 */
public class UserInfoBean implements Serializable {
    /**
     * Identifier of the user, kept exactly as set.
     */
    private String puid;
    private String name;
    private String email;
    private String phone;
    private String userAvatar;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }
}
